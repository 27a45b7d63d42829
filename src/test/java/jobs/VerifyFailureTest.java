package jobs;

import static org.junit.Assert.*;

import com.dralato.release.api.Url;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.junit.Test;

import stubserver.StandInServer;

/** The aggregator refuses a session the release layer got: the game gets result 5 and no login. */
public class VerifyFailureTest extends GameHarness {

    @Test
    public void aSessionTheAggregatorDoesNotKnowEndsInResult5() {
        StandInServer otherRelease = StandInServer.start();   // a release server the aggregator does not trust
        try {
            server.addAccount("player01", "secret88", "");
            otherRelease.addAccount("player01", "secret88", "");   // the same user id there
            // Set before launchGame, so the login's token request goes to the other server.
            Url.BASE_URL = otherRelease.url() + "release/token";
            launchGame();
            pressGameButton(game, "登录");
            AccountLoginDialog dialog = waitForDialog(AccountLoginDialog.class);
            type(dialog, "username_et", "player01");
            type(dialog, "password_et", "secret88");
            click(dialog, "play_game_tv");

            assertEquals("result:5:login verify fail:会话无效，请重新登录", waitForResult("result:5:"));
            assertEquals(1, otherRelease.received("release/token").size());
            assertEquals(1, server.received("ml/user/verify").size());
            assertFalse(MainActivity.RESULTS.toString().contains("login:"));
        } finally {
            otherRelease.stop();
        }
    }
}
