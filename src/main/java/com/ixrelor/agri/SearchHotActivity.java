/*
 * Builds the search screen: a multi-term input with suggestions, a grid of hot words, and a result
 * list with a next-page footer. onCreate only sets the layout and calls initViews, which wires
 * every view. initViews shares hotWords between the suggestion and grid adapters, binds the
 * history list to the result adapter and finally starts HotWordLoadTask. Clicks on the search
 * button and the next-page button go to one shared listener, and touches pass through a gesture
 * detector first.
 */
package com.ixrelor.agri;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;

import com.ixrelor.data.DataStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SearchHotActivity extends BaseActivity {

    MultiAutoCompleteTextView searchInput;
    private Button searchButton;
    private View progressLayout;
    GridView hotWordsGrid;
    ArrayAdapter hotWordAdapter;
    List hotWords = new ArrayList<String>();
    Button nextPageButton;
    ListView resultList;
    com.ixrelor.agri.list.HistoryAdapter resultAdapter;
    LinkedList history = new LinkedList<String>();

    String keyword = "";
    /**
     * Page numbering starts at 1, and keyword starts empty until a search sets it.
     */
    int page = 1;
    DataStore dataStore = new DataStore(this);

    GestureDetector gestureDetector;
    View.OnClickListener clickListener = new SearchClickListener(this);

    final JSONObject parseJson(String jsonString) {
        JSONObject resut = null;
        try {
            resut = new JSONObject(jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resut;
    }

    private void initViews() {
        searchInput = (MultiAutoCompleteTextView) findViewById(R.id.etSearch);
        // Suggestions appear after a single typed character.
        searchInput.setThreshold(1);
        // With the comma tokenizer, each comma-separated term gets its own suggestions, for
        // example typing "wheat,co" suggests against "co".
        searchInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        searchButton = (Button) findViewById(R.id.btnSearch);
        progressLayout = findViewById(R.id.progressLayout);
        searchButton.setOnClickListener(clickListener);

        hotWordsGrid = (GridView) findViewById(R.id.hot_words);
        // 隐藏收藏按钮
        findViewById(R.id.fav_img_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.return_img_btn).setOnClickListener(new SearchBackListener(this));

        // The input's suggestions and the grid read the same hotWords through their own adapters,
        // so filtering the suggestions leaves the grid whole.
        hotWordAdapter = new ArrayAdapter<String>(this, R.layout.hot_word, hotWords);
        searchInput.setAdapter(new ArrayAdapter<String>(this, R.layout.hot_word, hotWords));
        hotWordsGrid.setAdapter(hotWordAdapter);
        hotWordsGrid.setOnItemClickListener(new HotWordClickListener(this));

        resultAdapter = new com.ixrelor.agri.list.HistoryAdapter(this, history);
        resultList = (ListView) findViewById(R.id.info_list);

        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.next_page_footer, null);
        ListView lv = (ListView) findViewById(R.id.info_list);
        // lv and resultList are the same view. The footer is added before setAdapter because older
        // Android versions throw when addFooterView follows setAdapter.
        lv.addFooterView(layout);

        nextPageButton = (Button) layout.findViewById(R.id.next_page_refresh_text);
        nextPageButton.setOnClickListener(clickListener);

        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new SearchResultClickListener(this));

        initGestureDetector();
        // Started last so that the hotWords adapters the task fills already exist.
        new HotWordLoadTask(this).execute();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new SearchGestureListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A recognized gesture returns false and keeps the event from the child views.
        if (gestureDetector.onTouchEvent(ev)) {
            return false;
        } else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serarch_hot);

        initViews();

    }
}
