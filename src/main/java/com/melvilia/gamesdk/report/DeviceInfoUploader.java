/*
 * Posts the common request headers to the member/equip endpoint and handles the reply
 * asynchronously through a RequestCallback.
 */
package com.melvilia.gamesdk.report;

import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.EventLogger;
import com.melvilia.gamesdk.util.JsonUtils;

public class DeviceInfoUploader {
	public void uploadDeviceInfo()
	{
		Request.post(HttpHeaderUtils.getCommonHeader(), "member/equip", new RequestCallback() {
			@Override
			public void onSuccess(Object content) {
				onDeviceInfoResponse((String)content);
			}

			@Override
			public void onError(Throwable exception, boolean isHttpError) {
				// Failures end here as a logged event that carries the exception message and code;
				// isHttpError is not used, and nothing is retried or rethrown.
				EventLogger.logEvent("reqUploadDeviceInfo", HttpExceptionUtils.getExMessageWithCode(exception));
			}
		});
	}

	private void onDeviceInfoResponse(String content)
	{
		JsonUtils.isSuccess(content);
	}

}
