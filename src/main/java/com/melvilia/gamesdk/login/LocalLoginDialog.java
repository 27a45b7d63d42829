/*
 * Shows a dialog that offers login with a phone number already in DyMobApi's history, and links to
 * the other login screens. onCreate inflates the layout, binds views by resource name, attaches
 * listeners and then fills in the number. That order matters because the listeners and
 * loadHistoryPhones both use the bound fields. The phone field holds the number that will be used.
 * It starts as the first history entry and is replaced when the user picks one from
 * PhoneHistoryPopup. The login button sends that number to MemberApi.loginByMobile and then passes
 * it to DyMobApi.uploadMobData.
 */
package com.melvilia.gamesdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.account.login.AccountLoginCallback;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.account.login.PhoneLoginDialog;
import com.melvilia.gamesdk.register.dialog.AccountLoginNavigator;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.core.ui.WebViewActivity;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.List;

public class LocalLoginDialog extends BaseDialog {
    /* 显示手机号码 */
    private TextView phoneNumTv;
    /* 展示其他手机号的空间 */
    private ImageView arrowDownIv;
    /* 其他登录方式 */
    private View smsCodeTv;
    private View passwordRegisterTv;
    /* 点击继续，跳转一键登录页 */
    private TextView resumeTv;
    /* 协议 */
    private CheckBox agreeCheck;
    private TextView protocolTv;
    /* 确认登录 */
    private TextView loginTv;
    /* 返回键 */
    private ImageView backIv;

    /**
     * Unmasked number used for login, while phoneNumTv shows only the masked form. It stays null
     * when the history list is null or empty.
     */
    private String phone;

    /**
     * Created on the first arrow click and reused after that, so its selection listener is
     * attached only once.
     */
    private PhoneHistoryPopup phoneHistoryPopup;

    public static void show(Activity activity) {
        // Handed to DialogUtils.replaceDialog rather than shown directly.
        DialogUtils.replaceDialog(activity, new LocalLoginDialog(activity));
    }

    public LocalLoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(getContext(), "dy_login_mob_local_layout"));
        // The back key cannot close the dialog. The user leaves through one of the buttons, and
        // each of them opens the next screen before calling dismiss().
        setCancelable(false);
        bindViews();
        bindListeners();
        loadHistoryPhones();
    }

    private void loadHistoryPhones() {
        List<String> list = DyMobApi.getHistoryPhoneList(getActivity());
        // The first history entry becomes the default number. With no entries, both the text and
        // phone are left as they were.
        if (list != null && list.size() > 0) {
            phone = list.get(0);
            phoneNumTv.setText(DeviceUtils.maskPhoneInner(phone));
        }
        // The picker arrow appears only with two or more entries: one entry shows its number with
        // no arrow.
        arrowDownIv.setVisibility(list != null && list.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void bindViews() {
        backIv = findViewByName("back_iv");
        phoneNumTv = findViewByName("phone_num_tv");
        arrowDownIv = findViewByName("arrow_down_iv");
        // The lookup name must match the layout id exactly as spelled here.
        protocolTv = findViewByName("protrocal_tv");
        resumeTv = findViewByName("resume_tv");
        agreeCheck = findViewByName("agree_ck");
        loginTv = findViewByName("login_tv");
        passwordRegisterTv = findViewByName("password_register_tv");
        smsCodeTv = findViewByName("sms_code_tv");
    }

    private void bindListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every navigation listener opens its target screen first and dismisses this
                // dialog second.
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });
        passwordRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountLoginNavigator.show(getActivity());
                dismiss();
            }
        });
        smsCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneLoginDialog.showPhoneLogin(getActivity());
                dismiss();
            }
        });
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page on the HttpUrl host. This dialog stays open behind it.
                WebViewActivity.start(getActivity(), HttpUrl.getUrlWithHost("html/xieyi/"));
            }
        });
        resumeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobLoginHelper.showLoginPage(getActivity());
                dismiss();
            }
        });
        arrowDownIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneHistoryPopup == null) {
                    phoneHistoryPopup = new PhoneHistoryPopup(getActivity());
                    phoneHistoryPopup.setListener(new PhoneHistoryAdapter.PhoneSelectListener() {
                        @Override
                        public void onPhoneSelected(int pos, String phone) {
                            // Qualified with LocalLoginDialog.this because the callback parameter
                            // of the same name shadows the field.
                            LocalLoginDialog.this.phone = phone;
                            phoneNumTv.setText(DeviceUtils.maskPhoneInner(phone));
                            phoneHistoryPopup.dismiss();
                            arrowDownIv.setRotation(0);
                        }
                    });
                }
                // The arrow toggles the popup. A rotation of 180 marks it as open, and it is reset
                // to 0 on close or on selection.
                if (phoneHistoryPopup.isShowing()) {
                    phoneHistoryPopup.dismiss();
                    arrowDownIv.setRotation(0);
                } else {
                    phoneHistoryPopup.showAsDropDown(phoneNumTv, 0, 0);
                    arrowDownIv.setRotation(180);
                }
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unchecked agreement does not block login outright. The confirm button of the
                // prompt ticks the box and logs in with the same number, and no listener is given
                // for the cancel button.
                if (!agreeCheck.isChecked()){
                    DialogUtils.showTwoButtonDialog(getActivity(), "您尚未同意示例平台用户服务协议",
                            "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    agreeCheck.setChecked(true);
                                    doLogin(phone);
                                }
                            }, null);
                    return;
                }
                doLogin(phone);
            }
        });
    }

    private void doLogin(String phone) {
        // Loading is shown before the request. The callback gets the type string "1" and this
        // dialog, whereas the one-tap path in MobLoginHelper passes "3" and null.
        LoadingUtils.showLoading(getActivity());
        MemberApi accountApi = new MemberApi();
        String delimiter = DeviceUtils.getDelimiter();
        AccountLoginCallback callback = new AccountLoginCallback(getActivity(), delimiter, "1", this);
        accountApi.loginByMobile(phone, callback);
        // The upload starts right after the login request is issued and does not wait for its
        // result.
        DyMobApi.uploadMobData(getActivity(), phone);
    }

}
