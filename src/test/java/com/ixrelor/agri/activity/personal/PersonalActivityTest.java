/*
 * Robolectric tests of PersonalActivity. Setup logs agri in and stores a permission JSON under
 * USER_PERMISSION_KEY3 holding two info_mobile class names and one info_shangxun column name. The
 * activity reads these into newsClassNames and shangxunClassNames. The first test waits for the
 * contact phone fetched from the server and checks that it is also saved in preferences and that
 * tapping it starts a tel: Intent. The second test logs out and expects the server token to be
 * gone, the user id blanked and the activity finishing.
 */
package com.ixrelor.agri.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = Jobs.server();
        context = RuntimeEnvironment.getApplication();
        Jobs.login(context);
        // Each info_mobile entry carries classname and each info_shangxun entry carries
        // cloumnname; the lists asserted below keep the order of these entries.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3",
                "{\"info_mobile\":[{\"classname\":\"玉米\"},{\"classname\":\"生猪\"}],\"info_shangxun\":[{\"cloumnname\":\"东北\"}]}");
    }

    @Test
    public void theUsersContactIsFetchedAndShownWithTheirColumns() {
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("您好，agri", ((TextView) activity.findViewById(R.id.myNameTextView)).getText().toString());
        assertTrue(activity.findViewById(R.id.myNameTextView).isShown());
        // The phone arrives asynchronously, so the wait is on it; the contact name is asserted
        // after it, shown in brackets.
        Jobs.await(() -> "13900001111".equals(activity.behalfPhoneTextView.getText().toString()));
        assertEquals("(王经理)", activity.behalfNameTextView.getText().toString());
        assertEquals("13900001111", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", ""));
        assertEquals("[玉米, 生猪]", activity.newsClassNames.toString());
        assertEquals("[东北]", activity.shangxunClassNames.toString());

        activity.behalfPhoneTextView.performClick();
        assertEquals("tel:13900001111", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void loggingOutEndsTheSessionAtTheServer() {
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.logoutBtn).isShown());
        activity.findViewById(R.id.logoutBtn).performClick();
        Jobs.await(activity::isFinishing);
        // The server's token for agri is null once the logout request has been handled.
        assertNull(server.userNamed("agri").token);
        // The default here is x, so an empty result proves the id was blanked, not merely absent.
        assertEquals("", PrefsUtil.getString(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "x"));
        assertTrue(activity.isFinishing());
    }
}
