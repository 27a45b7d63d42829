package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;

import com.melredor.download.MLUpdatePackage;
import com.melredor.sdk.MLSDK;

import harness.GameHarness;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.List;

/** The periodic check with the aggregator server shows an update (downloaded with progress) and a notice. */
@Config(shadows = UpdateCheckTest.DownloadRows.class)
public class UpdateCheckTest extends GameHarness {
    /** Robolectric's download cursor answers getInt only for the status; the platform's answers it for every number column. */
    @Implements(DownloadManager.class)
    public static class DownloadRows extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The status is copied with getInt and the sizes with getLong; a MatrixCursor holding
            // these boxed values answers getInt or getLong for any of them.
            String[] columns = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
            Cursor rows = super.query(query);
            MatrixCursor copy = new MatrixCursor(columns);
            while (rows.moveToNext()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int c = rows.getColumnIndex(columns[i]);
                    row[i] = columns[i].equals(DownloadManager.COLUMN_STATUS) ? rows.getInt(c) : rows.getLong(c);
                }
                copy.addRow(row);
            }
            // The shadow's cursor is closed once it is copied; the caller receives only the copy.
            rows.close();
            return copy;
        }
    }

    @Test
    public void anUpdateIsDownloadedWithProgressAndANoticeIsShown() throws Exception {
        // the package of an earlier update is still stored
        File older = new File(Environment.getExternalStorageDirectory() + "/Download", "game-1.0.apk");
        // mkdirs returns false when the folder already exists, so this also asserts that external
        // storage starts empty.
        assertTrue(older.getParentFile().mkdirs() && older.createNewFile());
        // Records the earlier package's name in the same preferences file the SDK's download id is
        // read from below.
        RuntimeEnvironment.getApplication().getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE)
                .edit().putString("apkname", "game-1.0.apk").commit();
        String apk = server.url() + "pkg/game-2.0.apk";
        server.setCheck("维护公告：今晚停服", apk);
        launchGame();
        MLSDK.checkNoticeAndUpdate(MLSDK.getInstance());
        waitFor("both dialogs", () -> ShadowDialog.getShownDialogs().size() >= 2);

        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The update dialog is shown before the notice, so it is second to last; earlier dialogs
        // stay in the list, hence the >= 2 above.
        AlertDialog update = (AlertDialog) shown.get(shown.size() - 2);
        AlertDialog notice = (AlertDialog) shown.get(shown.size() - 1);
        assertEquals("维护公告：今晚停服", shadowOf(notice).getMessage().toString());
        assertTrue(notice.isShowing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        assertEquals(1, downloads.getRequestCount());
        // The SDK stores the enqueued download id in these preferences; the default -1 applies
        // only if it stored none.
        long id = game.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getLong("refernece", -1);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(apk, shadowOf(request).getUri().toString());

        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(10L * 1024 * 1024);
        shadowOf(request).setBytesSoFar(4L * 1024 * 1024);
        // Notifying this URI is how the test signals a change in the download; the idle lets the
        // main looper handle it.
        game.getContentResolver().notifyChange(MLUpdatePackage.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // 10 MiB total and 4 MiB done show as max 10 and progress 4, so the dialog counts whole
        // megabytes.
        assertEquals(10, progress.getMax());
        assertEquals(4, progress.getProgress());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(request).setBytesSoFar(10L * 1024 * 1024);
        game.getContentResolver().notifyChange(MLUpdatePackage.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // A successful download starts an intent typed as an Android package archive.
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
