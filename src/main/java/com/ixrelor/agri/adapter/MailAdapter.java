/*
 * Binds AddressItem entries to contact rows with name, product, address, a phone line and a
 * collect icon, and routes taps on the last two back to the hosting activity. The click handlers
 * cast the context to ResearchBaseListView and, on the dialing path, to BaseActivity, so the
 * context must be both for those taps to work. Which text and which action a row gets depends on
 * two integer flags on the item, telVisible and collected, where only the value 1 counts as set.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.research.ResearchBaseListView;
import com.ixrelor.agri.model.AddressItem;

import java.util.List;

public class MailAdapter extends BaseAdapter {

    private Context context;
    private List<AddressItem> items = null;
    private LayoutInflater inflater;

    public MailAdapter(Context context, List<AddressItem> Data) {
        this.context = context;
        this.items = Data;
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
        MailViewHolder holder = null;
        if (convertView == null) {
            holder = new MailViewHolder();
            convertView = inflater.inflate(R.layout.item_mail, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTV);
            holder.productView = (TextView) convertView.findViewById(R.id.productTV);
            holder.addressView = (TextView) convertView.findViewById(R.id.addressTV);
            holder.telView = (TextView) convertView.findViewById(R.id.telTV);
            holder.collectView = (ImageView) convertView.findViewById(R.id.collectIV);
            convertView.setTag(holder);
        } else {
            holder = (MailViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        holder.productView.setText(items.get(position).getProduct());
        holder.addressView.setText(items.get(position).getAddress());

        if (items.get(position).getTelVisible() == 1) {
            // With telVisible 1 the real number is shown inside an underlined colored span so it
            // reads as a link; otherwise a fixed label takes its place and the number never
            // reaches the view.
            holder.telView.setText(Html.fromHtml("<font color='#418fe6'><u>" + items.get(position).getTel() + "</u></font>"));
        } else {
            holder.telView.setText(Html.fromHtml("<font color='#418fe6'><u>查看联系方式</u></font>"));
        }
        // The icon is set in both branches because a recycled row keeps whatever icon it showed
        // last.
        if (items.get(position).getCollected() == 1) {
            holder.collectView.setImageResource(R.drawable.icon_collect_click);//已收藏
        } else {
            holder.collectView.setImageResource(R.drawable.icon_collect_not_click);
        }
        // The handler reads the item at tap time, so it sees a collected flag changed after
        // binding; it sends "0" for a collected item and "1" otherwise, with the id turned into a
        // string by concatenation.
        holder.collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.get(position).getCollected() == 1) {
                    ((ResearchBaseListView) context).addShareScore(items.get(position).getId()+"","0");
                } else {
                    ((ResearchBaseListView) context).addShareScore(items.get(position).getId()+"","1");
                }
            }
        });
        // With telVisible 1 the tap dials through BaseActivity.call with a tel: URI, e.g.
        // tel:12345; otherwise it opens getMailPop with the item's id and contactPrice as strings
        // and a final 0.
        holder.telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.get(position).getTelVisible() == 1) {
                    ((BaseActivity) context).call("tel:" + items.get(position).getTel());
                } else {
                    ((ResearchBaseListView) context).getMailPop((ResearchBaseListView) context, items.get(position).getId()+"", items.get(position).getContactPrice()+"", 0);
                }
            }
        });
        return convertView;
    }

    public final class MailViewHolder {
        public TextView nameView;
        public TextView productView;
        public TextView addressView;
        public TextView telView;
        public ImageView collectView;
    }

    /**
     * Replaces the list reference and redraws; the click handlers look items up by position at tap
     * time, so from then on they use the new list.
     */
    public void setItems(List<AddressItem> interactionItems) {
        items = interactionItems;
        notifyDataSetChanged();
    }
}
