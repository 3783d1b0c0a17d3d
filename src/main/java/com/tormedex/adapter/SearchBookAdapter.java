/*
 * Binds book search results to list rows that show a cover, name, author, formatted introduction
 * and status badge. Covers are loaded by the universal image loader with one shared set of display
 * options built in the constructor. Rows are recycled through a ViewHolder kept in the view tag.
 * Each bind first resets the holder so values from an earlier book cannot carry over into a
 * recycled row, then sets the click listener and fills the fields. setData replaces or appends
 * results and refreshes the list.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookstoreSearchResultBeanInfo.SearchBookBean;
import com.tormedex.utils.IntroFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书搜索结果的适配器
 * 
 */

public class SearchBookAdapter extends BaseAdapter {
    Activity activity;
    private List books;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public SearchBookAdapter(Activity activity) {
        this.activity = activity;
        this.books = new ArrayList();

        // The default icon is shown while loading, when the cover URI is empty and when loading
        // fails. Covers are cached in memory and on disk and decoded with createOptions.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.aa_default_icon)
                .showImageForEmptyUri(R.drawable.aa_default_icon);
        displayOptions = builder.showImageOnFail(R.drawable.aa_default_icon).cacheOnDisk(true)
                .cacheInMemory(true).decodingOptions(createOptions()).imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    private void bindClickListener(SearchBookBean bookInfoBean, ViewHolder viewHolder) {
        // The whole row is clickable, and the listener gets this adapter and the bound bean.
        viewHolder.rootView.setOnClickListener(new SearchBookClickListener(this, bookInfoBean));
    }

    public void bindView(SearchBookBean bookInfoBean, final ViewHolder viewHolder,
            final View convertView) {
        resetViewHolder(viewHolder);
        bindClickListener(bookInfoBean, viewHolder);
        if (bookInfoBean != null) {
            imageLoader.displayImage(bookInfoBean.getCoverWap(), viewHolder.coverImage, displayOptions);
            // Concatenating with an empty string turns a null name or author into the text null
            // instead of throwing.
            viewHolder.nameText.setText(bookInfoBean.getBookName() + "");
            viewHolder.authorText.setText(bookInfoBean.getAuthor() + "");
            viewHolder.introText.setText(IntroFormatter.format(
                    bookInfoBean.getIntroduction()));
            // Status 1 shows the finished badge, 2 the serialized badge and 4 the free badge. Any
            // other non-empty code hides the button, and an empty or null status leaves the
            // transparent, blank button from resetViewHolder visible.
            if (!TextUtils.isEmpty(bookInfoBean.getStatus())) {
                if ("1".equals(bookInfoBean.getStatus())) {
                    // 完成
                    viewHolder.statusButton
                            .setBackgroundResource(R.drawable.store_search_result_mark_a_book);
                    viewHolder.statusButton.setText("完本");
                } else if ("2".equals(bookInfoBean.getStatus())) {
                    // 连载
                    viewHolder.statusButton
                            .setBackgroundResource(R.drawable.store_search_result_mark_serial);
                    viewHolder.statusButton.setText("连载");
                } else if ("4".equals(bookInfoBean.getStatus())) {
                    viewHolder.statusButton
                            .setBackgroundResource(R.drawable.store_search_result_mark_free);
                    viewHolder.statusButton.setText("限免");
                } else {
                    // Because of this GONE, resetViewHolder must make the button visible again, or
                    // a recycled row would keep the badge hidden for a later book with a known
                    // status.
                    viewHolder.statusButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public BitmapFactory.Options createOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves cover
        // memory at the cost of transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    @Override
    public int getCount() {
        // books is created in the constructor and is only cleared or appended to, so it is never
        // null here.
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View v = convertView;
        if (v == null) {
            v = View.inflate(activity, R.layout.item_search_book, null);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        bindView((SearchBookBean) books.get(position), viewHolder, v);
        return v;
    }

    public void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.nameText.setText("");
        viewHolder.authorText.setText("");
        viewHolder.introText.setText("");
        viewHolder.statusButton.setBackgroundColor(activity.getResources().getColor(
                android.R.color.transparent));
        viewHolder.statusButton.setText("");
        viewHolder.statusButton.setVisibility(View.VISIBLE);
    }

    public void setData(List data, boolean isRest) {
        // With isRest true the old results are dropped first. Null or empty data adds nothing, so
        // setData(null, true) empties the list. Either way the list is told to redraw.
        if (isRest == true) {
            books.clear();
        }
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                books.add(data.get(i));
            }
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public ImageView coverImage;
        public TextView nameText;
        public TextView authorText;
        public TextView introText;
        public Button statusButton;
        public View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            coverImage = (ImageView) rootView.findViewById(R.id.imageview_book_icon);
            nameText = (TextView) rootView.findViewById(R.id.textview_book_name);
            authorText = (TextView) rootView.findViewById(R.id.textview_book_author);
            introText = (TextView) rootView.findViewById(R.id.textview_book_content);
            statusButton = (Button) rootView.findViewById(R.id.button_show_book_status);
        }
    }

}
