/*
 * Holds login steps that several tests share, built on the harness's static helpers.
 */
package jobs;

import static harness.GameHarness.click;
import static harness.GameHarness.pressGameButton;
import static harness.GameHarness.type;
import static harness.GameHarness.waitForDialog;
import static harness.GameHarness.waitForResult;

import android.app.Activity;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;

import org.egret.launcher.sysgml.MainActivity;

/** Steps several tests share: the player logs in with an account the server already has. */
final class PlayerSteps {
    private PlayerSteps() {
    }

    /** Presses the game's "登录", logs in through the account dialog and returns the game's uid. */
    static String logIn(Activity game, String username, String password) {
        // Clears the recorded results so that only entries from this login are in the list while
        // the "login:" entry is awaited.
        MainActivity.RESULTS.clear();
        pressGameButton(game, "登录");
        return logInOn(waitForDialog(AccountLoginDialog.class), username, password);
    }

    /** Logs in on a login dialog already showing and returns the game's uid. */
    static String logInOn(AccountLoginDialog dialog, String username, String password) {
        type(dialog, "username_et", username);
        type(dialog, "password_et", password);
        click(dialog, "play_game_tv");
        // Returns the text after "login:" as the uid; logInOn does not clear RESULTS itself.
        return waitForResult("login:").substring("login:".length());
    }
}
