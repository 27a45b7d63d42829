/*
 * Exercises the client-side checks of the account login, quick registration, phone registration,
 * SMS login and password recovery dialogs, each reached from the game's login button. Each test
 * feeds bad input in the order the dialog checks it and reads the latest toast after every press.
 * It then uses server.received to show that nothing was sent. The final step lets a request
 * through and checks three things: the server's refusal is toasted with its code, the dialog stays
 * open, and the game gets no "result:4".
 */
package jobs;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.account.login.ForgetPwdDialog;
import com.melvilia.gamesdk.account.login.PhoneLoginDialog;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.register.dialog.AccountLoginNavigator;
import com.melvilia.gamesdk.register.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.register.dialog.RegisterSuccessDialog;
import com.melvilia.gamesdk.util.DialogUtils;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The login and registration forms' input checks, and how they take the server's refusals. */
public class LoginFormRulesTest extends GameHarness {

    /**
     * Compares against the latest toast only, so each call must come right after the press whose
     * message it checks.
     */
    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String text(android.app.Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** The forms are reached from the game's login, as a player reaches them. */
    private AccountLoginDialog openLogin() {
        launchGame();
        pressGameButton(game, "登录");
        return waitForDialog(AccountLoginDialog.class);
    }

    @Test
    public void accountLoginChecksInputAndSurvivesANetworkFailure() {
        AccountLoginDialog d = openLogin();
        click(d, "play_game_tv");
        assertToast("请输入用户名");
        type(d, "username_et", "player01");
        click(d, "play_game_tv");
        assertToast("请输入密码");
        // The password is trimmed before the length check: " 12345 " has seven characters but is
        // refused as shorter than six.
        type(d, "password_et", " 12345 ");
        click(d, "play_game_tv");
        assertToast("密码至少需要6位以上");
        // Three refusals and no login request show that these checks run before any network call.
        assertTrue(server.received("member/login").isEmpty());
        // a new username empties the password typed for the old one
        type(d, "password_et", "secret88");
        type(d, "username_et", "player02");
        // Typing a different username clears the password field.
        assertEquals("", text(d, "password_et"));

        // the API answers 404: the error is toasted with its code, the dialog stays, the game hears nothing
        HttpUrl.HOST = server.url() + "gone/";
        type(d, "password_et", "secret88");
        click(d, "play_game_tv");
        waitFor("the network error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so the poll keeps waiting
                // instead of throwing.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).equals("(404) 服务器找不到请求404");
            }
        });
        assertTrue(d.isShowing());
        assertFalse(MainActivity.RESULTS.toString().contains("result:4"));
    }

    @Test
    public void quickRegistrationChecksInputAndShowsATakenName() {
        server.addAccount("takenname", "secret88", "");
        click(openLogin(), "quick_register_tv");
        QuickRegisterDialog d = waitForDialog(QuickRegisterDialog.class);
        // The dialog opens with a generated name that starts with "dy".
        assertTrue(text(d, "username_et").startsWith("dy"));
        // A name made only of blanks counts as empty.
        type(d, "username_et", "  ");
        click(d, "quick_register_tv");
        assertToast("账号不能为空");
        type(d, "username_et", "takenname");
        type(d, "password_et", "");
        click(d, "quick_register_tv");
        assertToast("密码不能为空");
        // the agreement prompt's "取消" sends nothing and leaves the box unticked
        type(d, "password_et", "secret88");
        click(d, "quick_register_tv");
        // The agreement prompt appears because the box is unticked, so the latest dialog is that
        // prompt.
        click(ShadowDialog.getLatestDialog(), "cancel_tv");
        assertFalse(((CheckBox) view(d, "agree_ck")).isChecked());
        assertTrue(server.received("member/reg").isEmpty());

        click(d, "agree_ck");
        click(d, "quick_register_tv");
        // This refusal arrives only after a server round trip, so it is awaited rather than read
        // at once like the local checks.
        PhoneRegistrationTest.waitForToast("(10001)用户名已存在");
        assertTrue(d.isShowing());
        assertFalse(DialogUtils.currentDialog instanceof RegisterSuccessDialog);
    }

    @Test
    public void phoneRegistrationChecksInputInOrderAndRefusesAWrongCode() {
        click(openLogin(), "phone_login_tv");
        click(waitForDialog(PhoneLoginDialog.class), "account_login_tv");
        AccountLoginNavigator d = waitForDialog(AccountLoginNavigator.class);
        click(d, "register_tv");
        assertToast("请输入手机号码！");
        // Ten digits are refused as a malformed number, and the code button runs the same check.
        // The eleven-digit number that follows passes.
        type(d, "telephone_et", "1390000000");
        click(d, "register_tv");
        assertToast("请输入正确的手机号码！");
        click(d, "get_tel_verify_code_tv");
        assertToast("请输入正确的手机号码！");
        type(d, "telephone_et", "13900000009");
        click(d, "register_tv");
        assertToast("请输入验证码！");
        type(d, "verify_code_et", "000000");
        click(d, "register_tv");
        assertToast("请输入密码！");
        // None of the refusals above reached the server, not even the code request.
        assertTrue(server.received("member/sendcode").isEmpty());

        click(d, "get_tel_verify_code_tv");
        PhoneRegistrationTest.waitForToast("验证码已发送");
        // Once the code is sent, the code button hides, the countdown shows, and the tip gives the
        // full number.
        assertEquals(View.GONE, view(d, "get_tel_verify_code_tv").getVisibility());
        assertEquals(View.VISIBLE, view(d, "time_count_tv").getVisibility());
        assertEquals("已向手机13900000009发送短信验证码", text(d, "send_msg_tips_tv"));
        // Picks whichever of the two codes differs from the one the server sent, so the typed code
        // is wrong in every run.
        String wrong = "000000".equals(server.lastCode("13900000009")) ? "111111" : "000000";
        type(d, "verify_code_et", wrong);
        type(d, "password_et", "phonepw9");
        click(d, "register_tv");
        // Confirming the agreement prompt ticks the box and lets the registration request go out.
        click(ShadowDialog.getLatestDialog(), "ok_tv");
        assertTrue(((CheckBox) view(d, "agree_ck")).isChecked());
        PhoneRegistrationTest.waitForToast("(10005)验证码错误");
        assertTrue(d.isShowing());
        assertFalse(MainActivity.RESULTS.toString().contains("result:4"));
    }

    @Test
    public void smsLoginChecksInputAndRefusesAWrongCode() {
        server.addAccount("phoneman", "whatever1", "13900000005");
        click(openLogin(), "phone_login_tv");
        PhoneLoginDialog d = waitForDialog(PhoneLoginDialog.class);
        click(d, "get_tel_verify_code_tv");
        assertToast("请输入手机号码！");
        // Phone numbers are not trimmed, unlike passwords, so blanks around a valid number make it
        // malformed.
        type(d, "telephone_et", " 13900000005 ");
        click(d, "get_tel_verify_code_tv");
        assertToast("请输入正确的手机号码！");
        click(d, "play_game_tv");
        assertToast("请输入短信验证码！");
        // A two-digit code passes the local checks, so the refusal that follows comes from the
        // server.
        type(d, "verify_code_et", "12");
        click(d, "play_game_tv");
        // without the agreement a prompt comes first; nothing is sent until it is confirmed
        assertTrue(server.received("member/login").isEmpty());
        click(ShadowDialog.getLatestDialog(), "ok_tv");
        PhoneRegistrationTest.waitForToast("(10005)验证码错误");
        assertTrue(d.isShowing());
        assertFalse(MainActivity.RESULTS.toString().contains("result:4"));
    }

    @Test
    public void passwordRecoveryChecksInputAndRefusesAnUnknownNumberOrAWrongCode() {
        server.addAccount("player02", "oldpass1", "13800000002");
        click(openLogin(), "forget_password_tv");
        ForgetPwdDialog d = waitForDialog(ForgetPwdDialog.class);
        type(d, "telephone_et", "13800000003");
        click(d, "get_tel_verify_code_tv");
        // The server refuses a code for an unregistered number, and the sent-code tip stays
        // hidden.
        PhoneRegistrationTest.waitForToast("(10008)该手机号未注册");
        assertEquals(View.GONE, view(d, "send_msg_tips_tv").getVisibility());

        type(d, "telephone_et", "");
        click(d, "register_tv");
        assertToast("请输入手机号码！");
        // This number has eleven digits and is still refused, so the format check looks at more
        // than the length.
        type(d, "telephone_et", "23800000002");
        click(d, "register_tv");
        assertToast("请输入正确的手机号码！");
        type(d, "telephone_et", "13800000002");
        click(d, "register_tv");
        assertToast("请输入验证码！");
        type(d, "verify_code_et", "000000");
        click(d, "register_tv");
        assertToast("请输入密码！");
        assertTrue(server.received("member/retriepasswd").isEmpty());

        click(d, "get_tel_verify_code_tv");
        PhoneRegistrationTest.waitForToast("验证码已发送");
        // Unlike the registration dialog, recovery masks the middle digits of the number in its
        // tip.
        assertEquals("已向手机13********2发送短信验证码", text(d, "send_msg_tips_tv"));
        type(d, "verify_code_et", "000000".equals(server.lastCode("13800000002")) ? "111111" : "000000");
        type(d, "password_et", "newpass2");
        click(d, "register_tv");
        PhoneRegistrationTest.waitForToast("(10005)验证码错误");
        assertTrue(d.isShowing());
    }
}
