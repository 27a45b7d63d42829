/*
 * Covers the two routes behind the phone-login button. With no SIM, it falls back to the SMS
 * dialog. With numbers stored through DyMobApi, it opens the history dialog for the most recent
 * number. Both routes end the same way: the game receives "result:4:" and then a "login:" line.
 * The first member/login request then names the action, "mobile" or "mob", and the number used.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.account.login.PhoneLoginDialog;
import com.melvilia.gamesdk.login.LocalLoginDialog;
import com.melvilia.mobhelper.openapi.DyMobApi;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** One-key phone login, its SMS fallback, and login with a number from the history. */
public class OneKeyLoginTest extends GameHarness {

    /**
     * Sets the SIM state on the shadow TelephonyManager; it must be called before the phone-login
     * button is pressed.
     */
    private void setSim(int state) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(state);
    }

    @Test
    public void withoutSimThePhoneLoginFallsBackToSmsAndTheGameGetsTheLogin() {
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        launchGame();
        pressGameButton(game, "登录");
        click(waitForDialog(AccountLoginDialog.class), "phone_login_tv");
        PhoneLoginDialog sms = waitForDialog(PhoneLoginDialog.class);
        // Opening the SMS dialog by itself sends no login.
        assertTrue(server.received("member/login").isEmpty());

        type(sms, "telephone_et", "13800138000");
        click(sms, "get_tel_verify_code_tv");
        // The code is read back from the test server, so the typed code is always the one that was
        // sent.
        waitFor("SMS code", () -> server.lastCode("13800138000") != null);
        type(sms, "verify_code_et", server.lastCode("13800138000"));
        ((CheckBox) view(sms, "agreen_protrocal_ck")).setChecked(true);
        click(sms, "play_game_tv");

        // The game must receive the "result:4:" line before the "login:" line.
        waitForResult("result:4:");
        waitForResult("login:");
        JSONObject sent = server.received("member/login").get(0);
        assertEquals("mobile", sent.optString("action"));
        assertEquals("13800138000", sent.optString("mobile"));
    }

    @Test
    public void aNumberFromTheHistoryLogsInWithOneTap() {
        launchGame();
        // The number uploaded last is shown first, masked to its first three and last four digits:
        // 13700137000 becomes "137****7000".
        DyMobApi.uploadMobData(game, "13900139000");
        DyMobApi.uploadMobData(game, "13700137000");
        pressGameButton(game, "登录");
        click(waitForDialog(AccountLoginDialog.class), "phone_login_tv");
        LocalLoginDialog local = waitForDialog(LocalLoginDialog.class);
        assertEquals("137****7000", ((TextView) view(local, "phone_num_tv")).getText().toString());

        click(local, "login_tv");                 // agreement not ticked: asked first
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您尚未同意示例平台用户服务协议", ((TextView) view(ask, "message_tv")).getText().toString());
        assertTrue(server.received("member/login").isEmpty());
        // Confirming the prompt sends the login without a second tap on "login_tv".
        click(ask, "ok_tv");

        waitForResult("result:4:");
        waitForResult("login:");
        JSONObject sent = server.received("member/login").get(0);
        assertEquals("mob", sent.optString("action"));
        assertEquals("13700137000", sent.optString("mobile"));
        // The history still lists the number just used first after the login.
        assertEquals("13700137000", DyMobApi.getHistoryPhoneList(game).get(0));
    }
}
