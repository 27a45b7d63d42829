package com.sdk.mobile.auth;

import android.content.Context;

import com.sdk.base.framework.bean.DataInfo;
import com.sdk.base.framework.callback.RequestCallback;
import com.sdk.base.framework.http.HttpMethod;
import com.sdk.base.framework.http.HttpTask;
import com.sdk.base.framework.http.util.StringUtil;
import com.sdk.mobile.request.MobileRequester;

public final class AuthTokenRequest {
	/**
	 * Sends a POST carrying accessCode. An empty mobile number goes to qhbt. Any other value
	 * goes to qhbv and is sent as "mobile".
	 */
	public static <T> HttpTask requestToken(Context context, String accessCode, String mobile, RequestCallback<T> callback) {
		MobileRequester<T> requester = new MobileRequester<>(context, callback);
		DataInfo dataInfo = null;
		if (StringUtil.isEmpty(mobile)) {
			/* no mobile number given: request by access code only */
			dataInfo = new DataInfo();
			dataInfo.putData("accessCode", accessCode);
			return requester.request(requester.baseUrl, "/api/netm/v1.0/qhbt", dataInfo, requester.createHandler(), 0, HttpMethod.POST);
		} else {
			/* mobile number given: send it along with the access code */
			dataInfo = new DataInfo();
			dataInfo.putData("accessCode", accessCode);
			dataInfo.putData("mobile", mobile);
			return requester.request(requester.baseUrl, "/api/netm/v1.0/qhbv", dataInfo, requester.createHandler(), 0, HttpMethod.POST);
		}
	}
}
