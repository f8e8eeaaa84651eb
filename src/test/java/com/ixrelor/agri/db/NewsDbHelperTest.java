/*
 * Exercises the local news store through the calls that the news lists, detail pages, column order
 * screens and menus make. Rows are saved under a list type and read back in pages: newest first,
 * rows with the same time ordered by key, each page starting after the last row shown. Read marks
 * survive a list being saved again. Collections are removed by type. Column orders are kept per
 * class and replaced on each save. Fold states of the news and price menus are kept apart, and
 * clearing the cache drops only the stored news. One test goes through the price screen to show
 * that a folded region stays folded when the menu is opened again.
 */
package com.ixrelor.agri.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.PriceActivity;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.model.SiteGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local store as the news lists, the detail pages, the column order and the menus use it. */
@RunWith(RobolectricTestRunner.class)
public class NewsDbHelperTest {
    /**
     * The store is built on the application context; every test opens its own helper, and tearDown
     * closes it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NewsDbHelper db = new NewsDbHelper(context);

    /** A row as NewsListFragment parses it from the column list. */
    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Every row gets site id 1 and a title made from its key, so the tests can tell rows apart by
     * key alone.
     */
    private static NewsItem news(int key, long pubTime, int classId, int sccid, String subColumn) {
        NewsItem item = new NewsItem();
        item.setNewsKey(key);
        item.setTitle("资讯" + key);
        item.setPubTime(pubTime);
        item.setClassId(classId);
        item.setSccid(sccid);
        item.setSiteId(1);
        item.setSubColumnName(subColumn);
        return item;
    }

    /**
     * The key is set as an int but read back as a string, which is why the expectations below are
     * lists of strings.
     */
    private static List<String> keys(List<NewsItem> items) {
        List<String> keys = new ArrayList<String>();
        for (NewsItem item : items) {
            keys.add(item.getNewsKey());
        }
        return keys;
    }

    /** NewsListFragment's query: the page after newsKey, of a column (or the class) and a day. */
    private List<String> page(String after, String columnId, boolean allChannel, String date, String subColumn) {
        // List type 2 with pages of "2" rows, so every call returns at most two keys.
        return keys(db.queryNewsList(2, after, columnId, allChannel, "2", date, subColumn));
    }

    /**
     * Parses local time to whole seconds since the epoch, the unit the stored pubTime uses;
     * minutes are the finest step.
     */
    private static long at(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000L;
    }

    @Test
    public void columnNewsPageByTheLastRowShownWithoutGapsOrRepeats() throws Exception {
        // Rows 1 to 5 fall on the same day, row 6 on the evening before, and row 7 belongs to
        // another class.
        long day = at("2024-03-05 09:00");
        db.saveNewsList(Arrays.asList(
                news(1, day, 100, 11, "玉米"),
                news(2, day + 60, 100, 11, "小麦"),
                news(3, day + 60, 100, 11, "玉米"),
                news(4, day + 120, 100, 12, "玉米"),
                news(5, day + 180, 100, 11, "玉米"),
                news(6, at("2024-03-04 20:00"), 100, 11, "玉米"),
                news(7, day, 200, 21, "玉米")), 2);
        // A free-news row of the same key is another list.
        db.saveNews(Arrays.asList(news(8, day + 600, 100, 11, "玉米")));

        // Newest first; rows of one time by key; each page starts after the last row shown.
        assertEquals(Arrays.asList("5", "3"), page(null, "11", false, null, null));
        // Column 11 holds rows 5, 3, 2, 1 and 6 in that order, because 3 and 2 share a time and
        // the higher key comes first, and row 4 is in column 12; after row 3 the next page is 2
        // and 1.
        assertEquals(Arrays.asList("2", "1"), page("3", "11", false, null, null));
        // After row 1 only row 6 is left, and the page after 6 is empty.
        assertEquals(Arrays.asList("6"), page("1", "11", false, null, null));
        assertEquals(Arrays.asList(), page("6", "11", false, null, null));
        // The class's "全部" page: every column of the class.
        assertEquals(Arrays.asList("5", "4"), page(null, "100", true, null, null));
        // Paging after row 4 goes on with the next two rows of the class.
        assertEquals(Arrays.asList("3", "2"), page("4", "100", true, null, null));
        // A day from the calendar, and a sub-column.
        assertEquals(Arrays.asList("6"), page(null, "11", false, "2024-03-04", null));
        // On 2024-03-05 the 玉米 sub-column of column 11 holds rows 5, 3 and 1, because row 2 is 小麦;
        // after row 3 only row 1 is left.
        assertEquals(Arrays.asList("5", "3"), page(null, "11", false, "2024-03-05", "玉米"));
        assertEquals(Arrays.asList("1"), page("3", "11", false, "2024-03-05", "玉米"));
        assertEquals(Arrays.asList("2"), page(null, "11", false, null, "小麦"));

        // GoodNewsActivity's free news: older than the last row's time.
        assertEquals(Arrays.asList("8"), keys(db.queryNews(null, "20", null, null)));
        // Paging here is by time: nothing is older than day + 600 in this list, so the page is
        // empty.
        assertEquals(Arrays.asList(), keys(db.queryNews(String.valueOf(day + 600), "20", null, null)));
    }

