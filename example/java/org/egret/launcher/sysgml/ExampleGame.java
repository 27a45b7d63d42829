/*
 * Drives the example game end to end through Robolectric on top of GameHarness, which supplies
 * server, controller, game and the input and waiting helpers used below. run keeps one fixed
 * order. It adds an account, builds the splash and advances the main looper so the splash starts
 * the game activity. It then builds MainActivity from that intent, waits for its init result,
 * opens the login dialog, takes a snapshot, fills in the dialog and waits for the login result.
 * snapshot joins the game window and the dialog into one PNG, because each window draws on its
 * own.
 */
package org.egret.launcher.sysgml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.melredor.sdk.FansUSplashActivity;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;

import harness.GameHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the example game under Robolectric against the stand-in server. It launches the
 * app from its launcher (splash, then the game activity, which calls MLSDK.init), presses the game's
 * login button, writes what the screen shows to target/example-login.png, logs in with an account
 * the server already holds and prints each result the game's listener received.
 * Run: mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGame extends GameHarness {

    @Test
    public void run() throws Exception {
        server.addAccount("player01", "secret88", "");
        FansUSplashActivity splash = Robolectric.buildActivity(FansUSplashActivity.class).setup().get();
        // Advancing the main looper clock by two seconds lets delayed main-thread work posted by
        // the splash run, so that it starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // MainActivity is built from the exact intent the splash started, so any extras it carries
        // reach the game activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        game = controller.get();
        // The prefix matches what MainActivity.record stores when the SDK listener's onResult
        // reports code 1.
        waitForResult("result:1:");

        // The label has to match the text MainActivity gives its login button.
        pressGameButton(game, "登录");
        AccountLoginDialog dialog = waitForDialog(AccountLoginDialog.class);
        File png = snapshot(dialog, new File("target/example-login.png"));
        System.out.println("[ExampleGame] the login dialog over the game: " + png.getAbsolutePath());

        type(dialog, "username_et", "player01");
        type(dialog, "password_et", "secret88");
        click(dialog, "play_game_tv");
        // "login:" is the prefix onLoginResult records, so this waits until the SDK has delivered
        // a user id.
        waitForResult("login:");
        for (String result : MainActivity.RESULTS) {
            System.out.println("[ExampleGame] game listener: " + result);
        }
    }

    /** Draws the game activity, dimmed, with the dialog centred over it. */
    private File snapshot(Dialog dialog, File file) throws Exception {
        View gameView = game.getWindow().getDecorView();
        View dialogView = dialog.getWindow().getDecorView();
        // The canvas takes the larger of the two window sizes so that neither window is clipped.
        int width = Math.max(gameView.getWidth(), dialogView.getWidth());
        int height = Math.max(gameView.getHeight(), dialogView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB bitmap starts fully transparent, so it is filled with white before the game
        // view is drawn.
        canvas.drawColor(Color.WHITE);
        gameView.draw(canvas);
        // Black at alpha 0x99 (153 of 255) dims the game layer to roughly 40 percent brightness.
        canvas.drawColor(0x99000000);
        // This centres the dialog. For example, a width of 1080 and a dialog width of 900 shift it
        // right by 90.
        canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        // The file must have a parent directory. getParentFile returns null for a bare file name,
        // and this line would then throw.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
