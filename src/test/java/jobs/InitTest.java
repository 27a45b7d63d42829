/*
 * Checks start-up end to end. The application hooks must already have registered the application
 * with MLSDK and installed CrashHandler before the game launches. Launching reports "init suc" and
 * makes the game the current activity, and a login later brings up the float window. Pause and
 * resume are traced through the platform's log tag, and finishing the activity removes the float
 * window.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melvilia.gamesdk.common.view.floatwindow.FloatWindow;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.util.CrashHandler;

import org.egret.launcher.sysgml.MainActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The application hooks and MLSDK.init start the Dy SDK; the game's lifecycle reaches it. */
public class InitTest extends LoggedInGame {
    @Test
    public void applicationHooksAndInitStartTheDySdkAndLifecycleReachesIt() {
        // GameApplication -> MLSDK -> FansApplication -> YYReleaseSDK -> platform -> Dy SDK init
        assertSame(RuntimeEnvironment.getApplication(), MLSDK.getInstance().getApplication());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        launchGame();
        assertEquals("result:1:init suc", MainActivity.RESULTS.get(0));
        assertSame(game, GameConfig.getInstance().getActivity());
        // The Dy SDK's start is seen only through its sys/globalconf request, which must arrive
        // exactly once.
        waitFor("the Dy SDK's start requests", () -> server.received("sys/globalconf").size() == 1);

        server.addAccount("player01", "secret88", "");
        login("player01", "secret88");
        // Advances the main looper by one second so that posted work, including the float window's
        // appearance, has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(FloatWindow.get());

        controller.pause().resume();
        String platformLog = ShadowLog.getLogsForTag("WuHanMelviLia_Platform").toString();
        assertTrue(platformLog, platformLog.contains("onPause") && platformLog.contains("onResume"));
        // Running the full pause, stop, destroy sequence is what must leave FloatWindow.get()
        // returning null.
        controller.pause().stop().destroy();
        assertNull("the Dy SDK removed the float ball", FloatWindow.get());
    }
}
