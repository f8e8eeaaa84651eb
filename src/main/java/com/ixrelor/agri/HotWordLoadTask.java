/*
 * Fetches the hot-word reply on a background thread and turns each entry into a trimmed string.
 * Back on the main thread it hides the progress layout that onPreExecute showed and swaps the
 * words into the screen's adapter. A failed request leaves the current words in place; a reply
 * with no words empties the list.
 */
package com.ixrelor.agri;

import android.os.AsyncTask;
import android.view.View;

import com.ixrelor.data.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the hot words: GET hotword.ashx?siteid=5 gives {"Info": ["word", ...]} (an entry may also be
 * {"name": word} or [word, ...]). They refill, in place, the list behind the grid and the suggestions.
 */
@SuppressWarnings("unchecked")
class HotWordLoadTask extends AsyncTask<Void, Void, List<String>> {
    static final String HOT_WORD_URL = "http://wap.meltalia.com/channel/1.2.3/hotword.ashx?siteid=5";

    private final SearchHotActivity act;

    HotWordLoadTask(SearchHotActivity act) {
        this.act = act;
    }

    @Override
    protected void onPreExecute() {
        act.findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
    }

    @Override
    protected List<String> doInBackground(Void... nothing) {
        try {
            // InfoReply.array turns bad JSON into an empty array, so only a failure of the GET
            // itself reaches the catch and yields null.
            JSONArray info = InfoReply.array(NetworkUtils.httpGet(HOT_WORD_URL));
            List<String> words = new ArrayList<String>();
            for (int i = 0; i < info.length(); i++) {
                Object entry = info.get(i);
                String word;
                if (entry instanceof JSONObject) {
                    word = ((JSONObject) entry).optString("name", ((JSONObject) entry).optString("keyword", ""));
                } else if (entry instanceof JSONArray) {
                    word = ((JSONArray) entry).optString(0, "");
                } else {
                    word = String.valueOf(entry);
                }
                // Blank entries are dropped and kept words are trimmed: [" rice ", "", {"keyword":
                // "corn"}] gives ["rice", "corn"].
                if (word.trim().length() > 0) {
                    words.add(word.trim());
                }
            }
            return words;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<String> words) {
        act.findViewById(R.id.progressLayout).setVisibility(View.GONE);
        if (words == null) {
            return;
        }
        // Through the adapter, so that a filtered suggestion list is refilled too.
        act.hotWordAdapter.setNotifyOnChange(false);
        // With notification off, the clear and the add stay silent, and the one
        // notifyDataSetChanged after them means the views never see the half-refilled list.
        act.hotWordAdapter.clear();
        act.hotWordAdapter.addAll(words);
        act.hotWordAdapter.notifyDataSetChanged();
    }
}
