/*
 * Shows a list of plain strings as two-line rows, each string carrying a title and a date joined
 * by ==.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;

import java.util.List;

/**
 * ClassName: 账户余额明细Adapter
 */
public class MoneyAdapter extends BaseAdapter {

    private Context context;
    private List<String> items = null;
    private LayoutInflater inflater;

    public MoneyAdapter(Context context, List<String> data) {
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {


        MoneyViewHolder holder = null;
        if (convertView == null) {
            holder = new MoneyViewHolder();
            convertView = inflater.inflate(R.layout.item_my_money, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleTV);
            holder.dateView = (TextView) convertView.findViewById(R.id.dateTV);
            convertView.setTag(holder);
        } else {
            holder = (MoneyViewHolder) convertView.getTag();
        }
        // Each string must contain ==: "a==b" gives title a and date b, "a==b==c" drops c, and a
        // string without == has no index 1 and throws ArrayIndexOutOfBoundsException.
        holder.titleView.setText(items.get(position).split("==")[0]);
        holder.dateView.setText(items.get(position).split("==")[1]);

        return convertView;
    }

    public final class MoneyViewHolder {
        public TextView titleView;
        public TextView dateView;
    }
}
