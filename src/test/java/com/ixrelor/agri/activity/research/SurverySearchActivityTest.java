/*
 * Drives the report search screen: a keyword typed into searchE and sent with searchB fills the
 * list from the server, and a match opens the report detail with its ids. A blank keyword gets a
 * toast instead, and a keyword that matches nothing shows the no-data view. setUp builds a fresh
 * activity before each test, and rows counts the report rows.
 */
package com.ixrelor.agri.activity.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurverySearchActivityTest {
    private SurverySearchActivity a;
    private ListView list;

    @Before
    public void setUp() {
        Jobs.server();
        a = Robolectric.buildActivity(SurverySearchActivity.class).setup().get();
        // android.R.id.list is the result ListView; setUp keeps it so both tests can read its
        // adapter.
        list = (ListView) a.findViewById(android.R.id.list);
    }

    private void search(String keyword) {
        ((EditText) a.findViewById(R.id.searchE)).setText(keyword);
        a.findViewById(R.id.searchB).performClick();
    }

    private int rows() {
        // The adapter's count includes footer views, so these are subtracted to leave only the
        // reports: two reports with one footer gives 3 - 1 = 2.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void theReportsWhoseTitleHoldsTheKeywordAreFoundAndOneOpens() {
        search("玉米");
        // Results arrive asynchronously; two reports have 玉米 (corn) in their title.
        Jobs.await(() -> rows() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.dataSV).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("东北玉米大豆种植意向调研报告", ((TextView) second.findViewById(R.id.titleTV)).getText().toString());
        // Position 1 is the second report, and the detail screen gets its report_id 9006 and
        // research_id 503 as strings.
        list.performItemClick(second, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveyReportDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9006", next.getStringExtra("report_id"));
        assertEquals("503", next.getStringExtra("research_id"));
    }

    @Test
    public void aBlankKeywordIsRefusedAndNoMatchShowsTheNoDataView() {
        search("  ");
        // A keyword of only spaces is refused with the toast "search content cannot be empty".
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        // Pending work is let run first, so the zero count below also shows that nothing arrived
        // late for the blank keyword.
        Jobs.settle();
        assertEquals(0, rows());
        search("苹果");
        // 苹果 (apple) appears in no report title, so the no-data view replaces the data view.
        Jobs.await(() -> a.findViewById(R.id.noDataRL).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.dataSV).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
