/*
 * Reads the distribution channel from a JSON file packed into the installed APK and caches it in a
 * static field. getChannel calls readChannelFromApk, which scans the APK's zip entries for the
 * first one whose name starts with "META-INF/dychannel" and returns its text. getChannel then
 * takes the "CHANNEL" value from that JSON.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * 读取渠道
 */
public class ChannelReader {
    /**
     * Process-wide cache that stays null or empty until a non-empty channel is parsed; each call
     * made in that state scans the APK again.
     */
    private static String channel;

    /**
     * 获取渠道
     */
    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(channel)) {
            try {
                String channelInfo = readChannelFromApk(context);
                // When nothing was found this returns the current cache, which is still null or
                // empty at this point.
                if (TextUtils.isEmpty(channelInfo)) return channel;
                JSONObject json = new JSONObject(channelInfo);
                channel = json.optString("CHANNEL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    private static String readChannelFromApk(Context context) {
        ZipFile zipFile = null;
        String result = "";
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            // The installed APK is itself a zip archive, so its entries can be listed without
            // unpacking it.
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/dychannel")) {
                    result = entryName;
                    try {
                        BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                        StringBuffer buffer = new StringBuffer();
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            // Lines are joined without separators, which a JSON body tolerates.
                            buffer.append(line);
                        }
                        return buffer.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The archive is closed in finally, including after the early return from inside the
            // loop.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