    @Test
    public void aReadRowStaysReadWhenItsListIsSavedAgain() {
        // Row 2 is stored under list types 2 and 7, so the same key exists in two lists.
        db.saveNewsList(Arrays.asList(news(1, 1000, 100, 11, "玉米"), news(2, 900, 100, 11, "玉米")), 2);
        db.saveNewsList(Arrays.asList(news(2, 900, 100, 11, "玉米")), 7);
        // A stored row that was never opened reads as state 0 and status "0".
        assertEquals(0, db.getReadState(2, "1"));
        assertEquals("0", db.getReadStatus(2, "1"));

        // DetailActivity marks the row of its type once the detail loaded.
        db.updateNewsDetail(2, "1", "", "", "");
        // Only row 1 of type 2 is marked read.
        assertEquals(1, db.getReadState(2, "1"));
        NewsItem again = news(1, 1000, 100, 11, "玉米");
        again.setTitle("资讯1（更新）");
        db.saveNewsList(Arrays.asList(again), 2);
        // Row 1 has the newer pubTime (1000 against 900), so it is the first row of the page;
        // saving it again took the new title but kept its read mark.
        NewsItem shown = db.queryNewsList(2, null, "11", false, "20", null, null).get(0);
        assertEquals("资讯1（更新）", shown.getTitle());
        assertEquals(1, shown.getReadState());
        // Row 2 stays unread because the mark was given to key "1" only.
        assertEquals(0, db.getReadState(2, "2"));

        // The business news page marks its key in every list (type -1).
        db.updateNewsDetail(-1, "2", "", "", "");
        // Type -1 marks key 2 as read in list 2 and in list 7 alike.
        assertEquals(1, db.getReadState(2, "2"));
        assertEquals(1, db.getReadState(7, "2"));

        // A row never stored: unread, no status.
        assertEquals(0, db.getReadState(2, "99"));
        assertNull(db.getReadStatus(2, "99"));
    }

    @Test
    public void aCollectionTakenBackLeavesOnlyItsOwnRow() {
        // CollectFragment stores the collection page under type 6, keyed by the collection id.
        NewsItem collected = news(0, 1000, 100, 11, "玉米");
        // Collection ids may be numbers or text; both ids are looked up below as keys of type 6.
        collected.setCollectionId("5");
        NewsItem textKey = news(0, 900, 100, 11, "玉米");
        textKey.setCollectionId("c-77");
        db.saveNewsOfType(Arrays.asList(collected, textKey), 6);
        // A list-2 row whose key equals the numeric collection id is stored too, to show that
        // deleting by type leaves it untouched.
        db.saveNewsList(Arrays.asList(news(5, 1000, 100, 11, "玉米")), 2);
        assertNotNull(db.findNews(6, "5"));
        assertNotNull(db.findNews(6, "c-77"));

        // DetailActivity un-collects with the key the list opened it with.
        db.deleteNews(6, collected.getNewsKey());
        db.deleteNews(6, textKey.getNewsKey());
        // Both collection rows are gone, while the list-2 row with key "5" is still there.
        assertNull(db.findNews(6, "5"));
        assertNull(db.findNews(6, "c-77"));
        assertEquals("5", db.findNews(2, "5").getNewsKey());
    }

