/*
 * A drop-down PopupWindow listing at most three DyMobApi history numbers through
 * PhoneHistoryAdapter. It is 200dp wide and as tall as its content. Row clicks go through an inner
 * forwarder to the listener stored by setListener, so that listener can be set after construction.
 */
package com.melvilia.gamesdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvilia.gamesdk.util.DensityUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.ArrayList;
import java.util.List;

public class PhoneHistoryPopup extends PopupWindow {

    private ListView listView;

    private PhoneHistoryAdapter adapter;

    private List<String> phoneHistory = new ArrayList<>();

    private PhoneHistoryAdapter.PhoneSelectListener listener;

    public PhoneHistoryPopup(Context context) {
        List<String> historyList = new ArrayList<>();
        // The history is read once, here, and later changes to it do not reach this popup.
        historyList.addAll(DyMobApi.getHistoryPhoneList(context));
        // 最多展示前 3 个历史号码
        phoneHistory.addAll(historyList.size() > 3 ? historyList.subList(0, 3) : historyList);
        View popView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutRes(context, "dy_login_mob_pop"), null);
        adapter = new PhoneHistoryAdapter(context, phoneHistory);
        listView = popView.findViewById(ResourceUtils.getIdRes(context, "list_view"));
        listView.setAdapter(adapter);

        setWidth(DensityUtils.dpToPx(200));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(popView);
        // The forwarder reads the listener field at click time, and drops clicks while it is null.
        adapter.setItemClickListener(new PhoneHistoryAdapter.PhoneSelectListener() {
            @Override
            public void onPhoneSelected(int pos, String phone) {
                if (listener != null) listener.onPhoneSelected(pos, phone);
            }
        });
    }

    public void setListener(PhoneHistoryAdapter.PhoneSelectListener listener) {
        this.listener = listener;
    }
}
