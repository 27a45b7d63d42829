/*
 * Shows a username-and-password login form, prefilled from the first account held in the local
 * store. onCreate inflates the layout, wires every listener and then loads the saved accounts. The
 * play button validates the input and sends the login through MemberApi with an
 * AccountLoginCallback, which hides the loading indicator and closes this dialog on success. The
 * arrow toggles a dropdown of saved accounts backed by accountList; picking one fills the fields,
 * and deleting one removes it from the store and the list. The other links open phone login, quick
 * register or password recovery and dismiss this dialog, while cancelling it tells GameConfig to
 * cancel the login.
 */
package com.melvilia.gamesdk.account.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.account.Account;
import com.melvilia.gamesdk.register.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.database.UserInfoStore;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.login.MobLoginHelper;
import com.melvilia.gamesdk.control.GameConfig;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginDialog extends BaseDialog {

    private TextView quickRegisterView;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView playGameView;
    private TextView phoneLoginView;
    private ImageView clearUsernameView;
    private ImageView clearPasswordView;
    private ListView accountListView;
    private TextView forgetPasswordView;
    private ImageView accountIcon;
    private View accountBottomLine;
    private ImageView pwdIcon;
    private View pwdBottomLine;
    private ImageView arrowDownView;
    private View verticalLine;
    /**
     * Created the first time the dropdown opens, in showAccountList, so it is null until then.
     */
    private RecentAccountsAdapter accountAdapter;
    /**
     * Saved accounts from UserInfoStore. The same list instance is given to the adapter and is
     * edited here when an account is deleted.
     */
    private List<Account> accountList = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param activity Activity实例
     */
    public AccountLoginDialog(Activity activity) {
        super(activity);
    }

    /**
     * 显示账号登录对话框
     *
     * @param activity Activity实例
     */
    public static void show(Activity activity) {
        // Builds a new dialog on each call and hands it to DialogUtils.replaceDialog instead of
        // showing it directly.
        DialogUtils.replaceDialog(activity, new AccountLoginDialog(activity));
    }

    /**
     * 执行指定账号的登录操作
     *
     * @param username 用户名
     * @param password 密码
     */
    private void login(String username, String password) {
        // The loading indicator shown here is dismissed by AccountLoginCallback in handleResult or
        // onError, not by this dialog.
        LoadingUtils.showLoading(getContext(), null);
        MemberApi memberApi = new MemberApi();
        // Passing this dialog lets the callback dismiss it after a successful login; on failure it
        // stays open for another attempt. The password goes along so the session can store it.
        memberApi.loginByAccount(username, password, new AccountLoginCallback(getActivity(), password, "2", this));
    }

    /**
     * 初始化视图和事件监听
     */
    private void initViews() {
        quickRegisterView = findViewByName("quick_register_tv");
        usernameEdit = findViewByName("username_et");
        passwordEdit = findViewByName("password_et");
        playGameView = findViewByName("play_game_tv");
        phoneLoginView = findViewByName("phone_login_tv");
        clearUsernameView = findViewByName("clear_username_iv");
        clearPasswordView = findViewByName("clear_password_iv");
        accountListView = findViewByName("list_view");
        forgetPasswordView = findViewByName("forget_password_tv");
        accountIcon = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        pwdIcon = findViewByName("pwd_iv");
        pwdBottomLine = findViewByName("pwd_bottom_line");
        arrowDownView = findViewByName("arrow_down_iv");
        verticalLine = findViewByName("vertical_line");

        playGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so whitespace-only input counts as empty and
                // surrounding spaces are not sent.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showToast("请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("请输入密码");
                    return;
                }
                // Checked on the trimmed value: "abc12" (5 characters) is rejected and "abc123"
                // (6) is accepted.
                if (password.length() < 6) {
                    ToastUtils.showToast("密码至少需要6位以上");
                    return;
                }
                login(username, password);
            }
        });

        phoneLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these links opens another flow and then dismisses this dialog. A dismiss
                // does not fire the cancel listener, so cancelLogin is not called on these paths.
                MobLoginHelper.startLogin(getActivity());
                dismiss();
            }
        });

        quickRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickRegisterDialog.showQuickRegister(getActivity());
                dismiss();
            }
        });

        clearUsernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEdit.setText("");
            }
        });

        clearPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });

        // The clear icon shows only while the field has focus and holds text. Focus also switches
        // the icon and underline between the selected and normal drawable and colour.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (usernameEdit.getText().length() > 0) {
                        clearUsernameView.setVisibility(View.VISIBLE);
                    } else {
                        clearUsernameView.setVisibility(View.GONE);
                    }
                    // Drawable and colour ids are looked up by name through ResourceUtils on every
                    // focus change.
                    accountIcon.setImageResource(ResourceUtils.getDrawableRes(getContext(), "dy_sdk_account_sel"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getContext(), "dy_theme_blue")));
                } else {
                    clearUsernameView.setVisibility(View.GONE);
                    accountIcon.setImageResource(ResourceUtils.getDrawableRes(getContext(), "dy_sdk_account_nor"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getContext(), "dy_theme_line_grey")));
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEdit.getText().length() > 0) {
                        clearPasswordView.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordView.setVisibility(View.GONE);
                    }
                    pwdIcon.setImageResource(ResourceUtils.getDrawableRes(getContext(), "dy_sdk_password_sel"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_blue")));
                } else {
                    clearPasswordView.setVisibility(View.GONE);
                    pwdIcon.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_password_nor"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorRes(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the focus rule, so the clear icon appears as soon as the first character
                // is typed into the focused field and hides again when the field empties.
                if (s != null && s.length() > 0 && usernameEdit.hasFocus()) {
                    clearUsernameView.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameView.setVisibility(View.GONE);
                }
                // Any change to the username closes the dropdown and empties the password, so a
                // password never stays paired with a different name.
                accountListView.setVisibility(View.GONE);
                arrowDownView.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_down"));
                // Because of this, code that fills both fields must set the username before the
                // password, as loadSavedAccounts and onSelect do; the reverse order would wipe the
                // password that was just set.
                passwordEdit.setText("");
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
                    clearPasswordView.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        arrowDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown, and the arrow drawable flips between down and up to match.
                if (accountListView.getVisibility() == View.VISIBLE) {
                    accountListView.setVisibility(View.GONE);
                    arrowDownView.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_down"));
                } else {
                    // showAccountList runs first because it creates accountAdapter, which
                    // adjustListViewHeight needs.
                    showAccountList();
                    accountAdapter.adjustListViewHeight(accountListView);
                    accountListView.setVisibility(View.VISIBLE);
                    arrowDownView.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_up_icon"));
                }
            }
        });

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdDialog.launch(getActivity(), null);
                dismiss();
            }
        });

        // Only a cancel, such as the back key or a touch outside, reports cancelLogin; the dismiss
        // calls in the link handlers do not trigger it.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GameConfig.getInstance().cancelLogin();
            }
        });
    }

    /**
     * 加载已保存的账号信息
     */
    private void loadSavedAccounts() {
        // Only the first account returned is put into the fields. The arrow and divider appear
        // only when at least one account exists, so with none the dropdown cannot be opened.
        List<Account> accounts = UserInfoStore.getInstance(getContext()).queryUsers(null);
        if (accounts != null && accounts.size() > 0) {
            Account account = accounts.get(0);
            usernameEdit.setText(account.getUsername());
            passwordEdit.setText(account.getPassword());
            usernameEdit.setSelection(usernameEdit.getText().length());
            passwordEdit.setSelection(passwordEdit.getText().length());
            arrowDownView.setVisibility(View.VISIBLE);
            verticalLine.setVisibility(View.VISIBLE);
            // Cleared before adding so that a repeated load does not duplicate entries.
            accountList.clear();
            accountList.addAll(accounts);
        } else {
            arrowDownView.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }
    }

    /**
     * 创建或刷新已保存账号的下拉列表
     */
    private void showAccountList() {
        // The first call builds the adapter on accountList and sets its listener; later calls only
        // notify it, since deletions may have changed accountList.
        if (accountAdapter == null) {
            accountAdapter = new RecentAccountsAdapter(getActivity(), accountList, 0);
            accountListView.setAdapter(accountAdapter);
            accountAdapter.setOnAccountActionListener(new RecentAccountsAdapter.OnAccountActionListener() {
                @Override
                public void onSelect(int position, Account account) {
                    // The username is set before the password because the username watcher clears
                    // the password field.
                    usernameEdit.setText(account.getUsername());
                    passwordEdit.setText(account.getPassword());
                    usernameEdit.setSelection(usernameEdit.getText().length());
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    accountListView.setVisibility(View.GONE);
                    arrowDownView.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_down"));
                }

                @Override
                public void onDelete(int position, Account account) {
                    // If the deleted account matches the username field exactly, both fields are
                    // emptied so the form no longer shows the removed credentials.
                    if (account.getUsername().equals(usernameEdit.getText().toString())) {
                        usernameEdit.setText("");
                        passwordEdit.setText("");
                    }
                    // Removed from the persistent store and from accountList. Once the list is
                    // empty, the arrow and divider are hidden and the dropdown cannot be reopened.
                    UserInfoStore.getInstance(getContext()).deleteUser(account);
                    accountList.remove(account);
                    accountListView.setVisibility(View.GONE);
                    arrowDownView.setVisibility(accountList.size() > 0 ? View.VISIBLE : View.GONE);
                    verticalLine.setVisibility(accountList.size() > 0 ? View.VISIBLE : View.GONE);
                    arrowDownView.setImageResource(ResourceUtils.getDrawableRes(getActivity(), "dy_sdk_login_arrow_down"));
                }
            });
        } else {
            accountAdapter.notifyDataSetChanged();
        }
        // On every opening, gives the adapter the username currently in the field.
        accountAdapter.setSelectedUsername(usernameEdit.getText().toString());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose lookups by name need it. initViews runs
        // before loadSavedAccounts so the fields exist and the watchers are attached when the
        // saved values are filled in.
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_login_with_account_activity"));
        initViews();
        loadSavedAccounts();
    }
}
