/*
 * Shows short toasts with the application context from ApplicationHolder, so callers need no
 * context. Any failure, such as no application being set, is printed and ignored.
 */
package com.melvilia.gamesdk.util;

import android.widget.Toast;

import com.melvilia.gamesdk.screen.ApplicationHolder;

public class ToastUtils {

    /**
     * 全局上下文Toast
     */
    public static void showToast(String message) {
        try {
            Toast.makeText(ApplicationHolder.getApplication().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 全局上下文带码toast
     */
    public static void showToastWithCode(int errorCode, String message) {
        try {
            // Example: code 1001 and "bad" give "(1001)bad", the same shape as
            // JsonUtils.formatError.
            String messageStr = String.format("(%d)%s", errorCode, message);
            Toast.makeText(ApplicationHolder.getApplication().getApplicationContext(), messageStr, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
