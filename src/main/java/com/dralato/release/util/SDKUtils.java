/*
 * A single static lookup of the app id meta-data for an activity, written so that callers never
 * receive null.
 */
package com.dralato.release.util;

import android.app.Activity;

import com.melvilia.gamesdk.util.DeviceUtils;

public class SDKUtils {

    /**
     * 读取 AndroidManifest 中的 meta-data YG_APPID，没有时返回 ""。
     */
    public static String getAppId(Activity activity) {
        String appId = DeviceUtils.getMetaData(activity, "YG_APPID");
        return appId == null ? "" : appId;
    }
}
