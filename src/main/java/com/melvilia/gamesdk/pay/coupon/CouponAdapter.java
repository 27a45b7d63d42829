/*
 * Binds coupon entries to list rows, showing each coupon's value, name, expiry, minimum-recharge
 * rule and stacking flag. Whether a row is usable is decided against the payment amount given at
 * construction: coupons whose minimum recharge exceeds it are greyed out with no checkbox, while
 * usable ones get orange styling and a checked or unchecked box from the item's selected flag. The
 * list passed in is kept by reference, so the owning dialog fills and edits it and then calls
 * notifyDataSetChanged to redraw.
 */
package com.melvilia.gamesdk.pay.coupon;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.util.MoneyUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
  private Context context;
  private List<CouponItem> coupons = new ArrayList<>();
  private long payAmount; // 单位分

  public CouponAdapter(Context context, List<CouponItem> coupons, long payAmount) {
    this.context = context;
    // Replaces the empty default list with the caller's list; items added to it later appear after
    // the next notifyDataSetChanged.
    this.coupons = coupons;
    this.payAmount = payAmount;
  }

  public CouponItem getCoupon(int position) {
    return coupons.get(position);
  }

  @Override
  public int getCount() {
    return coupons.size();
  }

  @Override
  public Object getItem(int position) {
    return getCoupon(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // Recycled rows are reused as they are, so every colour, background and visibility below is
    // set in both branches to keep no state from a previous coupon.
    if (view == null) {
      view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutRes(context, "dy_coupon_list_item"), viewGroup, false);
    }
    TextView moneyView = view.findViewById(ResourceUtils.getIdRes(context, "money_tv"));
    TextView titleView = view.findViewById(ResourceUtils.getIdRes(context, "title_tv"));
    TextView couponNameView = view.findViewById(ResourceUtils.getIdRes(context, "coupon_name_tv"));
    TextView dateView = view.findViewById(ResourceUtils.getIdRes(context, "date_tv"));
    TextView fullDiscountView = view.findViewById(ResourceUtils.getIdRes(context, "full_discount_tv"));
    TextView overlayView = view.findViewById(ResourceUtils.getIdRes(context, "overlay_tv"));
    ImageView bgView = view.findViewById(ResourceUtils.getIdRes(context, "coupon_bg_iv"));
    ImageView checkBoxView = view.findViewById(ResourceUtils.getIdRes(context, "check_box_iv"));

    CouponItem item = coupons.get(i);
    String yuan = "￥" + item.getBalance();
    SpannableString ss = new SpannableString(yuan);
    AbsoluteSizeSpan span = new AbsoluteSizeSpan(10, true);
    // Shrinks only the first character, the currency sign, to 10 dp; for balance "5" the text is
    // ￥5 with a small sign.
    ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    moneyView.setText(ss);
    titleView.setText(item.getName());
    // End time is multiplied by 1000, treating it as seconds before formatting.
    dateView.setText(TimeFormatter.formatDateTime(item.getEndTime() * 1000));
    String fullDiscountStr = "";
    // A minimum of zero or less means no recharge limit; otherwise, for minimum "50" and balance
    // "5" the label reads 满50元减5.
    if (MoneyUtils.parseDouble(item.getMiniRecharge()) <= 0) {
      fullDiscountStr = "无充值限制"; // 不限充值
    } else {
      fullDiscountStr = String.format("满%s元减%s", item.getMiniRecharge(), item.getBalance());
    }
    fullDiscountView.setText(fullDiscountStr);
    overlayView.setText(item.getOverlay() == 1 ? "可叠加" : "不可叠加");

    // The minimum recharge is scaled by 100 to compare with payAmount; a payment of 3000 against
    // minimum "50" gives 3000 < 5000, so the row is disabled.
    if (payAmount < MoneyUtils.parseDouble(item.getMiniRecharge()) * 100) {
      bgView.setImageResource(ResourceUtils.getDrawableRes(context, "dy_sdk_coupon_disable"));
      checkBoxView.setVisibility(View.GONE);
      moneyView.setTextColor(Color.parseColor("#9d9d9d"));
      couponNameView.setTextColor(Color.parseColor("#9d9d9d"));
      titleView.setTextColor(Color.parseColor("#9d9d9d"));
      dateView.setTextColor(Color.parseColor("#9d9d9d"));
      fullDiscountView.setTextColor(Color.parseColor("#9d9d9d"));
      overlayView.setTextColor(Color.parseColor("#9d9d9d"));
      fullDiscountView.setBackgroundResource(ResourceUtils.getDrawableRes(context, "dy_sdk_9d9d9d_2_border"));
      overlayView.setBackgroundResource(ResourceUtils.getDrawableRes(context, "dy_sdk_9d9d9d_2_border"));
    } else {
      moneyView.setTextColor(Color.parseColor("#FF9600"));
      couponNameView.setTextColor(Color.parseColor("#FF9600"));
      titleView.setTextColor(Color.parseColor("#FF9600"));
      dateView.setTextColor(Color.parseColor("#FF9600"));
      fullDiscountView.setTextColor(Color.parseColor("#FF9600"));
      overlayView.setTextColor(Color.parseColor("#FF9600"));
      fullDiscountView.setBackgroundResource(ResourceUtils.getDrawableRes(context, "dy_sdk_yellow_c_2"));
      overlayView.setBackgroundResource(ResourceUtils.getDrawableRes(context, "dy_sdk_yellow_c_2"));
      checkBoxView.setVisibility(View.VISIBLE);
      // Selection only affects usable rows; disabled rows ignore the flag and hide the checkbox.
      if (item.isSelected()) {
        bgView.setImageResource(ResourceUtils.getDrawableRes(context, "dy_sdk_coupon_sel"));
        checkBoxView.setImageResource(ResourceUtils.getDrawableRes(context, "dy_sdk_pay_check_sel"));
      } else {
        bgView.setImageResource(ResourceUtils.getDrawableRes(context, "dy_sdk_coupon_no_sel"));
        checkBoxView.setImageResource(ResourceUtils.getDrawableRes(context, "dy_sdk_pay_check_nor"));
      }
    }
    return view;
  }
}
