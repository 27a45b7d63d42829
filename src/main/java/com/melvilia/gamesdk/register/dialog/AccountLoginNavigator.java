/*
 * Shows a phone-number registration dialog where the user enters a mobile number, requests an SMS
 * code, then submits the code and a password to MemberApi.registerByMobile. onCreate sets the
 * layout, builds the 90-second SendCodeTimer and then calls initViews, which looks up views by
 * resource name and attaches the click, focus and text listeners. A successful code request starts
 * the timer; its ticks replace the send button with a countdown until onFinish restores it, and
 * dismiss cancels it. Other buttons open the account login, quick register or forgot-password
 * dialogs and dismiss this one.
 */
package com.melvilia.gamesdk.register.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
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
import com.melvilia.gamesdk.account.login.ForgetPwdDialog;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.core.ui.WebViewActivity;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

/**
 * 描述    手机号注册
 */
public class AccountLoginNavigator extends BaseDialog {

    /**
     * Created in onCreate before initViews runs, started only when a code request succeeds, and
     * cancelled in dismiss so no tick reaches the views after the dialog is gone.
     */
    private SendCodeTimer timer;                //两次发送短信间隔时间
    private EditText phoneEt;                   //显示注册用手机号
    private EditText verifyCodeEt;              //短信验证码输入框
    private EditText passwordEt;                //密码输入框

    /**
     * Hidden while the countdown runs and shown again by SendCodeTimer.onFinish, so a new code
     * cannot be requested before the interval ends.
     */
    private TextView getCodeTv;                 //发送验证码
    private TextView timeCountTv;               //倒计时
    private TextView accountPasswordLoginTv;    //账号密码登录
    private TextView quickRegisterTv;           //快速注册

    private ImageView clearUsernameIv;          //清空手机号（账号）
    private ImageView clearVerifyCodeIv;        //清空验证码
    private ImageView clearPasswordIv;          //清空密码

    private TextView registerTv;                //注册按钮
    /**
     * Shows either the "code sent" notice or the "number already registered" notice, each with the
     * phone number highlighted; editing or clearing the phone field hides it again.
     */
    private TextView sendMsgTipsTv;             //短信发送提示
    /**
     * Made visible only for the already-registered error code; opens ForgetPwdDialog with whatever
     * is currently in the phone field.
     */
    private TextView findPasswordTv;            //找回密码提示
    private CheckBox agreeCheckBox;             //同意协议
    private TextView protocolTv;                //用户协议
    private ImageView accountIv;

    private View accountLine;
    private ImageView verifyCodeIv;
    private View verifyCodeLine;
    private ImageView passwordIv;
    private View passwordLine;
    private ImageView backIv;

    /**
     * Drives the resend countdown; both callbacks run on the thread that started the timer and
     * only touch views once getCodeTv has been found.
     */
    private class SendCodeTimer extends CountDownTimer {

        SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the idle state: send button visible, countdown hidden, and both notices
            // hidden, so a stale "code sent" tip does not outlive the countdown.
            if (getCodeTv != null) {
                getCodeTv.setText("获取验证码");
                getCodeTv.setVisibility(View.VISIBLE);
                timeCountTv.setVisibility(View.GONE);
                sendMsgTipsTv.setVisibility(View.GONE);
                findPasswordTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getCodeTv != null) {
                // Integer division truncates toward zero, for example 45200 ms left gives 45 and
                // the text "45秒"; on the last tick below one second the text would read "0秒".
                String tickText = millisUntilFinished / 1000 + "秒";
                getCodeTv.setVisibility(View.GONE);
                timeCountTv.setVisibility(View.VISIBLE);
                timeCountTv.setText(tickText);
            }
        }

    }

    public AccountLoginNavigator(Activity activity) {
        super(activity);
    }

    /**
     * Builds a fresh dialog and hands it to DialogUtils.replaceDialog along with the activity.
     */
    public static void show(final Activity activity) {
        DialogUtils.replaceDialog(activity, new AccountLoginNavigator(activity));
    }

    /**
     * Expects the caller to have validated all three fields and the agreement; the loading
     * indicator shown here is not dismissed in this class, so the callback receives this dialog
     * along with the password.
     */
    private void register(String phone, String verifyCode, String password) {
        LoadingUtils.showLoading(getContext());
        MemberApi memberApi = new MemberApi();
        memberApi.registerByMobile(phone, verifyCode, password, new AccountLoginCallback(getActivity(), password, "3", this));
    }

    /**
     * Must run after setContentView, because every lookup below searches the layout by resource
     * name, and after the timer exists, because the send-code handler starts it.
     */
    private void initViews() {
        // 注册
        phoneEt = findViewByName("telephone_et");
        verifyCodeEt = findViewByName("verify_code_et");
        passwordEt = findViewByName("password_et");
        getCodeTv = findViewByName("get_tel_verify_code_tv");
        timeCountTv = findViewByName("time_count_tv");
        registerTv = findViewByName("register_tv");
        sendMsgTipsTv = findViewByName("send_msg_tips_tv");
        findPasswordTv = findViewByName("find_password_tv");
        agreeCheckBox = findViewByName("agree_ck");
        protocolTv = findViewByName("protrocal_tv");
        // Setting the flags replaces any existing paint flags with underline alone, which is why
        // anti-aliasing is turned back on in the next step.
        findPasswordTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//文字加下划线
        findPasswordTv.getPaint().setAntiAlias(true);//抗锯齿

        // 清空按钮
        clearUsernameIv = findViewByName("clear_username_iv");
        clearVerifyCodeIv = findViewByName("clear_verify_code_iv");
        clearPasswordIv = findViewByName("clear_password_iv");

        accountIv = findViewByName("account_iv");
        accountLine = findViewByName("account_bottom_line");
        passwordIv = findViewByName("pwd_iv");
        passwordLine = findViewByName("pwd_bottom_line");
        verifyCodeIv = findViewByName("verify_code_iv");
        verifyCodeLine = findViewByName("verify_code_bottom_line");

        backIv = findViewByName("back_iv");
        accountPasswordLoginTv = findViewByName("account_password_login_tv");
        quickRegisterTv = findViewByName("quick_register_tv");

        //获取验证码
        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });

        // Switching to password login shows the other dialog before dismissing this one; dismiss
        // also cancels a running countdown.
        accountPasswordLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                AccountLoginNavigator.this.dismiss();
            }
        });

        quickRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickRegisterDialog.showQuickRegister(getActivity());
                AccountLoginNavigator.this.dismiss();
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                AccountLoginNavigator.this.dismiss();
            }
        });

        // Carries the typed phone number over so the reset flow does not need it entered again.
        findPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdDialog.launch(getActivity(), phoneEt.getText().toString());
                AccountLoginNavigator.this.dismiss();
            }
        });

        //清除用户名输入
        clearUsernameIv.setOnClickListener(new View.OnClickListener() {
            // Clearing the number also hides both notices, since they refer to the number that was
            // just removed.
            @Override
            public void onClick(View v) {
                phoneEt.setText("");
                sendMsgTipsTv.setVisibility(View.GONE);
                findPasswordTv.setVisibility(View.GONE);
            }
        });
        //清除密码输入
        clearPasswordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
            }
        });
        //清除短信验证码输入
        clearVerifyCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEt.setText("");
            }
        });

        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone text is used untrimmed here, while requestVerifyCode trims it, so a
                // number with surrounding spaces can pass the code request and then fail this
                // length check.
                final String phone = phoneEt.getText().toString();
                final String code = verifyCodeEt.getText().toString();
                final String password = passwordEt.getText().toString();
                String message;
                // Checks run in order (phone present, phone format, code present, password
                // present) and only the first failure is toasted; the agreement is checked last
                // and never produces a toast.
                if (TextUtils.isEmpty(phone)) {
                    message = "请输入手机号码！";
                } else if (!(phone.startsWith("1") && phone.length() == 11)) {
                    message = "请输入正确的手机号码！";
                } else {
                    if (TextUtils.isEmpty(code)) {
                        message = "请输入验证码！";
                    } else {
                        if (!TextUtils.isEmpty(password)) {
                            // With the box unticked a confirm dialog is shown instead of
                            // registering; its positive button ticks the box and registers with
                            // the values captured at click time, and the null listener makes the
                            // other button do nothing.
                            if (!agreeCheckBox.isChecked()) {
                                DialogUtils.showTwoButtonDialog(getActivity(), "您尚未同意星途平台用户服务协议", "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        agreeCheckBox.setChecked(true);
                                        register(phone, code, password);
                                    }
                                }, null);
                            } else {
                                register(phone, code, password);
                            }
                            // Returning here skips the toast below, which is only reached when a
                            // message was set by a failed check.
                            return;
                        } else {
                            message = "请输入密码！";
                        }
                    }
                }
                ToastUtils.showToast(message);
            }
        });

        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });

        //协议
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement page in WebViewActivity, with the path resolved against
                // the configured host by HttpUrl.getUrlWithHost.
                WebViewActivity.start(getActivity(), HttpUrl.getUrlWithHost("html/xieyi/"));
            }
        });

        // The three focus listeners follow one pattern: on focus the clear button appears only if
        // the field has text, and the icon and underline switch to the selected drawable and blue;
        // on blur the clear button hides and both revert to the normal drawable and grey.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneEt.getText().length() > 0) {
                        clearUsernameIv.setVisibility(View.VISIBLE);
                    } else {
                        clearUsernameIv.setVisibility(View.GONE);
                    }
                    accountIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_account_sel"));
                    accountLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                    accountIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_account_nor"));
                    accountLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        verifyCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (verifyCodeEt.getText().length() > 0) {
                        clearVerifyCodeIv.setVisibility(View.VISIBLE);
                    } else {
                        clearVerifyCodeIv.setVisibility(View.GONE);
                    }
                    verifyCodeIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_verify_code_sel"));
                    verifyCodeLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                    verifyCodeIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_verify_code_nor"));
                    verifyCodeLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEt.getText().length() > 0) {
                        clearPasswordIv.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordIv.setVisibility(View.GONE);
                    }
                    passwordIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_password_sel"));
                    passwordLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    clearPasswordIv.setVisibility(View.GONE);
                    passwordIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_password_nor"));
                    passwordLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        // The clear button follows text length only while the field has focus, so changing the
        // text of an unfocused field hides it; any edit to the number also hides both notices.
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && phoneEt.hasFocus()) {
                    clearUsernameIv.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                }
                sendMsgTipsTv.setVisibility(View.GONE);
                findPasswordTv.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same clear-button rule as the phone field, with no effect on the notices.
        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && verifyCodeEt.hasFocus()) {
                    clearVerifyCodeIv.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && passwordEt.hasFocus()) {
                    clearPasswordIv.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // setCancelable(false) in onCreate stops the back key and outside touches from cancelling,
        // so this only runs when cancel() is called on the dialog directly.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消登录回调
                GameConfig.getInstance().cancelLogin();
            }
        });
    }

    /**
     * The trimmed number goes through the same empty and format checks as registration before any
     * request is sent; the loading indicator is dismissed in both onError and the result handler.
     */
    private void requestVerifyCode() {
        final String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码！");
            return;
        }
        if (!(phone.startsWith("1") && phone.length() == 11)) {
            ToastUtils.showToast("请输入正确的手机号码！");
            return;
        }
        LoadingUtils.showLoading(getContext());
        // Sends the request with the purpose string "register"; onSuccess casts the result to
        // String, so the response body is expected to be text.
        new MemberApi().sendVerifyCode("register", phone, new RequestCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtils.dismissLoading();
                ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(ex));
            }

            @Override
            public void onSuccess(Object result) {
                handleSendCodeResult((String) result);
            }

            public void handleSendCodeResult(String result) {
                LoadingUtils.dismissLoading();
                String errorCode = JsonUtils.getErrorCode(result);
                String message;
                // On success the countdown starts, the "code sent" tip shows the number in orange,
                // the find-password link is hidden, and the toast uses the message from the
                // response.
                if (JsonUtils.isSuccess(result)) {
                    timer.start();
                    sendMsgTipsTv.setVisibility(View.VISIBLE);
                    findPasswordTv.setVisibility(View.GONE);
                    String tipsHtml = "已向手机<font color='#ff9900'>" + phone + "</font>发送短信验证码";
                    sendMsgTipsTv.setText(Html.fromHtml(tipsHtml));
                    message = JsonUtils.getErrorMessage(result);
                } else if ("10007".equals(errorCode)) {
                    //该手机号已注册
                    String tipsHtml = String.format("号码<font color='#FF9600'>%s</font>已经被注册", phone);
                    sendMsgTipsTv.setText(Html.fromHtml(tipsHtml));
                    sendMsgTipsTv.setVisibility(View.VISIBLE);
                    findPasswordTv.setVisibility(View.VISIBLE);
                    message = JsonUtils.formatError(result);
                } else {
                    // Any other failure only toasts the formatted error and leaves the notices as
                    // they were.
                    message = JsonUtils.formatError(result);
                }
                ToastUtils.showToast(message);
            }
        });
    }

    @Override
    public void dismiss() {
        // The timer is null only if dismiss runs before onCreate; cancelling stops further ticks
        // from updating views once the dialog closes.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_register_phone_activity"));
        // 90000 ms in 1000 ms steps gives roughly ninety ticks before onFinish restores the send
        // button.
        timer = new SendCodeTimer(90000, 1000);
        // Turned off so the back key and outside touches cannot close the dialog; leaving it goes
        // through the back, login, quick register or forgot-password buttons, each of which
        // dismisses it.
        setCancelable(false);
        initViews();
    }

}
