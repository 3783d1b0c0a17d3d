/*
 * Feeds a two-column waterfall view with category cards, each showing a loaded image, a type name
 * and book names. setData replaces or extends a LinkedList of ClassifyRecomItemBean entries.
 * getView reuses card views through a tagged holder, and bindItem clears the texts, starts the
 * image load with shared display options and attaches a click listener bound to the card's bean.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.ClassifyRecomBeanInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.iss.view.waterfall.WaterfallAdapter;

import java.util.LinkedList;
import java.util.List;

public class ClassifyMoreAdapter extends WaterfallAdapter {

    /**
     * Returned by getColumnCount, telling the WaterfallAdapter base how many columns to lay out.
     */
    private final int columnCount = 2;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor. The default icon is shown while loading, on failure and for
     * an empty URI, and decoded bitmaps are kept in memory.
     */
    private DisplayImageOptions displayOptions;

    Activity activity;
    /**
     * getItem and getView index into this LinkedList, which walks its nodes from an end on each
     * get, so lookups cost more as the list grows.
     */
    private LinkedList items;

    public ClassifyMoreAdapter(Activity context) {
        super();
        this.activity = context;
        items = new LinkedList();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.aa_default_icon).showImageOnFail(R.drawable.aa_default_icon)
                .showImageForEmptyUri(R.drawable.aa_default_icon)
                .cacheInMemory(true).decodingOptions(createDecodeOptions()).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void clearHolder(ClassifyMoreHolder holder) {
        holder.titleView.setText("");
        holder.subtitleView.setText("");
    }

    public void bindItem(ClassifyRecomBeanInfo.ClassifyRecomItemBean bean, ClassifyMoreHolder holder) {
        clearHolder(holder);
        if (bean != null) {
            // The image is not reset in clearHolder; the loader shows the loading icon until the
            // new image arrives.
            imageLoader.displayImage(bean.getShowImg(), holder.imageView, displayOptions);
            holder.titleView.setText(bean.getTypeName());
            holder.subtitleView.setText(bean.getBookNames());

            holder.imageView.setFocusable(false);
            holder.imageView.setEnabled(false);

            // setOnClickListener replaces the listener left by the row's previous bind, so the
            // listener always carries the bean currently shown.
            holder.itemLayout.setOnClickListener(new ClassifyItemClickListener(this, bean));
        }
    }

    /**
     * isRefreshStore true drops the existing cards first; otherwise the list is appended. Null or
     * empty input adds nothing, yet observers are still notified.
     */
    public void setData(List list, boolean isRefreshStore) {
        if (isRefreshStore) {
            this.items.clear();
        }
        if (list != null && list.size() > 0) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }


    /*
     * 图片解码参数
     */
    public BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and has no alpha channel, halving
        // bitmap memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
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

        ClassifyMoreHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_classify_more, null);
            holder = new ClassifyMoreHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ClassifyMoreHolder) convertView.getTag();
        }

        ClassifyRecomBeanInfo.ClassifyRecomItemBean bean = (ClassifyRecomBeanInfo.ClassifyRecomItemBean) items
                .get(position);
        bindItem(bean, holder);
        return convertView;
    }

    private class ClassifyMoreHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private View itemLayout;

        public ClassifyMoreHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageview_for_ll1);
            titleView = (TextView) view.findViewById(R.id.textview1_for_ll1);
            subtitleView = (TextView) view.findViewById(R.id.textview2_for_ll1);
            itemLayout = view.findViewById(R.id.layout_for_ll1);
        }
    }
}
