/*
 * Shows a dialog that hosts a web panel plus a second web view for payment pages. The panel URL
 * comes from the user session, with the SDK version and tab appended. onCreate builds the layout
 * once; initViews wires the panel view and its URL routing, setupPayWebView wires the pay view,
 * and updateLayoutSize sizes the panel for the current orientation. Pay links tapped in the panel
 * are diverted into payWebView, which hands app schemes to external activities or to the Alipay
 * PayTask interceptor. Both views share headers, handler and the single timeoutTask, and page
 * script reaches native code through JsBridge.
 */
package com.melvilia.gamesdk.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.EventLogger;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.screen.ScreenUtils;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.pay.api.PayApi;
import com.melvilia.gamesdk.control.GameConfig;

import java.util.HashMap;
import java.util.Map;

public class FloatingPanelDialog extends BaseDialog {

    /**
     * Panel view: it loads url, and its client decides which tapped links leave it.
     */
    private WebView webView;
    /**
     * Receives pay pages diverted from webView; every diverted load passes headers, so the pay
     * page sees the panel's origin as Referer.
     */
    private WebView payWebView;
    private TextView closeView;
    private View progressLayout;
    private View parentLayout;
    /**
     * Sent to the page as the tab query parameter.
     */
    private int tab;
    /**
     * Built in initViews; it stays empty when the session has no box URL, and then nothing is
     * loaded.
     */
    private String url = "";
    /**
     * Holds only the Referer entry set in initViews; it is passed with every payWebView load made
     * from the panel client.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * Delegates to PanelSettings; nothing here constructs the dialog itself.
     */
    public static void showPanel(int tab) {
        PanelSettings.showPanel(tab);
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the dialog; the timeout, Alipay results and switchAccount all run through it.
     */
    private Handler handler = new Handler();

    /**
     * Created lazily on the first pay-host link and reused afterwards; only payWebView's
     * weixin-scheme branch removes it from the handler.
     */
    private Runnable timeoutTask;

    public FloatingPanelDialog(Activity activity, int tab) {
        super(activity);
        this.tab = tab;
    }

    /**
     * Applied to both web views, so both run script, keep DOM storage, bypass the HTTP cache,
     * report the SDK user agent suffix and expose a JsBridge under the name "melvilia".
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // LOAD_NO_CACHE makes every load fetch from the network, so panel content is never served
        // stale.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getHostContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources; the setting only
            // exists from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The suffix is appended to the stock user agent, so pages can detect the SDK while still
        // seeing the normal browser string.
        String userAgent = webView.getSettings().getUserAgentString();
        webSettings.setUserAgentString(userAgent.concat(";melvilia-android-sdk"));
        // Each view gets its own bridge instance, but every bridge method acts on the panel
        // webView, not on the view that called it.
        webView.addJavascriptInterface(new JsBridge(), "melvilia");
    }

    /**
     * payWebView and the other views are looked up before the empty-url check, so setupPayWebView
     * still has them; an early return leaves webView unloaded, without a client, and leaves the
     * close button unwired.
     */
    private void initViews() {
        webView = findViewByName("web_view");
        payWebView = findViewByName("pay_web_view");
        closeView = findViewByName("close_tv");
        progressLayout = findViewByName("progress_layout");
        parentLayout = findViewByName("parent_layout");
        configureWebView(webView);
        url = UserSession.getInstance().getBoxUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("面板地址为空，请稍后再试");
            return;
        }
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url = url + String.format("version_name=%s&tab=%d", GameConfig.getInstance().getSdkVersion(), tab);
        // The Referer is taken from the origin of the final url, including the appended query.
        headers.put("Referer", DeviceUtils.getUrlOrigin(url));

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // Together with onPageStarted, the progress overlay shows only while a page in the
                // panel is loading.
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error aborts that load; there is no retry or prompt.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Checks run in order and the first match wins; returning true keeps webView on
                // its current page while the target goes elsewhere.
                EventLogger.logEvent("json", "url = " + url);
                // Pay-host links load in payWebView behind a loading indicator and arm a timeout.
                if (url.startsWith("https://wx.tenpay.com")) {
                    LoadingUtils.showLoading(getActivity());
                    payWebView.loadUrl(url, headers);
                    if (timeoutTask == null) {
                        // If the pay page has not redirected in time, stop it and show its message text
                        timeoutTask = new Runnable() {
                            @Override
                            public void run() {
                                LoadingUtils.dismissLoading();
                                payWebView.stopLoading();
                                payWebView.loadUrl("javascript:var text = document.getElementById('111').innerText;" +
                                        "window.dyGame.showToast(text);");
                            }
                        };
                    }
                    // Runs 30 × 1000 ms = 30 s later unless payWebView's weixin-scheme branch
                    // removes it first; on firing it stops the pay load and has the page's script
                    // report its message text.
                    handler.postDelayed(timeoutTask, 30 * 1000);
                    return true;
                } else if (url.contains("wap.melvilia.com/index.php/game_order/iframe") ||
                        url.contains("wap.melvilia.com/index.php/coin_order/iframe")) {
                    LoadingUtils.showLoading(getActivity());
                    payWebView.loadUrl(url, headers);
                    return true;
                } else if (url.startsWith("mqqwpa://im/chat") || url.startsWith("weixin://wap/pay")) {
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri contentUrl = Uri.parse(url);
                        intent.setData(contentUrl);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(url.startsWith("mqqwpa://im/chat") ? "请先安装QQ！" : "请先安装微信！");
                    }
                    return true;
                } else if (url.startsWith("alipays:") ||
                        url.startsWith("alipay:")) {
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
                }
                // Any other URL gets default handling and loads inside webView.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        // The progress callback is empty; progress is shown only by the page start and finish
        // callbacks.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        // Closing hides the button and payWebView, but the pay page is neither stopped nor
        // cleared.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView.setVisibility(View.GONE);
                payWebView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Must run after initViews, which assigns payWebView.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void setupPayWebView() {
        configureWebView(payWebView);
        payWebView.setWebChromeClient(new WebChromeClient());
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                // A redirect to the weixin pay scheme ends the pay-host path: the indicator is
                // dismissed, the page is blanked, the pending timeout is cancelled, and then the
                // app is launched.
                if (url.startsWith("weixin://wap/pay")) {
                    try {
                        LoadingUtils.dismissLoading();
                        payWebView.loadUrl("");
                        if (timeoutTask != null) {
                            handler.removeCallbacks(timeoutTask);
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri contentUrl = Uri.parse(url);
                        intent.setData(contentUrl);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("请先安装微信！");
                    }
                    return true;
                } else {
                    // Every other URL dismisses the indicator and is first offered to
                    // PayTask.payInterceptorWithUrl; true means the SDK took the URL as an H5 pay
                    // request and will report through the callback, so the page is blanked.
                    LoadingUtils.dismissLoading();
                    PayTask payTask = new PayTask(getActivity());
                    if (payTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel payResult) {
                            // The result goes through handler, so the toast is shown on the
                            // handler's thread; a null result shows nothing.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (payResult != null) {
                                        String result;
                                        // Code "9000" gives plain success text; the listed codes
                                        // get their own message, and any other code gets generic
                                        // failure text, each prefixed with the code, e.g. "6001"
                                        // yields "(6001)" followed by the cancel message.
                                        if (TextUtils.equals(payResult.getResultCode(), "9000")) {
                                            result = "支付成功";
                                        } else {
                                            if (TextUtils.equals(payResult.getResultCode(), "8000")) {
                                                result = "(" + payResult.getResultCode() + ")" + "正在处理中";
                                            } else if (TextUtils.equals(payResult.getResultCode(), "4000")) {
                                                result = "(" + payResult.getResultCode() + ")" + "订单支付失败";
                                            } else if (TextUtils.equals(payResult.getResultCode(), "5000")) {
                                                result = "(" + payResult.getResultCode() + ")" + "重复请求";
                                            } else if (TextUtils.equals(payResult.getResultCode(), "6001")) {
                                                result = "(" + payResult.getResultCode() + ")" + "支付取消";
                                            } else if (TextUtils.equals(payResult.getResultCode(), "6002")) {
                                                result = "(" + payResult.getResultCode() + ")" + "网络连接出错";
                                            } else {
                                                result = "(" + payResult.getResultCode() + ")" + "支付失败";
                                            }
                                        }
                                        ToastUtils.showToast(result);
                                    }
                                }
                            });
                        }
                    })) {
                        payWebView.loadUrl("");
                        return true;
                    } else if (url.startsWith("alipays:") ||
                            url.startsWith("alipay:")) {
                        try {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                // Returning the default result lets payWebView load the URL itself.
                return super.shouldOverrideUrlLoading(FloatingPanelDialog.this.webView, url);
            }
        });
    }

    /**
     * Landscape gives the panel 4/7 of the screen width, full height, aligned left; portrait gives
     * full width and 4/7 of the height, aligned to the bottom. Multiplying before dividing keeps
     * integer precision, e.g. a width of 1920 gives 7680 / 7 = 1097. Any other orientation
     * reapplies params unchanged.
     */
    protected void updateLayoutSize() {
        Configuration cf = getActivity().getResources().getConfiguration();
        int orientation = cf.orientation;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = 4 * ScreenUtils.getScreenWidth() / 7;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int screenHeight = ScreenUtils.getScreenHeight();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = 4 * screenHeight / 7;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        parentLayout.setLayoutParams(params);
    }

    /**
     * Set at the end of onCreate; a later onCreate inflates the layout again but skips window
     * sizing and view wiring.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutRes(getHostContext(), "dy_floating_pannel_dialog"));
        if (initialized) return;
        // The window covers the full screen, and a default ColorDrawable makes its background
        // transparent, so only parentLayout's panel is drawn over the game.
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        wl.width = ScreenUtils.getScreenWidth();
        wl.height = ScreenUtils.getScreenHeight();
        getWindow().setAttributes(wl);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Order matters: initViews finds the views, setupPayWebView relies on payWebView found
        // there, and updateLayoutSize needs parentLayout.
        initViews();
        setupPayWebView();
        updateLayoutSize();
        Log.i("json", "onCreate =");
        initialized = true;
    }

    /**
     * Its annotated methods are callable from page script and run on a WebView background thread,
     * which is why each one moves its UI work to the main thread through runOnUiThread or handler.
     */
    class JsBridge {

        @JavascriptInterface
        public String getVersionName() {
            // Returns a fixed string, independent of the SDK version that initViews writes into
            // the panel URL.
            return "3.1.3";
        }

        @JavascriptInterface
        public void payVerifyRealName(final int amount) {
            LoadingUtils.showLoading(getActivity());
            PayApi api = new PayApi();
            api.verifyOrderAmount(amount, new RequestCallback() {
                public void handleResponse(final String result) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtils.dismissLoading();
                            if (JsonUtils.isSuccess(result)) {
                                webView.loadUrl("javascript:onPayVerifySuccess()");
                            } else {
                                String errorCode = JsonUtils.getErrorCode(result);
                                String errorMessage = JsonUtils.getErrorMessage(result);
                                IndulgeDialog.show(getActivity(), errorCode, errorMessage);
                            }
                        }
                    });
                }

                @Override
                public void onError(final Throwable throwable, boolean isOnCallback) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtils.dismissLoading();
                            ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(throwable));
                        }
                    });
                }

                @Override
                public void onSuccess(Object o) {
                    // The payload is cast to String, so this callback expects the response as
                    // text; handleResponse does the move to the UI thread.
                    handleResponse((String) o);
                }
            });
        }


        @JavascriptInterface
        public void switchAccount() {
            // Posted to handler so logout and closing happen off the bridge thread, logout first,
            // then the dialog closes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GameConfig.getInstance().loginOut();
                    closeDialog();
                }
            });
        }
    }
}
