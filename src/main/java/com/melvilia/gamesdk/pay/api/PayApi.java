/*
 * Thin client for payment endpoints: each method packs its arguments into a fresh string map and
 * passes it to Request.post with an endpoint path and the caller's callback, which receives the
 * raw response string. Most calls add the current user id, and most add the game id, both read
 * from the UserSession singleton at the moment of the call. The class keeps no fields, so callers
 * such as the coupon dialog simply create a new instance per request.
 */
package com.melvilia.gamesdk.pay.api;

import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.MoneyFormatter;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/*
 * 支付相关接口
 */
public final class PayApi {

  /**
   * 获取支持的支付类型
   */
  public void fetchPayTypes(final RequestCallback<String> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("userKey", UserSession.getInstance().getUserId());
    params.put("game_id", UserSession.getInstance().getGameId());
    Request.post(params, "member/pay_type", callback);
  }

  /**
   * 生成订单
   */
  public void placeOrder(
      final PAY_TYPE payType,
      final DyPayInfo info,
      List<String> couponIds,
      RequestCallback<String> callback
  ) {
    String makersId = DeviceUtils.getAppId();

    Map<String, String> params = new HashMap<>();
    params.put("makersId", makersId);
    params.put("payType", payType.toString());
    params.put("userKey", UserSession.getInstance().getUserId());
    // Numeric fields become text by string concatenation; the amount is sent as the raw value from
    // the pay info with no formatting, unlike fetchOptimalCoupon.
    params.put("cashFee", info.getAmount() + "");
    params.put("gameOrderId", info.getGameOrderId());
    params.put("roleId", info.getRoleId());
    params.put("roleName", info.getRoleName());
    params.put("productId", info.getProductId());
    params.put("productIntro", info.getProductIntroWithAppName());
    params.put("turn", info.getTurn() + "");
    params.put("zoneId", info.getZoneId());
    params.put("zoneName", info.getZoneName());
    params.put("vip", info.getVip() + "");
    params.put("roleLevel", info.getRoleLevel() + "");
    params.put("power", info.getPower() + "");
    // Coupons are sent only when at least one id is given, as a JSON array string such as
    // ["a","b"]; a null or empty list omits the key entirely.
    if (couponIds != null && couponIds.size() > 0) {
      params.put("coupon_ids", new JSONArray(couponIds).toString());
    }
    // Extra entries are merged last, so any key matching one of the fields above overwrites it.
    params.putAll(info.getExtralMap());

    Request.post(params, "order/place", callback);
  }

  /**
   * 查询订单支付状态
   */
  public void queryPayState(String orderNum, RequestCallback<String> callback) {
    Map<String, String> params = new HashMap<>();
    // Only the order number is sent; no user or game id accompanies this query.
    params.put("orderNum", orderNum);
    Request.post(params, "order/paystate", callback);
  }

  /**
   * 校验订单金额
   */
  public void verifyOrderAmount(long amount, RequestCallback<String> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("userKey", UserSession.getInstance().getUserId());
    params.put("game_id", UserSession.getInstance().getGameId());
    params.put("order_amount", amount + "");
    Request.post(params, "order/real_verify", callback);
  }

  /**
   * 获取游戏充值券列表
   */
  public void fetchCoupons(final RequestCallback<String> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("userKey", UserSession.getInstance().getUserId());
    params.put("game_id", UserSession.getInstance().getGameId());
    Request.post(params, "member/pay_coupons", callback);
  }

  /** 获取最优充值券 */
  public void fetchOptimalCoupon(long amount, RequestCallback<String> callback) {
    Map<String, String> params = new HashMap<>();
    // Unlike verifyOrderAmount, the amount here passes through MoneyFormatter.formatFen before
    // being sent.
    params.put("order_amount", MoneyFormatter.formatFen(amount));
    params.put("userKey", UserSession.getInstance().getUserId());
    params.put("game_id", UserSession.getInstance().getGameId());
    Request.post(params, "member/pay_coupon_optimal", callback);
  }
}
