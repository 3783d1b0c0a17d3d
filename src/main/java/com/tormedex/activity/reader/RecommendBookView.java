/*
 * A recommended-book tile: a book name and a cover sized to a given width, which on tap fetches
 * the book's details over the network and opens the detail screen. getInstance inflates the tile
 * and stores the host activity, the owning dialog and the width before init sizes the images and
 * builds the image options. setData then binds the name and cover and installs the click handler.
 * On a successful response the tile dismisses the dialog and finishes the activity, so the detail
 * screen replaces both.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.iss.app.BaseDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.iss.view.common.ToastUtil;

public class RecommendBookView extends RelativeLayout {

    private static final String TAG = "RecommendBookView: ";

    /**
     * Cover width in pixels. init derives the height from it, so it must be set before init runs.
     */
    private int itemWidth;

    /**
     * 加载图片的类
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 图片加载的配置
     */
    private DisplayImageOptions options;
    Activity mContext;
    /**
     * 书名布局
     */
    private TextView textView_name;
    /**
     * 图片浮层布局
     */
    private ImageView cover_imageview;
    /**
     * 图片布局
     */
    private ImageView imageView_pic;


    /**
     * The dialog holding this tile, dismissed once the detail screen has been started.
     */
    private BaseDialog mDialog;

    /**
     * Created on the first tap and reused for later taps on the same tile.
     */
    GetBookDetaiInfoDataTask getBookDetaiInfoDataTask;

    class GetBookDetaiInfoDataTask extends NetAsyncTask<String, Void, BookInfoResBeanInfo> {

        public GetBookDetaiInfoDataTask(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected BookInfoResBeanInfo doInBackground(String... params) {
            BookInfoResBeanInfo bookInfo = null;
            try {
                String bookId = params[0];

                BookInfo book = BookDbUtil.getBookInfo(activity, bookId);
                // Books missing from the local database are requested with 1; stored books pass
                // their own isdefautbook value.
                int isDefaultBookInt = book == null ? 1 : book.isdefautbook;

                bookInfo = NetApi.getInstance(mContext).getBookInfo(bookId, isDefaultBookInt);

            } catch (Exception e) {
                // Only the message is kept, and onPostExecute treats any non-null message as a
                // network failure.
                this.exception = e.getMessage();
            }
            return bookInfo;
        }

        @Override
        protected void onPostExecute(BookInfoResBeanInfo bookInfoBean) {
            if (this.exception != null) {
                LogUtil.log(TAG + this.exception);
                // Reset so the next run of this reused task does not report the same failure
                // again.
                this.exception = null;
                ToastUtil.showRes(mContext, R.string.net_work_notcool, Toast.LENGTH_SHORT);
            } else {
                // Only a status of "0" with a book bean opens the detail screen. A null response,
                // a missing or empty status, any other status, or a missing book bean all show the
                // request failed toast.
                if (bookInfoBean != null
                        && bookInfoBean.getPublicBean() != null
                        && !TextUtils.isEmpty(bookInfoBean.getPublicBean().getStatus())) {
                    if ("0".equals(bookInfoBean.getPublicBean().getStatus())) {
                        if (bookInfoBean.getBookInfoBean() != null) {
                            Intent intent = new Intent(mContext, BookDetailActivity.class);
                            intent.putExtra("bookInfoBean", bookInfoBean.getBookInfoBean());
                            mContext.startActivity(intent);
                            mDialog.dismiss();
                            mContext.finish();
                        } else {
                            ToastUtil.showRes(mContext, R.string.request_data_failed, Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.showRes(mContext, R.string.request_data_failed, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showRes(mContext, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }

            }
            super.onPostExecute(bookInfoBean);
        }

    }

    public RecommendBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static RecommendBookView getInstance(Activity activity, BaseDialog mDialog, int itemWidth) {
        // The layout's root element must be a RecommendBookView for this cast. The fields are set
        // directly before init, which reads itemWidth.
        RecommendBookView view = (RecommendBookView) LayoutInflater.from(activity).inflate(R.layout.a_item_recommend_book, null);
        view.mContext = activity;
        view.mDialog = mDialog;
        view.itemWidth = itemWidth;
        view.init();
        return view;
    }

    private void setListener(final String bookId) {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getBookDetaiInfoDataTask != null) {
                    getBookDetaiInfoDataTask.ExcuteExceptCancle(bookId);
                } else {
                    getBookDetaiInfoDataTask = new GetBookDetaiInfoDataTask(mContext);
                    getBookDetaiInfoDataTask.ExcuteExceptCancle(bookId);
                }
            }
        });
    }

    public void init() {
        textView_name = (TextView) findViewById(R.id.textView_name);
        imageView_pic = (ImageView) findViewById(R.id.imageView_pic);
        cover_imageview = (ImageView) findViewById(R.id.cover_imageview);
        imageView_pic.getLayoutParams().width = itemWidth;
        // Covers keep a 1 to 1.275 ratio: a 236 px wide tile gets (int)(236 * 1.275) = 300 px of
        // height, applied to both the picture and its overlay.
        imageView_pic.getLayoutParams().height = (int) (itemWidth * 1.275);
        cover_imageview.getLayoutParams().width = itemWidth;
        cover_imageview.getLayoutParams().height = (int) (itemWidth * 1.275);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .decodingOptions(getOptions())
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

    }

    /**
     * 图片解码的配置
     *
     */
    public BitmapFactory.Options getOptions() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four, halving decoded cover memory at the
        // cost of transparency.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inPurgeable = true;
        option.inInputShareable = true;

        return option;
    }

    public void setData(String bookId, String bookName, String pic) {
        // Each call replaces the click listener, so a tap requests the latest bookId. The shared
        // ImageLoader loads pic asynchronously with the options built in init.
        setListener(bookId);
        textView_name.setText(bookName);
        imageLoader.displayImage(pic, imageView_pic, options);
    }

}
