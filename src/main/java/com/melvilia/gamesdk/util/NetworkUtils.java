/*
 * Sorts the active connection into the small integer codes listed on getNetworkType. It checks the
 * transport first (none, Wi-Fi, anything other than mobile) and reads the radio subtype from
 * NetworkInfo only for mobile links. Any exception, such as a missing permission, yields 0, the
 * same as no network.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * 网络类型：0 无网络，1 WiFi，2 2G，3 3G，4 4G，5 5G，6 其他（以太网、未知的移动网络等）
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager and a null active network both fall through to the connection check
            // below, giving 0 instead of throwing.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            // A transport other than Wi-Fi or mobile, such as Ethernet, returns 6 without its
            // subtype being read.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return 6;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 5;
                // Subtypes not listed, including NETWORK_TYPE_UNKNOWN and any added in later
                // platform versions, give 6 rather than 0, so an unrecognised mobile link still
                // counts as connected.
                default:
                    return 6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught, since every other path returns inside the
        // try.
        return 0;
    }
}
