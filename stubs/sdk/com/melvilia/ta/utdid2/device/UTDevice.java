/*
 * Stand-in for Alibaba's UTDID (com.melvilia.ta.utdid2.device.UTDevice, the maker's copy): a
 * device id made once at random and kept in the app's SharedPreferences, the same on every call.
 */
package com.melvilia.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class UTDevice {

    private static final String PREFS = "ta_utdid";
    private static final String KEY = "utdid";

    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
