package com.melvilia.gamesdk.p;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.EventLogger;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.MoneyFormatter;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.util.WebViewUtils;
import com.melvilia.gamesdk.core.util.alipay.AlipayPayHelper;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.panel.FloatingPanelDialog;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.pay.api.PayApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PA extends BaseDialog {
    private PAY_TYPE payType = PAY_TYPE.ALIPAY; //默认支付通道
    /**
     * Holds the last Alipay or WeChat choice. switchToOtherPay overwrites payType with SPECIAL,
     * and the back button restores payType from this field.
     */
    private PAY_TYPE lastNormalPayType = payType;
    private DyPayInfo payInfo;
    /**
     * Used to post the WeChat app launch out of shouldOverrideUrlLoading.
     */
    private Handler handler;
    /**
     * Set once a WeChat pay page has been loaded, and consumed by the next onActivityResumed that
     * finds a non-empty order id.
     */
    private boolean pendingOrderQuery;
    /**
     * Each success path sets this before closeDialog(), so the dismiss listener does not call
     * cancelPay.
     */
    private boolean payCompleted;
    /**
     * Built lazily on the first WeChat order and reused afterwards; it carries only a Referer of
     * HttpUrl.PAY_HOST for the pay page request.
     */
    private Map<String, String> webHeaders;

    private View normalPayParent;
    private View otherPayParent;
    private TextView payNowText;
    private ImageView closeIcon;
    private ImageView backIcon;
    private TextView productText;
    private TextView payAmountText;

    private WebView webView;

    private View alipayLayout;
    private ImageView alipayRightIcon;
    private View wechatLayout;
    private ImageView weixinRightIcon;
    private View otherPayLayout;

    private View professionalPayLayout;
    private ImageView professionalRightIcon;
    private TextView professionalBalanceText;
    private TextView professionalRechargeText;

    private View platformPayLayout;
    private ImageView platformRightIcon;
    private TextView platformBalanceText;

    /**
     * Filled from fetchOptimalCoupon's data with optDouble, so a missing key leaves NaN, and
     * updateBalances then displays it as "NaN".
     */
    private double platformCoins;
    private double specialCoins;

    /**
     * Registered at the end of initViews and removed in the dismiss listener. Only
     * onActivityResumed does any work.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        // This runs for every activity of the app, so it also fires when the game returns from the
        // WeChat app. The query runs once: the flag is cleared before the request, and an empty
        // order id leaves it set for the next resume. A finished payment stays finished.
        @Override
        public void onActivityResumed(Activity activity) {
            if (pendingOrderQuery) {
                if (!TextUtils.isEmpty(payInfo.getOrderId())) {
                    pendingOrderQuery = false;
                    queryOrderStatus(payType, payInfo.getOrderId());
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Produces {"code": code, "message": msg, "data": report.toJsonObject()} as a string. Any
     * exception, including a null report, is printed and null is returned, and queryOrderStatus
     * forwards that null to the game unchanged.
     */
    private String buildResultJson(String code, String msg, DyPayInfo report) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("message", msg);
            json.put("data", report.toJsonObject());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the dialog has to be constructed on a
     * thread that has one.
     */
    public PA(Activity activity, DyPayInfo payInfo) {
        super(activity);
        this.payInfo = payInfo;
        this.handler = new Handler();
    }

    /**
     * The guards run in order (login, null info, amount), and the first failure shows a toast and
     * opens no dialog. An amount of exactly 0 is rejected along with negative amounts.
     */
    public static void startPay(Activity activity, DyPayInfo payInfo) {
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtils.showToast("请先登录");
            return;
        }

        if (payInfo == null) {
            ToastUtils.showToast("支付信息为空");
            return;
        }

        if (payInfo.getAmount() <= 0) {
            ToastUtils.showToast("支付金额不能小于零");
            return;
        }

        DialogUtils.replaceDialog(activity, new PA(activity, payInfo));
    }

    /**
     * Shared ending for results settled by the order response itself. payCompleted is set first so
     * the dismiss triggered by closeDialog skips cancelPay; the raw response goes to the game and
     * its message is shown as a toast.
     */
    private void onPayResult(PAY_TYPE payType, String respData) {
        payCompleted = true;

        LoadingUtils.dismissLoading();

        GameConfig.getInstance().notifyPayCallback(payType, respData);

        ToastUtils.showToast(JsonUtils.getErrorMessage(respData));
        closeDialog();
    }

    /**
     * showLoading is false when payNow's amount check has already put up the loading indicator,
     * which then stays up across both requests.
     */
    private void requestOrder(boolean showLoading) {
        if (payInfo == null) {
            ToastUtils.showToast("支付信息为空，请关闭重试");
            return;
        }
        if (showLoading) {
            LoadingUtils.showLoading(getActivity(), "正在请求多游安全支付...");
        }
        new PayApi().placeOrder(payType, payInfo, null, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                // A successful response carries payString, orderNum and payStatus in its data. For
                // WeChat and Alipay a payStatus of 1 sends the order response straight to
                // onPayResult without opening any payment app.
                if (JsonUtils.isSuccess(response)) {
                    JSONObject dataJson = JsonUtils.getDataObject(response);

                    String payString = dataJson.optString("payString");
                    // The order id is stored on payInfo so that the resume-time query, and the
                    // payInfo handed to the Alipay helper, can use it.
                    payInfo.setOrderId(dataJson.optString("orderNum"));
                    int status = dataJson.optInt("payStatus");

                    if (payType == PAY_TYPE.WEIXIN) {
                        if (status != 1) {
                            if (webHeaders == null) {
                                webHeaders = new HashMap<>();
                                webHeaders.put("Referer", HttpUrl.PAY_HOST);
                            }

                            webView.loadUrl(payString, webHeaders);
                            pendingOrderQuery = true;
                        } else {
                            onPayResult(payType, response);
                        }
                    } else if (payType == PAY_TYPE.ALIPAY) {
                        if (status != 1) {
                            // The loading indicator is hidden before control passes to the Alipay
                            // flow, since the result arrives later through OnPayCallback.
                            LoadingUtils.dismissLoading();

                            //唤起支付宝
                            AlipayPayHelper.getInstance().pay(getActivity(), payInfo, payString, new OnPayCallback() {
                                @Override
                                public void onPayCallback(PAY_TYPE type, String resp) {
                                    // Only error code "0" reports and closes. Any other result
                                    // leaves the dialog open with payCompleted false, so the
                                    // player can retry or close it, and closing reports a cancel.
                                    if ("0".equals(JsonUtils.getErrorCode(resp))) {
                                        payCompleted = true;
                                        GameConfig.getInstance().notifyPayCallback(type, resp);
                                        closeDialog();
                                    }
                                }
                            });
                        } else {
                            onPayResult(payType, response);
                        }
                    } else if (payType == PAY_TYPE.SPECIAL || payType == PAY_TYPE.PLATFORM) {
                        onPayResult(payType, response);
                    }
                } else {
                    // A rejected order only hides the loading and shows the formatted error; the
                    // dialog stays open for another attempt.
                    LoadingUtils.dismissLoading();
                    ToastUtils.showToast(JsonUtils.formatError(response));
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LoadingUtils.dismissLoading();

                ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
            }
        });
    }

    /**
     * Asks the server for the state of orderId. A success result is rebuilt with buildResultJson,
     * so the game receives the server's code and message plus payInfo rather than the raw query
     * response. A failed query only shows a toast. The resume path has already cleared
     * pendingOrderQuery, so no further automatic query follows.
     */
    private void queryOrderStatus(final PAY_TYPE payType, String orderId) {
        LoadingUtils.showLoading(getActivity(), "订单查询中...");

        new PayApi().queryPayState(orderId, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                String result = (String) response;
                EventLogger.logEvent("PayActivity", "result = " + result);

                LoadingUtils.dismissLoading();

                if (JsonUtils.isSuccess(result)) {
                    String resultJson = buildResultJson(JsonUtils.getErrorCode(result),
                            JsonUtils.getErrorMessage(result), payInfo);

                    payCompleted = true;
                    GameConfig.getInstance().notifyPayCallback(payType, resultJson);

                    ToastUtils.showToast(JsonUtils.getErrorMessage(result));

                    closeDialog();
                } else {
                    ToastUtils.showToast(JsonUtils.formatError(result));
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                EventLogger.logEvent("PayActivity", "result = " + HttpExceptionUtils.getExMessageWithCode(e));

                LoadingUtils.dismissLoading();

                ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
            }
        });
    }

    /**
     * Looks up every view by resource name, wires the click handlers and the dismiss listener, and
     * registers lifecycleCallbacks as the last step. It must run after setContentView, or the
     * lookups find nothing.
     */
    private void initViews() {
        //普通支付
        alipayLayout = findViewByName("alipay_pay_layout");
        wechatLayout = findViewByName("wechat_pay_layout");
        otherPayLayout = findViewByName("other_pay_layout");
        payNowText = findViewByName("pay_now_tv");

        //webview
        webView = findViewByName("web_view");

        productText = findViewByName("product_tv");
        payAmountText = findViewByName("pay_amount_tv");

        closeIcon = findViewByName("close_iv");
        backIcon = findViewByName("back_iv");

        normalPayParent = findViewByName("normal_pay_parent_layout");
        otherPayParent = findViewByName("other_pay_parent_layout");

        professionalPayLayout = findViewByName("professional_pay_layout");
        platformPayLayout = findViewByName("platform_pay_layout");

        alipayRightIcon = findViewByName("alipay_right_iv");
        weixinRightIcon = findViewByName("weixin_right_iv");
        professionalRightIcon = findViewByName("professional_right_iv");
        platformRightIcon = findViewByName("platform_right_iv");

        platformBalanceText = findViewByName("platform_balance_tv");
        professionalBalanceText = findViewByName("professional_balance_tv");
        professionalRechargeText = findViewByName("professional_recharge_tv");
        // Underlines the recharge text and turns on anti-aliasing for it.
        professionalRechargeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        professionalRechargeText.getPaint().setAntiAlias(true);
        // The back icon stays hidden until switchToOtherPay shows it.
        backIcon.setVisibility(View.GONE);

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the choice in lastNormalPayType lets the back button restore it after
                // the coin view has replaced payType.
                payType = PAY_TYPE.ALIPAY;
                lastNormalPayType = payType;
                alipayLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_blue_2_border"));
                wechatLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_grey_2_border"));

                alipayRightIcon.setVisibility(View.VISIBLE);
                weixinRightIcon.setVisibility(View.GONE);
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_TYPE.WEIXIN;
                lastNormalPayType = payType;

                alipayLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_grey_2_border"));
                wechatLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_blue_2_border"));

                alipayRightIcon.setVisibility(View.GONE);
                weixinRightIcon.setVisibility(View.VISIBLE);
            }
        });

        otherPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingUtils.showLoading(getActivity(), "正在加载");
                // switchToOtherPay runs on success, on an error response and on a network failure.
                // Only a success updates the balances and the pay button text.
                new PayApi().fetchOptimalCoupon(payInfo.getAmount(), new RequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        String response = (String) result;
                        LoadingUtils.dismissLoading();

                        if (JsonUtils.isSuccess(response)) {
                            JSONObject data = JsonUtils.getDataObject(response);
                            platformCoins = data.optDouble("platform_coins");
                            specialCoins = data.optDouble("special_coins");
                            updateBalances();
                            switchToOtherPay();
                            payNowText.setText("支付" + MoneyFormatter.formatFen(payInfo.getAmount()) + "元");
                        } else {
                            switchToOtherPay();
                            ToastUtils.showToast(JsonUtils.formatError(response));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LoadingUtils.dismissLoading();
                        ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(ex));

                        switchToOtherPay();
                    }
                });
            }
        });

        professionalPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coin choices leave lastNormalPayType untouched, so going back restores the
                // earlier Alipay or WeChat selection.
                payType = PAY_TYPE.SPECIAL;

                professionalPayLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_blue_2_border"));
                platformPayLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_grey_2_border"));

                professionalRightIcon.setVisibility(View.VISIBLE);
                platformRightIcon.setVisibility(View.GONE);
            }
        });

        platformPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_TYPE.PLATFORM;

                professionalPayLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_grey_2_border"));
                platformPayLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_blue_2_border"));

                professionalRightIcon.setVisibility(View.GONE);
                platformRightIcon.setVisibility(View.VISIBLE);
            }
        });

        professionalRechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here goes through the dismiss listener; payCompleted is still false, so
                // a cancel is reported for the current payType.
                FloatingPanelDialog.showPanel(3);
                closeDialog();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the coin view, back returns to the normal view, restores the pay button's
                // background and text, and resets payType from lastNormalPayType. In the normal
                // view it closes the dialog.
                if (otherPayParent.getVisibility() == View.VISIBLE) {
                    otherPayParent.setVisibility(View.GONE);
                    normalPayParent.setVisibility(View.VISIBLE);

                    payNowText.setBackgroundResource(getDrawableId("dy_sdk_blue_c_22_bg"));
                    payNowText.setText("支付" + MoneyFormatter.formatFen(payInfo.getAmount()) + "元");

                    payType = lastNormalPayType;
                } else {
                    closeDialog();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        payNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payNow();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Unregistering stops order queries on later resumes of any activity. A failure
                // here is printed, and the cancel check below still runs.
                try {
                    getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any close without a recorded success counts as a cancel, and the current payType
                // is passed to cancelPay.
                if (!payCompleted) {
                    //取消充值
                    GameConfig.getInstance().cancelPay(payType);
                }
            }
        });

        getActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Every switch to the coin view resets the selection to special coins, keeping the highlight,
     * the check icon and payType in agreement.
     */
    private void switchToOtherPay() {
        backIcon.setVisibility(View.VISIBLE);

        //切换到平台币界面
        normalPayParent.setVisibility(View.GONE);
        otherPayParent.setVisibility(View.VISIBLE);

        professionalPayLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_blue_2_border"));
        platformPayLayout.setBackgroundResource(ResourceUtils.getDrawableRes(getActivity(), "dy_grey_2_border"));

        professionalRightIcon.setVisibility(View.VISIBLE);
        platformRightIcon.setVisibility(View.GONE);

        payType = PAY_TYPE.SPECIAL;
    }

    private void updateBalances() {
        // The balances are concatenated as doubles, so 10 shows as "10.0" and 12.5 as "12.5",
        // wrapped in orange font markup that Html.fromHtml renders.
        professionalBalanceText.setText(Html.fromHtml("专用币(余额<font color='#FF6600'>" + specialCoins + "</font>元)"));
        platformBalanceText.setText(Html.fromHtml("平台币(余额<font color='#FF6600'>" + platformCoins + "</font>元)"));
    }

    private void initExtras() {

    }

    private void bindProductInfo() {
        // When the product description is empty, a recharge label built from the formatted amount
        // is used instead.
        if (!TextUtils.isEmpty(payInfo.getProductInro())) {
            productText.setText(payInfo.getProductInro());
        } else {
            productText.setText("充值" + MoneyFormatter.formatFen(payInfo.getAmount()) + "元");
        }

        payAmountText.setText(MoneyFormatter.formatFen(payInfo.getAmount()) + "元");
        payNowText.setText("支付" + MoneyFormatter.formatFen(payInfo.getAmount()) + "元");
    }

    private void setupWebView() {
        WebViewUtils.configureWebView(webView);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                //配置weixin支付
                Log.i("json", "weixin Url = " + url);

                // Returning true for an empty URL stops the WebView from loading it.
                if (TextUtils.isEmpty(url)) {
                    return true;
                }

                if (url.startsWith("weixin://wap/pay?")) {

                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                getActivity().startActivity(intent);
                                view.loadUrl("");
                            }
                        });
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });

    }

    private void payNow() {
        // The amount check runs only for users not certified as adults while isAntiAddictionEnabled
        // is true; on a pass the loading shown here stays up through requestOrder(false).
        if (!UserSession.getInstance().isCertifiedAdult() && GameConfig.getInstance().isAntiAddictionEnabled()) {
            //校验额度
            LoadingUtils.showLoading(getActivity(), "正在加载多游安全支付");
            new PayApi().verifyOrderAmount(payInfo.getAmount(), new RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    String response = (String) result;
                    if (JsonUtils.isSuccess(response)) {
                        // Placing the order is chained only after the amount passes. On a
                        // rejection, IndulgeDialog shows the server's code and message, and no
                        // order is placed.
                        requestOrder(false);
                    } else {
                        LoadingUtils.dismissLoading();

                        String code = JsonUtils.getErrorCode(response);
                        String msg = JsonUtils.getErrorMessage(response);

                        IndulgeDialog.show(getActivity(), code, msg);
                    }

                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    LoadingUtils.dismissLoading();

                    ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
                }
            });
        } else {
            requestOrder(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the layout must be set before initViews looks views up, and initViews
        // must assign webView before setupWebView configures it.
        setContentView(ResourceUtils.getLayoutRes(getActivity(), "dy_pay_activity"));
        initViews();
        setupWebView();
        initExtras();
        bindProductInfo();
    }
}
