package com.dralato.release.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SDKUtils {

    /**
     * 读取 AndroidManifest 中的 meta-data YG_APPID，没有时返回 ""。
     */
    public static String getAppId(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("YG_APPID") != null) {
                return String.valueOf(metaData.get("YG_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
