package com.ixrelor.agri.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The news screens' date calendar: the days it shows, the month it moves to, the date it marks and reports. */
@RunWith(RobolectricTestRunner.class)
public class KCalendarTest {
    private static final int GREY = Color.parseColor("#C7C7C7");
    private KCalendar calendar;
    private final List<String> reported = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calendar = new KCalendar(activity);
        activity.setContentView(calendar);
        calendar.setOnCalendarClickListener((row, col, date) -> reported.add(row + "," + col + " " + date));
        calendar.setOnCalendarDateChangedListener((year, month) -> reported.add(year + "-" + month));
    }

    private TextView cell(int row, int col) {
        return (TextView) ((ViewGroup) calendar.getChildAt(row + 1)).getChildAt(col);
    }

    /** The day numbers drawn in the month's colour, in grid order. */
    private List<String> daysOfTheMonth() {
        List<String> days = new ArrayList<String>();
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                if (cell(row, col).getCurrentTextColor() != GREY) {
                    days.add(cell(row, col).getText().toString());
                }
            }
        }
        return days;
    }

    private static List<String> oneTo(int last) {
        List<String> days = new ArrayList<String>();
        for (int d = 1; d <= last; d++) {
            days.add(String.valueOf(d));
        }
        return days;
    }

    /** Taps the cell and returns the date it reported. */
    private String tap(int row, int col) {
        reported.clear();
        cell(row, col).performClick();
        assertEquals(1, reported.size());
        return reported.get(0).substring(reported.get(0).indexOf(' ') + 1);
    }

    @Test
    public void aMonthShowsItsDaysUnderTheirWeekdays() {
        assertEquals("日", ((TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(0)).getText().toString());
        // 1 February 2024 is a Thursday: the grid starts on Sunday 28 January, grey.
        calendar.showMonth(2024, 2);
        assertEquals("28", cell(0, 0).getText().toString());
        assertEquals(GREY, cell(0, 0).getCurrentTextColor());
        assertEquals("1", cell(0, 4).getText().toString());
        assertEquals(oneTo(29), daysOfTheMonth());
        // Leap years: every 4th, not every 100th, every 400th.
        calendar.showMonth(2023, 2);
        assertEquals(oneTo(28), daysOfTheMonth());
        calendar.showMonth(2000, 2);
        assertEquals(oneTo(29), daysOfTheMonth());
        calendar.showMonth(1900, 2);
        assertEquals(oneTo(28), daysOfTheMonth());
        // A 31-day month from a Saturday takes the sixth row: July 2023 ends on Monday, row 5.
        calendar.showMonth(2023, 7);
        assertEquals(oneTo(31), daysOfTheMonth());
        assertEquals("31", cell(5, 1).getText().toString());
        assertEquals("2023-07-31", tap(5, 1));
        assertEquals("2023-08-01", tap(5, 2));
        assertEquals(GREY, cell(5, 2).getCurrentTextColor());
    }

    @Test
    public void theMonthMovesAcrossTheYearAndEachChangeIsReported() {
        calendar.showMonth(2023, 12);
        reported.clear();
        calendar.nextMonth();
        assertEquals(2024, calendar.getCalendarYear());
        assertEquals(1, calendar.getCalendarMonth());
        calendar.lastMonth();
        calendar.previousMonth();
        assertEquals(2023, calendar.getCalendarYear());
        assertEquals(11, calendar.getCalendarMonth());
        // Showing the month already shown reports nothing.
        calendar.setYearMonth(2023, 11);
        assertEquals("[2024-1, 2023-12, 2023-11]", reported.toString());
        // The grid follows: November 2023 starts on a Wednesday.
        assertEquals("2023-11-01", tap(0, 3));
    }

    @Test
    public void aMarkedDateStaysMarkedAndATapReportsItsDate() {
        calendar.showMonth(2024, 3);
        // 1 March 2024 is a Friday; the first cell is Sunday 25 February.
        assertEquals("2024-02-25", tap(0, 0));
        assertEquals("0,0 2024-02-25", reported.get(0));
        assertEquals("2024-03-05", tap(1, 2));

        // As the screens mark the tapped date and select the date that filters the list.
        calendar.setFocusedDate("2024-03-05", R.drawable.calendar_date_focused);
        calendar.setSelectedDate("2024-03-05");
        assertEquals(R.drawable.calendar_date_focused, shadowOf(cell(1, 2).getBackground()).getCreatedFromResId());
        assertEquals(Typeface.BOLD, cell(1, 2).getTypeface().getStyle());
        assertNull(cell(1, 3).getBackground());
        assertTrue(cell(1, 3).getTypeface() == null || cell(1, 3).getTypeface().getStyle() == Typeface.NORMAL);

        // Shown again after another month, the date is still marked.
        calendar.nextMonth();
        assertNull(cell(1, 2).getBackground());
        calendar.lastMonth();
        assertEquals(R.drawable.calendar_date_focused, shadowOf(cell(1, 2).getBackground()).getCreatedFromResId());

        // The back-to-today button clears the marks.
        calendar.refresh();
        assertNull(cell(1, 2).getBackground());
    }
}
