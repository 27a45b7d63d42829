/*
 * Handler that applies messages to MLSDK on its looper's thread: 30 and 32 show a dialog through
 * the two customDialog overloads, and 33 stores the advertising id. All three call toString on
 * msg.obj, so it must be non-null.
 */
package com.melredor.sdk;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	final MLSDK sdk;

	MessageHandler(MLSDK mlsdk) {
		sdk = mlsdk;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 30: {
			// Code 30 passes its own what value along with the text; code 32 passes text only.
			sdk.customDialog(msg.what, msg.obj.toString());
			break;
		}
		case 32: {
			sdk.customDialog(msg.obj.toString());
			break;
		}
		case 33: {
			sdk.advertisingId = msg.obj.toString();
		}
		}
	}
}
