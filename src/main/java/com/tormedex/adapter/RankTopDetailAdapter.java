/*
 * Shows the entries of one ranking group: an icon, the ranking name, up to three recommended book
 * titles, and a divider under every row but the last. setData fills the bean list, and getView
 * reuses rows through a tagged holder and tells bindItem whether the row is the last. bindItem
 * clears the row and then picks the icon source. It uses a disk-cached copy of an http URL decoded
 * through a lazily created LocalBitmapLoader, or the network URL through the shared ImageLoader,
 * or a local path.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.utils.LocalBitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RankTopDetailAdapter extends BaseAdapter {

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Shows the default top icon while loading, for an empty URI and on failure. It clears the
     * view before each load and caches in memory and on disk with RGB_565 bitmaps.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Created on first need by bindItem and then reused for all later rows.
     */
    private LocalBitmapLoader localImageLoader;
    private Context context;
    private List items;

    public RankTopDetailAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.aa_store_top_default_icon)
                .showImageForEmptyUri(R.drawable.aa_store_top_default_icon)
                .showImageOnFail(R.drawable.aa_store_top_default_icon)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .decodingOptions(createDecodeOptions())
                .build();
    }

    /**
     * RGB_565 uses two bytes per pixel and no alpha; the purgeable and input-shareable flags are
     * set as well.
     */
    public BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /**
     * Resets the texts and the icon, and makes the divider visible again, since an earlier bind may
     * have hidden it on a recycled last row.
     */
    public void clearHolder(RankTopDetailHolder holder) {
        holder.iconView.setImageResource(R.drawable.aa_store_top_default_icon);
        holder.rankNameView.setText("");
        holder.recommend1View.setText("");
        holder.recommend2View.setText("");
        holder.recommend3View.setText("");
        holder.dividerView.setVisibility(View.VISIBLE);
    }

    public void bindItem(RankTopResBeanInfo.RankTopDetail bean, boolean isLast, RankTopDetailHolder holder) {
        clearHolder(holder);
        // The divider is hidden only after clearHolder has made it visible, so swapping these two
        // steps would leave it showing on the last row.
        if (isLast) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        }
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getImgIcon())) {
                // Any value containing "http" counts as remote; anything else is passed to
                // LocalBitmapLoader as a local path.
                if (bean.getImgIcon().contains("http")) {
                    // 优先使用磁盘缓存中的图片
                    File storeImg = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(bean.getImgIcon(),
                            imageLoader.getDiskCache());
                    // findInCache returns the cached file for this URL or null, so the cached copy
                    // is used only when it is both found and still on disk.
                    if (storeImg != null && storeImg.exists()) {
                        if (localImageLoader == null) {
                            localImageLoader = new LocalBitmapLoader(context, R.drawable.aa_store_top_default_icon);
                        }
                        String uri = "file://" + storeImg;
                        Bitmap bitmap = localImageLoader.loadBitmap("" + storeImg);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            holder.iconView.setImageBitmap(bitmap);
                        } else {
                            imageLoader.displayImage(uri, holder.iconView, displayOptions);
                        }
                    } else {
                        // The image is not cached yet, so ImageLoader fetches the URL and stores
                        // it on disk; later binds then take the cached branch above.
                        imageLoader.displayImage(bean.getImgIcon(), holder.iconView, displayOptions);
                    }
                } else {
                    if (localImageLoader == null) {
                        localImageLoader = new LocalBitmapLoader(context, R.drawable.aa_store_top_default_icon);
                    }
                    Bitmap bitmap = localImageLoader.loadBitmap(bean.getImgIcon());
                    // If a local image fails to decode, the view keeps the default icon.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        holder.iconView.setImageBitmap(bitmap);
                    }
                }
            }
            if (!TextUtils.isEmpty(bean.getRankName())) {
                holder.rankNameView.setText("" + bean.getRankName());
            }
            // Titles are shown in list order, each wrapped in 《》. Null entries leave their slot
            // blank and entries after the third are ignored. Example: with two books, the first
            // two slots are filled and the third stays empty from clearHolder.
            if (bean.getRecommendList() != null && bean.getRecommendList().size() > 0) {
                List list = bean.getRecommendList();
                if (list != null) {
                    int count = list.size();
                    if ((count > 0) && (list.get(0) != null)) {
                        holder.recommend1View.setText("《"
                                + ((RankTopResBeanInfo.RecommendBookBean) list.get(0)).getBookName() + "》");
                    }
                    if ((count > 1) && (list.get(1) != null)) {
                        holder.recommend2View.setText("《"
                                + ((RankTopResBeanInfo.RecommendBookBean) list.get(1)).getBookName() + "》");
                    }
                    if ((count > 2) && (list.get(2) != null)) {
                        holder.recommend3View.setText("《"
                                + ((RankTopResBeanInfo.RecommendBookBean) list.get(2)).getBookName() + "》");
                    }
                }
            }
        }
    }

    /**
     * isRefreshStore must not be null, as it is unboxed here. true clears the rows before the new
     * ones are appended.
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
        RankTopDetailHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookstoretop_item, null);
            holder = new RankTopDetailHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankTopDetailHolder) convertView.getTag();
        }
        RankTopResBeanInfo.RankTopDetail bean = (RankTopResBeanInfo.RankTopDetail) items.get(position);
        // Example: with 4 items, only position 3 is bound as last, which hides its divider.
        if (position == (items.size() - 1)) {
            bindItem(bean, true, holder);
        } else {
            bindItem(bean, false, holder);
        }
        return convertView;
    }

    private class RankTopDetailHolder {
        private ImageView iconView;
        private TextView rankNameView;
        private TextView recommend1View;
        private TextView recommend2View;
        private TextView recommend3View;
        private View dividerView;

        public RankTopDetailHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.imageview_rank_icon);
            rankNameView = (TextView) view.findViewById(R.id.textview_rank_top_name);
            recommend1View = (TextView) view.findViewById(R.id.textview_recommend_bookname1);
            recommend2View = (TextView) view.findViewById(R.id.textview_recommend_bookname2);
            recommend3View = (TextView) view.findViewById(R.id.textview_recommend_bookname3);
            dividerView = view.findViewById(R.id.imageview_divider_new);
        }
    }
}
