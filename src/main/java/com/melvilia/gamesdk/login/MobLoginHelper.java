/*
 * Picks and runs a phone-number login flow built on the SecVerify library. startLogin falls back
 * to PhoneLoginDialog when no app key is set or when DyMobApi reports that one-tap verification
 * cannot be used. Otherwise it opens LocalLoginDialog if a number history exists, or showLoginPage
 * if it does not. showLoginPage builds its custom views in code, registers them with
 * CustomUIRegister and applies UiSettings before calling SecVerify.verify. A verified result is
 * exchanged for a number through DyMobApi.getPhoneNum, and that number is logged in with
 * MemberApi.
 */
package com.melvilia.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.account.login.AccountLoginCallback;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.account.login.PhoneLoginDialog;
import com.melvilia.gamesdk.register.dialog.AccountLoginNavigator;
import com.melvilia.gamesdk.register.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.util.DensityUtils;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;
import com.melvilia.mobhelper.openapi.OnUseMobCallback;
import com.mob.MobSDK;
import com.mob.secverify.CustomUIRegister;
import com.mob.secverify.CustomViewClickListener;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

import java.util.ArrayList;
import java.util.List;

public class MobLoginHelper {

    public static void initSdk(Context context) {
        // Passes the context straight to MobSDK.init before any SecVerify call in this class is
        // made.
        MobSDK.init(context);
    }

    public static void startLogin(final Activity activity) {
        // TextUtils.isEmpty treats a null key and an empty key alike. Either one skips the
        // availability check and the loading indicator.
        if (TextUtils.isEmpty(DyMobApi.getMobAppKey(activity))) {
            PhoneLoginDialog.showPhoneLogin(activity);
            return;
        }
        // Loading is shown before the asynchronous check and cleared first in the callback,
        // whatever code comes back.
        LoadingUtils.showLoading(activity);
        DyMobApi.canUseMobVerify(activity, new OnUseMobCallback() {
            @Override
            public void onUseCallback(int code) {
                LoadingUtils.dismissLoading();
                // Only code 1 allows one-tap verification. Any other value goes to the SMS code
                // dialog.
                if (code == 1) {
                    // With a history the user confirms a known number in LocalLoginDialog. Without
                    // one, the verify page opens directly.
                    if (DyMobApi.hasMobHistory(activity)) {
                        LocalLoginDialog.show(activity);
                    } else {
                        showLoginPage(activity);
                    }
                } else {
                    PhoneLoginDialog.showPhoneLogin(activity);
                }
            }
        });
    }

