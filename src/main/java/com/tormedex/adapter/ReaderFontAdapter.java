/*
 * Lists reader fonts, each with a name, size, a free or paid label and one button. The button's
 * text and background come from the font's status, and a click on it is handed to a
 * FontClickListener. setFonts either appends a new page or replaces the whole list, then redraws.
 * Each getView call rebinds through bindFont, which clears the row, sets the click listener and
 * then fills in the font's values.
 */
package com.tormedex.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tormedex.activity.reader.ReaderFontActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.ReaderFontResBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体设置适配器
 *
 */
public class ReaderFontAdapter extends BaseAdapter {

    ReaderFontActivity activity;

    /**
     * This is a raw list, and getView casts each entry to ReaderFontResBean.
     */
    private List fonts;

    private class FontViewHolder {
        public TextView fontName;
        public Button downloadButton;
        public TextView isFree;
        public TextView fontSize;

        public FontViewHolder(View view) {
            fontName = ((TextView) view.findViewById(R.id.textview_font_name));
            fontSize = ((TextView) view.findViewById(R.id.textview_font_size));
            isFree = ((TextView) view.findViewById(R.id.textview_is_free));
            downloadButton = ((Button) view.findViewById(R.id.button_download));
        }
    }

    public ReaderFontAdapter(ReaderFontActivity activity) {
        this.activity = activity;
        fonts = new ArrayList();
    }

    /**
     * Clearing first stops a recycled row from keeping an earlier font's text when the new font is
     * null. The button is not reset here.
     */
    public void clearViews(FontViewHolder holder){
        holder.fontName.setText("");
        holder.fontSize.setText("");
        holder.isFree.setText("");
    }
    
    public void bindFont(ReaderFontResBeanInfo.ReaderFontResBean font,FontViewHolder holder){
    	clearViews(holder);
    	// The listener is set before the null check, so a null font still gets a listener that
    	// holds null.
    	bindDownloadButton(font, holder);
        if (font != null) {
            holder.fontName.setText(font.getFontName());
            holder.fontSize.setText(font.getFontSize());

            // An empty isFree value counts as free, just like "0". Any other non-empty value
            // counts as paid.
            if (!TextUtils.isEmpty(font.getIsFree())) {
                if ("0".equals(font.getIsFree())) {
                    holder.isFree.setText("免费");
                } else {
                    holder.isFree.setText("收费");
                }
            }else{
                holder.isFree.setText("免费");
            }
            // Only statuses "0", "1" and "2" restyle the button. An empty or other value leaves
            // the background and text the recycled row already had.
            if (!TextUtils.isEmpty(font.getStatus())) {
                if ("0".equals(font.getStatus())) {// 未下载
                    holder.downloadButton
                            .setBackgroundResource(R.drawable.readset_selector_button_font_download);
                    holder.downloadButton.setText("下载");
                } else if ("1".equals(font.getStatus())) {// 已下载
                    holder.downloadButton
                            .setBackgroundResource(R.drawable.readset_selector_button_font_use);
                    holder.downloadButton.setText("使用");
                } else if ("2".equals(font.getStatus())) {// 已使用
                    holder.downloadButton
                            .setBackgroundResource(R.drawable.readset_button_font_useing);
                    holder.downloadButton.setText("使用中");

                }
            }
        }
    }

    /**
     * When isClear is false, the new fonts are appended after the existing ones. When it is true,
     * the list is emptied first. A null or empty list still triggers a redraw.
     */
    public void setFonts(List fontsList,boolean isClear) {
    	if(isClear){
    		fonts.clear();
    	}
        if (fontsList != null && fontsList.size() > 0) {
            for (int i = 0; i < fontsList.size(); i++) {
                fonts.add(fontsList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void bindDownloadButton(final ReaderFontResBeanInfo.ReaderFontResBean bean,final FontViewHolder holder){
    	// A new listener is created on every bind, so a recycled button always acts on the font
    	// the row currently shows.
    	holder.downloadButton.setOnClickListener(new FontClickListener(this, bean));
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {

        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced or grows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FontViewHolder holder;
        View row = convertView;
        if (row == null) {
            row = View.inflate(activity, R.layout.item_readder_font, null);
            holder = new FontViewHolder(row);
            row.setTag(holder);
        } else {
            holder = ((FontViewHolder) row.getTag());
        }

    	ReaderFontResBeanInfo.ReaderFontResBean font = (ReaderFontResBeanInfo.ReaderFontResBean) fonts.get(position);
    	bindFont(font,holder);

        return row;
    }

}
