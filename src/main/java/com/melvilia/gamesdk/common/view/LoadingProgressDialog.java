/*
 * A loading dialog in the SDK's dialog style that ignores taps outside it and shows an optional
 * message.
 */
package com.melvilia.gamesdk.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvilia.gamesdk.util.ResourceUtils;

public class LoadingProgressDialog extends Dialog {

    private TextView messageTv;

    private String messageStr;

    public LoadingProgressDialog(Context context) {
        super(context, ResourceUtils.getStyleRes(context, "DyDialogStyle"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_loaing_progress_bar_layout"));
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    /**
     * Works only after onCreate has found messageTv, so call it after show(). Earlier calls and
     * empty messages are dropped, and the current text stays.
     */
    public void setMessage( String message) {
        if(null == messageTv || TextUtils.isEmpty(message)){
            return;
        }
        messageStr = message;
        messageTv.setText(messageStr);
    }

    private void initView() {
        messageTv = findViewById(ResourceUtils.getIdRes(getContext(), "message_tv"));
    }
    private void initData() {
        // Reapplies the stored message when the content view is built. On a first create,
        // messageStr is still null.
        if(null != messageStr && null != messageTv) {
            messageTv.setText(messageStr);
        }
    }

}
