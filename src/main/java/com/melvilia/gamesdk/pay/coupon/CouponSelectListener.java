/*
 * Receives the chosen coupon ids and the sum of their balances.
 */
package com.melvilia.gamesdk.pay.coupon;

import java.util.List;

public interface CouponSelectListener {
  void onCouponsSelected(List<String> couponIds, double totalMoney);
}
