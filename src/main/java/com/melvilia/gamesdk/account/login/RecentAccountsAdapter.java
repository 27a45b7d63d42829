/*
 * Binds a list of saved accounts to rows that show either the username or the mobile number, and
 * highlights the row whose shown value equals the selected name. Row taps and confirmed delete
 * taps go to one registered listener with the row position and account. The adapter never changes
 * its own list, so the listener's owner must update it and refresh. adjustListViewHeight sizes the
 * hosting ListView to at most four rows.
 */
package com.melvilia.gamesdk.account.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.account.Account;

import java.util.List;

/**
 * 最近账号适配器
 */
public class RecentAccountsAdapter extends BaseAdapter {

    /**
     * Any value other than 0 shows the mobile number.
     */
    private int displayMode; // 展示模式：0，用户列表模式。1，手机号列表模式
    private Context context;
    /**
     * Compared with the text actually shown, so in mobile mode it must hold a mobile number for
     * the highlight to match.
     */
    private String selectedUsername;
    private List<Account> accounts;
    private OnAccountActionListener listener;

    public RecentAccountsAdapter(Context context, List<Account> accounts, int displayMode) {
        this.displayMode = displayMode;
        this.context = context;
        this.accounts = accounts;
    }

    public Account getAccount(int index) {
        return this.accounts.get(index);
    }

    /**
     * 动态设置账号列表视图的高度
     *
     * @param listView 账号列表视图
     */
    public void adjustListViewHeight(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            // Measures only the first row and assumes every row shares its height. With no
            // accounts, this adapter's getView(0) throws on accounts.get(0), and the catch below
            // leaves the height unchanged.
            View listItem = listAdapter.getView(0, null, listView);
            // Both specs 0 mean UNSPECIFIED, so the row reports its natural height.
            listItem.measure(0, 0); // 预先布置View
            int itemHeight = listItem.getMeasuredHeight();
            int count = listAdapter.getCount();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Up to four rows the list wraps its content; beyond that the height is capped. For
            // example, 7 rows of 60 px give 240 px, and the rest scroll.
            if (count <= 4) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 包裹内容
            } else if (count > 4) {
                params.height = itemHeight * 4; // 最多显示4个条目的高度
            }
            // Setting the params again makes the view request a new layout with the changed
            // height.
            listView.setLayoutParams(params); // 重新为listview的LayoutParams赋值
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnAccountActionListener(OnAccountActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedUsername(String username) {
        this.selectedUsername = username;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a recycled one is rebound
        // below.
        View view = convertView;
        if (null == view) {
            int layoutId = ResourceUtils.getLayoutRes(context, "dy_login_recent_accounts_item");
            view = LayoutInflater.from(context).inflate(layoutId,null);
        }
        TextView usernameTv = view.findViewById(ResourceUtils.getIdRes(context, "user_name_tv"));
        ImageView deleteIv = view.findViewById(ResourceUtils.getIdRes(context, "clear_username_iv"));
        final Account account = accounts.get(position);
        String username;
        if(displayMode == 0) {
            username = account.getUsername(); // 用户列表模式
        }else {
            username = account.getMobile(); // 手机号列表模式
        }
        usernameTv.setText(username);
        // The empty check stops a row with no text from matching an empty selection.
        if (!TextUtils.isEmpty(username) && username.equals(this.selectedUsername)) {
            usernameTv.setTextColor(context.getResources().getColor(ResourceUtils.getColorRes(context, "dy_theme_blue")));
        } else {
            usernameTv.setTextColor(context.getResources().getColor(ResourceUtils.getColorRes(context, "dy_theme_grey_dark")));
        }
        // Listeners are set again on every bind, so a recycled row reports its current position
        // and account rather than those of the row it last showed.
        final String displayName = username;
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting needs confirmation. Only the first button's listener calls onDelete;
                // the second button gets null and just closes.
                DialogUtils.showTwoButtonDialog(context, "你确定要删除账号<br/>" + displayName, "删除", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onDelete(position, account);
                        }
                    }
                }, null);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps on the row do nothing.
                if (null != listener) {
                    listener.onSelect(position, account);
                }
            }
        });
        return view;
    }

    public interface OnAccountActionListener {
        void onSelect(int position, Account account);

        void onDelete(int position, Account account);
    }
}
