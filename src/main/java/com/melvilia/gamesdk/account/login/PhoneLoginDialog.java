/*
 * Shows a dialog for signing in with a phone number and an SMS code, with links to quick
 * registration, account login, the service agreement and a list of stored phone accounts. When it
 * is created it inflates its layout, wires every view listener in initViews and fills the phone
 * field from the stored accounts. A 90-second VerifyCodeTimer starts only after the server accepts
 * a code request, and it swaps the request button for a countdown until it finishes. Signing in
 * validates the phone and code, may first ask the user to agree to the service agreement, and then
 * hands the request to AccountLoginCallback. Each button that leads to another screen shows that
 * screen first and then dismisses this dialog, which also cancels the timer.
 */
package com.melvilia.gamesdk.account.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.account.Account;
import com.melvilia.gamesdk.register.dialog.AccountLoginNavigator;
import com.melvilia.gamesdk.register.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.database.UserInfoStore;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.core.ui.WebViewActivity;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.control.GameConfig;

import java.util.ArrayList;
import java.util.List;

public class PhoneLoginDialog extends BaseDialog {

    private EditText telephoneEt;
    private TextView registerTv;
    private EditText verifyCodeEt;
    private TextView getVerifyCodeTv;
    private TextView timeCountTv;
    private TextView playGameTv;
    private TextView accountLoginTv;
    private ListView listView;
    private ImageView clearTelephoneIv;
    private ImageView arrowDownIv;
    private ImageView clearVerifyCodeIv;
    private TextView protocolTv;
    private CheckBox agreeProtocolCk;
    /**
     * Holds the stored phone accounts. loadAccounts fills it, the list adapter receives it, and
     * onDelete removes entries from it, so all three work on the same list instance.
     */
    private List<Account> accountList = new ArrayList<>();
    /**
     * Created only when the account list is first opened. It stays null until then, so code that
     * uses it must run after showAccountList.
     */
    private RecentAccountsAdapter accountAdapter;
    private View verticalLine;
    /**
     * Built once in initViews and restarted by each successful code request.
     */
    private VerifyCodeTimer countDownTimer;
    private View quickPlayGameLayout;
    private ImageView accountIv;
    private ImageView pwdIv;
    private View accountBottomLine;
    private View pwdBottomLine;
    private ImageView backIv;

    public static void showPhoneLogin(Activity activity) {
        // The dialog is passed to DialogUtils.replaceDialog rather than being shown directly here.
        DialogUtils.replaceDialog(activity, new PhoneLoginDialog(activity));
    }

    public PhoneLoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void dismiss() {
        // The timer is cancelled so that its ticks stop changing this dialog's views after it
        // closes. Every navigation button ends in dismiss, so each of those paths stops the
        // countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_login_with_telephone_activity"));
        // A non-cancelable dialog ignores the back key and outside touches. The cancel listener
        // set in initViews therefore runs only when cancel() is called.
        setCancelable(false);
        initViews();
        loadAccounts();
    }

