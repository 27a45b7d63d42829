/*
 * Keeps one shared loading dialog in a static field. showLoading creates it on first use with the
 * given context and shows it if hidden. dismissLoading hides it and drops the reference, so the
 * next show builds a new dialog with a fresh context.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;

import com.melvilia.gamesdk.common.view.LoadingProgressDialog;

public class LoadingUtils {

    private static LoadingProgressDialog loadingDialog;

    /**
     * 显示loading
     */
    public static void showLoading(Context context) {
        try {
            // A dialog left from an earlier call keeps its original context, so the context passed
            // now is used only when no dialog exists.
            if (loadingDialog == null) {
                loadingDialog = new LoadingProgressDialog(context);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示loading
     */
    public static void showLoading(Context context, String msg) {
        try {
            showLoading(context);
            // If showLoading failed to create the dialog, loadingDialog is null here and the catch
            // swallows the error.
            loadingDialog.setMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏loading
     */
    public static void dismissLoading() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Cleared even when already hidden, so a dialog tied to a finished screen is never
                // reused.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
