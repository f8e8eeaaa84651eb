/*
 * Tests ContactsEdActivity, the edit mode of the collected contacts, against agri's
 * collectedAddresses on the server. setUp signs in and builds the activity, so each test starts
 * while the two seeded contacts load. rows and row read the adapter rather than the laid-out
 * children. Checking a row raises the count on the delete button. Pressing the button sends the
 * checked entries, and on success the activity drops them from the list and resets the count.
 */
package com.ixrelor.agri.activity.persion;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsEdActivityTest {
    private StandInServer server;
    private ContactsEdActivity a;
    private ListView list;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(ContactsEdActivity.class).setup().get();
        list = (ListView) a.findViewById(R.id.lv_contacts_ed);
    }

    private int rows() {
        // Subtracts footer views so only contacts are counted.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private View row(int i) {
        // Builds a new row view from the adapter on each call, so it reflects the adapter's
        // current data.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void checkedContactsAreDeletedFromTheCollection() {
        Jobs.await(() -> rows() == 2);
        // The first contact's name is masked and its phone is hidden behind a link text, while the
        // second contact shows its number in full.
        assertEquals("李**", ((TextView) row(0).findViewById(R.id.tv_constacts_name1)).getText().toString());
        assertEquals("查看联系方式", ((TextView) row(0).findViewById(R.id.tv_constacts_phone1)).getText().toString());
        assertEquals("13905340001", ((TextView) row(1).findViewById(R.id.tv_constacts_phone1)).getText().toString());

        row(0).findViewById(R.id.ll_item).performClick();
        TextView delete = (TextView) a.findViewById(R.id.tv_toolbar_delete_count);
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        Jobs.await(() -> "已删除收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除(0)", delete.getText().toString());
        // After the delete, one row is left and the server keeps only the value 7001.
        assertEquals(1, rows());
        assertEquals(new HashSet<>(Arrays.asList(7001)),
                new HashSet<>(ResearchRoutes.mine(server.userNamed("agri")).collectedAddresses.values()));
    }

    @Test
    public void deletingWithNothingCheckedSendsNothingAndAnEmptyCollectionShowsTheEmptyLayout() {
        Jobs.await(() -> rows() == 2);
        // With nothing checked, delete sends no request, so the server still holds both entries
        // after pending work has run.
        a.findViewById(R.id.tv_toolbar_delete_count).performClick();
        Jobs.settle();
        assertEquals(2, ResearchRoutes.mine(server.userNamed("agri")).collectedAddresses.size());

        // Emptying the server's collection before a new build makes the empty layout show its
        // message.
        ResearchRoutes.mine(server.userNamed("agri")).collectedAddresses.clear();
        ContactsEdActivity empty = Robolectric.buildActivity(ContactsEdActivity.class).setup().get();
        View error = empty.findViewById(R.id.errorContainer);
        Jobs.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("暂无可编辑的内容", ((TextView) error.findViewById(R.id.detailTextView)).getText().toString());
    }

    @Test
    public void aDeleteRefusedByTheServerKeepsTheContactShown() {
        Jobs.await(() -> rows() == 2);
        row(0).findViewById(R.id.ll_item).performClick();
        // Logging agri in again on the server makes the app's token invalid, so the delete is
        // refused with the re-login toast; the checked row stays listed and the server keeps both
        // entries.
        server.login("agri", StandInServer.md5("123456"));
        a.findViewById(R.id.tv_toolbar_delete_count).performClick();
        Jobs.await(() -> "您的账号已在其他设备登录,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows());
        assertEquals(2, ResearchRoutes.mine(server.userNamed("agri")).collectedAddresses.size());
    }
}
