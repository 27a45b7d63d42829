/*
 * Backs a ListView with a list of phone numbers. Each row shows its number masked and reports the
 * position and the unmasked number to a single listener. The list is kept by reference, so the
 * rows show whatever the owner's list holds.
 */
package com.melvilia.gamesdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.ResourceUtils;

import java.util.List;

public class PhoneHistoryAdapter extends BaseAdapter {

    public interface PhoneSelectListener {
        /**
         * Receives the raw number, not the masked text shown in the row.
         */
        void onPhoneSelected(int pos, String phone);
    }

    private Context context;
    private List<String> phoneList;
    private PhoneSelectListener itemClickListener;

    public PhoneHistoryAdapter(Context context, List<String> phoneList) {
        this.context = context;
        this.phoneList = phoneList;
    }

    public String getPhone(int pos) {
        return phoneList.get(pos);
    }

    public void setItemClickListener(PhoneSelectListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return phoneList.size();
    }

    @Override
    public Object getItem(int pos) {
        return getPhone(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids follow the list order.
        return pos;
    }

    @Override
    public View getView(final int pos, View target, ViewGroup parent) {
        // Reuses a recycled row and inflates a new one, with no parent, only when none is given.
        if (target == null) {
            target = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutRes(context, "dy_login_mob_phone_item"), null);
        }
        TextView userNameTv = target.findViewById(ResourceUtils.getIdRes(context, "user_name_tv"));
        final String phone = phoneList.get(pos);
        userNameTv.setText(DeviceUtils.maskPhoneInner(phone));
        // The listener is replaced on every bind, so a recycled row reports its current position
        // and number.
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set.
                if (itemClickListener != null) itemClickListener.onPhoneSelected(pos, phone);
            }
        });
        return target;
    }
}
