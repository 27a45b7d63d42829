/*
 * Shows a promotional poster in a dialog. The image loads from posterUrl; tapping it opens webUrl
 * and then closes the dialog, and the close icon just closes it. Taps outside the dialog don't
 * dismiss it.
 */
package com.melvilia.gamesdk.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.xutils.x;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.LinkOpener;
import com.melvilia.gamesdk.util.ResourceUtils;

public class RecommendDialog extends Dialog {

    private Context context;
    private ImageView posterIv;
    private String posterUrl;
    private String webUrl;
    private ImageView closeRightIv;

    public RecommendDialog(Context context, String posterUrl, String webUrl) {
        super(context, ResourceUtils.getStyleRes(context, "DyDialogStyle"));
        this.context = context;
        this.posterUrl = posterUrl;
        this.webUrl = webUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_recommend_dialog"));
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }


    /**
     * Must run before initData, which binds the image into the posterIv found here.
     */
    private void initView() {
        posterIv = findViewById(ResourceUtils.getIdRes(getContext(), "poster_iv"));
        closeRightIv = findViewById(ResourceUtils.getIdRes(getContext(), "close_right_iv"));
        closeRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal goes through DialogUtils with the stored context instead of calling
                // dismiss() directly.
                DialogUtils.dismissDialog(context,RecommendDialog.this);
            }
        });

        posterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openUrl(context,webUrl);
                DialogUtils.dismissDialog(context,RecommendDialog.this);
            }
        });
    }
    private void initData() {
        // xUtils loads the image from posterUrl asynchronously into posterIv, so the dialog can
        // appear before the poster does.
        x.image().bind(posterIv,posterUrl);
    }
}
