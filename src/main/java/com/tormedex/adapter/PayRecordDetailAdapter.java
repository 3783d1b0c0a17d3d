/*
 * Shows detailed payment records in a list that can grow page by page through appendRecords. Each
 * row shows the book name, unit tips, order time, price and unit, along with a 1-based number. The
 * date label is shown only on the first row of each run of consecutive records that share the same
 * first 10 characters of order time. Every entry in records must be a
 * PayRecordBean.PayRecordInfoBean, and its order time must have at least 10 characters.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.PayRecordBean;

import java.util.List;

public class PayRecordDetailAdapter extends BaseAdapter {

    /**
     * The holder is kept in a field that each getView call overwrites, so it is only valid within
     * a single call.
     */
    PayRecordDetailViewHolder holder = null;
    Context context;
    List records;

    public PayRecordDetailAdapter(Context ctx, List data) {
        this.context = ctx;
        this.records = data;
    }
    
    /**
     * This appends to the list given to the constructor, which is not copied, and then redraws.
     */
    public void appendRecords(List data){
    	records.addAll(data);
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not the record at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pay_record1, null);
            holder = new PayRecordDetailViewHolder();
            holder.bookName = ((TextView) convertView.findViewById(R.id.tv_bookname_pay_record));
            holder.unitTips = ((TextView) convertView.findViewById(R.id.tv_unittips_pay_record));
            holder.orderTime = ((TextView) convertView.findViewById(R.id.tv_ordertime_pay_record));
            holder.payPrice = ((TextView) convertView.findViewById(R.id.tv_payprice_pay_record));
            holder.dateText = ((TextView) convertView.findViewById(R.id.tv_date_pay_record));
            holder.position = ((TextView) convertView.findViewById(R.id.tv_pos_pay_record));
            holder.payUnit = ((TextView) convertView.findViewById(R.id.tv_pay_unit_pay_record));

            convertView.setTag(holder);
        } else {
            holder = (PayRecordDetailViewHolder) convertView.getTag();
        }
        holder.bookName.setText(((PayRecordBean.PayRecordInfoBean) records.get(position)).getBookName());
        holder.unitTips.setText(((PayRecordBean.PayRecordInfoBean) records.get(position)).getUnitTips());
        holder.orderTime.setText(((PayRecordBean.PayRecordInfoBean) records.get(position)).getOrderTime());
        holder.payPrice.setText(((PayRecordBean.PayRecordInfoBean) records.get(position)).getPayPrice());
        // A colon is added after the unit, so a unit "X" shows as "X:".
        holder.payUnit.setText(((PayRecordBean.PayRecordInfoBean) records.get(position)).getPayUnit() + ":");

        // Numbering starts at 1, so position 0 shows "1、".
        holder.position.setText((position + 1) + "、");
        // The label is made visible again first, because a recycled row may still have it hidden.
        holder.dateText.setVisibility(View.VISIBLE);
        // Characters 5 to 7 and 8 to 10 of the order time are used as month and day. A shorter
        // string throws StringIndexOutOfBoundsException.
        holder.dateText.setText(((PayRecordBean.PayRecordInfoBean) records.get(position)).getOrderTime().substring(5, 7) + "月" +
                ((PayRecordBean.PayRecordInfoBean) records.get(position)).getOrderTime().substring(8, 10) + "日");
        if (position == 0) {
        } else if (((PayRecordBean.PayRecordInfoBean) records.get(position)).getOrderTime().substring(0, 10).equals(((PayRecordBean.PayRecordInfoBean) records.get(position - 1)).getOrderTime().substring(0, 10))) {
            holder.dateText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class PayRecordDetailViewHolder {
        TextView bookName;
        TextView unitTips;
        TextView orderTime;
        TextView payPrice;
        TextView dateText;
        TextView position;
        TextView payUnit;
    }

}
