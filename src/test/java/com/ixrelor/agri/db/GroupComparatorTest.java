package com.ixrelor.agri.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelor.agri.Jobs;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.news.PriceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The product menu's regions by the pinyin initial of their names (PinyinHelper + this
 * comparator), and each region's products by their pinyin (Product's natural order), as the price
 * screen builds them from the permissions the login stored.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupComparatorTest {
    private PriceActivity activity;

    @Before
    public void setUp() throws Exception {
        Jobs.server();
        Jobs.login(RuntimeEnvironment.getApplication());
    }

    private static JSONObject row(int siteId, String siteName, int classId, String className, String pinyin)
            throws Exception {
        return new JSONObject().put("site_id", siteId).put("site_name", siteName).put("class_id", classId)
                .put("class_name", className).put("pinyin", pinyin);
    }

    /** Opens the price screen from the home page and its product menu; the menu's list. */
    private ExpandableListView openMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceActivity.class).putExtra("isPrice", true);
        activity = Robolectric.buildActivity(PriceActivity.class, intent).setup().get();
        activity.findViewById(R.id.productWindowIv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ExpandableListView) menu.getContentView().findViewById(R.id.expandableListView);
    }

    /** Each region as the menu shows it: "name: product product ...". */
    private static List<String> shown(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            ViewGroup group = (ViewGroup) adapter.getGroupView(g, true, null, list);
            StringBuilder row = new StringBuilder(((TextView) group.findViewById(R.id.site_title)).getText() + ":");
            ViewGroup grid = (ViewGroup) adapter.getChildView(g, 0, true, null, list).findViewById(R.id.newsGrid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                row.append(' ').append(((TextView) grid.getChildAt(i)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void regionsFollowTheirInitialsAndProductsTheirPinyin() throws Exception {
        JSONArray info = new JSONArray()
                .put(row(1, "粮油", 101, "玉米", "yumi"))
                .put(row(2, "畜牧", 201, "生猪", "shengzhu"))
                .put(row(6, "3号库", 601, "棉花", "mianhua"))
                .put(row(4, "重庆", 401, "榨菜", "zhacai"))
                .put(row(1, "粮油", 102, "小麦", "xiaomai"))
                .put(row(5, "长春", 502, "绿豆(东北)", "lvdou"))
                .put(row(2, "畜牧", 202, "鸡蛋", "jidan"))
                .put(row(1, "粮油", 103, "大豆", "dadou"))
                .put(row(5, "长春", 501, "绿豆", "lvdou"));
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3",
                new JSONObject().put("code", "0").put("info", info).toString());

        ExpandableListView menu = openMenu();
        // 长春 and 重庆 under C (chang chun, chong qing; same initial: by name), 粮油 under L,
        // 畜牧 under X (xu mu), a name without a letter last.
        assertEquals(Arrays.asList("长春: 绿豆 绿豆(东北)", "重庆: 榨菜", "粮油: 大豆 小麦 玉米", "畜牧: 鸡蛋 生猪", "3号库: 棉花"),
                shown(menu));
        // With no product chosen before, the screen opens on the menu's first product.
        assertEquals("绿豆", ((TextView) activity.findViewById(R.id.productNameTextView)).getText().toString());

        // The menu asks the server again as it opens: the user's subscriptions, in the same order.
        Jobs.await(() -> shown(menu).size() == 2);
        assertEquals(Arrays.asList("粮油: 玉米", "畜牧: 生猪"), shown(menu));
    }
}
