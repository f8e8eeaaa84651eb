package com.ixrelor.agri.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The rows of the old news lists (favourite channel news, messages, search results): a title
 * and, when the item has one, its time. An item is a JSONObject or a Map with "title" (or
 * "name") and "time" (or "pubtime", "date"), or any object, shown as its text.
 */
public class HistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List items;

    public HistoryAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /** The first non-empty value under keys of a JSONObject or Map item, else "". */
    public static String field(Object item, String... keys) {
        for (String key : keys) {
            Object value = null;
            if (item instanceof JSONObject) {
                value = ((JSONObject) item).opt(key);
            } else if (item instanceof Map) {
                value = ((Map) item).get(key);
            }
            if (value != null && value != JSONObject.NULL && value.toString().length() > 0) {
                return value.toString();
            }
        }
        return "";
    }

    /** The item's title: its "title" or "name" field, or its text for a plain item. */
    public static String title(Object item) {
        if (item instanceof JSONObject || item instanceof Map) {
            return field(item, "title", "name", "Title", "Name");
        }
        return item == null ? "" : item.toString();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_row, parent, false);
        }
        Object item = items.get(position);
        ((TextView) convertView.findViewById(R.id.textRowTitle)).setText(title(item));
        String time = field(item, "time", "pubtime", "date", "Time", "PubTime");
        TextView detail = (TextView) convertView.findViewById(R.id.textRowDetail);
        detail.setText(time);
        detail.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.textRowCheck).setVisibility(View.GONE);
        return convertView;
    }
}
