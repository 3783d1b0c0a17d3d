package com.tormedex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LocalBitmapLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class BookShelfSearchAdapter extends BaseAdapter {
	private LinkedList books;
	private Activity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created on the first local cover and then reused for all later rows.
	 */
	private LocalBitmapLoader bitmapLoader;
	public BookShelfSearchAdapter(Activity activity) {
		this.activity = activity;
		books = new LinkedList();
	}

	private class BookShelfViewHolder {
		public ImageView coverView;
		public TextView nameView;
		public TextView positionView;
		public BookShelfViewHolder(View convertView){
        	coverView = (ImageView) convertView.findViewById(R.id.imageview_book_icon);
        	nameView = (TextView) convertView.findViewById(R.id.textview_book_name);
        	positionView = (TextView) convertView.findViewById(R.id.textview_read_position);
        }
	}
	
	// 清空holder中子view中的数据
	public void clearHolder(BookShelfViewHolder holder) {
		holder.nameView.setText("");
		// The cover is not reset here; each bind of a non-null book sets it again.
		holder.positionView.setText("");
	}

	public void bindBook(BookInfo book, BookShelfViewHolder holder) {
		this.clearHolder(holder);
		if (book == null) {
			return;
		}
		if (!TextUtils.isEmpty(book.coverurl)
				&& (book.coverurl.contains("http://") || book.coverurl.contains("https://"))) {
			imageLoader.displayImage(
					book.coverurl,
					holder.coverView, displayOptions);
		} else {
			if (bitmapLoader == null) {
				bitmapLoader = new LocalBitmapLoader(activity,
						R.drawable.aa_default_icon);
			}
			Bitmap bitmap = bitmapLoader.loadBitmap(book.coverurl);
			// A recycled bitmap cannot be drawn, so it falls through to the ImageLoader path just
			// like a missing one.
			if (bitmap != null && !bitmap.isRecycled()) {
				holder.coverView.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(
						"file://" + book.coverurl, holder.coverView,
						displayOptions);
			}
		}
		// The catalog lookup uses the book's id and its current catalog id and runs on every bind,
		// including recycled rows.
		CatelogInfo catelog = BookDbUtil.getCatelog(activity,
				book.bookid, book.currentCatelogId);
		// The chapter name is shown after a fixed reading-position label.
		holder.positionView.setText("当前阅读到"+catelog.catelogname);
		holder.nameView.setText(book.bookname);

	}

	public void updateData(List books, boolean isClear) {
		if (isClear) {
			this.books.clear();
		}
		if (books != null && books.size() > 0) {
			for (int i = 0; i < books.size(); i++) {
				this.books.add(books.get(i));
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		BookShelfViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_bookshelfsearch, null);
			holder = new BookShelfViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BookShelfViewHolder) convertView.getTag();
		}
		BookInfo book = (BookInfo) books.get(position);
		this.bindBook(book, holder);
		return convertView;
	}

	/**
	 * Unlike the other adapters, these options set no failure image and no disk caching.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.aa_default_icon)
			.showImageForEmptyUri(R.drawable.aa_default_icon).cacheInMemory(true)
			.decodingOptions(createOptions()).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.build();

	/**
	 * 封面图片的解码参数（RGB_565，可回收）
	 */
	public BitmapFactory.Options createOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

}
