/*
 * Displays SpecialBook rows (cover, name, author and formatted introduction) using the
 * item_bookstoretop layout. The constructor keeps the given list, or an empty list when it is
 * null. getView reuses the holder from the row's tag, and it stores the last requested cover URL
 * in the ImageView's own tag. A recycled row showing the same book therefore does not request its
 * cover again.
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
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.utils.IntroFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SpecialPayAdapter extends BaseAdapter {

	private Context context;
	private List items;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public SpecialPayAdapter(Context context, List books) {
		this.context = context;
		if (books != null)
			items = books;
		else
			items = new ArrayList();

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

	public class SpecialPayViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView authorView;
		public TextView contentView;

	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		SpecialPayViewHolder holder = new SpecialPayViewHolder();
		SpecialPayBean.SpecialBook book = null;
		if (convertView == null) {
			holder = new SpecialPayViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_bookstoretop,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageview_book_icon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textview_book_name);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.textview_book_author);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.textview_book_content);
			convertView.setTag(holder);
		} else {
			holder = (SpecialPayViewHolder) convertView.getTag();
		}
		// An out-of-range position or a null entry leaves book null, so the row keeps whatever the
		// recycled view showed.
		if (items != null && postion < items.size()) {
			book = (SpecialPayBean.SpecialBook) items.get(postion);
		}
		if (book != null) {
			// The ImageView's tag holds a URL string, separate from the convertView tag that holds
			// the holder.
			String url = (String) holder.icon.getTag();
			// A request is made when nothing was loaded yet or the URL changed. For example, a
			// view last given "a.jpg" that now binds "b.jpg" reloads, while binding "a.jpg" again
			// does not. A null cover URL is requested every time, since the stored tag stays null.
			if (url == null || !url.equals(book.coverWap)) {
				imageLoader.displayImage(
						book.coverWap, holder.icon,
						displayOptions);
				holder.icon.setTag(book.coverWap);
			}
			holder.authorView.setText(book.author);
			holder.nameView.setText(book.bookName);
			holder.contentView.setText(IntroFormatter
					.format(book.introduction));
		}

		return convertView;
	}

	/**
	 * The default icon covers loading, an empty URI and a failure; covers are cached in memory and
	 * on disk and scaled exactly.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.aa_default_icon)
			.showImageForEmptyUri(R.drawable.aa_default_icon)
			.showImageOnFail(R.drawable.aa_default_icon).cacheInMemory(true)
			.cacheOnDisk(true).decodingOptions(createOptions()).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.build();

	/**
	 * 封面图片的解码参数（RGB_565，可回收）
	 */
	public BitmapFactory.Options createOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 needs 2 bytes per pixel instead of 4, halving cover memory at the cost of
		// transparency.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

}
