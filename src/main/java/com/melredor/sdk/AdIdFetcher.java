/*
 * Looks up the advertising id for the SDK's context and passes it on through
 * MLSDK.postAdvertisingId.
 */
package com.melredor.sdk;

import com.melredor.sdk.utils.AdvertisingIdClient;

final class AdIdFetcher implements Runnable {
	final MLSDK sdk;

	AdIdFetcher(MLSDK mlsdk) {
		sdk = mlsdk;
	}

	@Override
	public final void run() {
		try {
			sdk.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(sdk.context).getId();
		}
		catch(Exception e) {
			// Any failure leaves an empty id, which is still posted, so the receiver always gets a
			// value.
			sdk.advertisingId = "";
		}
		MLSDK.postAdvertisingId(sdk, sdk.advertisingId);
	}
}
