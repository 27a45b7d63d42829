/*
 * Runs the forgotten-password dialog, where the user enters a phone number, asks for an SMS
 * verification code and sets a new password. initViews binds the layout's views and attaches
 * click, focus and text listeners; these feed requestVerifyCode and resetPassword, which check the
 * input and call MemberApi. A VerifyCodeTimer created in onCreate is started only after a
 * successful code request, and swaps the "get code" text for a seconds counter. A successful reset
 * stores the new password locally through UserInfoStore and returns to AccountLoginDialog; dismiss
 * cancels the timer so it stops touching the views.
 */
package com.melvilia.gamesdk.account.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.register.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.database.UserInfoStore;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

/**
 * All view fields stay null until onCreate calls initViews, so listeners and callbacks assume the
 * dialog has been created.
 */
public class ForgetPwdDialog extends BaseDialog {

    /**
     * Phone number passed in by the caller and used only to pre-fill the phone field; it may be
     * null or empty, in which case the field starts blank.
     */
    private String phone;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private TextView getVerifyCodeText;
    private TextView timeCountText;
    private TextView resetPasswordText;
    private TextView sendMsgTipsText;
    private ImageView eyeIcon;

    private ImageView backIcon;
    private ImageView accountIcon;
    private ImageView passwordIcon;
    private ImageView verifyCodeIcon;
    private ImageView clearAccountIcon;
    private ImageView clearVerifyCodeIcon;
    private ImageView clearPasswordIcon;

    private TextView accountLoginText;
    private TextView quickRegisterText;

    private View accountLine;
    private View passwordLine;
    private View verifyCodeLine;

    /**
     * Shared by requestVerifyCode, which starts it, and dismiss, which cancels it; it is null
     * until onCreate runs.
     */
    private VerifyCodeTimer countDownTimer;

    public ForgetPwdDialog(Activity activity, String phone) {
        super(activity);
        this.phone = phone;
    }

    /**
     * Builds the dialog and passes it to DialogUtils.replaceDialog rather than calling show
     * directly.
     */
    public static void launch(Activity activity, String phone){
        ForgetPwdDialog forgetPwdDialog = new ForgetPwdDialog(activity, phone);
        DialogUtils.replaceDialog(activity, forgetPwdDialog);
    }

