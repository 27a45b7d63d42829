/*
 * Runs the Alipay cashier as an activity in four stages. startPay checks the preconditions and
 * parks the pay info in a static field, onCreate takes it and fills the screen, payNow optionally
 * checks the amount limit, and placeOrder creates the order and hands its payString to the Alipay
 * helper. The coupon ids chosen in CouponDialog travel with the order. payCompleted records that a
 * result was already reported, so onDestroy reports a cancel only when the activity finishes
 * without one.
 */
package com.melvilia.gamesdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.core.util.alipay.AlipayPayHelper;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.pay.api.PayApi;
import com.melvilia.gamesdk.pay.coupon.CouponDialog;
import com.melvilia.gamesdk.pay.coupon.CouponSelectListener;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.MoneyFormatter;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收银台B: shows the product and amount, lets the player pick coupons and pays with Alipay. The
 * result goes to the game as PA reports it; leaving without a result reports a cancel.
 */
public class PB extends Activity {

    /**
     * The pay info handed from startPay to the activity it starts.
     */
    private static DyPayInfo pendingPayInfo;

    /**
     * Taken from pendingPayInfo in onCreate. It is the same object the game passed in, so the
     * order id set on it later is visible to the game too.
     */
    private DyPayInfo payInfo;
    /**
     * Replaced as a whole by each coupon selection and sent unchanged with the order.
     */
    private List<String> couponIds = new ArrayList<>();
    /**
     * Set before finish() on every reported result, so onDestroy does not also report a cancel.
     */
    private boolean payCompleted;

    private TextView couponText;
    private TextView payNowText;

    /**
     * Same preconditions as PA: a logged-in user, non-null info and a positive amount.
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
        // Passed through a static field rather than the intent; a second startPay before the new
        // activity's onCreate runs overwrites it.
        pendingPayInfo = payInfo;
        activity.startActivity(new Intent(activity, PB.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutRes(this, "dy_pay_b_activity"));
        payInfo = pendingPayInfo;

        TextView productText = findViewById(ResourceUtils.getIdRes(this, "product_tv"));
        TextView payAmountText = findViewById(ResourceUtils.getIdRes(this, "pay_amount_tv"));
        couponText = findViewById(ResourceUtils.getIdRes(this, "coupon_tv"));
        payNowText = findViewById(ResourceUtils.getIdRes(this, "pay_now_tv"));

        // An empty description falls back to 充值 plus the formatted amount and 元.
        if (!TextUtils.isEmpty(payInfo.getProductInro())) {
            productText.setText(payInfo.getProductInro());
        } else {
            productText.setText("充值" + MoneyFormatter.formatFen(payInfo.getAmount()) + "元");
        }
        payAmountText.setText(MoneyFormatter.formatFen(payInfo.getAmount()) + "元");
        // Starts with no discount, so the coupon line reads 选择优惠券 and the pay line shows the full
        // amount.
        showCouponMoney(0);

        findViewById(ResourceUtils.getIdRes(this, "back_iv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        couponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no coupons the dialog's "去领券" finishes this activity and opens the panel.
                CouponDialog.show(PB.this, payInfo, couponIds, new CouponSelectListener() {
                    @Override
                    public void onCouponsSelected(List<String> ids, double totalMoney) {
                        // The current list is passed into the dialog, and the list the dialog
                        // returns replaces it.
                        couponIds = ids;
                        showCouponMoney(totalMoney);
                    }
                });
            }
        });
        payNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payNow();
            }
        });
    }

    /**
     * Shows the coupons' sum (yuan) and what is left to pay; the server works out the real price.
     */
    private void showCouponMoney(double totalMoney) {
        // totalMoney is in yuan, and it is rounded to whole fen to absorb floating-point error.
        // Example: 5.1 × 100 = 509.99999…, which rounds to 510 fen; with an amount of 3000 fen the
        // button then shows the formatted value of 2490.
        long discount = Math.round(totalMoney * 100);
        couponText.setText(discount > 0 ? "-" + MoneyFormatter.formatFen(discount) + "元" : "选择优惠券");
        payNowText.setText("支付" + MoneyFormatter.formatFen(payInfo.getAmount() - discount) + "元");
    }

    private void payNow() {
        // The loading indicator stays up until a result, an error or the hand-off to Alipay
        // dismisses it.
        LoadingUtils.showLoading(this, "正在请求多游安全支付...");
        // As in PA: the amount limit is checked for players not certified as adults.
        if (!UserSession.getInstance().isCertifiedAdult() && GameConfig.getInstance().isAntiAddictionEnabled()) {
            new PayApi().verifyOrderAmount(payInfo.getAmount(), new RequestCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    if (JsonUtils.isSuccess(response)) {
                        placeOrder();
                    } else {
                        LoadingUtils.dismissLoading();
                        // A refused amount is shown through IndulgeDialog with the server's code
                        // and message, and the player stays on the cashier.
                        IndulgeDialog.show(PB.this, JsonUtils.getErrorCode(response), JsonUtils.getErrorMessage(response));
                    }
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    LoadingUtils.dismissLoading();
                    // A network failure leaves the cashier open for another try and reports no
                    // result.
                    ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
                }
            });
        } else {
            placeOrder();
        }
    }

    private void placeOrder() {
        // The channel here is always ALIPAY, and the coupon list is whatever was selected last.
        new PayApi().placeOrder(PAY_TYPE.ALIPAY, payInfo, couponIds, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (!JsonUtils.isSuccess(response)) {
                    LoadingUtils.dismissLoading();
                    // A refused order is shown as a toast, and nothing is reported to the game
                    // yet.
                    ToastUtils.showToast(JsonUtils.formatError(response));
                    return;
                }
                JSONObject data = JsonUtils.getDataObject(response);
                // Stored on the game's own DyPayInfo, so results reported later carry the server's
                // order number.
                payInfo.setOrderId(data.optString("orderNum"));
                // payStatus 1: settled by the server (e.g. coupons cover the price), reported at once.
                if (data.optInt("payStatus") == 1) {
                    // In this case the whole order response goes to the game as the result, not an
                    // Alipay response.
                    onPayResult(PAY_TYPE.ALIPAY, response);
                    return;
                }
                // Dismissed before the Alipay UI takes over.
                LoadingUtils.dismissLoading();
                AlipayPayHelper.getInstance().pay(PB.this, payInfo, data.optString("payString"), new OnPayCallback() {
                    @Override
                    public void onPayCallback(PAY_TYPE type, String resp) {
                        // Only code "0" ends the cashier; otherwise the player may retry or leave.
                        if ("0".equals(JsonUtils.getErrorCode(resp))) {
                            // Set before finish() so that onDestroy sees it.
                            payCompleted = true;
                            GameConfig.getInstance().notifyPayCallback(type, resp);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LoadingUtils.dismissLoading();
                ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(e));
            }
        });
    }

    private void onPayResult(PAY_TYPE payType, String respData) {
        // The flag is set first, then the result is reported, then the activity finishes, so
        // onDestroy cannot add a cancel.
        payCompleted = true;
        LoadingUtils.dismissLoading();
        GameConfig.getInstance().notifyPayCallback(payType, respData);
        // The toast shows the response's message field.
        ToastUtils.showToast(JsonUtils.getErrorMessage(respData));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every way out before a result (back icon, back key, "去领券") reports a cancel; a
        // configuration change that recreates the activity does not.
        if (isFinishing() && !payCompleted) {
            // The cancel is reported with the ALIPAY type, the only channel this cashier uses.
            GameConfig.getInstance().cancelPay(PAY_TYPE.ALIPAY);
        }
    }
}