    /**
     * Builds new views on every call. The click listeners below match views by identity, so they
     * compare only against these instances.
     */
    public static void showLoginPage(final Activity activity) {
        // 标题栏控件
        View titleLayout = new View(activity);
        RelativeLayout.LayoutParams titleLayoutLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutLp.height = DensityUtils.dpToPx(40);
        titleLayout.setLayoutParams(titleLayoutLp);
        titleLayout.setBackgroundResource(ResourceUtils.getDrawableRes(activity, "dy_grey_c_6_top_bg"));

        final ImageView backImage = new ImageView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.height = DensityUtils.dpToPx(22);
        lp.width = DensityUtils.dpToPx(22);
        int marginLR = DensityUtils.dpToPx(9);
        // A 9dp margin on each side of the 22dp icon gives 9 + 22 + 9 = 40dp, the same as the
        // title bar height set above.
        lp.setMargins(marginLR, marginLR, marginLR, marginLR);
        backImage.setLayoutParams(lp);
        backImage.setImageResource(ResourceUtils.getDrawableRes(activity, "dy_sdk_back"));

        final TextView titleTv = new TextView(activity);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTv.setLayoutParams(lp2);
        titleTv.setText("手机号快速登录");
        titleTv.setTextSize(16);

        List<View> titleList = new ArrayList<>();
        titleList.add(titleLayout);
        titleList.add(backImage);
        titleList.add(titleTv);
        // Only backImage reacts to taps. Taps on the bar background or on the title are ignored.
        CustomUIRegister.addTitleBarCustomizedUi(titleList, new CustomViewClickListener() {
            @Override
            public void onClick(View view) {
                // 此处处理标题栏控件的点击事件，自行决定是否退出页面
                if (view == backImage) {
                    // Closes the verify page, clears loading and goes back to the account login
                    // dialog.
                    SecVerify.finishOAuthPage();
                    LoadingUtils.dismissLoading();
                    AccountLoginDialog.show(activity);
                }
            }
        });

        View dividerView = new View(activity);
        RelativeLayout.LayoutParams paramsDivid = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Written as a difference: 290 − 220 gives a 70dp top margin. Later offsets work the same
        // way, giving 330 − 220 = 110, 263 − 220 = 43, 58 − 20 = 38, 36 − 20 = 16 and 53 − 20 =
        // 33.
        paramsDivid.topMargin = DensityUtils.dpToPx(290 - 220);
        paramsDivid.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsDivid.width = DensityUtils.dpToPx(160);
        // The height is 1 raw pixel, not converted from dp, so the line stays one pixel thick at
        // every density.
        paramsDivid.height = 1;
        dividerView.setLayoutParams(paramsDivid);

        // 游客登录
        final TextView guestLoginTv = new TextView(activity);
        RelativeLayout.LayoutParams lpGuestLogin = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpGuestLogin.topMargin = DensityUtils.dpToPx(330 - 220);
        lpGuestLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
        guestLoginTv.setLayoutParams(lpGuestLogin);
        guestLoginTv.setText("游客注册登录");
        guestLoginTv.setTextColor(activity.getResources()
                .getColor(ResourceUtils.getColorRes(activity, "dy_theme_blue")));
        guestLoginTv.setTextSize(16);

        final ImageView loginArrowIv = new ImageView(activity);
        RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpArrow.topMargin = DensityUtils.dpToPx(263 - 220);
        lpArrow.rightMargin = DensityUtils.dpToPx(58 - 20);
        lpArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loginArrowIv.setLayoutParams(lpArrow);
        loginArrowIv.setImageResource(ResourceUtils.getDrawableRes(activity, "dy_sdk_login_arrow_down"));

        // 设置密码注册
        final ImageView accountLoginIv = new ImageView(activity);
        RelativeLayout.LayoutParams lpAccount = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpAccount.bottomMargin = DensityUtils.dpToPx(12);
        lpAccount.leftMargin = DensityUtils.dpToPx(36 - 20);
        lpAccount.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        accountLoginIv.setLayoutParams(lpAccount);
        accountLoginIv.setImageResource(ResourceUtils.getDrawableRes(activity, "dy_sdk_bottom_account"));

        final TextView accountLoginTv = new TextView(activity);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.bottomMargin = DensityUtils.dpToPx(12);
        lp3.leftMargin = DensityUtils.dpToPx(53 - 20);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        accountLoginTv.setLayoutParams(lp3);
        accountLoginTv.setText("设置密码注册");
        accountLoginTv.setTextColor(activity.getResources()
                .getColor(ResourceUtils.getColorRes(activity, "dy_theme_blue")));
        accountLoginTv.setTextSize(12);

        // 验证码登录
        final ImageView codeLoginIv = new ImageView(activity);
        RelativeLayout.LayoutParams lpCode = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpCode.bottomMargin = DensityUtils.dpToPx(12);
        lpCode.rightMargin = DensityUtils.dpToPx(75);
        lpCode.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpCode.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        codeLoginIv.setLayoutParams(lpCode);
        codeLoginIv.setImageResource(ResourceUtils.getDrawableRes(activity, "dy_sdk_bottom_phone"));

        final TextView codeLoginTv = new TextView(activity);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp4.bottomMargin = DensityUtils.dpToPx(12);
        lp4.rightMargin = DensityUtils.dpToPx(16);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        codeLoginTv.setLayoutParams(lp4);
        codeLoginTv.setText("验证码登录");
        codeLoginTv.setTextColor(activity.getResources()
                .getColor(ResourceUtils.getColorRes(activity, "dy_theme_blue")));
        codeLoginTv.setTextSize(12);

        List<View> customList = new ArrayList<>();
        customList.add(dividerView);
        customList.add(guestLoginTv);
        customList.add(accountLoginIv);
        customList.add(accountLoginTv);
        customList.add(codeLoginIv);
        customList.add(codeLoginTv);
        // The listener handles the guest, account and code views. For any other view it returns
        // early, leaving the page and the loading indicator as they are.
        CustomUIRegister.addCustomizedUi(customList, new CustomViewClickListener() {
            @Override
            public void onClick(View view) {
                // 此处处理自定义控件的点击事件，自行决定是否退出页面
                if (view == guestLoginTv) {
                    QuickRegisterDialog.showQuickRegister(activity);
                } else if (view == accountLoginIv || view == accountLoginTv) {
                    AccountLoginNavigator.show(activity);
                } else if (view == codeLoginIv || view == codeLoginTv) {
                    PhoneLoginDialog.showPhoneLogin(activity);
                } else {
                    return;
                }
                // After the next screen is opened, loading is cleared and the verify page is
                // finished.
                LoadingUtils.dismissLoading();
                SecVerify.finishOAuthPage();
            }
        });
        // The dialog is 280 by 320 and the login button 220 by 40. The agreement checkbox starts
        // ticked, and tapping the mask does not close the dialog.
        UiSettings uiSettings = new UiSettings.Builder()
                .setDialogMaskBackgroundClickClose(false)
                .setLogoHidden(true)
                .setNavCloseImgHidden(true)
                .setDialogTheme(true)
                .setDialogAlignBottom(false)
                .setLoginBtnTextId("本机号码一键登录")
                .setLoginBtnOffsetY(160)
                .setLoginBtnHeight(40)
                .setLoginBtnWidth(220)
                .setLoginBtnImgId(ResourceUtils.getDrawableRes(activity, "dy_sdk_blue_c_22_bg"))
                .setNumberSizeId(30)
                .setNumberColorId(ResourceUtils.getColorRes(activity, "dy_theme_blue"))
                .setNumberOffsetY(30)
                .setSloganOffsetY(75)
                .setSloganTextSize(14)
                .setSloganTextColor(ResourceUtils.getColorRes(activity, "dy_theme_grey_light"))
                .setSwitchAccHidden(true)
                .setDialogWidth(280)
                .setDialogHeight(320)
                .setAgreementBaseTextColorId(ResourceUtils.getColorRes(activity, "dy_theme_grey_light"))
                .setAgreementColorId(ResourceUtils.getColorRes(activity, "dy_theme_grey_dark"))
                .setCusAgreementNameId1("示例用户服务协议")
                .setCusAgreementUrl1(HttpUrl.getUrlWithHost("html/xieyi/"))
                .setAgreementGravityLeft(true)
                .setCheckboxImgId(ResourceUtils.getDrawableRes(activity, "dy_protocol_checkbox"))
                .setBackgroundImgId(ResourceUtils.getDrawableRes(activity, "dy_white_c_6_bg"))
                .setAgreementTextSize(11)
                .setAgreementOffsetY(210)
                .setCheckboxDefaultState(true)//协议默认勾选
                .setFinishActivityTransitionAnim(0,0)
                .setTranslateAnim(false)
                .build();
        SecVerify.setUiSettings(uiSettings);

        // onOtherLogin below only clears loading and never calls finishOAuthPage itself.
        SecVerify.otherLoginAutoFinishOAuthPage(true);
        // Every verify callback branch either dismisses this indicator or replaces its text.
        LoadingUtils.showLoading(activity, "正在识别手机号中...");
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(VerifyResult data) {
                handleResult(data);
            }

            @Override
            public void onFailure(VerifyException e) {
                LoadingUtils.dismissLoading();
                // Failure falls back to the SMS code dialog, while cancelling returns to the
                // account login dialog.
                PhoneLoginDialog.showPhoneLogin(activity);
            }

            @Override
            public void onUserCanceled() {
                LoadingUtils.dismissLoading();
                AccountLoginDialog.show(activity);
            }

            @Override
            public void onOtherLogin() {
                LoadingUtils.dismissLoading();
            }

            // Copies operator, opToken and token into DyMobVerifyResult, so the DyMobApi call
            // takes its own type instead of VerifyResult.
            public void handleResult(final VerifyResult result) {
                LoadingUtils.showLoading(activity, "正在登陆");
                DyMobVerifyResult mobVerifyResult = new DyMobVerifyResult();
                mobVerifyResult.setOperator(result.getOperator());
                mobVerifyResult.setOpToken(result.getOpToken());
                mobVerifyResult.setToken(result.getToken());
                DyMobApi.getPhoneNum(activity, mobVerifyResult, new OnPhoneCallback() {

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure, loading is cleared and the code and message appear in a
                        // toast, with no screen change.
                        LoadingUtils.dismissLoading();
                        ToastUtils.showToastWithCode(code, msg);
                    }

                    @Override
                    public void onSuccess(String phone) {
                        // Loading stays up here and the login runs with type "3" and a null
                        // dialog, unlike the "1" and dialog passed by LocalLoginDialog.
                        String delimiter = DeviceUtils.getDelimiter();
                        AccountLoginCallback callback = new AccountLoginCallback(activity, delimiter, "3", null);
                        new MemberApi().loginByMobile(phone, callback);
                    }
                });

            }
        });
    }
}
