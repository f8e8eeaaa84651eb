/*
 * Shows recharge price options as a single-choice list. Each entry is a string split on "-", with
 * the first part shown as coins and the second as the sale price in yuan, so "100-10" shows
 * "100金币" and "售价:10元". setSelectedIndex records the chosen position and redraws, and getView
 * styles the row at selectedIndex as selected; the first row is selected at start.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.agri.R;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {
    private List<String> priceItems = null;  // 需要展示的价格列表
    private Context context = null;  // 上下文对象
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first price is selected before any tap; the value is never checked
     * against the list size.
     */
    private int selectedIndex = 0;  // 选中的价格项index

    public RechargeAdapter (Context context, List<String> priceItems) {
        this.context = context;
        this.priceItems = priceItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return priceItems.size();
    }

    @Override
    public Object getItem(int position) {
        return priceItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_recharge, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv1);
            holder.containerView = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv2);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each entry is split twice, once per field; an entry without "-" throws
        // ArrayIndexOutOfBoundsException at index 1.
        holder.titleView.setText(priceItems.get(position).split("-")[0] + "金币");
        holder.priceView.setText("售价:" + priceItems.get(position).split("-")[1] + "元");

        // Both branches set all four properties, so recycled rows never carry over the selected
        // styling; INVISIBLE keeps the check mark's space so row layout does not shift.
        if (selectedIndex == position) {  // 如果当前项为选中项，则展示选中状态View
            holder.titleView.setTextColor(Color.parseColor("#64ac88"));
            holder.priceView.setTextColor(Color.parseColor("#96ccb1"));
            holder.checkView.setVisibility(View.VISIBLE);
            holder.containerView.setBackgroundResource(R.drawable.ic_bg_position_n);
        } else {
            holder.titleView.setTextColor(Color.parseColor("#4a4a4a"));
            holder.priceView.setTextColor(Color.parseColor("#9e9e9e"));
            holder.checkView.setVisibility(View.INVISIBLE);
            holder.containerView.setBackgroundResource(R.drawable.ic_bg_position_un);
        }
        return convertView;
    }

    /**
     * Redraws the whole list so the previously selected row loses its highlight and the new one
     * gains it.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    // 充值金额选择列表对应的ViewHolder
    public final class ViewHolder{
        public TextView titleView;
        public TextView priceView;
        public ImageView checkView;
        public RelativeLayout containerView;
    }
}
