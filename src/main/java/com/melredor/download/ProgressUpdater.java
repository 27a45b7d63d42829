/*
 * Carries a downloads-table cursor and the column indexes of the downloaded and total byte counts,
 * and when run reads both values and passes them to the owning observer's
 * MLUpdatePackage.updateProgress. The cursor must still be open and on the wanted row when run
 * executes.
 */
package com.melredor.download;

import android.database.Cursor;
import android.util.Log;

/**
 * Updates UI with current download progress.
 **/
final class ProgressUpdater implements Runnable {
	final DownloadObserver owner;
	private final Cursor cursor;
	private final int downloadedColumn;
	private final int totalColumn;

	ProgressUpdater(final DownloadObserver owner, final Cursor cursor,
			final int downloadedColumn, final int totalColumn) {
		this.owner = owner;
		this.cursor = cursor;
		this.downloadedColumn = downloadedColumn;
		this.totalColumn = totalColumn;
	}

	@Override
	public final void run() {
		Log.i("text",cursor.getInt(downloadedColumn) + "/"+cursor.getInt(totalColumn));
		// Values are read at run time, not at construction, so they reflect the cursor's state
		// when the runnable executes.
		owner.updatePackage.updateProgress(cursor.getInt(downloadedColumn), cursor.getInt(totalColumn));
	}
}
