/*
 * Caches a device id in the file "dy" inside StorageUtils.getDbDir(). A stored non-empty value is
 * returned directly; otherwise UTDevice.getUtdid supplies the id, which is then written back to
 * that file.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.ta.utdid2.device.UTDevice;

public class UtdidStore {

    public static String getDeviceId(Context context) {
        String deviceId = FileUtils.readFile(StorageUtils.getDbDir() + "dy", "UTF-8");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UTDevice.getUtdid(context);
            saveDeviceId(deviceId);
        }
        return deviceId;
    }

    public static void saveDeviceId(String deviceId) {
        FileUtils.writeFile(StorageUtils.getDbDir() + "dy", deviceId, "UTF-8");
    }

}
