/*
 * Binds NewsItem entries to rows that show a title and an optional remote picture loaded with
 * Picasso. getView reuses a recycled row through the AddressViewHolder kept in its tag, so every
 * holder field is rewritten on each call. setItems swaps the backing list and asks the list view
 * to redraw.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.model.NewsItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AddressSurveyAdapter extends BaseAdapter {

    private Context context;
    private List<NewsItem> items = null;
    private LayoutInflater inflater;

    public AddressSurveyAdapter(Context context, List<NewsItem> data) {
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
        // The id is just the position, so ids do not follow an item when setItems brings in a new
        // list.
        return pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        AddressViewHolder holder = null;
        if (convertView == null) {
            holder = new AddressViewHolder();
            // Inflating with a null root means the row root's own layout attributes are not
            // applied against the list; the findViewById lookups run only once per new row.
            convertView = inflater.inflate(R.layout.item_adress_survey, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleTV);
            holder.pictureView = (ImageView) convertView.findViewById(R.id.pictureIV);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        // An empty URL skips loading and clears any picture left from a recycled row.
        // pic_tolerate is passed along with every URL.
        if (!TextUtils.isEmpty(items.get(position).getImageUrl())) {
            // Picasso shows pic_tolerate while the download runs, then replaces it; loading into a
            // reused view supersedes any earlier request for that view.
            Picasso.with(context)
                    .load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.pic_tolerate).into(holder.pictureView);
        } else {
            Picasso.with(context).cancelRequest(holder.pictureView);
            holder.pictureView.setImageDrawable(null);
        }
        return convertView;
    }

    public final class AddressViewHolder {
        public TextView titleView;
        public ImageView pictureView;
    }

    /**
     * Replaces the list reference rather than copying into it, so later changes to the passed list
     * appear on the next redraw.
     */
    public void setItems(List<NewsItem> newsItems) {
        items = newsItems;
        notifyDataSetChanged();
    }
}
