/*
 * Builds the SDK dialogs from layouts, styles and view ids looked up by name through
 * ResourceUtils, and renders their text as HTML. The login-success and auto-login dialogs share
 * the static currentDialog slot: each one dismisses whatever the slot holds before storing itself,
 * so only one of them is tracked at a time, and replaceDialog uses the same slot for a dialog
 * built by the caller. The two-button dialog stays outside that slot. Every builder returns null
 * when the context is null or when building throws, so callers must handle null.
 */
package com.melvilia.gamesdk.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogUtils {

    /**
     * Last dialog shown by showLoginSuccessDialog, showAutoLoginDialog or replaceDialog; because
     * it is static, it keeps that dialog and its Context referenced until it is replaced.
     */
    public static Dialog currentDialog;

    /**
     * 显示登录成功弹窗
     */
    public static Dialog showLoginSuccessDialog(final Context context, final String message) {
        if (context == null) {
            return null;
        }
        try {
            // Closes the previously tracked dialog, such as the auto-login dialog, before the
            // success dialog takes the slot.
            dismissDialog(context, currentDialog);
            View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutRes(context, "dy_login_auto_success_layout"), null);

            currentDialog = new Dialog(context, ResourceUtils.getStyleRes(context, "DyDialogStyle"));
            // Wrap-content parameters make the dialog take the size of the inflated layout.
            currentDialog.setContentView(dialogView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView messageTv = dialogView.findViewById(ResourceUtils.getIdRes(context, "message_tv"));

            // The message may contain markup such as a font color tag, which Html.fromHtml turns
            // into styled text.
            messageTv.setText(Html.fromHtml(message));

            currentDialog.show();

            return currentDialog;
        } catch (Exception e) {
            // Any failure is printed and ends in a null return; a name that getIdentifier cannot
            // resolve yields id 0, and inflating id 0 throws.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示自动登录弹窗
     */
    public static Dialog showAutoLoginDialog(final Context context, String message, final View.OnClickListener clickListener) {
        if (context == null) {
            return null;
        }
        try {
            dismissDialog(context, currentDialog);
            View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutRes(context, "dy_login_auto_layout"), null);
            currentDialog = new Dialog(context, ResourceUtils.getStyleRes(context, "DyDialogStyle"));
            // Touching outside does not close it; the back key can still cancel it because
            // setCancelable is left at its default.
            currentDialog.setCanceledOnTouchOutside(false);
            currentDialog.setContentView(dialogView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView welcomeTv = dialogView.findViewById(ResourceUtils.getIdRes(context, "welcome_tv"));
            TextView switchTv = dialogView.findViewById(ResourceUtils.getIdRes(context, "switch_tv"));
            welcomeTv.setText(Html.fromHtml(message));
            // Accepts a null listener; this wrapper does not dismiss the dialog, so closing it is
            // left to the listener, as AutoLoginManager does.
            switchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
            currentDialog.show();
            return currentDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示两个按钮的弹窗
     */
    public static Dialog showTwoButtonDialog(final Context context, String message, String okStr, String cancelStr, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        if (context == null) {
            return null;
        }

        try {
            // Never stored in currentDialog and never dismisses it, so it can stack on top of a
            // tracked dialog.
            View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutRes(context, "dy_common_two_btn_dialog"), null);

            final Dialog dialog = new Dialog(context, ResourceUtils.getStyleRes(context, "DyDialogStyle"));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(dialogView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView messageTv = dialogView.findViewById(ResourceUtils.getIdRes(context, "message_tv"));
            TextView cancelTv = dialogView.findViewById(ResourceUtils.getIdRes(context, "cancel_tv"));
            TextView okTv = dialogView.findViewById(ResourceUtils.getIdRes(context, "ok_tv"));

            // Empty or null text keeps the layout's own text; an empty button label also hides
            // that button below.
            if (!TextUtils.isEmpty(message)) {
                messageTv.setText(Html.fromHtml(message));
            }
            if (!TextUtils.isEmpty(okStr)) {
                okTv.setText(Html.fromHtml(okStr));
            }
            if (!TextUtils.isEmpty(cancelStr)) {
                cancelTv.setText(Html.fromHtml(cancelStr));
            }

            // An empty label makes a button GONE, so if both labels are empty the dialog shows no
            // buttons and only the back key can close it.
            if (TextUtils.isEmpty(cancelStr)) {
                cancelTv.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(okStr)) {
                okTv.setVisibility(View.GONE);
            }

            // Each button dismisses the dialog before calling its listener, so the listener can
            // open another dialog without this one staying on screen.
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                }
            });

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });

            dialog.show();

            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 隐藏弹窗
     */
    public static void dismissDialog(final Context context, Dialog dialog) {
        // A null dialog does nothing; an exception from dismiss is printed and swallowed.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏弹窗，显示新弹窗
     */
    public static void replaceDialog(final Context context, Dialog dialog) {
        // Dismisses the tracked dialog, then tracks and shows the given one; for a null argument
        // show throws, the message is toasted, and currentDialog is left null.
        try {
            dismissDialog(context, currentDialog);
            currentDialog = dialog;
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(e.getMessage());
        }
    }

}
