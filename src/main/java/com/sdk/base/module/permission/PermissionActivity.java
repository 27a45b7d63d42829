/*
 * Requests the runtime permissions named in the KEY_INPUT_PERMISSIONS intent extra and passes the
 * result to a listener held in a static field. setCallback must be called before the activity
 * starts. The result handler calls the listener at most once, clears it, and finishes.
 */
package com.sdk.base.module.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

public class PermissionActivity extends Activity {

    /**
     * Static, so it outlives the activity instance. A second setCallback before a result arrives
     * replaces the first listener.
     */
    private static PermissionListener callback;

    public static void setCallback(PermissionListener callback) {
        PermissionActivity.callback = callback;
    }

    /**
     * requestPermissions is an API 23 method, and this annotation silences the lint warning for
     * it.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        if (permissions == null) {
            finish();
            return;
        }

        // With no callback set, nothing is requested and this activity finishes at once.
        // Request code 1 is not checked in the result.
        if (callback != null) {
            this.requestPermissions(permissions, 1);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback != null)
            callback.onPermissionResult(permissions, grantResults);
        // Cleared so a later launch cannot reuse a stale listener; that launch needs a fresh
        // setCallback.
        callback = null;
        finish();
    }
}
