/*
 * Both tests launch the game, log in through PlayerSteps and then press the game's buttons. "注销"
 * must reach the game as "logout", end the session and bring the login dialog back. "切换账号" clears
 * the recorded results first, so any logout it caused would show. It then logs the second account
 * in on the reopened dialog.
 */
package jobs;

import static org.junit.Assert.*;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.junit.Test;

/** "注销" logs the player out of the game; "切换账号" goes back to the login dialog without a logout. */
public class LogoutTest extends GameHarness {

    @Test
    public void logoutReachesTheGameAndTheLoginDialogComesBack() {
        server.addAccount("player01", "secret88", "");
        launchGame();
        PlayerSteps.logIn(game, "player01", "secret88");

        pressGameButton(game, "注销");
        waitForResult("logout");
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(waitForDialog(AccountLoginDialog.class).isShowing());
    }

    @Test
    public void switchingAccountOpensTheLoginDialogWithoutALogoutAndTheOtherAccountLogsIn() {
        server.addAccount("player01", "secret88", "");
        String second = server.addAccount("player02", "secret99", "");
        launchGame();
        String firstUid = PlayerSteps.logIn(game, "player01", "secret88");

        MainActivity.RESULTS.clear();
        pressGameButton(game, "切换账号");
        AccountLoginDialog dialog = waitForDialog(AccountLoginDialog.class);
        // The results are still empty after the dialog opens: switching by itself sends the game
        // nothing.
        assertEquals("[]", MainActivity.RESULTS.toString());

        String secondUid = PlayerSteps.logInOn(dialog, "player02", "secret99");
        assertNotEquals(firstUid, secondUid);
        // Index 1 is the second release/token request, which must carry the uid that addAccount
        // returned for player02.
        assertEquals(second, server.received("release/token").get(1).optString("uid"));
        assertFalse(MainActivity.RESULTS.contains("logout"));
    }
}