    @Test
    public void announcementsPageByTheirTime() {
        // AnnouncementListFragment: news_id and push_time, type 8, pages of 20 by the last time shown.
        List<NewsItem> page = new ArrayList<NewsItem>();
        // Push times run from 1001 to 1025, so key 25 is the newest row.
        for (int i = 1; i <= 25; i++) {
            NewsItem item = new NewsItem();
            item.setNewsId(i);
            item.setPushTime(1000 + i);
            page.add(item);
        }
        db.saveNewsOfType(page, 8);
        // A null time asks for the newest page, which holds 20 rows: keys 25 down to 6.
        List<NewsItem> first = db.queryLatestNews(8, null);
        assertEquals(20, first.size());
        assertEquals("25", first.get(0).getNewsKey());
        assertEquals("6", first.get(19).getNewsKey());
        // Paging after the time of key 6, the 20th row, returns the five older rows.
        List<NewsItem> next = db.queryLatestNews(8, String.valueOf(first.get(19).getTime()));
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), keys(next));
    }

    /**
     * Without sub-columns the list is left null rather than empty, and names() prints nothing for
     * it.
     */
    private static Column column(String id, String name, String... subColumns) {
        Column column = new Column();
        column.setId(id);
        column.setName(name);
        column.setSubColumns(subColumns.length == 0 ? null : Arrays.asList(subColumns));
        return column;
    }

    /**
     * Prints "id name" followed by the sub-column list when there is one, so order and content can
     * be compared as text.
     */
    private static List<String> names(List<Column> columns) {
        List<String> names = new ArrayList<String>();
        for (Column column : columns) {
            names.add(column.getId() + " " + column.getName()
                    + (column.getSubColumns() == null ? "" : " " + column.getSubColumns()));
        }
        return names;
    }

    @Test
    public void aColumnOrderIsKeptPerProductWithoutItsAllEntryAndSettingsOutliveTheCache() {
        // The order screens save their whole list, "全部" (the class id) first.
        db.saveColumns(Arrays.asList(column("100", "全部"), column("100", "价格"), column("12", "政策"),
                column("11", "市场", "全部", "玉米", "小麦")), "100", "1");
        db.saveColumns(Arrays.asList(column("200", "全部"), column("21", "行情")), "200", "1");
        // The leading "全部" entry is not returned, while "100 价格" with the same id is kept, in the
        // saved order.
        assertEquals(Arrays.asList("100 价格", "12 政策", "11 市场 [全部, 玉米, 小麦]"), names(db.getColumns("100", "1")));
        assertEquals(Arrays.asList("21 行情"), names(db.queryColumns("200", "1")));
        // Nothing was saved under "2", so that order is empty.
        assertTrue(db.queryChannelOrder("100", "2").isEmpty());

        // Saved again after a move: the new order replaces the old.
        db.deleteColumns("100", "1");
        db.saveColumns(Arrays.asList(column("100", "全部"), column("11", "市场", "全部", "玉米", "小麦"),
                column("100", "价格"), column("12", "政策")), "100", "1");
        // The moved 市场 now comes first, and "全部" is still left out.
        assertEquals(Arrays.asList("11 市场 [全部, 玉米, 小麦]", "100 价格", "12 政策"), names(db.getColumns("100", "1")));

        // Fold states: the news menus by site id, the price menu by group id, apart.
        SiteGroup region = new SiteGroup();
        region.setSiteId("1");
        region.setSiteName("粮油");
        // The news menu's state is saved twice for site 1 and the last value wins, while the price
        // menu's group state of 2 is kept apart.
        db.saveSiteStatus(region, 1);
        db.saveGroupState(region, 2);
        db.saveSiteStatus(region, 2);
        db.saveSiteStatus(region, 1);
        // The later save of 1 wins over the earlier 2, and the site name is stored alongside the
        // state.
        assertEquals(1, db.querySiteStatusMap().get("1").getExpandState());
        assertEquals("粮油", db.querySiteStatusMap().get("1").getSiteName());
        assertEquals(2, db.getGroupStates().get("1").getExpandState());

        // The settings' "clear cache" drops the stored news only.
        db.saveNewsList(Arrays.asList(news(1, 1000, 100, 11, "玉米")), 2);
        // saveNews keeps free news under type 1, which is where findNews looks for it below.
        db.saveNews(Arrays.asList(news(2, 1000, 100, 11, "玉米")));
        db.clearCache();
        assertNull(db.findNews(2, "1"));
        assertNull(db.findNews(1, "2"));
        // The three stored columns of class 100 and the fold state of site 1 outlive the clearing.
        assertEquals(3, db.getColumns("100", "1").size());
        assertEquals(1, db.querySiteStatusMap().get("1").getExpandState());
    }

    /**
     * Opens the price screen in its price mode, taps the product button and returns the list
     * inside the popup window that the tap shows.
     */
    private ExpandableListView openPriceMenu() {
        Intent intent = new Intent(context, PriceActivity.class).putExtra("isPrice", true);
        PriceActivity activity = Robolectric.buildActivity(PriceActivity.class, intent).setup().get();
        activity.findViewById(R.id.productWindowIv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ExpandableListView) menu.getContentView().findViewById(R.id.expandableListView);
    }

    @Test
    public void aRegionFoldedInThePriceMenuStaysFoldedNextTime() throws Exception {
        Jobs.server();
        Jobs.login(context);
        JSONArray info = new JSONArray();
        info.put(new JSONObject().put("site_id", 1).put("site_name", "粮油").put("class_id", 101)
                .put("class_name", "玉米").put("pinyin", "yumi"));
        info.put(new JSONObject().put("site_id", 2).put("site_name", "畜牧").put("class_id", 201)
                .put("class_name", "生猪").put("pinyin", "shengzhu"));
        // The menu's regions come from the permissions JSON stored in the USER_PRIVATE_DATA
        // preferences, here 粮油 and 畜牧.
        PrefsUtil.putString(context, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3",
                new JSONObject().put("code", "0").put("info", info).toString());

        ExpandableListView menu = openPriceMenu();
        // With no fold state saved yet, every region starts expanded.
        assertTrue(menu.isGroupExpanded(0) && menu.isGroupExpanded(1));
        // A tap on 粮油's header folds it.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        assertFalse(menu.isGroupExpanded(0));

        // A new price screen starts with its own menu, so a region still folded here shows that
        // the fold was stored and not just held by the first screen's view.
        ExpandableListView again = openPriceMenu();
        assertFalse(again.isGroupExpanded(0));
        assertTrue(again.isGroupExpanded(1));
    }
}
