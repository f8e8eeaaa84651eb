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

/** Exchange record rows (name, score spent, status) over the page's shared list. */
public class ExchangeRecordAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Record> records;

    public ExchangeRecordAdapter(Context context, List<Record> records) {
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
            convertView = inflater.inflate(R.layout.integral_item_exchange_record, parent, false);
        }
        Record record = records.get(position);
        ((TextView) convertView.findViewById(R.id.nameTextView)).setText(record.getName());
        ((TextView) convertView.findViewById(R.id.scoreTextView)).setText("消耗" + record.getScore() + "积分");
        ((TextView) convertView.findViewById(R.id.statusTextView)).setText(record.getStatusMsg());
        return convertView;
    }
}
