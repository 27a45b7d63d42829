/*
 * Shows a blocking notice for a result code from the server, with one button whose label and
 * action both depend on that code. The static show method builds the dialog and passes it to
 * DialogUtils.replaceDialog. onCreate loads the layout by resource name, makes the dialog
 * non-cancelable, then wires the views. The button opens real-name verification, exits the game,
 * or just dismisses, and the last two clear IndulgeManager's shown flag so a later notice can
 * appear.
 */
package com.melvilia.gamesdk.indulge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.register.dialog.RealNameVerifyDialog;

public class IndulgeDialog extends BaseDialog {

    private ImageView closeView;
    private Button confirmButton;
    private TextView messageView;

    /**
     * Result code from the server; it must be non-null, since setupViews and the click handler
     * both switch on it.
     */
    private String code;
    private String message;
    private Activity activity;

    public IndulgeDialog(Activity activity, String code, String message) {
        super(activity, ResourceUtils.getStyleRes(activity, "DyDialogStyle"));
        this.code = code;
        this.message = message;
        this.activity = activity;
    }

    public static IndulgeDialog show(Activity activity, String code, String message) {
        IndulgeDialog dialog = new IndulgeDialog(activity, code, message);
        DialogUtils.replaceDialog(activity, dialog);
        return dialog;
    }

    private void setupViews() {
        messageView = findViewByName("message_tv");
        confirmButton = findViewByName("confirm_tv");
        closeView = findViewByName("close_iv");
        // With the close icon hidden and cancelling turned off in onCreate, the confirm button is
        // the only way to close the dialog.
        closeView.setVisibility(View.GONE);

        messageView.setText(message);

        // These label groups must stay in line with the action groups in onClick; 50000 gets the
        // same label as 50005, 50008 and 50009 but opens verification with a different argument.
        switch (code) {
            case "50005":
            case "50009":
            case "50008":
            case "50000":
                confirmButton.setText("去实名认证");
                break;
            case "50001":
            case "50002":
                confirmButton.setText("退出游戏");
                break;
            default:
                confirmButton.setText("我知道了");
                break;
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verification branches leave IndulgeManager's shown flag set, so later failed
                // heartbeats show no notice; only the exit and default branches clear it.
                switch (code) {
                    case "50000":
                        dismiss();
                        RealNameVerifyDialog.showRealNameVerify(activity, 2);
                        break;
                    case "50005":
                    case "50009":
                    case "50008":
                        dismiss();
                        RealNameVerifyDialog.showRealNameVerify(activity, 1); // 去实名
                        break;
                    case "50001":
                    case "50002":
                        dismiss();
                        GameConfig.getInstance().exitGame();
                        IndulgeManager.getInstance().setHasShown(false);
                        break;
                    default:
                        dismiss();
                        IndulgeManager.getInstance().setHasShown(false);
                        break;
                }
            }
        });
    }

    private void refreshMessage() {
        messageView.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_indulge_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupViews();
        // Sets the same text again; message does not change after construction.
        refreshMessage();
    }
}
