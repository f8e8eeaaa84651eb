package com.ixrelor.agri.activity.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.persion.ContactsEdActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ResearchRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionAcitvityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theDeleteIconOpensTheEditorOnlyWhenThereAreContacts() {
        CollectionAcitvity a = Robolectric.buildActivity(CollectionAcitvity.class).setup().get();
        assertEquals("通讯录收藏", ((TextView) a.findViewById(R.id.tv_topbar_name)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.lv_contacts);
        // The count leaves out footer views, so a loading footer does not count as a contact; two
        // rows are expected.
        Jobs.await(() -> Jobs.later() && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        a.findViewById(R.id.iv_delect).performClick();
        assertEquals(ContactsEdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Empties the server-side list so the second screen loads no contacts.
        ResearchRoutes.mine(server.userNamed("agri")).collectedAddresses.clear();
        CollectionAcitvity empty = Robolectric.buildActivity(CollectionAcitvity.class).setup().get();
        Jobs.await(() -> Jobs.later() && empty.findViewById(R.id.errorContainer).isShown());
        empty.findViewById(R.id.iv_delect).performClick();
        // null means the tap on the empty screen started no activity.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