    private void initViews() {
        registerTv = findViewByName("quick_register_tv");
        telephoneEt = findViewByName("telephone_et");
        verifyCodeEt = findViewByName("verify_code_et");
        timeCountTv = findViewByName("time_count_tv");
        getVerifyCodeTv = findViewByName("get_tel_verify_code_tv");
        playGameTv = findViewByName("play_game_tv");
        accountLoginTv = findViewByName("account_login_tv");
        clearTelephoneIv = findViewByName("clear_telephone_iv");
        clearVerifyCodeIv = findViewByName("clear_verify_code_iv");
        quickPlayGameLayout = findViewByName("quick_play_game_layout");
        accountIv = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        pwdIv = findViewByName("pwd_iv");
        pwdBottomLine = findViewByName("pwd_bottom_line");
        protocolTv = findViewByName("protocal_tv");
        agreeProtocolCk = findViewByName("agreen_protrocal_ck");
        arrowDownIv = findViewByName("arrow_down_iv");
        verticalLine = findViewByName("vertical_line");
        listView = findViewByName("list_view");
        backIv = findViewByName("back_iv");

        // 90 second countdown before a new verification code can be requested
        countDownTimer = new VerifyCodeTimer(90 * 1000, 1000);

        // The number must be non-empty, start with "1" and be exactly 11 characters. "13800000000"
        // passes, while "23800000000" and "1380000000" get the error toast. The text is not
        // trimmed here, unlike submitLogin, so a leading space fails this check.
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String telephone = telephoneEt.getText().toString();
                if (TextUtils.isEmpty(telephone)) {
                    ToastUtils.showToast("请输入手机号码！");
                } else if (telephone.startsWith("1") && telephone.length() == 11) {
                    sendVerifyCode(telephone);
                } else {
                    ToastUtils.showToast("请输入正确的手机号码！");
                }
            }
        });
        // The next dialog is shown before this one is dismissed, and the same order is used for
        // the back, account-login and quick-play buttons.
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickRegisterDialog.showQuickRegister(getActivity());
                dismiss();
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });
        playGameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
        accountLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginNavigator.show(getActivity());
                dismiss();
            }
        });
        clearVerifyCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEt.setText("");
            }
        });
        clearTelephoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telephoneEt.setText("");
            }
        });
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service agreement page, with the path resolved against the configured
                // host.
                WebViewActivity.start(getActivity(), HttpUrl.getUrlWithHost("html/xieyi/"));
            }
        });
        // When the field loses focus, the clear icon is hidden. When it gains focus, the icon
        // shows only if the field holds text. The text watcher below covers changes made while the
        // field has focus, so both listeners together keep the icon in step.
        telephoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearTelephoneIv.setVisibility(View.GONE);
                } else if (telephoneEt.getText().length() > 0) {
                    clearTelephoneIv.setVisibility(View.VISIBLE);
                }
                accountIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), hasFocus ? "dy_sdk_phone_sel" : "dy_sdk_phone_nor"));
                accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), hasFocus ? "dy_theme_blue" : "dy_theme_line_grey")));

            }
        });
        // Mirrors the phone field's focus handling for the code field, using its own icon and
        // underline.
        verifyCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                } else if (verifyCodeEt.getText().length() > 0) {
                    clearVerifyCodeIv.setVisibility(View.VISIBLE);
                }
                pwdIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), hasFocus ? "dy_sdk_verify_code_sel" : "dy_sdk_verify_code_nor"));
                pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), hasFocus ? "dy_theme_blue" : "dy_theme_line_grey")));
            }
        });

        telephoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The icon is shown only when there is text and the field has focus. Text set from
                // code, such as in loadAccounts, therefore leaves the icon hidden while the field
                // is unfocused.
                clearTelephoneIv.setVisibility(charSequence != null && charSequence.length() > 0 && telephoneEt.hasFocus() ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearVerifyCodeIv.setVisibility(charSequence != null && charSequence.length() > 0 && verifyCodeEt.hasFocus() ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        quickPlayGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountLoginNavigator.show(getActivity());
                dismiss();
            }
        });

        // Toggles the stored-account dropdown. When opening, showAccountList must run before
        // adjustListViewHeight, because on the first click the adapter does not exist until
        // showAccountList creates it.
        arrowDownIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                    arrowDownIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_down"));
                } else {
                    showAccountList();
                    accountAdapter.adjustListViewHeight(listView);
                    listView.setVisibility(View.VISIBLE);
                    arrowDownIv.setImageResource(
                            ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_up_icon"));
                }
            }
        });


        // Tells GameConfig that login was abandoned whenever this dialog is cancelled.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                GameConfig.getInstance().cancelLogin();
            }
        });
    }

    /**
     * Switches the request button and the countdown text against each other. Each tick hides the
     * button and shows the remaining seconds, and onFinish restores the button with its default
     * label.
     */
    private class VerifyCodeTimer extends CountDownTimer {

        VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This null check also guards timeCountTv, because both views are assigned together in
            // initViews before the timer can start.
            if (getVerifyCodeTv != null) {
                getVerifyCodeTv.setText("获取验证码");
                getVerifyCodeTv.setVisibility(View.VISIBLE);
                timeCountTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getVerifyCodeTv != null) {
                // The remaining time in milliseconds is truncated to whole seconds. For
                // example, 89500 ms shows "89秒".
                String time = millisUntilFinished / 1000 + "秒";
                getVerifyCodeTv.setVisibility(View.GONE);
                timeCountTv.setVisibility(View.VISIBLE);
                timeCountTv.setText(time);
            }
        }
    }

    private void requestLogin(String telephone, String verifyCode) {
        LoadingUtils.showLoading(getContext());
        // Uses the mobile-code login endpoint. The result is handled by AccountLoginCallback,
        // which receives the activity and this dialog.
        MemberApi memberApi = new MemberApi();
        String delimiter = DeviceUtils.getDelimiter();
        // The loading indicator shown above is not dismissed in this method. The callback receives
        // this dialog along with the delimiter as password and "3".
        memberApi.loginByMobileCode(telephone, verifyCode, new AccountLoginCallback(getActivity(), delimiter, "3", this));

    }

    private void loadAccounts() {
        // Only the first stored account is copied into the phone field. The arrow and divider
        // appear only when at least one account exists, so with no history the dropdown cannot be
        // opened.
        List<Account> accounts = UserInfoStore.getInstance(getContext()).queryPhoneUsers(null);
        if (accounts != null && accounts.size() > 0) {
            Account account = accounts.get(0);
            telephoneEt.setText(account.getMobile());
            arrowDownIv.setVisibility(View.VISIBLE);
            verticalLine.setVisibility(View.VISIBLE);
            // The list is cleared before refilling, so calling this again does not duplicate
            // entries.
            accountList.clear();
            accountList.addAll(accounts);
        } else {
            arrowDownIv.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }
    }

    private void showAccountList() {
        if (accountAdapter == null) {
            // The adapter is bound to accountList itself. Later calls only refresh it with
            // notifyDataSetChanged, so changes to accountList appear the next time the list opens.
            accountAdapter = new RecentAccountsAdapter(getActivity(), accountList, 1);
            listView.setAdapter(accountAdapter);
            accountAdapter.setOnAccountActionListener(new RecentAccountsAdapter.OnAccountActionListener() {
                @Override
                public void onSelect(int position, Account account) {
                    // The cursor is placed at the end of the selected number, and the dropdown
                    // closes with the arrow reset to its down state.
                    telephoneEt.setText(account.getMobile());
                    telephoneEt.setSelection(telephoneEt.getText().length());
                    listView.setVisibility(View.GONE);
                    arrowDownIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_down"));
                }

                @Override
                public void onDelete(int position, Account account) {
                    // Clears the phone field only when the deleted account's number matches it
                    // exactly. The account is removed from both the store and the in-memory list.
                    // If that was the last account, the arrow and divider are hidden, so the empty
                    // list can no longer be opened.
                    if (account.getMobile().equals(telephoneEt.getText().toString())) {
                        telephoneEt.setText("");
                    }
                    UserInfoStore.getInstance(getContext()).deleteUser(account);
                    accountList.remove(account);
                    listView.setVisibility(View.GONE);
                    arrowDownIv.setVisibility(accountList.size() > 0 ? View.VISIBLE : View.GONE);
                    verticalLine.setVisibility(accountList.size() > 0 ? View.VISIBLE : View.GONE);
                    arrowDownIv.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_down"));
                }
            });
        } else {
            accountAdapter.notifyDataSetChanged();
        }
        // Marks the account whose number is currently typed in the field, so the open list
        // reflects any edits made since the last time it opened.
        accountAdapter.setSelectedUsername(telephoneEt.getText().toString());
    }

    private void sendVerifyCode(String telephone) {
        LoadingUtils.showLoading(getContext());
        MemberApi memberApi = new MemberApi();
        // Asks the server to send a code for the "login" purpose. In every outcome the loading
        // indicator is dismissed and a toast is shown.
        memberApi.sendVerifyCode("login", telephone, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String response) {
                LoadingUtils.dismissLoading();
                String msg;
                // The countdown starts only on a success response, so a rejected request leaves
                // the button usable right away. On success the toast shows the server's message,
                // and on failure it shows the formatted error.
                if (JsonUtils.isSuccess(response)) {
                    countDownTimer.start();
                    msg = JsonUtils.getErrorMessage(response);
                } else {
                    msg = JsonUtils.formatError(response);
                }
                ToastUtils.showToast(msg);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LoadingUtils.dismissLoading();
                // A transport failure never starts the timer, so the user can retry immediately.
                ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
            }
        });
    }


    private void submitLogin() {
        // Unlike the code-request check, the number is trimmed here. " 13800000000" therefore
        // passes this check after trimming.
        String telephone = telephoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(telephone)) {
            ToastUtils.showToast("请输入手机号码！");
        } else if (telephone.startsWith("1") && telephone.length() == 11) {
            String verifyCode = verifyCodeEt.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.showToast("请输入短信验证码！");
            } else {
                // If the agreement box is unchecked, a two-button dialog is shown first. Its
                // confirm action ticks the box and sends the login. The early return stops the
                // login from running before the user answers, and the cancel button has no action,
                // so the user stays on this dialog.
                if (!agreeProtocolCk.isChecked()) {
                    DialogUtils.showTwoButtonDialog(getActivity(), "您尚未同意云帆平台用户服务协议", "确定", "取消",
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreeProtocolCk.setChecked(true);
                            requestLogin(telephone, verifyCode);
                        }
                    }, null);
                    return;
                }
                // Reached only when the box is already checked. It sends the same trimmed values
                // as the confirm path.
                requestLogin(telephone, verifyCode);
            }
        } else {
            ToastUtils.showToast("请输入正确的手机号码！");
        }
    }
}
