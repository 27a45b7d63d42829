/*
 * Timer task that calls MLSDK.checkNoticeAndUpdate for its sdk on the timer thread each time it
 * fires.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class ScheduledCheckTask extends TimerTask {
	final MLSDK sdk;

	ScheduledCheckTask(MLSDK mlsdk) {
		sdk = mlsdk;
	}

	@Override
	public final void run() {
		MLSDK.checkNoticeAndUpdate(sdk);
	}
}
