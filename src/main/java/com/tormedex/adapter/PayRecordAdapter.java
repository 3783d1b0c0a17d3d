/*
 * Binds purchase records to a PinnedSectionListView. An item with type 0 is a purchase row, and
 * any other type is a month header that the list pins at the top. Both kinds use the same inflated
 * layout, and bindRecord switches the content block or the month label on and off. getItemViewType
 * returns type unchanged and getViewTypeCount returns 2, so every type must be 0 or 1 to stay
 * within ListView's view-type range.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.PayRecordBeanInfo;
import com.tormedex.view.PinnedSectionListView;

import java.util.List;

/**
 * 订购记录适配器
 */
public class PayRecordAdapter extends ArrayAdapter<PayRecordBeanInfo> implements PinnedSectionListView.PinnedSectionListAdapter {

    private Context context;
    private int layoutId;

    public PayRecordAdapter(Context context, int layoutResourceId, List<PayRecordBeanInfo> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutId = layoutResourceId;
    }

    /**
     * This resets a recycled header row back to the content layout before the record is bound.
     */
    public void showContentRow(PayRecordViewHolder holder) {
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.line.setVisibility(View.VISIBLE);
        holder.payMonth.setVisibility(View.GONE);
    }

    public void bindRecord(PayRecordBeanInfo record, int position, PayRecordViewHolder holder) {
        // This runs even when the record is null, so a null item shows an empty content row.
        showContentRow(holder);

        if (record != null) {
            if (record.type == 0) {
                // The serial number is the raw list position, with header rows counted. A record
                // at position 3 shows as "3、".
                SpannableString spannableString = new SpannableString((position) + "、" + record.getBookname());
                //设置序号文字颜色
                ForegroundColorSpan numberColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.app_main_color_1));
                // The colored span covers the whole prefix, e.g. "10、".
                spannableString.setSpan(numberColorSpan, 0, ((position) + "、").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.bookName.setText(spannableString);
                String sumPrice = record.getSumPrice();
                // The unit is appended only if it is missing, so "12.5" becomes "12.5 元" while
                // "12.5元" stays the same.
                if (!TextUtils.isEmpty(sumPrice) && sumPrice.indexOf("元") == -1) {
                    sumPrice += " 元";
                }

                SpannableString sp;
                // An empty price shows "0 元" with no color. Only a non-empty price gets a colored
                // span.
                if (TextUtils.isEmpty(record.getSumPrice())) {
                    sp = new SpannableString("金额：0 元");
                } else {
                    sp = new SpannableString("金额：" + sumPrice);
                    ForegroundColorSpan priceColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.app_main_color_1));
                    // The span runs from just after the label to the end of the string. With "12.5
                    // 元", it covers 7 characters starting at index 3.
                    sp.setSpan(priceColorSpan, "金额：".length(), ("金额：" + sumPrice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.sumPrice.setText(sp);
                // A bookstatus of 1 shows per-book billing. Every other value, including 0, shows
                // per-chapter billing.
                if (1 == record.getBookstatus()) {
                    holder.status.setText("类型：按本收费");
                } else {
                    holder.status.setText("类型：按章收费");
                }

                holder.lastPayTime.setText("最新消费时间：" + record.getLastPayTime());
            } else {
                // A header row hides the content block and the divider line, and shows only the
                // month text.
                holder.contentLayout.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
                holder.payMonth.setVisibility(View.VISIBLE);
                holder.payMonth.setText(record.getPayMonth());
            }
        }
    }

    @Override
    public boolean isPinnedSection(int position) {
        // Month header rows (type != 0) are pinned.
        return getItem(position).type != 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        PayRecordViewHolder holder;

        if (row == null) {
            // A row is inflated only when there is nothing to recycle. Because types are
            // separated, ListView hands back rows of the same type.
            row = View.inflate(context, layoutId, null);
            holder = new PayRecordViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (PayRecordViewHolder) row.getTag();
        }

        PayRecordBeanInfo data = getItem(position);
        bindRecord(data, position, holder);
        return row;
    }

    /**
     * The holder looks up every view once, at inflation time, and travels with the row through its
     * tag.
     */
    private class PayRecordViewHolder {
        public TextView bookName;
        public TextView sumPrice;
        public TextView status;
        public TextView lastPayTime;
        public TextView payMonth;
        public RelativeLayout contentLayout;
        public View line;

        public PayRecordViewHolder(View view) {
            contentLayout = (RelativeLayout) view.findViewById(R.id.relative_content);
            bookName = (TextView) view.findViewById(R.id.textview_book_name);
            sumPrice = (TextView) view.findViewById(R.id.textview_sum_price);
            status = (TextView) view.findViewById(R.id.textview_book_status);
            lastPayTime = (TextView) view.findViewById(R.id.textview_last_pay_time);
            payMonth = (TextView) view.findViewById(R.id.textview_show_pay_date);
            line = view.findViewById(R.id.view_line_item_pay_record);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
