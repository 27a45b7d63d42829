/*
 * Runs the quick-registration screen, which offers a generated account for the user to accept or
 * edit. onCreate sets the layout, then initViews finds the views and attaches every listener, then
 * fillGeneratedAccount puts a generated username and password into the two fields. The text
 * watchers hide the tips view once either field stops matching its generated value. The register
 * button checks both trimmed fields and the agreement box, then calls registerAccount. On success
 * that stores the login result in GameConfig and swaps this dialog for RegisterSuccessDialog,
 * passing the same credentials. Other links swap to the phone or account login dialogs.
 */
package com.melvilia.gamesdk.register.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.account.login.AccountLoginCallback;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.account.login.PhoneLoginDialog;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.core.ui.WebViewActivity;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.openapi.OnLoginCallback;

/** 注册dialog */
public class QuickRegisterDialog extends BaseDialog {

    private EditText usernameEt;
    private EditText passwordEt;
    private TextView quickRegisterTv;

    private ImageView clearUsernameIv;
    private ImageView clearPasswordIv;
    /**
     * Hidden by the text watchers as soon as either field differs from its generated value;
     * nothing in this class makes it visible again.
     */
    private View registerTipsBg;
    //是否同意协议
    private CheckBox agreeCheckBox;
    private TextView protocolTv;
    private TextView accountLoginTv;
    private TextView phoneLoginTv;

    private ImageView accountIv;
    private View accountBottomLine;
    private ImageView pwdIv;
    private View pwdBottomLine;
    private ImageView backIv;
    /**
     * Filled by fillGeneratedAccount and read by both text watchers. They stay null until that
     * method runs.
     */
    private String generatedUsername;
    private String generatedPassword;
    private int state = 0;

    public QuickRegisterDialog(Activity context) {
        super(context);
    }

    /**
     * Static entry point. It hands a fresh instance to DialogUtils.replaceDialog, the same call
     * every dialog in this package uses to open the next screen.
     */
    public static void showQuickRegister(Activity context) {
        DialogUtils.replaceDialog(context, new QuickRegisterDialog(context));
    }

    /**
     * Shows a loading indicator and builds an AccountLoginCallback. Only its success hook does
     * work here: it stores the server message in GameConfig and opens RegisterSuccessDialog with
     * the username and password that were submitted. The failure and logout hooks are left empty.
     */
    private void registerAccount(final String username, final String password) {
        LoadingUtils.showLoading(getContext(), "正在注册...");
        MemberApi memberApi = new MemberApi();
        AccountLoginCallback callback = new AccountLoginCallback(getActivity(), password, "1", this);
        callback.setLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String msg) {
                // Stored before the success dialog opens. RealNameVerifyDialog with action type 0
                // later reads this value back through getUserData and dispatches it.
                GameConfig.getInstance().setUserData(msg);
                RegisterSuccessDialog.showRegisterSuccess(getActivity(), username, password);
            }


            @Override
            public void onLoginFailed(String errorCode, String errormsg) {

            }

