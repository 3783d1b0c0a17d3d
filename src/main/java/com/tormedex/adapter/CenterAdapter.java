/*
 * Turns a list of CenterInfo entries, supplied through setItems, into rows with a title and an
 * image loaded by the universal image loader. Until setItems is called the list is null and
 * getCount reports zero rows. Each bind clears the title, attaches a CenterItemClickListener built
 * from this adapter and the entry to the row's click background, and then fills the row.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.CenterBean.CenterInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CenterAdapter extends BaseAdapter {
    Context context;
    private List items;

    public CenterAdapter(Context context) {
        super();
        this.context = context;
    }

    private void bindClickListener(final CenterInfo centerInfo, ViewHolder viewHolder) {
        viewHolder.clickBackground.setOnClickListener(new CenterItemClickListener(this, centerInfo));
    }

    public void bindView(CenterInfo centerInfo, ViewHolder viewHolder) {
        resetView(viewHolder);
        bindClickListener(centerInfo, viewHolder);
        // The title and image are set only when both the activity name and the summary are
        // non-empty. The summary itself is not shown, and otherwise the title stays blank from
        // resetView.
        if (centerInfo != null && !TextUtils.isEmpty(centerInfo.getActivityName())
                && !TextUtils.isEmpty(centerInfo.getActivitySummary())) {
            viewHolder.titleText.setText(centerInfo.getActivityName());
            ImageLoader.getInstance().displayImage(centerInfo.getActivityImage(), viewHolder.adImage);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads entries straight from items instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View v = convertView;
        if (v == null) {
            v = View.inflate(context, R.layout.item_center, null);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // Needs setItems to have been called, and the cast requires each entry to be a CenterInfo.
        bindView((CenterInfo) items.get(position), viewHolder);
        return v;
    }

    private void resetView(ViewHolder viewHolder) {
        viewHolder.titleText.setText("");
    }

    public void setItems(List items) {
        // Keeps the caller's list reference, so later changes to that list show on the next
        // refresh.
        this.items = items;
    }

    private class ViewHolder {
        public TextView titleText;
        public ImageView adImage;
        public ImageView clickBackground;
        public View rootView;
        public View centerItemView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            titleText = (TextView) rootView.findViewById(R.id.txt_centertitle);
            adImage = (ImageView) rootView.findViewById(R.id.imgview_ad);
            clickBackground = (ImageView) rootView.findViewById(R.id.imgview_click_bg);
            centerItemView = rootView.findViewById(R.id.vCenterItem);
        }
    }

}
