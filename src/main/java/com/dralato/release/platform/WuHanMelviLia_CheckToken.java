/*
 * Builds a POST request whose form parameters are the activity's app id, this platform's id and
 * the caller's entries, and queues it on a NetTask. The constructor is private, so the static
 * check method is the only way in. The response handler is attached before the request is queued.
 */
package com.dralato.release.platform;

import com.dralato.release.api.Url;
import com.dralato.release.net.HttpEngine;
import com.dralato.release.net.IHttpResponse;
import com.dralato.release.net.NetTask;
import com.dralato.release.net.StringRequest;
import com.dralato.release.util.SDKUtils;

import java.util.HashMap;
import java.util.Map;

public class WuHanMelviLia_CheckToken extends StringRequest {
    /**
     * Returned as-is by getParams, so it is the exact set of form fields posted.
     */
    private  Map<String, String> paramMap = new HashMap<>();
    private WuHanMelviLia_CheckToken(BasePlatform basePlatform, HashMap<String, String> map,
                     IHttpResponse response ){
        paramMap.put("ygAppId", SDKUtils.getAppId(basePlatform.getActivity()));
        paramMap.put("platformId", basePlatform.getPlatformId());
        // Runs after the two fixed puts, so a caller entry named ygAppId or platformId replaces
        // the computed value.
        paramMap.putAll(map);

        setResponse(response);
    }

    public static void check( BasePlatform basePlatform, HashMap<String, String> map, IHttpResponse response)
    {
        new NetTask().execute(new WuHanMelviLia_CheckToken(basePlatform,map, response));
    }
    @Override
    public String getUrl() {
        // Concatenation with an empty string turns the constant into a String.
        return "" + Url.BASE_URL;
    }

    @Override
    public HttpEngine.Method getMethod() {
        return HttpEngine.Method.POST;
    }

    @Override
    public Map<String, String> getParams() {
        return paramMap;
    }
}
