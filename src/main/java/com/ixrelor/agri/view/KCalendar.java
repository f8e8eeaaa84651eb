package com.ixrelor.agri.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar: a row of weekday names (Sunday first) over a 6 x 7 grid of days, which
 * starts with the days of the previous month that share the first week and ends with days of the
 * next month (drawn grey). Dates are "yyyy-MM-dd" strings. Dates can carry a background drawable
 * and one date can be selected (bold); both stay until cleared, whichever month is shown. A tap
 * on a day reports its row, column and date; a change of the shown month is reported with the
 * new year and month (1-12). Both dialects of the callers are here: showMonth/setYearMonth,
 * lastMonth/previousMonth, setDateBackground/setFocusedDate, selectDate/setSelectedDate.
 */
public class KCalendar extends LinearLayout {

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String date);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6, COLUMNS = 7;
    private static final int COLOR_DAY = Color.parseColor("#333333");
    private static final int COLOR_OTHER_MONTH = Color.parseColor("#C7C7C7");
    private static final int COLOR_TODAY = Color.parseColor("#2E9E4F");

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final TextView[][] cells = new TextView[ROWS][COLUMNS];
    private final String[][] dates = new String[ROWS][COLUMNS];
    private final Map<String, Integer> backgrounds = new HashMap<String, Integer>();
    private String selectedDate;
    private int year;
    private int month;
    private OnCalendarClickListener clickListener;
    private OnCalendarDateChangedListener dateChangedListener;

    public KCalendar(Context context) {
        this(context, null);
    }

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        for (String day : WEEK_DAYS) {
            header.addView(newCell(day, COLOR_DAY), new LayoutParams(0, cellHeight, 1));
        }
        addView(header);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < COLUMNS; col++) {
                final int r = row, c = col;
                TextView cell = newCell("", COLOR_DAY);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onCalendarClick(r, c, dates[r][c]);
                        }
                    }
                });
                cells[row][col] = cell;
                line.addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            addView(line);
        }
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        draw();
    }

    private TextView newCell(String text, int color) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(15);
        cell.setTextColor(color);
        cell.setText(text);
        return cell;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    public int getCalendarYear() {
        return year;
    }

    /** The shown month, 1-12. */
    public int getCalendarMonth() {
        return month;
    }

    /** Shows the month (1-12) of the year. */
    public void showMonth(int year, int month) {
        boolean changed = year != this.year || month != this.month;
        this.year = year;
        this.month = month;
        draw();
        if (changed && dateChangedListener != null) {
            dateChangedListener.onCalendarDateChanged(year, month);
        }
    }

    public void setYearMonth(int year, int month) {
        showMonth(year, month);
    }

    public void lastMonth() {
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    public void previousMonth() {
        lastMonth();
    }

    public void nextMonth() {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    /** Redraws the shown month without any date background. */
    public void refresh() {
        clearDateBackgrounds();
    }

    public void clearDateBackgrounds() {
        backgrounds.clear();
        draw();
    }

    /** Gives the date ("yyyy-MM-dd") this background drawable wherever it is shown. */
    public void setDateBackground(String date, int drawableRes) {
        if (date != null) {
            backgrounds.put(date, drawableRes);
        }
        draw();
    }

    public void setFocusedDate(String date, int drawableRes) {
        setDateBackground(date, drawableRes);
    }

    /** Marks the date ("yyyy-MM-dd") as the selected one. */
    public void selectDate(String date) {
        selectedDate = date;
        draw();
    }

    public void setSelectedDate(String date) {
        selectDate(date);
    }

    private void draw() {
        String today = format.format(new Date());
        Calendar day = new GregorianCalendar(year, month - 1, 1);
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                String date = format.format(day.getTime());
                dates[row][col] = date;
                TextView cell = cells[row][col];
                cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                boolean inMonth = day.get(Calendar.MONTH) == month - 1;
                cell.setTextColor(!inMonth ? COLOR_OTHER_MONTH : (date.equals(today) ? COLOR_TODAY : COLOR_DAY));
                Integer background = backgrounds.get(date);
                cell.setBackgroundResource(background == null ? 0 : background);
                cell.setTypeface(null, date.equals(selectedDate) ? Typeface.BOLD : Typeface.NORMAL);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }
}
