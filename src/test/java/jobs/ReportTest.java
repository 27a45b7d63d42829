/*
 * Checks that launching the game reports the device to member/equip. It also checks that
 * CrashHandler sends an uncaught exception to logapp/putlog while still handing it to the handler
 * installed before it. The previous default handler is saved and restored in the finally block, so
 * other tests keep their own.
 */
package jobs;

import static org.junit.Assert.*;

import com.melvilia.gamesdk.util.CrashHandler;
import com.melvilia.gamesdk.util.TimeFormatter;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The device's info and a crash's own stack reach the server. */
public class ReportTest extends GameHarness {
    @Test
    public void deviceInfoAndACrashWithItsOwnStackReachTheServer() throws Exception {
        launchGame();
        waitFor("member/equip", () -> server.received("member/equip").size() == 1);
        JSONObject device = server.received("member/equip").get(0);
        assertEquals("Android", device.getString("os"));
        assertEquals("org.egret.launcher.sysgml", device.getString("gamePackageName"));
        assertFalse(device.getString("utdId").isEmpty());

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> passedOn = new ArrayList<>();
        try {
            // As at the app's start (GameConfig.init), with a handler installed before it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
            CrashHandler.getInstance().register();
            // An anonymous class, so the top frame's class is jobs.ReportTest$1 and its method is
            // run.
            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("broken state in com.melvilia.gamesdk.pay");
                }
            });
            crashing.start();
            crashing.join();
            // a plain null dereference inside the SDK's own code: its text names no package
            Thread inSdk = new Thread(() -> TimeFormatter.formatRelativeTime(null));
            inSdk.start();
            inSdk.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("passed on to the earlier handler", 2, passedOn.size());
        waitFor("logapp/putlog", () -> server.received("logapp/putlog").size() == 2);
        String error = server.received("logapp/putlog").get(0).getString("error");
        assertTrue(error, error.startsWith("class: jobs.ReportTest$1; method: run;"));
        assertTrue(error, error.contains("broken state in com.melvilia.gamesdk.pay"));
        // The report names the place the exception was thrown, not the handler's own stack
        // helpers.
        assertFalse(error, error.contains("StackTraceUtils"));
        String npe = server.received("logapp/putlog").get(1).getString("error");
        assertTrue(npe, npe.startsWith("class: com.melvilia.gamesdk.util.TimeFormatter; method: formatRelativeTime;"));
        assertTrue(npe, npe.contains("NullPointerException"));
    }
}
