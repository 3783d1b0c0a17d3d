/*
 * Backs a grid of popular ranking names, one TextView per cell. setData replaces or appends the
 * beans, getView reuses cells through a tagged holder, and bindItem resets the cell before writing
 * the name. getData hands the backing list itself to callers.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class RankHotAdapter extends BaseAdapter {

    private Context context;
    private List items;

    public RankHotAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Sets full width and a fixed height of 50 through DensityUtil.dip2px on every bind, so every
     * cell gets the same height whatever its text.
     */
    public void clearHolder(RankHotHolder holder) {
        holder.nameView.setText("");
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                (int) DensityUtil.dip2px(context, 50.0F));
        holder.nameView.setLayoutParams(params);
    }

    public void bindItem(RankTopResBeanInfo.RankHotBeanInfo bean, RankHotHolder holder) {
        clearHolder(holder);
        if (bean != null) {
            // Concatenation shows a null name as the text "null".
            holder.nameView.setText("" + bean.getRankHotName());
        }
    }

    /**
     * isRefreshStore must not be null, because unboxing it in the if throws NullPointerException.
     * true clears the list before appending.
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
        RankHotHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookstore_rank_top_grid, null);
            holder = new RankHotHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankHotHolder) convertView.getTag();
        }
        RankTopResBeanInfo.RankHotBeanInfo bean = (RankTopResBeanInfo.RankHotBeanInfo) items.get(position);
        bindItem(bean, holder);
        return convertView;
    }

    private class RankHotHolder {
        private TextView nameView;

        public RankHotHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.textview_rank_hot_name);
        }
    }

    /** 格子里的热门项 */
    public List<RankTopResBeanInfo.RankHotBeanInfo> getData() {
        // Returns the adapter's own list, not a copy, so callers that modify it must call
        // notifyDataSetChanged themselves.
        return items;
    }
}
