/*
 * Renders score-history rows over integral_item_detail, heading each run of consecutive entries
 * with their date and showing each entry's score text beside the name the base adapter sets.
 */
package com.meltalia.integral.mymodule.app2.a;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.b.Record;

import java.util.List;

/** Score history rows over the page's shared list; a date heads the first entry of each date. */
public class IntegralDetailAdapter extends RecordAdapter {

    public IntegralDetailAdapter(Context context, List<Record> records) {
        super(context, records, R.layout.integral_item_detail);
    }

    @Override
    void bind(View row, int position, Record record) {
        TextView dateView = (TextView) row.findViewById(R.id.dateTextView);
        String date = record.getDate();
        // A header shows on the first row, on a row with no date, or when the date differs from
        // the row above; e.g. dates A, A, B show headers at rows 0 and 2 only.
        boolean newDate = position == 0 || date == null || !date.equals(records.get(position - 1).getDate());
        dateView.setVisibility(newDate ? View.VISIBLE : View.GONE);
        dateView.setText(date);
        ((TextView) row.findViewById(R.id.scoreTextView)).setText(record.getScore());
    }
}
