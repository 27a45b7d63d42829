/*
 * Reacts to each change of one DownloadManager entry, with the change delivered on the given
 * handler. Each change queries the entry by downloadId and posts the cursor and column indexes to
 * ProgressUpdater. It then posts the cursor's close behind that. When the status is successful, it
 * stops observing and opens the package installer for the downloaded file.
 */
package com.melredor.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * 监听新包下载：报告进度（ProgressUpdater），下载完成后注销自己并打开安装界面。
 */
final class DownloadObserver extends ContentObserver {
	final MLUpdatePackage updatePackage;
	private final Handler handler;

	DownloadObserver(MLUpdatePackage updatePackage, Handler handler) {
		super(handler);
		this.updatePackage = updatePackage;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Context context = updatePackage.context;
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		final Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(updatePackage.downloadId));
		// No row means the download entry is gone, so the cursor is closed and nothing is posted.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		int downloadedColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
		int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
		int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		handler.post(new ProgressUpdater(this, cursor, downloadedColumn, totalColumn));
		// The close is posted after the updater and the handler runs posts in order, so the
		// updater reads an open cursor.
		handler.post(new Runnable() {
			@Override
			public void run() {
				cursor.close();
			}
		});
		// Any other status only reports progress, and the observer stays registered.
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			// Unregistering before the installer starts keeps later change events from opening it
			// again.
			context.getContentResolver().unregisterContentObserver(this);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(downloadManager.getUriForDownloadedFile(updatePackage.downloadId),
					"application/vnd.android.package-archive");
			// NEW_TASK allows starting the installer from a context that is not an activity. The
			// read grant lets the installer open the download's content uri.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		}
	}
}
