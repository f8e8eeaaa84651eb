/*
 * Runs a paged keyword search: a click either starts page 1 of a new keyword or steps the shared
 * page counter forward, and an AsyncTask fetches that page. The activity's keyword, page and
 * history fields are the state both paths share. When a later page fails, the task winds the
 * counter back, so a retry asks for the same page again.
 */
package com.ixrelor.agri;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONArray;

import java.net.URLEncoder;

/**
 * The search button (page 1 of the typed keyword) and the footer's next-page button (the next page
 * of the same keyword). GET search.ashx?siteid=5&keyword=&pagenum= gives {"Info": [{"id", "title",
 * "time"}, ...]}, 20 a page; page 1 replaces the results, later pages are appended.
 */
@SuppressWarnings("unchecked")
class SearchClickListener implements View.OnClickListener {
    static final String SEARCH_URL = "http://wap.meltalia.com/channel/1.2.3/search.ashx";
    /**
     * A page with fewer items than this is taken as the last, so the next-page button stays hidden
     * after it.
     */
    static final int PAGE_SIZE = 20;

    private final SearchHotActivity act;

    SearchClickListener(SearchHotActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        if (v == act.nextPageButton) {
            // Next page keeps the last searched keyword, so edits in the box do not change the
            // query until search is pressed again.
            act.page++;
        } else {
            // The comma tokenizer leaves ", " after a picked suggestion.
            String typed = act.searchInput.getText().toString().trim().replaceAll("[,，\\s]+$", "");
            // The trailing run of commas, full-width commas and spaces is stripped, so "玉米, "
            // searches as "玉米", and input made only of separators counts as empty.
            if (typed.length() == 0) {
                Toast.makeText(act, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
                return;
            }
            act.keyword = typed;
            act.page = 1;
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(act.searchInput.getWindowToken(), 0);
        }
        // The button stays hidden until the reply arrives, so it cannot be tapped again while a
        // page is loading.
        act.nextPageButton.setVisibility(View.INVISIBLE);
        new SearchTask(act, act.keyword, act.page).execute();
    }

    /** One page of results for a keyword. */
    private static class SearchTask extends AsyncTask<Void, Void, JSONArray> {
        private final SearchHotActivity act;
        private final String keyword;
        private final int page;

        SearchTask(SearchHotActivity act, String keyword, int page) {
            this.act = act;
            this.keyword = keyword;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            act.findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONArray doInBackground(Void... nothing) {
            try {
                return InfoReply.array(NetworkUtils.httpGet(SEARCH_URL + "?siteid=5&keyword="
                        + URLEncoder.encode(keyword, "UTF-8") + "&pagenum=" + page));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray info) {
            act.findViewById(R.id.progressLayout).setVisibility(View.GONE);
            if (info == null) {
                if (page > 1) {
                    // This undoes the click's increment: a failed page 3 puts the counter back to
                    // 2 and shows the button again for a retry.
                    act.page--;
                    act.nextPageButton.setVisibility(View.VISIBLE);
                }
                Toast.makeText(act, "搜索失败，请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            if (page == 1) {
                act.history.clear();
            }
            for (int i = 0; i < info.length(); i++) {
                // Entries that are not JSON objects are skipped.
                if (info.optJSONObject(i) != null) {
                    act.history.add(info.optJSONObject(i));
                }
            }
            act.resultAdapter.notifyDataSetChanged();
            // The hot words come back only when there are no results at all.
            act.hotWordsGrid.setVisibility(act.history.isEmpty() ? View.VISIBLE : View.GONE);
            // A full page of 20 shows the button, since more may follow; 19 or fewer hides it.
            act.nextPageButton.setVisibility(info.length() >= PAGE_SIZE ? View.VISIBLE : View.INVISIBLE);
            if (act.history.isEmpty()) {
                Toast.makeText(act, "没有找到与“" + keyword + "”相关的资讯", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
