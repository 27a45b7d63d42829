/*
 * Shows the newly registered username and password with a tip line, as the step between quick
 * registration and real-name verification. "Play game" opens RealNameVerifyDialog with action type
 * 0 and closes this dialog. "Save photo" snapshots parentLayout through its drawing cache and
 * saves the bitmap after a 200 ms delay. The dialog cannot be cancelled by back press or outside
 * touch.
 */
package com.melvilia.gamesdk.register.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.BitmapUtils;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

/** 注册成功 */
public class RegisterSuccessDialog extends BaseDialog {

    private TextView usernameTv;
    private TextView passwordTv;

    private View parentLayout;
    /**
     * Created when the dialog is constructed; it runs the delayed save for the snapshot.
     */
    private Handler handler = new Handler();
    private String savedUsername;
    private String savedPassword;
    private TextView tipsTv;
    private TextView playGameTv;
    private TextView savePhotoTv;

    public RegisterSuccessDialog(Activity activity, String savedUsername, String savedPassword) {
        super(activity);
        this.savedUsername = savedUsername;
        this.savedPassword = savedPassword;
    }

    public static void showRegisterSuccess(Activity context, String username, String password) {
        DialogUtils.replaceDialog(context, new RegisterSuccessDialog(context, username, password));
    }

    private void initViews() {

        parentLayout = findViewByName("parent_layout");
        usernameTv = findViewByName("username_tv");
        passwordTv = findViewByName("password_tv");
        tipsTv = findViewByName("tips_tv");
        playGameTv = findViewByName("play_game_tv");
        savePhotoTv = findViewByName("save_photo_tv");
        playGameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The verification dialog is opened before this one is dismissed; type 0 makes it
                // dispatch the stored login result when verification succeeds or is skipped.
                RealNameVerifyDialog.showRealNameVerify(getActivity(), 0);
                dismiss();
            }
        });

        savePhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enables and builds the drawing cache, then waits 200 ms before reading it back.
                // The Bitmap is saved through BitmapUtils with the host context, and the toast
                // follows saveBitmap's return.
                parentLayout.setDrawingCacheEnabled(true);
                parentLayout.buildDrawingCache();
                parentLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = parentLayout.getDrawingCache();
                        BitmapUtils.saveBitmap(getHostContext(), bitmap);
                        ToastUtils.showToast("保存图片成功");
                    }
                }, 200);

            }
        });
    }

    private void fillViews() {
        usernameTv.setText(savedUsername);
        passwordTv.setText(savedPassword);
        // Html.fromHtml turns the font and u tags into a coloured, underlined span inside the tip
        // text.
        String str = "您使用的是快速账号，建议保存账号或<font color='#00B9FF'><u>绑定手机号码</u></font>，避免游戏账号丢失造成损失";
        tipsTv.setText(Html.fromHtml(str));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(getHostContext(), "dy_register_success_layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
        fillViews();
    }
}
