/*
 * Shows a full-screen popup that hosts a web panel, loaded from the session's box URL, and a
 * second WebView that handles payment pages. The constructor inflates the layout and calls init,
 * which sets up the panel view, then the pay view, then sizes the inner layout for the current
 * orientation; show() creates a new panel and displays it. The panel view's client sends payment
 * and app-scheme links to the pay view or to other apps through ACTION_VIEW. Both clients share
 * the 30-second timeout held in timeoutRunnable and mainHandler. Page scripts call the SDK through
 * the "melvilia" bridge, and a lifecycle listener, registered while the popup is open, resizes it
 * on every resume.
 */
package com.melvilia.gamesdk.panel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.pay.api.PayApi;
import com.melvilia.gamesdk.screen.ScreenUtils;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.EventLogger;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance owns one popup and its two WebViews; nothing is shared between instances, because
 * show() always builds a new one.
 */
public class FloatingPanel {

    private PopupWindow popupWindow;
    private WebView webView, payWebView;
    private TextView closeText;
    private View progressLayout;
    /**
     * Stays empty when the session has no box URL; otherwise holds that URL with version_name and
     * tab appended.
     */
    private String currentUrl = "";
    /**
     * new Handler() binds to the looper of the constructing thread, so the bridge and payment
     * callbacks posted here run on that thread; construct the panel on the main thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Holds only the Referer set in initViews, and is sent with every load into the pay view.
     */
    private Map<String, String> headers = new HashMap<>();
    private Activity activity;
    /**
     * Passed to the panel page as the tab query parameter.
     */
    private int tab;
    private View popupView;
    /**
     * Created lazily on the first tenpay link and reused for every later one, so a single
     * removeCallbacks in the pay client cancels any pending timeout.
     */
    private Runnable timeoutRunnable;
    private View parentLayout, rootLayout;

