/*
 * Collects a real name and ID number and submits them through MemberApi.certifyRealName. On a
 * successful response it stores "real" and "age" from the response data in UserSession and resets
 * IndulgeManager's shown flag. Then, for action type 0, it dispatches the login result saved in
 * GameConfig; for other types it shows a toast. The secondary button's label and action also
 * depend on the action type: type 2 exits the game, type 0 dispatches the saved login result.
 * RegisterSuccessDialog opens this dialog with type 0. The dialog cannot be cancelled, so only its
 * two buttons close it.
 */
package com.melvilia.gamesdk.register.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.indulge.IndulgeManager;

/** 实名制 */
public class RealNameVerifyDialog extends BaseDialog {

    /**
     * The layout ids are the username and password ids also used by the quick-register layout;
     * here they hold the name and the ID number.
     */
    private EditText realNameEt;
    private EditText idCardEt;

    private ImageView clearUsernameIv;
    private ImageView clearIdCardIv;

    private ImageView accountIv;
    private View accountBottomLine;
    private ImageView idCardIv;
    private View idCardBottomLine;
    private TextView nextVerifyTv;
    private TextView completeVerifyTv;
    /**
     * Fixed in the constructor. Read for the secondary button's label and by both button handlers.
     */
    private int actionType;

    /**
     * @param actionType 0：注册后 2：“下次认证”改为退出游戏
     */
    public RealNameVerifyDialog(Activity context, int actionType) {
        super(context);
        this.actionType = actionType;
    }

    public static void showRealNameVerify(Activity context, int actionType) {
        DialogUtils.replaceDialog(context, new RealNameVerifyDialog(context, actionType));
    }

    private void afterInit() {
    }

    private void initViews() {

        realNameEt = findViewByName("username_et");
        idCardEt = findViewByName("password_et");
        clearUsernameIv = findViewByName("clear_username_iv");
        clearIdCardIv = findViewByName("clear_password_iv");
        accountIv = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        idCardIv = findViewByName("pwd_iv");
        idCardBottomLine = findViewByName("pwd_bottom_line");
        nextVerifyTv = findViewByName("next_verify_tv");
        completeVerifyTv = findViewByName("complete_verify_tv");
        // Type 2 labels the button as exiting the game; every other value shows the "verify later"
        // label.
        if (actionType == 2) {
            nextVerifyTv.setText("退出游戏");
        } else {
            nextVerifyTv.setText("下次认证");
        }

        completeVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked before the request. Trimming means blank input gets
                // the prompt toast instead of being sent.
                final String realName = realNameEt.getText().toString().trim();
                final String idCard = idCardEt.getText().toString().trim();

                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToast("请输入您的真实姓名");
                    return;
                }


                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showToast("请输入您的身份证号");
                    return;
                }

                // Each callback path, success and error, dismisses this loading indicator.
                LoadingUtils.showLoading(getActivity());

                MemberApi memberApi = new MemberApi();
                memberApi.certifyRealName(realName, idCard, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The response is cast to String and parsed in handleResponse.
                        handleResponse((String) response);
                    }

                    private void handleResponse(String response) {
                        LoadingUtils.dismissLoading();
                        if (JsonUtils.isSuccess(response)) {
                            // Both values are taken from the response's data object and written to
                            // UserSession before the dialog closes, so later readers of the
                            // session see the new state.
                            int real = JsonUtils.getDataObject(response).optInt("real");
                            int age = JsonUtils.getDataObject(response).optInt("age");
                            UserSession.getInstance().setCertif(real);
                            UserSession.getInstance().setAge(age);
                            // After registration the stored login result goes to the game,
                            // without a toast. Other types show a success toast instead.
                            if (actionType == 0) {
                                String loginResult = GameConfig.getInstance().getUserData();
                                GameConfig.getInstance().dispatchUserData(loginResult);
                            } else {
                                ToastUtils.showToast("实名认证成功");
                            }
                            // Reset after every successful verification, whatever the action type.
                            IndulgeManager.getInstance().setHasShown(false);
                            // The dialog closes only on success; on a failed result it stays open
                            // with the formatted server error shown, so the user can correct the
                            // input and retry.
                            dismiss();
                        } else {
                            ToastUtils.showToast(JsonUtils.formatError(response));
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        // A transport error hides the loading indicator and shows the error
                        // message with its code, leaving the form open.
                        LoadingUtils.dismissLoading();
                        ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
                    }
                });

            }

        });

        nextVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then acts by type: 0 delivers the stored login result as success
                // does, 2 exits the game, and any other value only closes.
                dismiss();

                if (actionType == 0) {
                    String loginResult = GameConfig.getInstance().getUserData();
                    GameConfig.getInstance().dispatchUserData(loginResult);
                } else if (actionType == 2) {
                    //退出游戏
                    GameConfig.getInstance().exitGame();
                }
            }
        });
        // Setting the text to empty fires the watcher below, which hides the clear icon again.
        clearUsernameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realNameEt.setText("");
            }
        });
        clearIdCardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idCardEt.setText("");
            }
        });

        // Same focus behaviour as the register form. The ID field's icon uses the verify-code
        // drawables.
        realNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearUsernameIv.setVisibility(View.GONE);
                } else {
                    if (realNameEt.getText().length() > 0) {
                        clearUsernameIv.setVisibility(View.VISIBLE);
                    }
                }
                if (hasFocus) {
                    accountIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_account_sel"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    accountIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_account_nor"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        idCardEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearIdCardIv.setVisibility(View.GONE);
                } else {
                    if (idCardEt.getText().length() > 0) {
                        clearIdCardIv.setVisibility(View.VISIBLE);
                    }
                }
                if (hasFocus) {
                    idCardIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_verify_code_sel"));
                    idCardBottomLine.setBackgroundColor(getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    idCardIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_verify_code_nor"));
                    idCardBottomLine.setBackgroundColor(getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        // These watchers only show or hide each clear icon according to whether its field has
        // text.
        realNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null && charSequence.length() > 0) {
                    clearUsernameIv.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        idCardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null && charSequence.length() > 0) {
                    clearIdCardIv.setVisibility(View.VISIBLE);
                } else {
                    clearIdCardIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved through getHostContext, unlike QuickRegisterDialog, which uses
        // getContext.
        setContentView(ResourceUtils.getLayoutRes(getHostContext(), "dy_verify_real_name_layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
        afterInit();
    }
}
