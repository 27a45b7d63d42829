/*
 * Base class for the Robolectric end-to-end tests. Before each test it starts a StandInServer and
 * points every SDK host at it. After each test it stops the server, cancels the SDK's timers and
 * resets the listed static fields, so the next test builds fresh singletons. A test calls
 * launchGame first, then drives the UI with pressGameButton, type and click, and waits with the
 * helpers that run the main looper until a condition holds: waitFor drains the looper each round,
 * while stepUntil runs one task at a time so the test can act between tasks.
 */
package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralato.release.api.Url;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.util.ResourceUtils;

import org.egret.launcher.sysgml.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * Runs the example game under Robolectric against the stand-in server: the game's Application has
 * already gone through MLSDK's application hooks; launchGame() starts the game activity (MLSDK.init).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    /** Singletons and static state the SDK keeps between calls; cleared after each test. */
    private static final String[][] STATICS = {
            {"com.melredor.sdk.MLSDK", "instance"}, {"com.melredor.sdk.FansSDK", "instance"},
            {"com.melredor.MelreDorPay", "instance"}, {"com.dralato.release.YYReleaseSDK", "instance"},
            {"com.melvilia.gamesdk.control.GameConfig", "instance"}, {"com.melvilia.gamesdk.account.UserSession", "instance"},
            {"com.melvilia.gamesdk.indulge.IndulgeManager", "instance"}, {"com.melvilia.gamesdk.wxauth.WxAuthManager", "instance"},
            {"com.melvilia.gamesdk.database.UserInfoStore", "instance"}, {"com.melvilia.gamesdk.database.UserInfoDao", "instance"},
            {"com.melvilia.gamesdk.database.UserDbHelper", "instance"}, {"com.melvilia.gamesdk.database.LocalDbHelper", "instance"},
            {"com.melvilia.gamesdk.util.GlobalConfigManager", "instance"}, {"com.melvilia.gamesdk.core.util.alipay.AlipayPayHelper", "instance"},
            {"com.melvilia.gamesdk.util.DialogUtils", "currentDialog"}, {"com.melvilia.gamesdk.util.LoadingUtils", "loadingDialog"},
            {"com.melvilia.gamesdk.common.view.floatwindow.FloatWindow", "window"}, {"com.melvilia.gamesdk.pay.PB", "pendingPayInfo"},
            {"com.mob.secverify.login.impl.CuccOneKeyImpl", "sInstance"}, {"com.alipay.sdk.app.PayTask", "paidForTest"},
    };

    /**
     * Started anew for each test, and its url() is the base for every host set below.
     */
    protected StandInServer server;
    /**
     * Set by launchGame, and null until a test calls it.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity game;

    @Before
    public void pointAtServer() {
        server = StandInServer.start();
        // The SDK's host fields are static, so they are set before the game launches and every
        // request made in this test goes to this test's server.
        HttpUrl.HOST = server.url();
        HttpUrl.PAY_HOST = server.url();
        HttpUrl.WX_HOST = server.url();
        Url.BASE_URL = server.url() + "release/token";
        // The first getInstance() of a test creates the singleton here, and clearStatics drops it
        // afterwards, so each test starts with a fresh params map.
        MLSDK.getInstance().getSDKParams().put(MLSDKParams.SERVER_URL, server.url() + "ml/");
        // RESULTS is static and outlives the test, so it is emptied here; otherwise waitForResult
        // could match an entry from the previous test.
        MainActivity.RESULTS.clear();
    }

    @After
    public void clearStatics() throws Exception {
        // The server stops first, so any request still in flight during the cleanup below fails
        // instead of reaching it.
        server.stop();
        // The SDK's timers (MLSDK's periodic check, the anti-addiction heartbeat) outlive the singletons
        // dropped below and would act in the next test (MLSDKTools.post asks the current MLSDK's server).
        Field timer = MLSDK.class.getDeclaredField("timer");
        // The field is private, so it is read by reflection. getInstance() still returns the
        // test's MLSDK here because the singletons are only dropped in the loop below.
        timer.setAccessible(true);
        if (timer.get(MLSDK.getInstance()) != null) {
            ((java.util.Timer) timer.get(MLSDK.getInstance())).cancel();
        }
        // This also goes through getInstance(), so it has to run before IndulgeManager's instance
        // field is cleared.
        com.melvilia.gamesdk.indulge.IndulgeManager.getInstance().stopPolling();
        for (String[] s : STATICS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // Final fields are skipped because reflection cannot set them. Boolean fields get
            // false because setting a primitive to null would throw.
            if (!Modifier.isFinal(f.getModifiers())) {
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    /** Starts the game activity (which calls MLSDK.init) and waits for init's result 1. */
    protected MainActivity launchGame() {
        // setup() drives the activity through create, start and resume, so onCreate, and with it
        // MLSDK.init, has run when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        waitForResult("result:1:");
        return game;
    }

    /** Runs the main looper (and lets the SDK's worker threads answer) until the condition holds, 10 s at most. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        runUntil(what, condition, false);
        // One more idle after the condition holds runs whatever the last step posted, so views are
        // settled when the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's due tasks one at a time until the condition holds, 10 s at most: the test acts between two tasks. */
    public static void stepUntil(String what, Callable<Boolean> condition) {
        runUntil(what, condition, true);
    }

    private static void runUntil(String what, Callable<Boolean> condition, boolean oneTask) {
        // The deadline is wall-clock time, 10000 ms from now. SDK worker threads run in real time
        // and post their answers to the main looper, which advances only through the calls below.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + "; results " + MainActivity.RESULTS);
                }
                // In full mode every due task runs, then a 20 ms sleep gives background threads
                // time to post their answers before the next check.
                if (!oneTask) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                } else if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(5);
                } else {
                    // Runs exactly one queued task, so the condition is checked again after every
                    // task.
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
        } catch (AssertionError e) {
            // The timeout's AssertionError passes through unchanged; other exceptions from the
            // condition or the sleep are wrapped because the method declares none.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the game's listener got a result starting with the prefix. */
    public static String waitForResult(final String prefix) {
        // The one-element array lets the anonymous Callable hand the matched entry back to this
        // method.
        final String[] found = new String[1];
        waitFor(prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scan holds the list's monitor, and the first entry in list order with the
                // prefix wins; for example, prefix "login:" matches "login:900001".
                synchronized (MainActivity.RESULTS) {
                    for (String r : MainActivity.RESULTS) {
                        if (r.startsWith(prefix)) {
                            found[0] = r;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits for a showing dialog of the given class and returns it. */
    public static <T extends Dialog> T waitForDialog(final Class<T> type) {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest dialog is checked, so if another dialog opens after the wanted
                // one, this wait runs into the timeout.
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Presses the game's button with this word. */
    public static void pressGameButton(Activity game, String word) {
        // The game's layout must be the first child of the content frame, with the buttons as its
        // direct children; a nested button is not found.
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            // The whole text must match: word "登录" finds only a button whose text is exactly 登录.
            if (v instanceof Button && word.contentEquals(((Button) v).getText())) {
                v.performClick();
                // Idling lets whatever the click posted run before the caller checks the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no game button " + word);
    }

    /** A view of a dialog, by the resource name the SDK looks it up with. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String name) {
        // The id is resolved from the resource name through ResourceUtils, so a name missing from
        // the dialog's layout ends in the AssertionError below.
        View v = dialog.findViewById(ResourceUtils.getIdRes(dialog.getContext(), name));
        if (v == null) {
            throw new AssertionError("no view " + name + " in " + dialog.getClass().getSimpleName());
        }
        // The cast is unchecked, so a wrong T fails at the caller's assignment rather than here.
        return (T) v;
    }

    /**
     * Setting the text triggers no action of its own; the SDK reads it when a button of the dialog
     * is clicked.
     */
    public static void type(Dialog dialog, String name, String text) {
        ((TextView) view(dialog, name)).setText(text);
    }

    public static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
