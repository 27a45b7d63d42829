/*
 * Returns a device id, trying an external file under dy_utdid_key first, then the preference entry
 * with the same key, and finally generating a new one. A value found in a later source is copied
 * back to the earlier stores, so the id survives when one store is cleared.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.gamesdk.screen.ApplicationHolder;

import java.util.UUID;

public class UtdidUtils {

    private static final String UTDID_KEY = "dy_utdid_key";

    /**
     * 设备ID
     */
    public static String getUtdid() {
        String id = null;
        try {
            Context context = ApplicationHolder.getApplication().getApplicationContext();
            // id is always null at this point, so the external file is always read first.
            if (TextUtils.isEmpty(id)) {
                id = DeviceUtils.readExternalFile(UTDID_KEY);
            }
            if (TextUtils.isEmpty(id)) {
                id = PrefsUtils.getString(context, UTDID_KEY, "");
                if (!TextUtils.isEmpty(id)) {
                    try {
                        DeviceUtils.writeExternalFile(UTDID_KEY, id);
                    } catch (Exception e) {
                    }
                }
            }
            if (TextUtils.isEmpty(id)) {
                String deviceId = "";
                try {
                    deviceId = DeviceIdUtils.getDeviceId(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // nameUUIDFromBytes builds a name-based UUID from the id bytes, so the same
                    // device id always gives the same 32 hex characters once the dashes are
                    // removed; without a device id a random UUID is used, and it stays stable only
                    // through storage.
                    UUID uuid = !TextUtils.isEmpty(deviceId) ? UUID.nameUUIDFromBytes(deviceId.getBytes()) : UUID.randomUUID();
                    id = uuid.toString().replace("-", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // The last-resort id is the decimal value of nanoTime rather than hex.
                    id = System.nanoTime() + "";
                }
                try {
                    // Each write is guarded on its own, so a failure in one store does not prevent
                    // the other write.
                    PrefsUtils.putString(context, UTDID_KEY, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    DeviceUtils.writeExternalFile(UTDID_KEY, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only when an exception escaped before any id was set, for example when
        // ApplicationHolder has no application.
        return id;
    }

}