            @Override
            public void onLogOut(String tips) {

            }
        });
        // The request is sent only after the callback's login hook is set, so a response always
        // finds the success handler in place.
        memberApi.registerAccount(username, password, callback);
    }

    /**
     * Called from onCreate after setContentView, so the named views exist when they are looked up
     * here.
     */
    private void initViews() {

        usernameEt = findViewByName("username_et");
        passwordEt = findViewByName("password_et");
        quickRegisterTv = findViewByName("quick_register_tv");
        clearUsernameIv = findViewByName("clear_username_iv");
        clearPasswordIv = findViewByName("clear_password_iv");
        registerTipsBg = findViewByName("dy_register_red_tips_bg");
        accountIv = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        pwdIv = findViewByName("pwd_iv");
        pwdBottomLine = findViewByName("pwd_bottom_line");
        protocolTv = findViewByName("protocal_tv");
        agreeCheckBox = findViewByName("agree_ck");
        accountLoginTv = findViewByName("account_login_tv");
        phoneLoginTv = findViewByName("phone_login_tv");
        backIv = findViewByName("back_iv");
        // Each navigation link opens the next dialog first and then dismisses this one.
        phoneLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转手机号登陆
                PhoneLoginDialog.showPhoneLogin(getActivity());
                dismiss();
            }
        });

        accountLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //账号登陆
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });

        // The back icon behaves exactly like the account-login link: it returns to
        // AccountLoginDialog.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //账号登陆
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });

        quickRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a field holding only spaces, such as "   ", becomes
                // "" and is rejected by the empty checks below.
                final String username = usernameEt.getText().toString().trim();
                final String password = passwordEt.getText().toString().trim();

                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showToast("账号不能为空");
                    return;
                }


                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("密码不能为空");
                    return;
                }
                //选中协议
                if (!agreeCheckBox.isChecked()) {
                    // If the box is unticked, a confirm dialog asks first. Its confirm button
                    // ticks the box and registers with the username and password captured at click
                    // time, so edits made while the prompt is open are not sent. Cancel has no
                    // listener and simply leaves the form as it is.
                    DialogUtils.showTwoButtonDialog(getActivity(), "您尚未同意示例平台用户服务协议", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreeCheckBox.setChecked(true);
                            registerAccount(username, password);
                        }
                    }, null);
                } else {
                    registerAccount(username, password);
                }

            }

        });

        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开服务协议
                WebViewActivity.start(getActivity(), HttpUrl.getUrlWithHost("html/xieyi/"));
            }
        });

        // Setting the text to empty fires the matching text watcher, which then hides this clear
        // icon.
        clearUsernameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEt.setText("");
            }
        });
        clearPasswordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
            }
        });

        // On focus, the clear icon appears only if the field already has text; on blur it is
        // always hidden. The account icon and underline switch between selected and normal
        // drawables and colours.
        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearUsernameIv.setVisibility(View.GONE);
                } else {
                    if (usernameEt.getText().length() > 0) {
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

        // Same pattern as the username field, using the password drawables.
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearPasswordIv.setVisibility(View.GONE);
                } else {
                    if (passwordEt.getText().length() > 0) {
                        clearPasswordIv.setVisibility(View.VISIBLE);
                    }
                }
                if (hasFocus) {
                    pwdIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_password_sel"));
                    pwdBottomLine.setBackgroundColor(getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    pwdIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_password_nor"));
                    pwdBottomLine.setBackgroundColor(getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        // The clear icon follows whether the field has text. The tips view hides once the text no
        // longer equals generatedUsername. For example, with a generated value "ab12", deleting
        // one character leaves "ab1", which hides the tips, and typing the character back does not
        // show them again.
        usernameEt.addTextChangedListener(new TextWatcher() {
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
                if (charSequence == null || !charSequence.toString().equals(generatedUsername)) {
                    registerTipsBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Mirrors the username watcher, comparing against generatedPassword, so editing either
        // field hides the shared tips view.
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null && charSequence.length() > 0) {
                    clearPasswordIv.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIv.setVisibility(View.GONE);
                }
                if (charSequence == null || !charSequence.toString().equals(generatedPassword)) {
                    registerTipsBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // setCancelable(false) stops back-press cancels, so this runs only on an explicit
        // cancel(). It then reports a cancelled login through GameConfig.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GameConfig.getInstance().cancelLogin();
            }
        });

    }

    private void fillGeneratedAccount() {
        // The generated values must be set before setText, because setText fires onTextChanged, which
        // compares against them. In the reverse order the compare would run against null and hide
        // the tips at once.
        generatedUsername = DeviceUtils.generateUniqueId();
        generatedPassword = DeviceUtils.generateRandomCode();
        usernameEt.setText(generatedUsername);
        passwordEt.setText(generatedPassword);
        // Moves each cursor to the end of its generated text so the user can edit from there.
        usernameEt.setSelection(usernameEt.getText().length());
        passwordEt.setSelection(passwordEt.getText().length());
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_register_quick_activity"));
        // With the dialog not cancelable, the cancel listener set in initViews runs only when
        // cancel() is called in code.
        setCancelable(false);
        initViews();

        // Must follow initViews: the watchers are already attached, so these setText calls make
        // the clear icons visible, and the equal comparison leaves the tips shown.
        fillGeneratedAccount();
    }
}
