/*
 * Shows NewsItem titles as single-line rows, each prefixed with a colored bracketed tag chosen by
 * the item's supply type and rendered from HTML.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;

import java.util.List;

public class SurveyAdapter2 extends BaseAdapter {

    private Context context;
    private List<NewsItem> items = null;
    private LayoutInflater inflater;

    public SurveyAdapter2(Context context, List<NewsItem> data) {
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        String news = "";
        SurveyTitleViewHolder holder = null;
        if (convertView == null) {
            holder = new SurveyTitleViewHolder();
            convertView = inflater.inflate(R.layout.item_survey, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleTV);
            convertView.setTag(holder);
        } else {
            holder = (SurveyTitleViewHolder) convertView.getTag();
        }
        // supplyType 1 gets the #ea4f4f prefix; any other value, including 0, gets the #64ac88
        // one.
        if (items.get(position).getSupplyType() == 1) {
            news = "<font color='#ea4f4f'>【供应】</font>" +
                    items.get(position).getTitle();
        } else {
            news = "<font color='#64ac88'>【求购】</font>" +
                    items.get(position).getTitle();
        }
        // Html.fromHtml turns the font tag into a colored span; the title is joined in as-is, so
        // tags inside it are rendered as markup as well.
        holder.titleView.setText(Html.fromHtml(news));
        return convertView;
    }

    public final class SurveyTitleViewHolder {
        public TextView titleView;
    }

    /**
     * Replaces the list reference and redraws.
     */
    public void setItems(List<NewsItem> newsItems) {
        items = newsItems;
        notifyDataSetChanged();
    }
}