    private void initViews() {
        phoneEdit = findViewByName("telephone_et");
        verifyCodeEdit = findViewByName("verify_code_et");
        passwordEdit = findViewByName("password_et");
        getVerifyCodeText = findViewByName("get_tel_verify_code_tv");
        timeCountText = findViewByName("time_count_tv");
        resetPasswordText = findViewByName("register_tv");
        sendMsgTipsText = findViewByName("send_msg_tips_tv");
        eyeIcon = findViewByName("eye_iv");

        backIcon = findViewByName("back_iv");
        clearAccountIcon = findViewByName("clear_username_iv");
        clearVerifyCodeIcon = findViewByName("clear_verify_code_iv");
        clearPasswordIcon = findViewByName("clear_password_iv");
        accountIcon = findViewByName("account_iv");
        accountLine = findViewByName("account_bottom_line");
        passwordIcon = findViewByName("pwd_iv");
        passwordLine = findViewByName("pwd_bottom_line");
        verifyCodeIcon = findViewByName("verify_code_iv");
        verifyCodeLine = findViewByName("verify_code_bottom_line");
        accountLoginText = findViewByName("account_login_tv");
        quickRegisterText = findViewByName("quick_register_tv");

        // Moving the cursor to the end lets the user keep typing after the pre-filled number. The
        // text watcher fires here, but the clear icon stays hidden unless the field already has
        // focus.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }

        getVerifyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        // Both links switch dialogs in the same order: show the target dialog first, then dismiss
        // this one, which also cancels the countdown.
        accountLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                ForgetPwdDialog.this.dismiss();
            }
        });
        quickRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickRegisterDialog.showQuickRegister(getActivity());
                ForgetPwdDialog.this.dismiss();
            }
        });

        // The back icon is one of the few ways out, because onCreate makes the dialog
        // non-cancelable.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                ForgetPwdDialog.this.dismiss();
            }
        });
        // DeviceUtils.togglePasswordVisibility receives the open-eye and closed-eye drawables and
        // swaps the password field's visibility and the icon between them.
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.togglePasswordVisibility(passwordEdit, eyeIcon, ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_register_eye_open_icon"),
                        ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_register_eye_close_icon"));
            }
        });
        resetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        getVerifyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        // Clearing the text also fires the field's text watcher, which hides the clear icon again
        // because the text is now empty.
        clearAccountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
        clearVerifyCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.setText("");
            }
        });
        // Each focus listener highlights its row: the selected icon and the blue underline when
        // focused, the normal icon and the grey line when not. It also sets the clear icon for the
        // focus change, since the text watcher only reacts to edits.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneEdit.getText().length() > 0) {
                        clearAccountIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearAccountIcon.setVisibility(View.GONE);
                    }
                    accountIcon.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_account_sel"));
                    accountLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    clearAccountIcon.setVisibility(View.GONE);
                    accountIcon.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_account_nor"));
                    accountLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (verifyCodeEdit.getText().length() > 0) {
                        clearVerifyCodeIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearVerifyCodeIcon.setVisibility(View.GONE);
                    }
                    verifyCodeIcon.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_verify_code_sel"));
                    verifyCodeLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    clearVerifyCodeIcon.setVisibility(View.GONE);
                    verifyCodeIcon.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_verify_code_nor"));
                    verifyCodeLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEdit.getText().length() > 0) {
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordIcon.setVisibility(View.GONE);
                    }
                    passwordIcon.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_password_sel"));
                    passwordLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                    passwordIcon.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_password_nor"));
                    passwordLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        // Each text watcher shows its clear icon only while the field is both non-empty and
        // focused. This matches the rule the focus listeners use, so the icon never shows on an
        // unfocused field.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && phoneEdit.hasFocus()) {
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    clearAccountIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && verifyCodeEdit.hasFocus()) {
                    clearVerifyCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && passwordEdit.hasFocus()) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Checks the phone number, shows a loading indicator, and asks MemberApi to send a code. Only
     * a success result starts the countdown, so a failed request leaves the "get code" text usable
     * for a retry.
     */
    private void requestVerifyCode() {
        final String phoneNumber = phoneEdit.getText().toString();
        // Empty input stops here with a toast, before any network call or loading indicator.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast("请输入手机号码！");
            return;
        }
        // Accept only 11-digit numbers starting with "1"
        if (!(phoneNumber.startsWith("1") && phoneNumber.length() == 11)) {
            ToastUtils.showToast("请输入正确的手机号码！");
            return;
        }
        // Every path through the callback below dismisses this loading indicator, on success and
        // on error.
        LoadingUtils.showLoading(getContext());
        // The "findPasswd" string is the purpose argument of sendVerifyCode; the register flow's
        // request is a separate call.
        new MemberApi().sendVerifyCode("findPasswd", phoneNumber, new RequestCallback() {
            @Override
            public void onSuccess(Object content) {
                LoadingUtils.dismissLoading();
                handleSuccess((String) content);
            }

            // Casts the callback content to String, so the callback must deliver the raw response
            // text. JsonUtils.isSuccess decides which branch runs, and either branch ends in one
            // toast.
            public void handleSuccess(String content) {
                String message;
                if (JsonUtils.isSuccess(content)) {
                    // Starting the timer hides the "get code" text from the first tick, so the
                    // user cannot request another code until onFinish restores it after 90
                    // seconds.
                    countDownTimer.start();
                    sendMsgTipsText.setVisibility(View.VISIBLE);
                    // The masked number from DeviceUtils.maskPhoneMiddle is wrapped in a font tag,
                    // and Html.fromHtml turns the string into a styled Spanned that shows the
                    // number in orange.
                    String sendMsgTipsTag = "已向手机<font color='#ff9900'>" + DeviceUtils.maskPhoneMiddle(phoneNumber) + "</font>发送短信验证码";
                    Spanned sendMsgTipsHtml = Html.fromHtml(sendMsgTipsTag);
                    sendMsgTipsText.setText(sendMsgTipsHtml);
                    message = JsonUtils.getErrorMessage(content);
                } else {
                    // On failure, the toast text comes from JsonUtils.formatError instead of the
                    // error-message field read in the success branch.
                    message = JsonUtils.formatError(content);
                }
                ToastUtils.showToast(message);
            }

            // Transport-level failures only dismiss the loading indicator and show a message with
            // a code; isOnCallback is not used.
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LoadingUtils.dismissLoading();
                ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
            }
        });
    }

    /**
     * Checks fields in a fixed order (phone present, phone format, code present, password present)
     * and stops at the first failure with its own toast. The password has no length or strength
     * rule here beyond being non-empty.
     */
    private void resetPassword() {
        final String phoneNumber = phoneEdit.getText().toString();
        final String verifyCode = verifyCodeEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast("请输入手机号码！");
            return;
        }
        // This is the same format rule as in requestVerifyCode. For example, "13812345678" passes,
        // "23812345678" fails on its first character, and "1381234567" fails with only 10
        // characters.
        if (!(phoneNumber.startsWith("1") && phoneNumber.length() == 11)) {
            ToastUtils.showToast("请输入正确的手机号码！");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast("请输入验证码！");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入密码！");
            return;
        }
        // The loading indicator is shown only after every local check passes, so validation toasts
        // never leave it on screen.
        LoadingUtils.showLoading(getContext());
        new MemberApi().resetPassword(phoneNumber, verifyCode, password, new RequestCallback() {
            @Override
            public void onSuccess(Object content) {
                LoadingUtils.dismissLoading();
                handleSuccess((String) content);
            }

            public void handleSuccess(String content) {
                if (JsonUtils.isSuccess(content)) {
                    ToastUtils.showToast("修改成功");
                    // After the server accepts the reset, the stored credentials for this phone
                    // are updated with the new password so later logins from local data use it.
                    UserInfoStore.getInstance(ForgetPwdDialog.this.getContext()).updatePasswordByPhone(phoneNumber, password);
                    // Shows the login dialog before dismissing this one, the same order the
                    // navigation links use.
                    AccountLoginDialog.show(ForgetPwdDialog.this.getActivity());
                    ForgetPwdDialog.this.dismiss();
                } else {
                    ToastUtils.showToast(JsonUtils.formatError(content));
                }
            }

            // On a network error the dialog stays open with its inputs, so the user can retry.
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LoadingUtils.dismissLoading();
                ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
            }
        });
    }

    /**
     * Cancelling first stops pending onTick or onFinish calls from updating views after the dialog
     * is gone. The null check covers dismiss being called before onCreate has created the timer.
     */
    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * The order matters: the layout must be set before initViews looks up views by name, and the
     * timer must exist before any listener can start it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through ResourceUtils instead of a generated R constant.
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_login_forget_pwd_layout"));
        // A non-cancelable dialog ignores the back key and taps outside, so it closes only through
        // the back icon, the links, or a successful reset.
        setCancelable(false);
        // Runs for 90000 ms and ticks every 1000 ms, giving roughly a 90-second lockout between
        // code requests.
        countDownTimer = new VerifyCodeTimer(90000L, 1000L);
        initViews();
    }

    /**
     * An inner class that updates the dialog's views directly, so it relies on initViews having
     * run before start is called.
     */
    private class VerifyCodeTimer extends CountDownTimer {

        VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, the timer restores the "get code" text and hides the counter
         * and the "SMS sent" notice, so the user can request a new code.
         */
        @Override
        public void onFinish() {
            // The null check guards against callbacks arriving before initViews has bound the
            // views.
            if (getVerifyCodeText != null) {
                getVerifyCodeText.setText("获取验证码");
                getVerifyCodeText.setVisibility(View.VISIBLE);
                timeCountText.setVisibility(View.GONE);
                sendMsgTipsText.setVisibility(View.GONE);
            }
        }

        /**
         * Every tick hides the "get code" text again and shows the counter, so the request button
         * stays unavailable for the whole countdown.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (getVerifyCodeText != null) {
                // Integer division drops the remainder, so 45300 ms left shows as "45" and the
                // first tick, just under 90000 ms, shows "89".
                String timeText = millisUntilFinished / 1000L + "秒";
                getVerifyCodeText.setVisibility(View.GONE);
                timeCountText.setVisibility(View.VISIBLE);
                timeCountText.setText(timeText);
            }
        }
    }
}
