/*
 * Builds a product catalogue screen: a scrollable table of top-level group titles, each followed
 * by a divider and rows of its child names. onCreate takes the site id from the launching intent,
 * wires the header and call buttons, and creates the adapter over the shared items list. It then
 * starts CatalogueLoadTask and, when an account is stored, UserInfoLoadTask. loadFromNetwork
 * fetches the group list, refilling items and saving each entry and its site JSON through
 * DataStore, while loadFromCache refills items from DataStore instead. loadSiteInfo reads the
 * cached JSON for the current site, and renderCatalogue turns its "Info" array into table rows.
 * Load errors are printed and swallowed, which leaves results partial or null.
 */
package com.ixrelor.agri;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixrelor.agri.model.BigClass;
import com.ixrelor.data.DataStore;
import com.ixrelor.data.NetworkUtils;
import com.ixrelor.view.CatalogueAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCatalogueActivity extends BaseActivity {
    View progressLayout;
    ScrollView dataTable;
    TableLayout catalogueTable;
    GestureDetector gestureDetector;
    CatalogueAdapter adapter;
    Context context = this;
    DataStore dataStore = new DataStore(this);
    /**
     * The same list is handed to the adapter in onCreate and later cleared and refilled by the
     * load methods, so it must exist before they run.
     */
    List items;
    String keyword = "";
    /**
     * Numeric text: loadSiteInfo and renderCatalogue's id lookup depend on it, and Integer.valueOf
     * turns a non-numeric value into a null result from loadSiteInfo.
     */
    String siteId;
    AdapterView.OnItemClickListener itemClickListener = new CatalogueItemClickListener(this);
    View.OnClickListener clickListener = new CatalogueClickListener(this);

    /**
     * Returns null instead of throwing on malformed text, so callers that chain .get on the result
     * hit a NullPointerException that their own catch blocks absorb.
     */
    private JSONObject parseJson(String jsonString) {
        JSONObject resut = null;
        try {
            resut = new JSONObject(jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resut;
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new CatalogueGestureListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A recognized gesture makes dispatch return false here, and the event never reaches the
        // child views.
        if (gestureDetector.onTouchEvent(ev)) {
            return false;
        } else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produt_catalogue);

        ImageButton moreButton = (ImageButton) findViewById(R.id.top_btn_popmenu);
        ImageButton returnButton = (ImageButton) findViewById(R.id.top_return_btn);
        moreButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        dataTable = (ScrollView) findViewById(R.id.data_table);
        catalogueTable = (TableLayout) findViewById(R.id.tableLayout);
        progressLayout = findViewById(R.id.layout_progress);

        findViewById(R.id.goto_call).setOnClickListener(new CallClickListener(this));

        SharedPreferences sp = getSharedPreferences("USER_INFO", MODE_PRIVATE);
        String userAccount = sp.getString("userAccount", "");

        Intent intent = getIntent();
        // The null test comes before equals, so a missing extra falls back to "5" without
        // throwing, and so does an empty one.
        if (intent.getStringExtra("siteId") == null || intent.getStringExtra("siteId").equals("")) {
            siteId = "5";
        } else {
            siteId = intent.getStringExtra("siteId");
        }

        // The 6 is only an initial capacity; the list grows past it as entries are added.
        items = new ArrayList(6);
        TextView channelText = (TextView) findViewById(R.id.top_product_txt);
        // The adapter label is whatever text the header holds from the layout at this moment.
        adapter = new CatalogueAdapter(context, channelText.getText().toString(), items);
        adapter.setOnItemClickListener(itemClickListener);

        initGestureDetector();
        // Started only after the adapter and gesture detector exist, so the load work and touch
        // handling find them assigned.
        new CatalogueLoadTask(this).execute();

        // The trim makes an account of only spaces count as logged out; a real account is passed
        // as the task's single argument.
        if (!userAccount.trim().equals("")) {
            new UserInfoLoadTask(this).execute(new String[]{userAccount});
        }
    }

    final void loadFromNetwork() {
        try {
            String result = NetworkUtils.httpGet("http://wap.portal.example/channel/1.2.3/bigclass.ashx?type=4");
            JSONObject jsObj = parseJson(result);
            // The reply must be an object whose "Info" value is an array of arrays; any other
            // shape throws and lands in the catch.
            JSONArray array = (JSONArray) jsObj.get("Info");

            // Cleared only after the fetch and parse succeed, so a failed request keeps the
            // previous contents. A failure partway through the loop leaves only the entries added
            // so far.
            items.clear();
            JSONArray arrKey;
            for (int i = 0; i < array.length(); ++i) {
                arrKey = (JSONArray) array.get(i);

                // 由数组构造栏目对象
                BigClass bigClass = new BigClass();
                // Each entry is positional [id, siteId, version]; for example ["12","5","3"]
                // yields id 12, site 5 and version 3.
                String id = arrKey.get(0).toString();
                bigClass.setId(id);
                bigClass.setSiteId(arrKey.get(1).toString());
                bigClass.setVersion(arrKey.get(2).toString());
                items.add(bigClass);

                // Re-created if null so saving never dereferences a missing store; loadFromCache
                // and loadSiteInfo guard the same way.
                if (dataStore == null)
                    dataStore = new DataStore(this);
                dataStore.saveBigClass(bigClass);
                // Makes one extra network request per entry, inside this loop, so a slow site
                // delays every entry after it.
                cacheSite(bigClass);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void loadFromCache() {
        try {
            if (dataStore == null)
                dataStore = new DataStore(this);
            List<BigClass> bigClasses = dataStore.getBigClasses();

            items.clear();
            for (BigClass bigClass : bigClasses) {
                items.add(bigClass);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void cacheSite(BigClass bigClass) {
        // Compares the version stored for this class with the version just received from the
        // server.
        String bigJsonText = dataStore.getSavedVersion(bigClass);
        String currentJsonText = bigClass.getVersion();

        try {
            String jsonText = NetworkUtils.httpGet("http://wap.portal.example/channel/1.2.3/bigclass.ashx?type=1&siteid=" + bigClass.getSiteId());
            // The site JSON is saved on every fetch. When the versions differ, the version record
            // is updated and the same text is saved again. A non-numeric site id throws here, is
            // caught, and skips both saves.
            dataStore.saveSiteJson(Integer.valueOf(bigClass.getSiteId()), jsonText);
            if (!currentJsonText.equals(bigJsonText)) {
                dataStore.updateVersion(currentJsonText);
                dataStore.saveSiteJson(Integer.valueOf(bigClass.getSiteId()), jsonText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final JSONArray loadSiteInfo() {
        // Stays null when no text is cached, parsing fails or "Info" is missing, and
        // renderCatalogue then returns without touching the table.
        JSONArray jsInfo = null;
        try {
            if (dataStore == null)
                dataStore = new DataStore(this);
            String jsText = dataStore.getSiteJson(Integer.valueOf(siteId));
            jsInfo = (JSONArray) parseJson(jsText).get("Info");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jsInfo;
    }

    /**
     * Each entry is [title, "child1,child2,..."], with the child names joined by commas.
     */
    void renderCatalogue(JSONArray jsArray) throws JSONException {
        if (jsArray == null)
            return;

        // Cleared first so that repeated calls replace the table instead of appending to it.
        catalogueTable.removeAllViews();
        catalogueTable.setStretchAllColumns(true);

        for (int i = 0; i < jsArray.length(); ++i) {
            JSONArray array = (JSONArray) jsArray.get(i);
            String[] channelArray = array.getString(1).split(",");

            // This parameter object is shared by the title row and the divider row of a group.
            TableLayout.LayoutParams layoutate = new TableLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
            layoutate.setMargins(0, 0, 0, 0);

            TableLayout.LayoutParams layoutateRow = new TableLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
            layoutateRow.setMargins(0, 0, 0, 0);

            // 一级行
            TableRow bigClassRow = new TableRow(this);
            TextView bigClassTextView = new TextView(this);
            bigClassTextView.setTextSize(26);
            bigClassTextView.setText(array.getString(0));
            bigClassTextView.setTextColor(getResources().getColor(R.color.black));
            bigClassRow.addView(bigClassTextView);
            bigClassRow.setPadding(15, 20, 0, 10);
            catalogueTable.addView(bigClassRow, layoutate);

            TableRow dividerRow = new TableRow(this);
            dividerRow.setBackgroundResource(R.drawable.product_line);
            catalogueTable.addView(dividerRow, layoutate);

            TableRow tableRow = new TableRow(this);
            tableRow.setPadding(15, 10, 0, 10);
            // 二级行
            for (int j = 0; j < channelArray.length; ++j) {
                // The id is looked up by name within the current site and travels with the name to
                // the click listener.
                int childId = dataStore.getClassId(channelArray[j], siteId);
                String childName = channelArray[j];
                TextView textView = new TextView(this);
                textView.setText(childName);
                textView.setTextSize(20);
                textView.setSingleLine(true);
                textView.setTextColor(getResources().getColor(R.color.productcataloguechild));
                textView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_catalogue_item));

                textView.setOnClickListener(new CatalogueChildClickListener(this, childName, childId));

                // A name longer than 6 characters gets a row of its own, while shorter names pair
                // up two per row. For ["AB","Fertilizers","C"], AB's row is flushed, then
                // "Fertilizers" gets its own row, and C starts a new row that is added as the last
                // one.
                if (channelArray[j].length() > 6) {
                    if (tableRow.getChildCount() > 0)
                        catalogueTable.addView(tableRow, layoutateRow);
                    tableRow = new TableRow(this);
                    tableRow.setPadding(15, 10, 0, 5);
                    tableRow.addView(textView);
                    catalogueTable.addView(tableRow, layoutateRow);
                    tableRow = new TableRow(this);
                    tableRow.setPadding(15, 10, 0, 5);
                } else {
                    tableRow.addView(textView);

                    // A pair is complete: the row is added and a fresh one is started. For
                    // ["A","B","C"] this yields the rows [A,B] and [C].
                    if (tableRow.getChildCount() >= 2) {
                        catalogueTable.addView(tableRow, layoutateRow);
                        tableRow = new TableRow(this);
                        tableRow.setPadding(15, 10, 0, 5);
                    }

                    // Flushes the trailing row after the last short name. When that name has just
                    // completed a pair, the row added here is the fresh empty one; when the last
                    // name is long, this branch is skipped because its row was already added.
                    if (j == channelArray.length - 1) {
                        tableRow.setPadding(15, 10, 0, 5);
                        catalogueTable.addView(tableRow, layoutateRow);
                    }
                }
            }
        }
    }
}
