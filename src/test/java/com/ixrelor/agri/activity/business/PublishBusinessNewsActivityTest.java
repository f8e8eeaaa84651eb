package com.ixrelor.agri.activity.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.db.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.OldRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PublishBusinessNewsActivityTest {
    /**
     * Used only to create the guest user in withoutAnAllowanceTheFormIsLocked.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Jobs.server();
    }

    private static PublishBusinessNewsActivity open() {
        PublishBusinessNewsActivity activity = Robolectric.buildActivity(PublishBusinessNewsActivity.class).setup().get();
        // Waits until the area button's tag has a non-empty string form; the area and allowance
        // checks that follow depend on this.
        Jobs.await(() -> activity.areaButton.getTag().toString().length() > 0);
        return activity;
    }

    private static String count(PublishBusinessNewsActivity activity) {
        return ((TextView) activity.findViewById(R.id.countTV)).getText().toString();
    }

    /** The warning the screen shows in its dialog. */
    private static String warning() {
        // Reads the form's warning dialog, which is taken to be the latest dialog shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warnContentTV)).getText().toString();
    }

    @Test
    public void aBusinessNewsIsSentToTheChosenAreaAndUsesTheAllowance() throws Exception {
        Jobs.login(RuntimeEnvironment.getApplication());
        PublishBusinessNewsActivity activity = open();
        // The logged-in user starts with two business items left to send.
        Jobs.await(() -> count(activity).startsWith("温馨提示:您剩余2条商讯可发送"));
        assertEquals("玉米", activity.productButton.getText().toString());
        assertEquals("东北", activity.areaButton.getText().toString());

        activity.findViewById(R.id.publish_areaRL).performClick();
        ListView areas = (ListView) activity.listDialog.findViewById(R.id.listView);
        // The area dialog offers two choices; position 1 (id 1) picks the second one, 华北.
        assertEquals(2, areas.getAdapter().getCount());
        areas.performItemClick(null, 1, 1);
        assertEquals("华北", activity.areaButton.getText().toString());

        activity.titleEditText.setText("供应新季玉米");
        activity.contentEditText.setText("东北二等玉米，量大从优");
        activity.mobileClientCheckBox.setChecked(true);
        activity.commitButton.performClick();
        // After a successful send, a success layout replaces the form's scroll view.
        Jobs.await(() -> activity.publishSuccessLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.contentScrollView.getVisibility());
        // The server payload carries the chosen column as 9002 and newstype 1.
        JSONObject sent = OldRoutes.published().get(0);
        assertEquals("供应新季玉米", sent.getString("title"));
        assertEquals("9002", sent.getString("columnid"));
        assertEquals("1", sent.getString("newstype"));
        // One send lowers the allowance from 2 to 1, and the screen shows the new count.
        Jobs.await(() -> count(activity).startsWith("温馨提示:您剩余1条商讯可发送"));
    }

    @Test
    public void aPhotoTakenForTheNewsIsSentWithItAndListedByThePost() throws Exception {
        Jobs.login(RuntimeEnvironment.getApplication());
        PublishBusinessNewsActivity activity = open();
        Jobs.await(() -> count(activity).startsWith("温馨提示:您剩余2条商讯可发送"));
        activity.chooseImageView.performClick();
        // Takes the chooser's first option; the loop that follows then answers a camera request
        // and, after it, a crop request.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_one).performClick();
        // The camera, then the crop screen, write their picture where the screen asked.
        for (int step = 0; step < 2; step++) {
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                // A 4x4 bitmap saved as a JPEG at quality 90 gives each screen a small real image
                // file to return.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        }
        // firstIV's tag holds the local path of the cropped picture; its file name must appear in
        // the uploaded picture's address.
        String photo = new File(activity.findViewById(R.id.firstIV).getTag().toString()).getName();

        activity.titleEditText.setText("供应新季玉米");
        activity.contentEditText.setText("东北二等玉米，量大从优");
        activity.mobileClientCheckBox.setChecked(true);
        activity.commitButton.performClick();
        Jobs.await(() -> activity.publishSuccessLayout.getVisibility() == View.VISIBLE);
        JSONObject sent = OldRoutes.published().get(0);
        assertEquals("供应新季玉米", sent.getString("title"));
        // Expected picture address, built from the newskey the server assigned and the local file
        // name.
        String picture = "https://mapi.example/static/sx/" + sent.getInt("newskey") + "/" + photo;
        assertEquals(picture, sent.getString("pics"));
        try (InputStream answer = new URL(picture).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(activity.findViewById(R.id.firstIV).getTag().toString()).toPath()),
                    answer.readAllBytes());
        }
    }

    @Test
    public void anIncompleteFormIsRefusedAndNothingSent() {
        Jobs.login(RuntimeEnvironment.getApplication());
        PublishBusinessNewsActivity activity = open();
        activity.contentEditText.setText("内容");
        // Without a title the first warning asks for one; once a title is set, the unchecked
        // promotion option gives the second warning, and no request reaches the server.
        activity.commitButton.performClick();
        assertEquals("请输入标题", warning());
        activity.titleEditText.setText("标题");
        activity.commitButton.performClick();
        assertEquals("请选择推广形式", warning());
        // Lets pending work finish before checking that nothing was published.
        Jobs.settle();
        assertTrue(OldRoutes.published().isEmpty());
    }

    @Test
    public void withoutAnAllowanceTheFormIsLocked() {
        // A fresh user with no allowance, logged in by writing its id and token into preferences
        // instead of through Jobs.login.
        server.addUser("3001", "guest", StandInServer.md5("123456"), "13700001111");
        StandInServer.User user = server.login("guest", StandInServer.md5("123456"));
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "USER_ID_KEY", user.id);
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", user.token);
        PublishBusinessNewsActivity activity = open();
        // When the allowance is zero the commit button is made unclickable.
        Jobs.await(() -> !activity.commitButton.isClickable());
        assertTrue(count(activity), count(activity).startsWith("温馨提示:您剩余0条商讯可发送"));
        // Tapping the title field shows the no-allowance warning instead of allowing edits.
        activity.titleEditText.performClick();
        assertEquals("您未开通商讯推广服务或剩余条数已不足", warning());
    }

    /** The camera or crop screen writes its picture where it was asked to, and returns. */
    private static void answer(PublishBusinessNewsActivity activity, Intent asked) throws Exception {
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsStillShown() throws Exception {
        Jobs.login(RuntimeEnvironment.getApplication());
        // The controller is kept so the screen can be recreated while the camera request is still
        // open.
        ActivityController<PublishBusinessNewsActivity> screen =
                Robolectric.buildActivity(PublishBusinessNewsActivity.class).setup();
        screen.get().chooseImageView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_one).performClick();
        // The camera request is captured before recreation and answered to the new instance
        // afterwards.
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The system drops the screen while the camera is in front, and brings it back for the result.
        screen.recreate();
        PublishBusinessNewsActivity activity = screen.get();
        answer(activity, camera);
        // The crop request is started by the recreated instance, so it is read from that instance.
        answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent);
        assertTrue(new File(activity.findViewById(R.id.firstIV).getTag().toString()).isFile());
    }
}
