/*
 * Drives phone registration, reached through the account_login_tv link on the phone login dialog.
 * A number the server already holds is refused: the player gets a find-password offer and no code.
 * A fresh number gets a code and registers straight into the game. PhoneLoginTest also uses
 * waitForToast.
 */
package jobs;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.account.login.PhoneLoginDialog;
import com.melvilia.gamesdk.register.dialog.AccountLoginNavigator;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Registration by phone number and SMS code; a taken number offers password recovery. */
public class PhoneRegistrationTest extends GameHarness {
    @Test
    public void phoneRegistrationWithTheSmsCodeReachesTheGame() throws Exception {
        server.addAccount("owner01", "owner888", "13800000007");
        launchGame();
        pressGameButton(game, "登录");
        click(waitForDialog(AccountLoginDialog.class), "phone_login_tv");
        click(waitForDialog(PhoneLoginDialog.class), "account_login_tv");
        AccountLoginNavigator dialog = waitForDialog(AccountLoginNavigator.class);

        // a number already registered: the "already registered" tip and the find-password offer
        type(dialog, "telephone_et", "13800000007");
        click(dialog, "get_tel_verify_code_tv");
        waitForToast("(10007)该手机号已注册");
        assertEquals(View.VISIBLE, view(dialog, "find_password_tv").getVisibility());
        assertEquals("号码13800000007已经被注册", ((TextView) view(dialog, "send_msg_tips_tv")).getText().toString());
        // No code was issued for the taken number.
        assertNull(server.lastCode("13800000007"));

        // another number: the offer goes, the code comes, the registration logs the player in
        type(dialog, "telephone_et", "13900000008");
        // Changing the number hides the find-password offer before any request is made.
        assertEquals(View.GONE, view(dialog, "find_password_tv").getVisibility());
        click(dialog, "get_tel_verify_code_tv");
        waitForToast("验证码已发送");
        type(dialog, "verify_code_et", server.lastCode("13900000008"));
        type(dialog, "password_et", "phonepw9");
        click(dialog, "agree_ck");
        // Registration needs the code, the password and the ticked agreement box in place before
        // register_tv.
        click(dialog, "register_tv");
        waitForResult("result:4:");
        waitForResult("login:");
        JSONObject reg = server.received("member/mobilereg").get(0);
        assertEquals("13900000008", reg.getString("mobile"));
        // member/mobilereg receives the number, and the typed password as passwd.
        assertEquals("phonepw9", reg.getString("passwd"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Waits until the latest toast's text equals the given text exactly; a toast that only
     * contains the text does not count.
     */
    static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling equals on the expected text means a null latest toast gives false
                // instead of throwing.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