    /**
     * All views are built and wired here, so the session's box URL is read at construction time,
     * not when the panel is shown.
     */
    public FloatingPanel(Activity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
        popupView = LayoutInflater.from(getActivity())
                .inflate(ResourceUtils.getLayoutRes(getActivity(), "dy_floating_pannel_dialog"), null);
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.anim.linear_interpolator);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        init();
    }

    /**
     * Uses the activity held by GameConfig, so that activity must be set before this is called.
     */
    public static void show(int tab) {
        Activity activity = GameConfig.getInstance().getActivity();
        new FloatingPanel(activity, tab).showPanel();
    }

    /**
     * Applied to both WebViews, so both expose the same bridge and the same user-agent suffix. The
     * suffix is appended to the current agent string, so it is added once per view.
     */
    private void setupWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setUserAgentString(webView.getSettings().getUserAgentString() + ";melvilia-android-sdk");
        webView.addJavascriptInterface(new JsBridge(), "melvilia");
    }

    /**
     * Must run first in init, because it resolves payWebView and parentLayout, which
     * initPayWebView and adjustLayout use.
     */
    private void initViews() {
        webView = (WebView) findView("web_view");
        payWebView = (WebView) findView("pay_web_view");
        closeText = (TextView) findView("close_tv");
        progressLayout = findView("progress_layout");
        parentLayout = findView("parent_layout");
        rootLayout = findView("root_layout");
        setupWebSettings(webView);

        currentUrl = UserSession.getInstance().getBoxUrl();
        // On an empty URL it shows a toast and returns before any client, click listener or
        // lifecycle callback is attached, so the popup still opens with a blank page.
        if (TextUtils.isEmpty(currentUrl)) {
            ToastUtils.showToast("面板地址为空，请稍后再试");
            return;
        }
        currentUrl = currentUrl + (currentUrl.contains("?") ? "&" : "?");
        currentUrl = currentUrl + String.format("version_name=%s&tab=%d", GameConfig.getInstance().getSdkVersion(), tab);

        // The origin of the panel URL is sent as the Referer on pay loads, so pay pages see the
        // panel's site as the page that sent them.
        headers.put("Referer", DeviceUtils.getUrlOrigin(currentUrl));
        webView.loadUrl(currentUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                EventLogger.logEvent("json", "url = " + url);
                // Tenpay links open in the pay view instead of the panel, with a loading
                // indicator. Every such link posts the timeout again, and the pay client removes
                // it when the page reaches the weixin pay scheme.
                if (url.startsWith("https://wx.tenpay.com")) {
                    LoadingUtils.showLoading(getActivity());
                    payWebView.loadUrl(url, headers);
                    if (null == timeoutRunnable) {
                        // Stops the pay page if it has not redirected in time and shows its message
                        timeoutRunnable = new Runnable() {
                            @Override
                            public void run() {
                                LoadingUtils.dismissLoading();
                                payWebView.stopLoading();
                                payWebView.loadUrl("javascript:var text = document.getElementById('111').innerText;" +
                                        "window.dyGame.showToast(text);");
                            }
                        };
                    }
                    mainHandler.postDelayed(timeoutRunnable, 30000);
                    return true;
                } else if (url.contains("wap.sdk-vendor.example/index.php/game_order/iframe") || url.contains("wap.sdk-vendor.example/index.php/coin_order/iframe")) {
                    LoadingUtils.showLoading(getActivity());
                    payWebView.loadUrl(url, headers);
                    return true;
                } else if (url.startsWith("mqqwpa://im/chat") || url.startsWith("weixin://wap/pay")) {
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(url.startsWith("mqqwpa://im/chat") ? "请先安装QQ！" : "请先安装微信！");
                    }
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("请先安装支付宝！");
                    }
                    return true;
                } else {
                    // Any other URL takes the default path and keeps loading inside the panel
                    // view.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // The empty override ignores progress; the progress layout is driven only by onPageStarted
        // and onPageFinished.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the pay view and this close text together, which uncovers the panel again.
                closeText.setVisibility(View.GONE);
                payWebView.setVisibility(View.GONE);
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the root layout that no child view consumes dismisses the popup.
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });
        // Registered here and unregistered in the dismiss listener, so the application stops
        // calling into a closed panel. This pairing exists only when initViews gets this far.
        getActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        });
    }

    /**
     * Sets up the pay view, which receives the pages redirected from the panel view's client.
     */
    private void initPayWebView() {
        setupWebSettings(payWebView);
        payWebView.setWebChromeClient(new WebChromeClient());
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Reaching the weixin pay scheme means the pay page has redirected, so the loading
                // indicator and the pending timeout are cleared before the app is launched.
                if (url.startsWith("weixin://wap/pay")) {
                    try {
                        LoadingUtils.dismissLoading();
                        payWebView.loadUrl("");
                        if (null != timeoutRunnable) {
                            mainHandler.removeCallbacks(timeoutRunnable);
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("请先安装微信！");
                    }
                    return true;
                } else {
                    // Every other URL is first offered to PayTask.payInterceptorWithUrl. The
                    // loading indicator is dismissed first, because each pay-view navigation ends
                    // the wait started by the panel client.
                    LoadingUtils.dismissLoading();
                    PayTask payTask = new PayTask(getActivity());
                    boolean isIntercepted = payTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // Posted to mainHandler so the toast runs on the handler's thread,
                            // whatever thread delivers the result. A null result shows nothing.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != result) {
                                        String msg;
                                        // Codes 8000, 4000, 5000, 6001 and 6002 each get a message
                                        // prefixed with the code, for example "(6001)" followed by
                                        // the cancel text. 9000 gets the success text with no
                                        // code, and any other value, including null, gets the
                                        // generic failure text, such as "(null)".
                                        if ("9000".equals(result.getResultCode())) {
                                            msg = "支付成功";
                                        } else if ("8000".equals(result.getResultCode())) {
                                            msg = "(" + result.getResultCode() + ")" + "正在处理中";
                                        } else if ("4000".equals(result.getResultCode())) {
                                            msg = "(" + result.getResultCode() + ")" + "订单支付失败";
                                        } else if ("5000".equals(result.getResultCode())) {
                                            msg = "(" + result.getResultCode() + ")" + "重复请求";
                                        } else if ("6001".equals(result.getResultCode())) {
                                            msg = "(" + result.getResultCode() + ")" + "支付取消";
                                        } else if ("6002".equals(result.getResultCode())) {
                                            msg = "(" + result.getResultCode() + ")" + "网络连接出错";
                                        } else {
                                            msg = "(" + result.getResultCode() + ")" + "支付失败";
                                        }
                                        ToastUtils.showToast(msg);
                                    }
                                }
                            });
                        }
                    });
                    // When PayTask takes the URL, it handles the payment itself, so the pay view's
                    // navigation is consumed.
                    if (isIntercepted) {
                        payWebView.loadUrl("");
                        return true;
                    } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    getActivity().startActivity(intent);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                }
            }

            // Adds nothing to the default behavior; every request passes through unchanged.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    /**
     * Resolves the view id by name through ResourceUtils and searches only the inflated popup
     * layout. The result is whatever findViewById returns for that id.
     */
    public View findView(String id) {
        return popupView.findViewById(ResourceUtils.getIdRes(getActivity(), id));
    }

    /**
     * Order matters: initViews creates the views that initPayWebView and adjustLayout use.
     */
    public void init() {
        initViews();
        initPayWebView();
        adjustLayout();
        Log.i("json", "onCreate =");
    }

    /**
     * In landscape the panel takes 4/7 of the screen width on the left, so a 1920-pixel width
     * gives 1920*4/7 = 1097. In portrait it takes 4/7 of the height at the bottom. Any other
     * orientation value leaves the layout params unchanged.
     */
    protected void adjustLayout() {
        final int orientation = getActivity().getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = ScreenUtils.getScreenWidth() * 4 / 7;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int height = ScreenUtils.getScreenHeight();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = height * 4 / 7;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        parentLayout.setLayoutParams(params);
    }

    /**
     * Reacts only to resumes, of any activity in the application while it is registered. The
     * update is posted so it runs after the resume has been handled, and it stretches the popup
     * back to the full screen size.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != popupWindow) {
                        popupWindow.update(0, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), true);
                        parentLayout.invalidate();
                        parentLayout.requestLayout();
                    }
                }
            });
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public Activity getActivity() {
        return activity;
    }

    public void showPanel() {
        // Skips the call when the popup is already showing, so calling this twice does not show it
        // twice.
        if (null != popupWindow && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(popupView);
        }
    }

    /**
     * Exposed to page scripts as "melvilia". Its methods are called off the UI thread, so any UI
     * work is moved to the main thread through runOnUiThread or mainHandler.
     */
    class JsBridge {
        @JavascriptInterface
        public void payVerifyRealName(int amount) {
            LoadingUtils.showLoading(getActivity());
            new PayApi().verifyOrderAmount(amount, new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleVerifyResult((String) o);
                }

                @Override
                public void onError(Throwable exception, boolean isNetworkError) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtils.dismissLoading();
                            ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(exception));
                        }
                    });
                }

                private void handleVerifyResult(final String result) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtils.dismissLoading();
                            if (JsonUtils.isSuccess(result)) {
                                webView.loadUrl("javascript:onPayVerifySuccess()");
                            } else {
                                String code = JsonUtils.getErrorCode(result);
                                String msg = JsonUtils.getErrorMessage(result);
                                IndulgeDialog.show(getActivity(), code, msg);
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public String getVersionName() {
            return "3.1.3";
        }

        @JavascriptInterface
        public void switchAccount() {
            // Logs out and then closes the panel, both on mainHandler's thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameConfig.getInstance().loginOut();
                    if (null != popupWindow) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }
}
