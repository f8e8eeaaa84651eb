/*
 * Tests the business-news search screen through its fields. Hot words from the server fill
 * hotGrid, and a hot word or a typed word fills searchResults. A result row opens the news content
 * screen. Each searched word is saved in preferences with the newest last, and recentGrid shows
 * the saved words newest first. setUp logs in and waits for three hot words, and the search box
 * must have the focus before a word is sent, which focusSearchBox arranges.
 */
package com.ixrelor.agri.activity.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.business.BusinessNewsContentActivity;
import com.ixrelor.agri.activity.news.ChoiceNewsListActivityTest;
import com.ixrelor.agri.db.PrefsUtil;
import com.ixrelor.agri.view.MyGridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessNewsSearchActivityTest {
    private BusinessNewsSearchActivity activity;

    @Before
    public void setUp() {
        Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BusinessNewsSearchActivity.class).setup().get();
        // Hot words load asynchronously, and each test starts only after all three are in the
        // grid.
        Jobs.await(() -> activity.hotGrid.getChildCount() == 3);
    }

    /** The user taps the search box (Robolectric's activity keeps its focus apart). */
    private void focusSearchBox() {
        // requestFocus alone doesn't change what the shadow activity reports as its current focus,
        // so setCurrentFocus is set too; the click is then the tap on the box.
        activity.filterEdit.requestFocus();
        shadowOf(activity).setCurrentFocus(activity.filterEdit);
        activity.filterEdit.performClick();
    }

    /** Types the word and taps the search button, as a user would. */
    private void search(String word) {
        focusSearchBox();
        activity.filterEdit.setText(word);
        // searchLabelView is the search button; the word is set first so the search reads it.
        activity.searchLabelView.performClick();
    }

    private static String word(MyGridLayout grid, int index) {
        // Grid children are TextViews that hold the words.
        return ((TextView) grid.getChildAt(index)).getText().toString();
    }

    @Test
    public void aHotWordFindsItsBusinessNewsWhichOpen() {
        // 小麦 (wheat) is the second hot word; the first one, tapped below, gives seven results.
        assertEquals("小麦", word(activity.hotGrid, 1));
        focusSearchBox();
        activity.hotGrid.getChildAt(0).performClick();
        Jobs.await(() -> activity.searchResults.size() == 7);
        assertEquals("供应东北二等玉米500吨", activity.searchResults.get(0).getTitle());
        assertEquals(View.VISIBLE, activity.resultLayout.getVisibility());

        // A null view at position 1 is enough for the item click; it opens news 7001 of class 101.
        activity.resultListView.performItemClick(null, 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusinessNewsContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7001", next.getStringExtra("newsKey"));
        assertEquals("101", next.getStringExtra("classId"));
    }

    @Test
    public void recentWordsAreKeptNewestFirstAndBlankOrUnmatchedWordsFindNothing() {
        // A single space is refused with the toast "search content cannot be empty" and isn't
        // saved.
        search(" ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        search("玉米");
        Jobs.await(() -> activity.searchResults.size() == 7);
        search("苹果");
        // 苹果 (apple) matches nothing: the error layout shows "no related search results" and the
        // earlier results are cleared.
        Jobs.await(() -> activity.searchErrorLayout.getVisibility() == View.VISIBLE);
        assertEquals("没有相关搜索结果", activity.searchErrorDetail.getText().toString());
        assertEquals(0, activity.searchResults.size());
        search("玉米");
        Jobs.await(() -> activity.searchResults.size() == 7);

        // The saved words are joined by commas with the newest last. Searching 玉米, then 苹果, then
        // 玉米 again drops the earlier 玉米 and appends it, which gives "苹果,玉米"; the blank word never
        // got in.
        assertEquals("苹果,玉米", PrefsUtil.getString(activity, "RECENT_PRODUCT_DATA", "RECENT_BUSINESS_PRODUCT_LIST", ""));
        MyGridLayout recent = (MyGridLayout) activity.findViewById(R.id.recentGrid);
        assertEquals(2, recent.getChildCount());
        // recentGrid reverses the saved order, so 玉米 comes first of the two.
        assertEquals("玉米", word(recent, 0));
    }
}
