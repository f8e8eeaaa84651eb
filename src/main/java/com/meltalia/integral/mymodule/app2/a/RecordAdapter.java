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

/**
 * Rows over a page's shared list of Records, of the page's row layout: a record's id is its
 * exchange id, and each row shows the record's name (R.id.nameTextView); the page's adapter binds
 * the rest of the row.
 */
abstract class RecordAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layout;
    final List<Record> records;

    RecordAdapter(Context context, List<Record> records, int layout) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        this.layout = layout;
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
            convertView = inflater.inflate(layout, parent, false);
        }
        Record record = records.get(position);
        ((TextView) convertView.findViewById(R.id.nameTextView)).setText(record.getName());
        bind(convertView, position, record);
        return convertView;
    }

    /** The rest of the row of the record at position. */
    abstract void bind(View row, int position, Record record);
}
