/*
 * Renders a ranked list of popular books, each row one line of the form rank, book name, " / ",
 * author, built as HTML font markup. setData appends or replaces the bean list, and getView reuses
 * rows through a tagged holder. bindItem picks the colors from the row position and from
 * AppSettings.isNightMode() at bind time.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.AppSettings;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookstoreSearchBeanInfo;

import java.util.ArrayList;
import java.util.List;

public class HotSearchBookAdapter extends BaseAdapter {

    private Context context;
    private List items;

    public HotSearchBookAdapter(Activity context) {
        this.context = context;
        items = new ArrayList();
    }

    public void clearHolder(HotSearchBookHolder holder) {
        holder.nameView.setText("");
    }

    public void bindItem(BookstoreSearchBeanInfo.SearchBookBeanInfo bean, int position, HotSearchBookHolder holder) {
        clearHolder(holder);
        if (bean != null) {
            // Highlight color for the rank number of the first three rows.
            String hightColor = "#6DCDFF";
            // Read on every bind, so rows rebound after a mode change pick up the new colors
            // without rebuilding the adapter.
            boolean isNightMode = AppSettings.isNightMode();
            if (isNightMode) {
                // Positions 0 to 2 show ranks "1." to "3." in the highlight color; from position 3
                // on, the rank takes the book name's color. In night mode the book name is #8e8e8e
                // and the author #383838.
                if (position < 3) {
                    holder.nameView.setText(Html
                            .fromHtml("<font color='" + hightColor + "'>" + (position + 1) + ".</font>" + "<font color='#8e8e8e'>" + bean.getBookName() + "</font>" + "<font color='#383838'> / " + bean
                                    .getAuthor() + "</font>"));
                } else {
                    holder.nameView.setText(
                            Html.fromHtml("<font color='#8e8e8e'>" + (position + 1) + ".</font>" + "<font color='#8e8e8e'>" + bean.getBookName() + "</font>" + "<font color='#383838'> / " + bean
                                    .getAuthor() + "</font>"));
                }
            } else {
                // Day mode swaps the two colors: the book name is #383838 and the author #8e8e8e.
                // Example: position 0 shows "1." in the highlight color before the name.
                if (position < 3) {
                    holder.nameView.setText(Html
                            .fromHtml("<font color='" + hightColor + "'>" + (position + 1) + ".</font>" + "<font color='#383838'>" + bean.getBookName() + "</font>" + "<font color='#8e8e8e'> / " + bean
                                    .getAuthor() + "</font>"));
                } else {
                    holder.nameView.setText(
                            Html.fromHtml("<font color='#383838'>" + (position + 1) + ".</font>" + "<font color='#383838'>" + bean.getBookName() + "</font>" + "<font color='#8e8e8e'> / " + bean
                                    .getAuthor() + "</font>"));
                }
            }
        }
    }

    /**
     * isRefreshStore true clears the rows before appending. A null or empty list appends nothing
     * but still notifies observers.
     */
    public void setData(List list, boolean isRefreshStore) {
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
        // The id equals the position, so it is not stable across inserts ahead of the row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotSearchBookHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_hot_search_book, null);
            holder = new HotSearchBookHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotSearchBookHolder) convertView.getTag();
        }
        BookstoreSearchBeanInfo.SearchBookBeanInfo bean = (BookstoreSearchBeanInfo.SearchBookBeanInfo) items
                .get(position);
        bindItem(bean, position, holder);
        return convertView;
    }

    private class HotSearchBookHolder {
        private TextView nameView;

        public HotSearchBookHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.textview_bookname_or_author);
        }
    }
}
