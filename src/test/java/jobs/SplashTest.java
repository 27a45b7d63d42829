/*
 * Builds both splash activities, then runs three seconds of the paused main looper's clock so
 * their delayed work fires, and checks that each started MainActivity and is finishing.
 * MainActivity is then built from the launcher's intent and stored in the harness's controller and
 * game fields. The test then waits for the SDK's first result line.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melredor.sdk.FansUSplashActivity;
import com.melredor.sdk.SplashActivity;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Both splash screens lead to the game activity, which starts the SDK. */
public class SplashTest extends GameHarness {
    @Test
    public void bothSplashScreensReachTheGameActivity() {
        Activity launcher = Robolectric.buildActivity(FansUSplashActivity.class).setup().get();
        Activity animated = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor advances Robolectric's clock without real waiting, running everything posted to
        // fire within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent fromAnimation = shadowOf(animated).getNextStartedActivity();
        assertNotNull("SplashActivity's animation end", fromAnimation);
        assertEquals(MainActivity.class.getName(), fromAnimation.getComponent().getClassName());
        assertTrue(animated.isFinishing());

        Intent fromLauncher = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fromLauncher.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The launcher's own intent is reused, so MainActivity gets whatever extras that splash
        // put into it.
        controller = Robolectric.buildActivity(MainActivity.class, fromLauncher).setup();
        game = controller.get();
        waitForResult("result:1:");
    }
}
