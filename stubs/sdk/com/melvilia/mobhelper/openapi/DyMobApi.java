/*
 * Stand-in for the maker's Mob helper module (com.melvilia.mobhelper.openapi.DyMobApi), which
 * cannot be had here. Keeps the phone numbers that logged in (newest first) and the OAID in the
 * app's SharedPreferences, reads the Mob app key from the application meta-data "Mob-AppKey",
 * and asks SecVerify whether one-key login is usable (a ready SIM). The backend that turns
 * one-key tokens into a phone number cannot be had: getPhoneNum fails through its callback.
 */
package com.melvilia.mobhelper.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.SecVerify;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class DyMobApi {

    private static final String PREFS = "dy_mob_helper";
    private static final String KEY_HISTORY = "history_phones";
    private static final String KEY_OAID = "oaid";

    public static void init(Context context) {
        MobSDK.init(context);
    }

    public static String getMobAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get("Mob-AppKey") == null) {
                return null;
            }
            return String.valueOf(info.metaData.get("Mob-AppKey"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void canUseMobVerify(Activity activity, OnUseMobCallback callback) {
        callback.onUseCallback(SecVerify.isVerifySupport() ? 1 : 0);
    }

    public static boolean hasMobHistory(Context context) {
        return !getHistoryPhoneList(context).isEmpty();
    }

    public static List<String> getHistoryPhoneList(Context context) {
        List<String> list = new ArrayList<>();
        String saved = prefs(context).getString(KEY_HISTORY, "");
        if (TextUtils.isEmpty(saved)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Records a phone number that logged in: first in the history, without duplicates. */
    public static void uploadMobData(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        List<String> list = getHistoryPhoneList(activity);
        list.remove(phone);
        list.add(0, phone);
        prefs(activity).edit().putString(KEY_HISTORY, new JSONArray(list).toString()).apply();
    }

    /** The token-to-phone backend cannot be had: always fails. */
    public static void getPhoneNum(Activity activity, DyMobVerifyResult result, OnPhoneCallback callback) {
        callback.onFailure(-1, "本机号码查询服务不可用");
    }

    public static void setOAID(Context context, String oaid) {
        prefs(context).edit().putString(KEY_OAID, oaid).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
