/*
 * Shows the shared wait dialog before login verification. It reuses an existing dialog and does
 * nothing when there is no live activity.
 */
package com.melredor.sdk;

import android.app.ProgressDialog;

/**
 * 登录二次验证开始前显示等待框。
 */
final class PreVerifyRunnable implements Runnable {
	final VerifyTask task;

	PreVerifyRunnable(VerifyTask verifyTask) {
		task = verifyTask;
	}

	@Override
	public final void run() {
		MLSDK sdk = task.sdk;
		if (sdk.context == null || sdk.context.isFinishing()) {
			return;
		}
		// init clears the dialog, so the first verification after each init builds one for the
		// current activity.
		if (sdk.loadingDialog == null) {
			ProgressDialog dialog = new ProgressDialog(sdk.context);
			dialog.setMessage("正在验证登录信息...");
			dialog.setCancelable(false);
			sdk.loadingDialog = dialog;
		}
		sdk.loadingDialog.show();
	}
}
