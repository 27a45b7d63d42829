/*
 * Checks the recommended-game dialog that appears two seconds after a login. It covers the
 * popup_recommend request, the decoded poster, a tap that opens the game's detail page in
 * WebViewActivity, and a close icon that opens nothing. idle advances the main looper's clock, and
 * that is what lets the delayed dialog show.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.melvilia.gamesdk.common.view.RecommendDialog;
import com.melvilia.gamesdk.core.ui.WebViewActivity;

import harness.GameHarness;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Two seconds after a login the recommended game is shown; a tap opens its page. Native
 * graphics, so the poster is decoded as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTest extends GameHarness {

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void twoSecondsAfterLoginTheRecommendedGameIsShownAndATapOpensIt() {
        server.addAccount("player01", "secret88", "");
        launchGame();
        PlayerSteps.logIn(game, "player01", "secret88");
        // The dialog shows two seconds after login, so advancing the clock by that much brings it
        // up.
        idle(Duration.ofSeconds(2));
        RecommendDialog dialog = waitForDialog(RecommendDialog.class);
        assertEquals("3001", server.received("games/popup_recommend").get(0).optString("game_id"));
        ImageView poster = view(dialog, "poster_iv");
        waitFor("the poster", () -> poster.getDrawable() instanceof BitmapDrawable);
        Bitmap drawn = ((BitmapDrawable) poster.getDrawable()).getBitmap();
        // With native graphics the poster is really decoded, at 240 by 320 pixels.
        assertEquals(240, drawn.getWidth());
        assertEquals(320, drawn.getHeight());

        click(dialog, "poster_iv");
        // Tapping the poster dismisses the dialog as well as opening the page.
        assertFalse(dialog.isShowing());
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The page url starts with the server's games/detail path for game 3001, the game_id the
        // popup request received.
        assertTrue(opened.getStringExtra("url").startsWith(server.url() + "games/detail?game_id=3001"));
    }

    @Test
    public void theCloseIconOnlyCloses() {
        server.addAccount("player01", "secret88", "");
        launchGame();
        PlayerSteps.logIn(game, "player01", "secret88");
        idle(Duration.ofSeconds(2));
        RecommendDialog dialog = waitForDialog(RecommendDialog.class);
        click(dialog, "close_right_iv");
        assertFalse(dialog.isShowing());
        // The close icon started no activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
