/*
 * Lists files and folders for import, one row per FileInformationBean. getView reuses a row's
 * holder. bindFileItem clears the row, then shows the name, a formatted size for a file or an item
 * count for a folder, and either an imported label or a checkbox. The checkbox's visibility and
 * state come from the bean. The list is set with setFiles and returned as is by getFiles, so
 * selection state lives in the beans, not in the views.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.utils.FileUtil;

import java.util.ArrayList;

/**
 * 文件上传适配器
 * 
 */
public class FileUploadAdapter extends BaseAdapter {

	/**
	 * 文件集合
	 */
	private ArrayList files = new ArrayList();
	private Context context;

	public FileUploadAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 重置item
	 * 
	 * @param holder
	 */
	private void resetItemView(FileUploadHolder holder) {
		// Clears the checkbox, texts and imported label a previous file may have set on a recycled
		// row.
		holder.checkBox.setVisibility( View.GONE);
		holder.checkBox.setChecked(false);
		holder.nameView.setText("");
		holder.sizeView.setText("");
		holder.importedView.setVisibility( View.GONE);
	}

	/**
	 * Returns the list itself, so changes made through it affect this adapter; null if setFiles
	 * was given null.
	 */
	public ArrayList<FileInformationBean> getFiles() {
		return files;
	}

	/**
	 * 绑定item
	 * 
	 * @param fileItem
	 * @param holder
	 */
	public void bindFileItem(FileInformationBean fileItem, FileUploadHolder holder) {
		resetItemView(holder);
		// A null item or one with an empty name stops after the reset and leaves a blank row.
		if (null == fileItem || TextUtils.isEmpty(fileItem.getFileName())) {
			return;
		}

		if (!fileItem.isDir()) {// 文件
			// Files show a human-readable size from FileUtil.formatFileSize.
			holder.iconView.setBackgroundResource(R.drawable.shelf_upload_file_icon);
			// 计算容量
			String cap = FileUtil.formatFileSize(fileItem.getSize());
			holder.sizeView.setText("" + cap);
		} else {// 文件夹
			// Folders show their item count instead of a size.
			holder.iconView.setBackgroundResource(R.drawable.shelf_upload_filedir_icon);
			holder.sizeView.setText(fileItem.getFileNums());
		}
		holder.nameView.setText(fileItem.getFileName());

		// 是否已导入
		if (fileItem.getHasBeenImported()) {
			// An imported file shows the label and never a checkbox, whatever its checkbox flags
			// say.
			holder.checkBox.setVisibility( View.GONE);
			holder.importedView.setVisibility( View.VISIBLE);
		} else {
			// 是否显示CheckBox
			if (fileItem.isBlnIsCheckBoxShow()) {
				holder.checkBox.setVisibility( View.VISIBLE);
			} else {
				holder.checkBox.setVisibility( View.GONE);
			}
			// 是否选中此文件
			if (fileItem.isBlnIsChecked()) {
				// The checked state is applied even while the box is hidden, so it is right once
				// the box is shown.
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}

	}

	/**
	 * Keeps the given list by reference; null makes getCount return 0. No notifyDataSetChanged is
	 * called here.
	 */
	public void setFiles(ArrayList files) {
		this.files = files;
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers that need the bean read it from getFiles instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileUploadHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_upload, null);
			holder = new FileUploadHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FileUploadHolder) convertView.getTag();
		}
		// Elements must be FileInformationBean, or the cast throws ClassCastException.
		FileInformationBean item = (FileInformationBean) files.get(position);
		bindFileItem(item, holder);
		return convertView;
	}

	/**
	 * item的view holder
	 * 
	 */
	public class FileUploadHolder {
		/**
		 * 显示名称
		 */
		public TextView nameView;
		/**
		 * 显示大小
		 */
		public TextView sizeView;
		/**
		 * 显示icon
		 */
		public ImageView iconView;
		/**
		 * 是否选中
		 */
		public CheckBox checkBox;
		/**
		 * 已导入书架
		 */
		public TextView importedView;
		
		/**
		 * Looks up every view once, so rebinding a recycled row needs no further searches.
		 */
		public FileUploadHolder(View view) {
			nameView = (TextView) view
					.findViewById(R.id.textview_upload_title);
			sizeView = (TextView) view
					.findViewById(R.id.textview_upload_num);
			iconView = (ImageView) view
					.findViewById(R.id.imageview_upload_file_img);
			checkBox = (CheckBox) view
					.findViewById(R.id.checkbox_uploadfile_file);
			importedView = (TextView) view
					.findViewById(R.id.textview_imported);

		}

	}
}
