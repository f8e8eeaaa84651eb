/*
 * Robolectric tests of the search screen. setUp waits for five hot words, and search() types a
 * keyword and presses the search button. The tests follow the paging of results into history, the
 * detail screen a result opens, the suggestion filter under the input, a hot word's own search,
 * and the toasts for blank and unmatched keywords.
 */
package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixrelor.agri.list.HistoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchHotActivityTest {
    private SearchHotActivity activity;

    @Before
    public void setUp() {
        Jobs.server();
        activity = Robolectric.buildActivity(SearchHotActivity.class).setup().get();
        // The tests count on exactly five hot words; the filter test checks the grid still holds
        // five after typing.
        Jobs.await(() -> activity.hotWordsGrid.getAdapter().getCount() == 5);
    }

    private void search(String keyword) {
        activity.searchInput.setText(keyword);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void aKeywordsResultsArePagedAndOpen() {
        assertEquals("玉米", activity.hotWordsGrid.getAdapter().getItem(0));
        // The keyword is typed with a trailing ", " and must still find the 玉米 results.
        search("玉米, ");
        // The first page holds 20 rows and the next page brings the total to 29, so 9 more arrive;
        // the next-page button then turns INVISIBLE, not GONE.
        Jobs.await(() -> activity.history.size() == 20);
        assertEquals(View.VISIBLE, activity.nextPageButton.getVisibility());
        assertEquals(View.GONE, activity.hotWordsGrid.getVisibility());
        activity.nextPageButton.performClick();
        Jobs.await(() -> activity.history.size() == 29);
        assertEquals(View.INVISIBLE, activity.nextPageButton.getVisibility());

        // Row 28 is the last of the 29 and opens the detail with id 101302.
        activity.resultList.performItemClick(null, 28, 28);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101302", detail.getStringExtra("id"));
    }

    @Test
    public void typingFiltersTheSuggestionsButNotTheHotWords() {
        activity.searchInput.append("玉");
        // Typing narrows the input's own suggestion adapter below five, while the grid keeps its
        // five words.
        Jobs.await(() -> activity.searchInput.getAdapter().getCount() < 5);
        assertEquals(5, activity.hotWordsGrid.getAdapter().getCount());
    }

    @Test
    public void aHotWordIsSearched() {
        // Tapping the hot word at index 3 copies 临储 into the input and searches it with no press
        // of the search button.
        activity.hotWordsGrid.performItemClick(null, 3, 3);
        assertEquals("临储", activity.searchInput.getText().toString());
        Jobs.await(() -> activity.history.size() == 7);
        assertEquals("玉米政策动态：临储拍卖政策发布(1)", HistoryAdapter.title(activity.history.get(0)));
    }

    @Test
    public void aBlankOrUnmatchedKeywordFindsNothing() {
        search(" ");
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        search("苹果");
        // The unmatched keyword leaves history empty and the hot words grid shown again.
        Jobs.await(() -> "没有找到与“苹果”相关的资讯".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.history.size());
        assertEquals(View.VISIBLE, activity.hotWordsGrid.getVisibility());
    }
}
