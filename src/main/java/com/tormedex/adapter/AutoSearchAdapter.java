/*
 * Shows a list of suggestion keys for the search box, one TextView per row. Callers feed rows
 * through setData, which either replaces or extends the backing list and then notifies the view.
 * getView reuses row views through a holder stored in the view's tag and hands each row's bean to
 * bindItem, which blanks the text before filling it.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;

import java.util.ArrayList;
import java.util.List;

public class AutoSearchAdapter extends BaseAdapter {

    /**
     * Raw list. getView casts each entry to AutoSearchLenovoBean, so any other element type fails
     * with ClassCastException when the row is displayed.
     */
    private List items;
    private Activity activity;

    public AutoSearchAdapter(Activity context) {
        this.activity = context;
        items = new ArrayList();
    }

    public void clearHolder(AutoSearchHolder holder) {
        holder.nameView.setText("");
    }

    public void bindItem(AutoSearchLenovoBeanInfo.AutoSearchLenovoBean bean, AutoSearchHolder holder) {
        clearHolder(holder);
        if (bean != null) {
            // String concatenation turns a null key into the text "null" rather than leaving the
            // row blank.
            holder.nameView.setText("" + bean.getLenovoKey());
        }
    }

    /**
     * With isRefreshStore true the old rows are dropped first; with false the new ones are
     * appended. A null or empty list adds nothing, but observers are still notified, so a refresh
     * with an empty list shows an empty list.
     */
    public void setData(List list, boolean isRefreshStore) {
        if (isRefreshStore) {
            this.items.clear();
        }
        if (this.items != null && list != null && list.size() > 0) {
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
        // The id is just the position, so a row's id changes when rows are inserted ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoSearchHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_search_fuzzy_query, null);
            holder = new AutoSearchHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AutoSearchHolder) convertView.getTag();
        }
        AutoSearchLenovoBeanInfo.AutoSearchLenovoBean bean = (AutoSearchLenovoBeanInfo.AutoSearchLenovoBean) items
                .get(position);
        bindItem(bean, holder);
        return convertView;
    }

    private class AutoSearchHolder {
        public TextView nameView;

        public AutoSearchHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.textView_fuzzy_query_name);
        }
    }
}
