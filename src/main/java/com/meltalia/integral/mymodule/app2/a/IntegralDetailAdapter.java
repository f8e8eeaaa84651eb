package com.meltalia.integral.mymodule.app2.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.b.Record;

import java.util.List;

/** Score history rows over the page's shared list; a date heads the first entry of each date. */
public class IntegralDetailAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Record> records;

    public IntegralDetailAdapter(Context context, List<Record> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Record getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return records.get(position).getExchangeId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.integral_item_detail, parent, false);
        }
        Record record = records.get(position);
        TextView dateView = (TextView) convertView.findViewById(R.id.dateTextView);
        String date = record.getDate();
        boolean newDate = position == 0 || date == null || !date.equals(records.get(position - 1).getDate());
        dateView.setVisibility(newDate ? View.VISIBLE : View.GONE);
        dateView.setText(date);
        ((TextView) convertView.findViewById(R.id.nameTextView)).setText(record.getName());
        ((TextView) convertView.findViewById(R.id.scoreTextView)).setText(record.getScore());
        return convertView;
    }
}
