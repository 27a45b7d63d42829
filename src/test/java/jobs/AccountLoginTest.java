/*
 * Drives an account login through the UI. The game's login button opens AccountLoginDialog. A
 * wrong password must be refused by the server with nothing reaching the game, while the right one
 * must pass through the release-token and aggregator verify requests to a login result. A later
 * payment order then has to carry the same user id.
 */
package jobs;

import static org.junit.Assert.*;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Account login from the game's login call. */
public class AccountLoginTest extends GameHarness {
    @Test
    public void typedCredentialsReachTheGameAsAVerifiedLogin() throws Exception {
        final String userId = server.addAccount("player01", "secret88", "");
        launchGame();
        pressGameButton(game, "登录");
        AccountLoginDialog dialog = waitForDialog(AccountLoginDialog.class);

        // a wrong password: the server's message is shown, the dialog stays, the game hears nothing
        type(dialog, "username_et", "player01");
        type(dialog, "password_et", "wrong888");
        click(dialog, "play_game_tv");
        waitFor("the server's refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "(10006)密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(dialog.isShowing());
        // No release-token request yet shows that the refusal stopped the flow before anything was
        // handed on toward the game.
        assertEquals(0, server.received("release/token").size());

        type(dialog, "password_et", "secret88");
        click(dialog, "play_game_tv");
        waitForResult("result:4:");
        String login = waitForResult("login:");
        assertFalse(dialog.isShowing());
        assertEquals(1, server.received("ml/user/verify").size());
        // the release token was asked for the Dy user, and the aggregator verified that session
        JSONObject token = server.received("release/token").get(0);
        assertEquals(userId, token.getString("uid"));
        assertEquals("1", token.getString("isAuthenticated"));
        assertEquals("76", server.received("ml/user/verify").get(0).getString("platformId"));
        assertEquals("login:900001", login);

        // FansSDK keeps the verified extData.uid: the aggregator's order request carries it
        pressGameButton(game, "支付");
        waitFor("the aggregator order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("ml/pay/order").size() == 1;
            }
        });
        // The order's uid is the Dy user id from addAccount, not the "900001" the game received in
        // its login result.
        assertEquals(userId, server.received("ml/pay/order").get(0).getString("uid"));
    }
}
