/*
 * AsyncTask whose background step runs MelreDorVerify.auth on the first map passed in. Before
 * that, onPreExecute schedules PreVerifyRunnable on the main thread. Afterwards the result is
 * handled on the main thread: the loading dialog is dismissed and the MelreDorToken goes to
 * MLSDK.onVerifyResult.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;

import java.util.Map;

final class VerifyTask extends AsyncTask {
	final MLSDK sdk;

	VerifyTask(MLSDK mlsdk) {
		sdk = mlsdk;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Only the first map in params is used.
		return MelreDorVerify.auth(((Map[])params)[0]);
	}

	@Override
	protected final void onPostExecute(Object object) {
		MelreDorToken result = (MelreDorToken)object;
		// The dialog is dismissed only while the activity is not finishing and the dialog is
		// showing; onVerifyResult runs in every case.
		if(!MLSDK.getInstance().getContext().isFinishing() && sdk.loadingDialog != null && sdk.loadingDialog.isShowing()) {
			sdk.loadingDialog.dismiss();
		}
		MLSDK.onVerifyResult(sdk, result);
	}

	@Override
	protected final void onPreExecute() {
		// Queued through MLSDK's main-thread helper, not run inline, so it may run after the
		// background work has already started.
		MLSDK.getInstance().runOnMainThread(new PreVerifyRunnable(this));
	}
}
