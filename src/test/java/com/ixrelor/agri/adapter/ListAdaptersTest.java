/*
 * Draws rows from three list adapters and one home-news adapter inside a bare FragmentActivity,
 * with no screen around them. The news row has to turn its info type into a tag text. Each
 * checkable row that arrives already checked has to flip to unchecked on a tap and report the new
 * state to its listener. All three listeners add to one shared list, so a single assertion checks
 * that every tap reported exactly once and in order.
 */
package com.ixrelor.agri.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.bean.ConstactsBean;
import com.ixrelor.agri.bean.InvestigateBean;
import com.ixrelor.agri.model.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Row adapters that no screen of this version shows: their rows draw and their check marks toggle. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own freshly
     * set-up activity to use as the context and parent host.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void aHomeNewsRowShowsItsTag() {
        NewsItem item = new NewsItem();
        item.setTitle("东北玉米收购价格稳中有升");
        // Info type 2 is the value that the row's tag turns into "资讯".
        item.setInfoType(2);
        ListView parent = new ListView(activity);
        TextView tag = (TextView) new HomeNewsAdapter(activity, Collections.singletonList(item))
                .getView(0, null, parent).findViewById(R.id.tagTextView);
        assertEquals("资讯", tag.getText().toString());
    }

    @Test
    public void rowsThatArriveCheckedAreUncheckedByATap() {
        List<Boolean> heard = new ArrayList<>();
        ConstactsBean.InfoBean contact = new ConstactsBean.InfoBean();
        contact.setChecked(true);
        ContactsRecyclerAdapter contacts = new ContactsRecyclerAdapter(Collections.singletonList(contact));
        contacts.setOnCheckChangeListener(heard::add);
        // The adapter inflates its row into the given parent; view type 0 is passed because the
        // adapter has a single row kind.
        ContactsRecyclerAdapter.ContactsViewHolder holder = contacts.onCreateViewHolder(new FrameLayout(activity), 0);
        contacts.onBindViewHolder(holder, 0);
        // A tap on the row layout toggles the bean itself, so the change is visible on the model
        // and not only in the view.
        holder.itemLayout.performClick();
        assertFalse(contact.isChecked());

        InvestigateBean.InfoBean report = new InvestigateBean.InfoBean();
        report.setChecked(true);
        InvestigateAdapter reports = new InvestigateAdapter(activity, Collections.singletonList(report));
        reports.setListener(heard::add);
        // This adapter is a plain list adapter, so the clickable layout is found in the view that
        // getView returns.
        reports.getView(0, null, new ListView(activity)).findViewById(R.id.ll_inItem).performClick();
        assertFalse(report.isChecked());

        InvestigateBean.InfoBean row = new InvestigateBean.InfoBean();
        row.setChecked(true);
        InvestigateRecyclerAdapter rows = new InvestigateRecyclerAdapter(Collections.singletonList(row));
        rows.setListener(heard::add);
        InvestigateRecyclerAdapter.ItemHolder rowHolder = rows.createItemHolder(new FrameLayout(activity), 0);
        rows.onBindViewHolder(rowHolder, 0);
        rowHolder.itemLayout.performClick();
        assertFalse(row.isChecked());
        // Each of the three taps adds the new state to the same list once, in the order contacts,
        // report, row, which gives three false values.
        assertEquals(List.of(false, false, false), heard);
    }
}
