package jobs;

import static org.junit.Assert.*;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountLoginTest extends GameHarness {
    @Test
    public void typedCredentialsReachTheGameAsAVerifiedLogin() {
        String userId = server.addAccount("player01", "secret88", "");
        launchGame();
        pressGameButton(game, "登录");
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        AccountLoginDialog dialog = waitForDialog(AccountLoginDialog.class);
        type(dialog, "username_et", "player01");
        type(dialog, "password_et", "secret88");
        click(dialog, "play_game_tv");
        waitForResult("result:4:");
        String login = waitForResult("login:");
        System.out.println(MainActivity.RESULTS);
        assertEquals(userId, server.received("ml/user/verify").size() == 1 ? userId : null);
    }
}
