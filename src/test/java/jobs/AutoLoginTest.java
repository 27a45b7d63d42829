/*
 * Covers the launch after a successful login. The welcome dialog names the stored account and,
 * after a short delay, logs it in by itself with the stored password, unless the switch button is
 * pressed first. logInAndClose and relaunch set the scene, and welcomedBack waits for the
 * welcome-back dialog and the game's login result. Looper time is advanced with idle, so the SDK's
 * delays pass without real waiting.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.util.DialogUtils;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StandInServer;

/** The next game launch logs the last account in by itself; its switch button leads to the login dialog. */
public class AutoLoginTest extends GameHarness {
    /**
     * The login result of the first launch; the automatic login must hand the game the same value.
     */
    private String firstUid;

    /** The player logs in once and closes the game. */
    private void logInAndClose() {
        launchGame();
        firstUid = PlayerSteps.logIn(game, "player01", "secret88");
        // Destroying the activity ends the first launch, while the statics are only cleared after
        // the test, so the stored account and SDK state carry into the relaunch.
        controller.pause().stop().destroy();
        // Cleared so the waits of the second launch cannot match entries from the first.
        MainActivity.RESULTS.clear();
    }

    /** The game starts again and the player presses "登录": the welcome-back dialog. */
    private Dialog relaunch() {
        launchGame();
        pressGameButton(game, "登录");
        // pressGameButton already idled the looper, so the welcome dialog is the SDK's current
        // dialog by now.
        Dialog welcome = DialogUtils.currentDialog;
        assertTrue(welcome.isShowing());
        assertEquals("欢迎您,player01", ((TextView) view(welcome, "welcome_tv")).getText().toString());
        return welcome;
    }

    /** The server accepted the stored account: "欢迎回来" shows for half a second, then the game gets the login. */
    private String welcomedBack(final Dialog welcome) {
        waitFor("welcome back", () -> DialogUtils.currentDialog != welcome && DialogUtils.currentDialog.isShowing());
        assertTrue(((TextView) view(DialogUtils.currentDialog, "message_tv")).getText().toString().contains("欢迎回来"));
        // Half a second of looper time lets the welcome-back dialog finish and the login reach the
        // game.
        idle(500);
        return waitForResult("login:");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theNextLaunchLogsTheLastAccountInWithoutTheDialog() {
        String userId = server.addAccount("player01", "secret88", "");
        logInAndClose();
        Dialog welcome = relaunch();

        // 700 ms of looper time with no press lets the automatic login start.
        idle(700);
        assertEquals("login:" + firstUid, welcomedBack(welcome));
        // Entry 0 is the first launch's typed login, so index 1 is the automatic one, which was
        // sent with the stored name and password.
        JSONObject sent = server.received("member/login").get(1);
        assertEquals("player01", sent.optString("username"));
        assertEquals("secret88", sent.optString("passwd"));
        assertEquals(userId, server.received("release/token").get(1).optString("uid"));
    }

    @Test
    public void switchingAccountOnTheWelcomeOpensTheLoginDialogAndLogsNobodyIn() {
        server.addAccount("player01", "secret88", "");
        logInAndClose();
        Dialog welcome = relaunch();

        click(welcome, "switch_tv");
        assertFalse(welcome.isShowing());
        assertTrue(waitForDialog(AccountLoginDialog.class).isShowing());
        // Two seconds is well past the 700 ms used elsewhere, so a single member/login, the first
        // launch's, shows the switch cancelled the automatic login.
        idle(2000);
        assertEquals(1, server.received("member/login").size());
        assertFalse(MainActivity.RESULTS.toString().contains("login:"));
    }

    // ---- AutoLoginManager's other branches ----

    @Test
    public void theSwitchButtonIsIgnoredOnceTheRequestIsUnderWay() {
        server.addAccount("player01", "secret88", "");
        logInAndClose();
        Dialog welcome = relaunch();
        // The switch is pressed only after the 700 ms have started the request, so it must be
        // ignored, with the login completing and no logout reported.
        idle(700);
        click(welcome, "switch_tv");
        assertEquals("login:" + firstUid, welcomedBack(welcome));
        assertFalse(MainActivity.RESULTS.contains("logout"));
    }

    @Test
    public void aRefusedAutoLoginLogsNobodyInAndTheNextLoginShowsTheDialog() {
        server.addAccount("player01", "secret88", "");
        logInAndClose();
        StandInServer emptied = StandInServer.start();   // the account is gone from the Dy server
        try {
            // Only HOST moves to the emptied server; the other hosts still point at the harness's
            // server.
            HttpUrl.HOST = emptied.url();
            relaunch();
            idle(700);
            waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("账号不存在"));
            idle(500);
            assertFalse(MainActivity.RESULTS.toString().contains("login:"));

            pressGameButton(game, "登录");
            assertTrue(waitForDialog(AccountLoginDialog.class).isShowing());
            // The only member/login request is the refused automatic one; the dialog opened
            // without another.
            assertEquals(1, emptied.received("member/login").size());
        } finally {
            emptied.stop();
        }
    }
}
