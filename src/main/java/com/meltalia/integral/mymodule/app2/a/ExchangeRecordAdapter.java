/*
 * Renders exchange-record rows: the base adapter inflates integral_item_exchange_record and sets
 * the name, then bind writes the score as points spent and the record's status message.
 */
package com.meltalia.integral.mymodule.app2.a;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.b.Record;

import java.util.List;

/** Exchange record rows (name, score spent, status) over the page's shared list. */
public class ExchangeRecordAdapter extends RecordAdapter {

    /**
     * The list is stored by reference, so the page must call notifyDataSetChanged after changing
     * its contents.
     */
    public ExchangeRecordAdapter(Context context, List<Record> records) {
        super(context, records, R.layout.integral_item_exchange_record);
    }

    @Override
    void bind(View row, int position, Record record) {
        ((TextView) row.findViewById(R.id.scoreTextView)).setText("消耗" + record.getScore() + "积分");
        ((TextView) row.findViewById(R.id.statusTextView)).setText(record.getStatusMsg());
    }
}
