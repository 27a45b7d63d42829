/*
 * After a login with one coupon on the server, the float ball must appear and show its red badge.
 * Tapping it must open FloatingPanelDialog, whose web view loads the session's box address
 * followed by a version_name parameter and tab=1.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.panel.FloatingPanelDialog;
import com.melvilia.gamesdk.util.ResourceUtils;

import org.junit.Test;

import java.time.Duration;

/** After the login the float ball shows with its badge; a tap opens the user panel on tab 1. */
public class FloatBallTest extends LoggedInGame {
    @Test
    public void theBallShowsTheBadgeForACouponAndOpensThePanelOnTabOne() {
        server.addAccount("player01", "secret88", "");
        server.addCoupon("player01", "新人券", 1, 0, false);
        launchGame();
        login("player01", "secret88");
        // One second of looper time lets the ball be added and its statistics request sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup content = game.findViewById(android.R.id.content);
        final View badge = game.findViewById(ResourceUtils.getIdRes(game, "red_tv"));
        assertNotNull("the float ball", badge);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(1, server.received("member/get_statistic_nums").size());

        // the session's panel address carries a percent-encoded value, as addresses do
        String box = UserSession.getInstance().getBoxUrl() + "&from=%E6%B8%B8%E6%88%8F";
        UserSession.getInstance().setBoxUrl(box);
        // The ball is taken to be the last view added to the content frame.
        View ball = content.getChildAt(content.getChildCount() - 1);
        ball.performClick();
        FloatingPanelDialog panel = waitForDialog(FloatingPanelDialog.class);
        String url = shadowOf((WebView) view(panel, "web_view")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "box/?userKey=") && url.endsWith("&tab=1"));
        // The loaded address begins with the edited box address, so its percent-encoded from value
        // was passed through exactly as it stood.
        assertTrue(url, url.startsWith(box + "&version_name="));
    }
}
