/*
 * Covers quick registration from the account login dialog. The pre-filled name and password are
 * sent to member/reg and shown on the success card, and the card's play button leads to the
 * real-name dialog. registerToRealNameStep runs that shared path and checks that the game has
 * heard of no login yet. The tests then either certify, which gives isAuthenticated 2 and an adult
 * age in the token request, or put the step off, which gives isAuthenticated 1.
 */
package jobs;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.register.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.register.dialog.RealNameVerifyDialog;
import com.melvilia.gamesdk.register.dialog.RegisterSuccessDialog;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick registration, the success card, the real-name step, then the game's login. */
public class RegistrationTest extends GameHarness {

    /** From the game's login to the real-name dialog that follows a quick registration. */
    private void registerToRealNameStep() throws Exception {
        launchGame();
        pressGameButton(game, "登录");
        click(waitForDialog(AccountLoginDialog.class), "quick_register_tv");
        QuickRegisterDialog register = waitForDialog(QuickRegisterDialog.class);
        // The dialog fills in the name and password itself; they are read here so the request and
        // the card can be compared with them.
        String name = ((TextView) view(register, "username_et")).getText().toString();
        String password = ((TextView) view(register, "password_et")).getText().toString();
        click(register, "quick_register_tv");
        // the agreement is not ticked yet: the confirm dialog's "确定" ticks it and registers
        click(ShadowDialog.getLatestDialog(), "ok_tv");
        RegisterSuccessDialog card = waitForDialog(RegisterSuccessDialog.class);
        assertEquals(name, ((TextView) view(card, "username_tv")).getText().toString());
        assertEquals(password, ((TextView) view(card, "password_tv")).getText().toString());
        // member/reg receives the same name and password, as username and passwd.
        JSONObject reg = server.received("member/reg").get(0);
        assertEquals(name, reg.getString("username"));
        assertEquals(password, reg.getString("passwd"));
        click(card, "play_game_tv");
        waitForDialog(RealNameVerifyDialog.class);
        // the game hears of the login only after the real-name step
        assertFalse(MainActivity.RESULTS.toString().contains("result:4"));
    }

    @Test
    public void quickRegistrationCertifiedReachesTheGame() throws Exception {
        registerToRealNameStep();
        RealNameVerifyDialog verify = waitForDialog(RealNameVerifyDialog.class);
        type(verify, "username_et", "张三");
        // A birthday in 1990 makes the age the server works out at least 18.
        type(verify, "password_et", "110101199001011234");
        click(verify, "complete_verify_tv");
        waitForResult("result:4:");
        waitForResult("login:");
        assertFalse(verify.isShowing());
        JSONObject token = server.received("release/token").get(0);
        assertEquals("2", token.getString("isAuthenticated"));
        assertTrue(Integer.parseInt(token.getString("age")) >= 18);
    }

    /** After registration the real-name step can be put off ("下次认证"): the login still reaches the game. */
    @Test
    public void realNameStepCanBePutOff() throws Exception {
        registerToRealNameStep();
        RealNameVerifyDialog verify = waitForDialog(RealNameVerifyDialog.class);
        assertEquals("下次认证", ((TextView) view(verify, "next_verify_tv")).getText().toString());
        type(verify, "username_et", "张三");
        click(verify, "complete_verify_tv");
        // A name without an ID number is refused with a toast, and nothing is sent.
        assertEquals("请输入您的身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("member/certif").size());

        // Putting the step off still completes the login, with isAuthenticated 1 in the token
        // request.
        click(verify, "next_verify_tv");
        waitForResult("result:4:");
        waitForResult("login:");
        assertFalse(verify.isShowing());
        assertEquals("1", server.received("release/token").get(0).getString("isAuthenticated"));
    }
}
