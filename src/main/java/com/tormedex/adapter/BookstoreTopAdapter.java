/*
 * Fills a list of recommended books, one row per MonthlyBookInfo, with its cover, name, author and
 * introduction. The list given to the constructor is kept by reference and backs getCount and
 * getItem. Covers load through the shared image loader, which shows a default icon while loading,
 * on failure or for an empty URL.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.MonthlyBagInfoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城图书主推荐adapter
 *
 */
public class BookstoreTopAdapter extends BaseAdapter {
	// 书籍图片载入
	private ImageLoader imageLoader;
	// 书籍图片载入参数
	private DisplayImageOptions displayOptions;
	// 书籍实体
	private List books = new ArrayList();
	// 上下文
	private Context context;

	/**
	 * A null list keeps the empty default list, so getCount returns 0.
	 */
	public BookstoreTopAdapter(Context context, List books) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		if (books != null) {
			this.books = books;
		}
		// Only disk caching is enabled, and bitmaps are decoded with createDecodeOptions.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.aa_default_icon)
				.showImageOnFail(R.drawable.aa_default_icon)
				.showImageOnLoading(R.drawable.aa_default_icon).cacheOnDisk(true)
				.decodingOptions(createDecodeOptions())
				.imageScaleType(ImageScaleType.EXACTLY).build();

	}

	/**
	 * 图书默认设置
	 */
	public BitmapFactory.Options createDecodeOptions() {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four and has no alpha.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// With inInputShareable, older Android versions can free the decoded pixels and decode
		// them again from the kept input.
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		return decodeOptions;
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
		// Position doubles as the id, since the items carry no id of their own.
		return position;
	}

	/**
	 * The layout is inflated and its views looked up only for a new row view; a recycled one
	 * supplies its tagged holder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BookstoreTopHolder holder = new BookstoreTopHolder();
		if (convertView == null) {
			holder = new BookstoreTopHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.item_bookstoretop, null);
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.imageview_book_icon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textview_book_name);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.textview_book_author);
			holder.introView = (TextView) convertView
					.findViewById(R.id.textview_book_content);
			convertView.setTag(holder);
		} else {
			holder = (BookstoreTopHolder) convertView.getTag();
		}
		MonthlyBagInfoBean.MonthlyBookInfo item = null;
		// A position past the list leaves the row showing what it had before. Otherwise the
		// element must be a MonthlyBookInfo, or the cast throws ClassCastException.
		if (books != null && position < books.size())
			item = (MonthlyBagInfoBean.MonthlyBookInfo) books.get(position);
		if (item != null) {
			imageLoader.displayImage(item.coverWap,
					holder.coverView, displayOptions);
			holder.coverView.setTag(item.coverWap);

			holder.authorView.setText(item.author);
			holder.nameView.setText(item.bookName);
			holder.introView.setText(item.introduction);
			
		}

		return convertView;
	}

	/**
	 * 图书详情item holder
	 * 
	 */
	public class BookstoreTopHolder {
		// 图书封面
		public ImageView coverView;
		// 图书名称
		public TextView nameView;
		// 作者名称
		public TextView authorView;
		// 图书简介
		public TextView introView;
	}
}
