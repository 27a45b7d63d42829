/*
 * Drives the phone-number login dialog, which opens from the account login dialog, against the
 * stub server. The first test shows that the send-code and play buttons both refuse a malformed
 * number locally, then logs in with the code the server issued. The second test shows that a
 * number saved by an earlier login is filled in already and is offered in the drop-down list.
 */
package jobs;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.account.login.PhoneLoginDialog;
import com.melvilia.gamesdk.util.ResourceUtils;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Login by phone number and SMS code; a malformed number never reaches the server; a saved
 * account offers its number.
 */
public class PhoneLoginTest extends GameHarness {
    @Test
    public void smsCodeLoginReachesTheGame() throws Exception {
        String userId = server.addAccount("phoneman", "whatever1", "13900000005");
        launchGame();
        pressGameButton(game, "登录");
        click(waitForDialog(AccountLoginDialog.class), "phone_login_tv");
        PhoneLoginDialog dialog = waitForDialog(PhoneLoginDialog.class);

        // A ten-digit number starting with 2 is not accepted as a phone number.
        type(dialog, "telephone_et", "2390000000");
        click(dialog, "get_tel_verify_code_tv");
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(dialog, "verify_code_et", "123456");
        // Clearing the last toast makes the next assertion prove that the play button raised its
        // own toast.
        ShadowToast.reset();
        click(dialog, "play_game_tv");
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server.
        assertEquals(0, server.received("member/sendcode").size());
        assertEquals(0, server.received("member/login").size());

        type(dialog, "telephone_et", "13900000005");
        click(dialog, "get_tel_verify_code_tv");
        PhoneRegistrationTest.waitForToast("验证码已发送");
        // server.lastCode gives the code the stub issued for that number.
        type(dialog, "verify_code_et", server.lastCode("13900000005"));
        // The agreement box is ticked before play_game_tv logs in.
        click(dialog, "agreen_protrocal_ck");
        click(dialog, "play_game_tv");
        waitForResult("result:4:");
        waitForResult("login:");
        JSONObject login = server.received("member/login").get(0);
        // An SMS login is sent to member/login with action "mobile", and the token request carries
        // the account's uid.
        assertEquals("mobile", login.getString("action"));
        assertEquals(userId, server.received("release/token").get(0).getString("uid"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSavedAccountOffersItsNumberAndThePickFillsIt() {
        server.addAccount("zhaomin7", "secret77", "13822223333");
        launchGame();
        PlayerSteps.logIn(game, "zhaomin7", "secret77");
        // Logging out brings up the account login dialog again.
        pressGameButton(game, "注销");
        click(waitForDialog(AccountLoginDialog.class), "phone_login_tv");
        PhoneLoginDialog dialog = waitForDialog(PhoneLoginDialog.class);
        TextView number = view(dialog, "telephone_et");
        // The number saved by the earlier login is filled in already.
        assertEquals("13822223333", number.getText().toString());

        // The field is emptied so that the pick from the list, not the pre-fill, is what fills it.
        type(dialog, "telephone_et", "");
        click(dialog, "arrow_down_iv");
        ListView list = view(dialog, "list_view");
        View row = list.getAdapter().getView(0, null, list);
        // The row's name view is looked up by its resource name through the game's context.
        assertEquals("13822223333", ((TextView) row.findViewById(ResourceUtils.getIdRes(game, "user_name_tv"))).getText().toString());
        row.performClick();
        assertEquals("13822223333", number.getText().toString());
        click(dialog, "get_tel_verify_code_tv");
        PhoneRegistrationTest.waitForToast("验证码已发送");
        // The code request goes out for the picked number.
        assertEquals("13822223333", server.received("member/sendcode").get(0).optString("mobile"));
    }
}
