/*
 * Checks the exit prompt. Pressing the game's exit button shows a confirm dialog and, once a
 * player is logged in, uploads an exitServer role record. Cancelling closes only the prompt, while
 * confirming finishes the activity and calls System.exit(0). NoExit is installed as the security
 * manager for the confirm step, so the exit call throws instead of ending the test JVM, and the
 * previous manager is always restored.
 */
package jobs;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** "退出" asks first; confirming finishes the game activity and ends the process, cancelling keeps the game. */
public class ExitTest extends GameHarness {

    /** Stands between the SDK and System.exit: records the status instead of ending the test run. */
    private static final class NoExit extends SecurityManager {
        /**
         * The status passed to System.exit, or null while exit has not been called.
         */
        Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops System.exit; the exception travels back through performClick to the
            // test.
            throw new SecurityException("exit " + status);
        }

        /**
         * Allowing every other permission keeps the manager from blocking the SDK or the test
         * while it is installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    private Dialog exitPrompt() {
        pressGameButton(game, "退出");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("是否退出游戏", ((TextView) view(prompt, "message_tv")).getText().toString());
        return prompt;
    }

    @Test
    public void cancelKeepsTheGameAndConfirmFinishesItAndEndsTheProcess() {
        server.addAccount("player01", "secret88", "");
        launchGame();
        PlayerSteps.logIn(game, "player01", "secret88");
        pressGameButton(game, "提交角色");
        // The role submitted here is what the exit upload must carry, e.g. roleId r1001.
        waitFor("enter game upload", () -> server.received("member/gamehandle").size() == 1);

        Dialog prompt = exitPrompt();
        // Showing the prompt already sends the second gamehandle upload, before any button is
        // pressed.
        waitFor("exit-server upload", () -> server.received("member/gamehandle").size() == 2);
        JSONObject exitServer = server.received("member/gamehandle").get(1);
        assertEquals("exitServer", exitServer.optString("type"));
        assertEquals("r1001", exitServer.optString("roleId"));
        assertEquals("再玩一会", ((TextView) view(prompt, "cancel_tv")).getText().toString());
        click(prompt, "cancel_tv");
        assertFalse(prompt.isShowing());
        assertFalse(game.isFinishing());

        prompt = exitPrompt();
        NoExit noExit = new NoExit();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(noExit);
        try {
            view(prompt, "ok_tv").performClick();
            // Reached only if performClick returned normally, which means System.exit was never
            // called.
            fail("the process was not ended");
        } catch (SecurityException expected) {
            assertEquals(Integer.valueOf(0), noExit.status);
        } finally {
            System.setSecurityManager(before);
        }
        // The activity was set finishing before the exit call threw.
        assertTrue(game.isFinishing());
    }

    @Test
    public void exitUploadsARoleRecordOnlyAfterALoginWithDefaultsWhenTheGameSentNone() {
        server.addAccount("player01", "secret88", "");
        launchGame();
        click(exitPrompt(), "cancel_tv");
        PlayerSteps.logIn(game, "player01", "secret88");
        // The prompt shown before the login uploaded nothing.
        assertTrue(server.received("member/gamehandle").isEmpty());

        click(exitPrompt(), "cancel_tv");
        waitFor("exit-server upload", () -> server.received("member/gamehandle").size() == 1);
        JSONObject sent = server.received("member/gamehandle").get(0);
        assertEquals("exitServer", sent.optString("type"));
        // With no role submitted, the upload falls back to defaults: "0" for role id, zone and
        // level, and 无 for the name.
        assertEquals("0", sent.optString("roleId"));
        assertEquals("无", sent.optString("roleName"));
        assertEquals("0", sent.optString("zoneId"));
        assertEquals("0", sent.optString("roleLevel"));
        assertFalse(game.isFinishing());
    }
}
