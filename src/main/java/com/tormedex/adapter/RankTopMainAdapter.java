/*
 * Lists ranking groups, each row a title plus a nested CustomerListView of that group's entries.
 * setData replaces or appends the RankBeanInfo list, and getView reuses rows through a tagged
 * holder. bindItem clears the row and sets the title. For a non-empty detail list it also fills
 * the nested view with a fresh RankTopDetailAdapter and a RankTopItemClickListener tied to this
 * adapter.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.view.CustomerListView;

import java.util.ArrayList;
import java.util.List;

public class RankTopMainAdapter extends BaseAdapter {

    Context context;
    private List items;

    public RankTopMainAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Called on every bind that sets a detail adapter. setOnItemClickListener replaces any earlier
     * listener on the recycled nested list.
     */
    private void setItemClickListener(CustomerListView listView) {
        listView.setOnItemClickListener(new RankTopItemClickListener(this));
    }

    public void clearHolder(RankTopMainHolder holder) {
        holder.titleView.setText("");
        // Removing the nested adapter keeps a recycled row from showing the previous group's
        // entries when the new group has none.
        holder.listView.setAdapter(null);
    }

    /**
     * A new detail adapter is built on every bind. When the detail list is null or empty, the
     * nested list is left empty.
     */
    public void bindItem(RankTopResBeanInfo.RankBeanInfo bean, RankTopMainHolder holder) {
        clearHolder(holder);
        if (bean != null) {
            // An empty super name leaves the title blank from clearHolder.
            if (!TextUtils.isEmpty(bean.getRankSupertName())) {
                holder.titleView.setText("" + bean.getRankSupertName());
            }
            if (bean.getRankTopDetailList() != null && bean.getRankTopDetailList().size() > 0) {
                RankTopDetailAdapter mAdapter = new RankTopDetailAdapter(context);
                // Passing true makes the fresh adapter start from an empty list, so it holds
                // exactly this group's entries.
                mAdapter.setData(bean.getRankTopDetailList(), true);
                holder.listView.setAdapter(mAdapter);
                setItemClickListener(holder.listView);
            }
        }
    }

    /**
     * isRefreshStore must not be null, since the if unboxes it. A null or empty list adds nothing
     * but still notifies observers.
     */
    public void setData(List list, Boolean isRefreshStore) {
        if (isRefreshStore) {
            this.items.clear();
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                this.items.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankTopMainHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookstoretop_main_item, null);
            holder = new RankTopMainHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankTopMainHolder) convertView.getTag();
        }
        RankTopResBeanInfo.RankBeanInfo bean = (RankTopResBeanInfo.RankBeanInfo) items.get(position);
        if (position == (items.size() - 1)) {
            bindItem(bean, holder);
        } else {
            bindItem(bean, holder);
        }
        return convertView;
    }

    private class RankTopMainHolder {
        private TextView titleView;
        private CustomerListView listView;

        public RankTopMainHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.textview_rank_super_name);
            listView = (CustomerListView) view.findViewById(R.id.listview_booktop_item);
        }
    }
}
