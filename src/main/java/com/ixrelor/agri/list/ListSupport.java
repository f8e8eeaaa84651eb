package com.ixrelor.agri.list;

import android.app.Activity;
import android.content.Intent;

import com.ixrelor.agri.InfoDetailActivity;
import com.ixrelor.data.NetworkUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Shared steps of the old list screens: a GET of url with the params as query (on a worker thread),
 * the page number a load asks for, putting a reply page into a row list, and opening a row.
 */
final class ListSupport {
	/** Rows the old list servers send per page; a shorter page is the last one. */
	static final int PAGE_SIZE = 20;

	private ListSupport() {
	}

	/** The body of GET url?params (UTF-8), or null when the request failed. */
	static String get(String url, Map params) {
		try {
			StringBuilder query = new StringBuilder(url);
			if (url.indexOf('?') < 0) {
				query.append('?');
			}
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				char last = query.charAt(query.length() - 1);
				if (last != '?' && last != '&') {
					query.append('&');
				}
				query.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
			}
			return NetworkUtils.httpGet(query.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The intent extra key of act as text (it may have been put as a String or a number), or null. */
	static String extra(Activity act, String key) {
		Object value = act.getIntent().getExtras() == null ? null : act.getIntent().getExtras().get(key);
		return value == null ? null : String.valueOf(value);
	}

	/** The "page" param of a load, 1 when absent. */
	static int page(Map params) {
		Object page = params.get("page");
		try {
			return page == null ? 1 : Integer.parseInt(String.valueOf(page));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** Whether a further page may exist: the rows so far fill whole pages. */
	static boolean hasMore(List rows) {
		return !rows.isEmpty() && rows.size() % PAGE_SIZE == 0;
	}

	/** The page after the rows already shown (the last page again when it was short). */
	static int nextPage(List rows) {
		return rows.size() / PAGE_SIZE + 1;
	}

	/** Puts a reply page into rows in its place: the rows from that page on are replaced. */
	static void fill(List rows, JSONArray page, int pageNum) {
		int keep = Math.max(0, pageNum - 1) * PAGE_SIZE;
		while (rows.size() > keep) {
			rows.remove(rows.size() - 1);
		}
		for (int i = 0; page != null && i < page.length(); i++) {
			Object row = page.opt(i);
			if (row != null) {
				rows.add(row);
			}
		}
	}

	/** Opens the article of a news row (a JSONObject with "id" and "title"); other rows do nothing. */
	static void openDetail(Activity act, Object row) {
		String id = HistoryAdapter.field(row, "id", "Id", "ID");
		if (id.length() == 0) {
			return;
		}
		Intent intent = new Intent(act, InfoDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", HistoryAdapter.title(row));
		act.startActivity(intent);
	}
}
