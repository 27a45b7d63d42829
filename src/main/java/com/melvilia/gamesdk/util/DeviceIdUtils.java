/*
 * Gathers device identifiers and packs them into one JSON string for upload. Each getter wraps its
 * platform or reflection call in a try block and returns an empty string on failure, such as a
 * missing permission or a method the device lacks. getDeviceInfoJson calls the slot-based and
 * plain device id and IMEI getters, then drops empty results and duplicates and numbers the rest.
 * It then adds a derived id under "5", the Android id under "6" and a stored oaid under "7".
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvilia.gamesdk.core.util.security.SignUtils;

import java.lang.reflect.Method;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 设备id工具类
 */

public class DeviceIdUtils {

    /**
     * 获取设备序列号
     */
    public static String getSerialNumber() {
        String serialNumber = "";
        try {
            // From API 26 the serial comes from Build.getSerial, which throws SecurityException
            // when the caller lacks the required permission; that lands in the catch and "" is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serialNumber = Build.getSerial();
            } else {
                serialNumber = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * 获取deviceId
     */
    public static String getDeviceId(Context context) {
        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // A SecurityException, or a null telephony service, ends in the catch and gives "".
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 指定卡槽获取deviceId
     *
     * @param slot    0表示卡1，1表示卡2
     */
    public static String getDeviceIdBySlot(Context context, int slot) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> classTelephony = telephonyManager.getClass();
            // The overload taking a slot index is reached by reflection, so on a device without it
            // getMethod throws NoSuchMethodException and "" is returned.
            Method method = classTelephony.getMethod("getDeviceId", new Class[]{int.class});
            return (String) method.invoke(telephonyManager, new Object[]{slot});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取imei
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> classTelephony = telephonyManager.getClass();
            // getImei is also found by reflection; any failure, including a permission error
            // wrapped in InvocationTargetException, returns "".
            Method method = classTelephony.getMethod("getImei");
            return (String) method.invoke(telephonyManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 指定卡槽获取imei
     */
    public static String getImeiBySlot(Context context, int slot) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> classTelephony = telephonyManager.getClass();
            Method method = classTelephony.getMethod("getImei", new Class[]{int.class});
            return (String) method.invoke(telephonyManager, new Object[]{slot});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取android id
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceInfoJson(Context context) {
        try {
            String deviceId0 = DeviceIdUtils
                    .getDeviceIdBySlot(context, 0);
            String deviceId1 = DeviceIdUtils
                    .getDeviceIdBySlot(context, 1);
            String deviceId2 = DeviceIdUtils
                    .getImeiBySlot(context, 0);
            String deviceId3 = DeviceIdUtils
                    .getImeiBySlot(context, 1);
            String deviceId4 = DeviceIdUtils
                    .getDeviceId(context);
            String deviceId5 = DeviceIdUtils
                    .getImei(context);

            // The set drops an id seen from two sources, for example when the slot 0 device id and
            // the plain device id are the same value.
            HashSet<String> hashSet = new HashSet<>();
            if (!TextUtils.isEmpty(deviceId0)) {
                hashSet.add(deviceId0);
            }
            if (!TextUtils.isEmpty(deviceId1)) {
                hashSet.add(deviceId1);
            }
            if (!TextUtils.isEmpty(deviceId2)) {
                hashSet.add(deviceId2);
            }
            if (!TextUtils.isEmpty(deviceId3)) {
                hashSet.add(deviceId3);
            }
            if (!TextUtils.isEmpty(deviceId4)) {
                hashSet.add(deviceId4);
            }
            if (!TextUtils.isEmpty(deviceId5)) {
                hashSet.add(deviceId5);
            }
            JSONObject json = new JSONObject();
            int count = 0;
            // Keys run from "1" upward in the set's iteration order, which a HashSet does not fix,
            // so a key number is not tied to the source of its value.
            for (String s : hashSet) {
                count++;
                json.put(String.valueOf(count), s);
            }

            String encodedDeviceId = getEncodedDeviceId(context);
            if (!TextUtils.isEmpty(encodedDeviceId)) {
                // 单独做一个字段上传
                json.put("5", encodedDeviceId);
            }
            String androidId = getAndroidId(context);
            if (!TextUtils.isEmpty(androidId)) {
                json.put("6", androidId);
            }
            // The oaid is read from preferences under "oaid" and is only added when something
            // earlier stored a non-empty value there.
            String oaid = PrefsUtils.getString(context, "oaid", "");
            if (!TextUtils.isEmpty(oaid)) {
                json.put("7", oaid);
            }
            // Any exception while building the JSON discards everything gathered so far and
            // returns "".
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取截取处理后的设备id
     */
    public static String getEncodedDeviceId(Context context) {
        String deviceId = UtdidStore.getDeviceId(context);
        String dykDeviceId = SignUtils.md5Short(deviceId);
        // 在第10位插入1，多1位数字
        if (!TextUtils.isEmpty(dykDeviceId) && dykDeviceId.length() > 9) {
            // For a shortened id "abcdefghijk", substring(0, 9) is "abcdefghi" and the rest is
            // "jk", giving "abcdefghi1jk"; ids of nine characters or fewer are returned unchanged.
            dykDeviceId = dykDeviceId.substring(0, 9) + "1" + dykDeviceId.substring(9);
        }
        return dykDeviceId;
    }


}
