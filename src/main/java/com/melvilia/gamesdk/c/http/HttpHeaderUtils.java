/*
 * Builds the device, user and app description that Request sends as the headInfo header of its get
 * and post calls. All values live in one static map shared across calls. putValue writes a key
 * only while it is missing or empty, so most entries are computed once and reused, while the user,
 * device-id, game and boot-time entries use map.put and are refreshed on every call. clear empties
 * the map so the next getCommonHeader recomputes everything.
 */
package com.melvilia.gamesdk.c.http;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.util.ChannelReader;
import com.melvilia.gamesdk.util.DeviceIdUtils;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.NetworkUtils;
import com.melvilia.gamesdk.util.UtdidStore;
import com.melvilia.gamesdk.util.UtdidUtils;
import com.melvilia.gamesdk.screen.ApplicationHolder;
import com.melvilia.gamesdk.screen.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpHeaderUtils {
    /**
     * Public and mutable, and getCommonHeader returns it directly, so a caller that edits the
     * returned map changes later headers. Request copies it before adding its own keys.
     */
    public static Map<String, String> map = new HashMap<>();

    public static void clear() {
        if (map != null)
            map.clear();
    }

    //获取公共的头信息
    public static Map<String, String> getCommonHeader() {
        // Relies on ApplicationHolder, which throws NullPointerException when no Application can
        // be found.
        Context context = ApplicationHolder.getApplication().getApplicationContext();
        //经度
        HttpHeaderUtils.putValue("longitude", "");
        HttpHeaderUtils.putValue("latitude", "");
        // Direct puts overwrite on every call, so a change of user is reflected in the next
        // request; null values can be stored here.
        map.put("userKey", UserSession.getInstance().getUserId());
        map.put("loginType", UserSession.getInstance().getLoginFlag());
        String imei = DeviceIdUtils.getDeviceId(context);
        map.put("imei", imei);
        String utdid = UtdidStore.getDeviceId(context);
        map.put("utdId", utdid);
        String deviceIds = DeviceIdUtils.getDeviceInfoJson(context);
        map.put("device_ids", deviceIds);
        String gameId = UserSession.getInstance().getGameId();
        map.put("game_id", gameId);

        // These guards repeat putValue's own check, but they let lookups such as screen size or
        // network type be skipped once a value is cached.
        if (!HttpHeaderUtils.hasValue("appId")) {
            HttpHeaderUtils.putValue("appId", DeviceUtils.getAppId());
        }
        if (!HttpHeaderUtils.hasValue("gameName")) {
            HttpHeaderUtils.putValue("gameName", DeviceUtils.getCurrentAppName());
        }
        if (!HttpHeaderUtils.hasValue("gamePackageName")) {
            HttpHeaderUtils.putValue("gamePackageName", DeviceUtils.getPackageName());
        }
        if (!HttpHeaderUtils.hasValue("dpi")) {
            HttpHeaderUtils.putValue("dpi", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        }
        if (!HttpHeaderUtils.hasValue("idKey")) {
            HttpHeaderUtils.putValue("idKey", UtdidUtils.getUtdid());
        }
        if (!HttpHeaderUtils.hasValue("hasSim")) {
            HttpHeaderUtils.putValue("hasSim", DeviceUtils.getSimStatus() + "");
        }
        if (!HttpHeaderUtils.hasValue("networkType")) {
            // Cached like the rest, so the type seen on the first call is sent until clear runs,
            // even if the connection changes.
            int networkType = NetworkUtils.getNetworkType(context);
            HttpHeaderUtils.putValue("networkType", networkType + "");
        }
        HttpHeaderUtils.putValue("os", "Android");
        // Milliseconds since boot, refreshed on each call; one hour after boot this is "3600000".
        map.put("bootTime", SystemClock.elapsedRealtime() + "");
        HttpHeaderUtils.putValue("systemVersion", Build.VERSION.RELEASE);
        HttpHeaderUtils.putValue("systemModel", Build.MODEL);
        HttpHeaderUtils.putValue("deviceBrand", Build.BRAND);
        HttpHeaderUtils.putValue("sdkVersion", "3.1.3");
        HttpHeaderUtils.putValue("sdkVersionCode", "19");
        String channel = ChannelReader.getChannel(context);
        HttpHeaderUtils.putValue("dySdkChannel", channel);
        HttpHeaderUtils.putValue("androidId", DeviceIdUtils.getAndroidId(context));
        HttpHeaderUtils.putValue("serial", DeviceIdUtils.getSerialNumber());
        return map;
    }

    public static boolean hasValue(String key) {
        try {
            // True only for a non-null, non-empty value, so a key mapped to null or "" counts as
            // absent.
            if (map.containsKey(key) && map.get(key) != null && !TextUtils.isEmpty(map.get(key))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void putValue(String key, String value) {
        try {
            // The first non-empty value wins: putValue("os", "X") after "Android" is stored leaves
            // "Android".
            if (!HttpHeaderUtils.hasValue(key)) {
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
