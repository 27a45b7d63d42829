/*
 * Dialog that lists the user's coupons for a pending payment and reports the chosen ones back.
 * onCreate inflates the layout, wires click handlers, then attaches an adapter over the shared
 * coupons list and schedules the fetch; fetched items, preselected from the ids passed in, are
 * added to that list and drawn through the adapter. Item clicks toggle selection under stacking
 * rules, and confirm either returns the selected ids and their summed balance to the listener or,
 * with no coupons, finishes the host activity and opens the floating panel.
 */
package com.melvilia.gamesdk.pay.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.MoneyUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.panel.FloatingPanelDialog;
import com.melvilia.gamesdk.pay.api.PayApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponDialog extends BaseDialog {
  private ImageView backView;
  private ListView listView;
  private View emptyView;
  private TextView confirmView;
  private CouponAdapter adapter;
  private List<CouponItem> coupons = new ArrayList<>();
  private CouponSelectListener selectListener;
  private DyPayInfo payInfo;
  private List<String> couponIds;

  public CouponDialog(Activity act, DyPayInfo payInfo, List<String> couponIds, CouponSelectListener listener) {
    super(act);
    this.payInfo = payInfo;
    this.couponIds = couponIds;
    this.selectListener = listener;
  }
  public static void show(Activity act, DyPayInfo payInfo, List<String> couponIds, CouponSelectListener listener) {
    DialogUtils.replaceDialog(act, new CouponDialog(act, payInfo, couponIds, listener));
  }

  private void bindViews() {
    backView = findViewByName("back_iv");
    listView = findViewByName("list_view");
    emptyView = findViewByName("empty_layout");
    confirmView = findViewByName("confirm_tv");

    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The coupons list is filled only by a successful, non-empty fetch, so an empty list here
        // means the button reads 去领券.
        if (coupons.size() > 0) {
          List<String> couponIds = new ArrayList<>();
          double totalMoney = 0;
          for (int i = 0; i < coupons.size(); i++) {
            CouponItem item = coupons.get(i);
            if (item.isSelected()) {
              couponIds.add(item.getId());
              // Balances are summed as doubles; selecting coupons with balances "5" and "10"
              // reports 15.0. With nothing selected the listener gets an empty list and 0.
              totalMoney += MoneyUtils.parseDouble(item.getBalance());
            }
          }
          if (selectListener != null) {
            selectListener.onCouponsSelected(couponIds, totalMoney);
          }
        } else {
          getActivity().finish();
          FloatingPanelDialog.showPanel(1);
        }
        // Runs in both branches, so the dialog closes whether coupons were reported or the
        // activity was finished.
        dismiss();
      }
    });
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CouponItem item = coupons.get(position);
        // Ineligible coupons, whose minimum recharge times 100 exceeds the pay amount, cannot be
        // toggled; this matches the greyed rows drawn by the adapter.
        if (payInfo.getAmount() < MoneyUtils.parseDouble(item.getMiniRecharge()) * 100) {
          return; // 以下操作只有在可以选择的优惠券情况下才执行
        }
        // Only the clicked coupon toggles. Another selected coupon stays selected only when both
        // it and the clicked one have overlay 1; otherwise it is cleared. So clicking a
        // non-stacking coupon clears every other selection, and clicking a stacking one clears a
        // selected non-stacking coupon but keeps stacking ones.
        for (int i = 0; i < coupons.size(); i ++) {
          CouponItem it = coupons.get(i);
          if (position == i) { // 切换点击项的选中状态
            it.setSelected(!it.isSelected());
          } else if (it.getOverlay() == 1
              && it.isSelected()
              && item.getOverlay() == it.getOverlay()) {
            // do nothing 保留能叠加的优惠券
          } else {
            it.setSelected(false);
          }
        }
        adapter.notifyDataSetChanged();
      }
    });
  }

  private void setupList() {
    // The adapter shares this list, so it is emptied before the adapter is built and filled
    // afterwards only through loadCoupons.
    coupons.clear();
    adapter = new CouponAdapter(getContext(), coupons, payInfo.getAmount());
    listView.setAdapter(adapter);

    // 延迟加载优惠券
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        loadCoupons();
      }
    }, 150);
  }

  /** 加载优惠券 */
  private void loadCoupons() {
    LoadingUtils.showLoading(getContext());

    new PayApi().fetchCoupons(new RequestCallback<String>() {
      @Override
      public void onSuccess(String response) {
        LoadingUtils.dismissLoading();
        if (JsonUtils.isSuccess(response)) {
          JSONObject jobRoot = JsonUtils.parseJson(response);
          JSONArray jar = jobRoot.optJSONArray("data");
          if (jar != null && jar.length() > 0) {
            for (int i = 0; i < jar.length(); i ++) {
              JSONObject job = jar.optJSONObject(i);
              CouponItem item = new CouponItem();
              item.setId(job.optString("id"));
              item.setName(job.optString("name"));
              item.setAmount(job.optDouble("amount"));
              item.setBalance(job.optString("balance"));
              item.setStartTime(job.optLong("start_time"));
              item.setEndTime(job.optLong("end_time"));
              item.setMiniRecharge(job.optString("mini_recharge"));
              item.setOverlay(job.optInt("overlay"));
              item.setSplit(job.optInt("split"));
              item.setStatus(job.optInt("status"));
              item.setRestTime(job.optInt("rest_time"));

              // Ids passed to the dialog come back pre-checked, restoring an earlier choice.
              if (couponIds != null && couponIds.contains(item.getId())) {
                item.setSelected(true);
              }
              coupons.add(item);
            }
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            confirmView.setText("确定");
            // Returning skips the empty-state lines below, which are reached on a failed response
            // or on success with no data; only the failure path shows a toast.
            return;
          }
        } else {
          ToastUtils.showToast(JsonUtils.formatError(response));
        }
        emptyView.setVisibility(View.VISIBLE);
        confirmView.setText("去领券");
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        LoadingUtils.dismissLoading();
        ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(ex));
        // Network errors end in the same empty state, with the button offering 去领券.
        emptyView.setVisibility(View.VISIBLE);
        confirmView.setText("去领券");
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views must be bound before setupList, which sets the adapter on listView.
    setContentView(ResourceUtils.getLayoutRes(getHostContext(), "dy_coupon_list_layout"));
    bindViews();
    setupList();
  }
}
