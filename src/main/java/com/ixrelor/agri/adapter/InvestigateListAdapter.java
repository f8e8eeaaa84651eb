/*
 * Lists InvestigateBean.InfoBean titles and colors each title by read state. setItems swaps in a
 * new list reference and calls notifyDataSetChanged, so the list redraws from it straight away.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.bean.InvestigateBean;

import java.util.List;

public class InvestigateListAdapter extends BaseAdapter{
    private Context context = null;
    private List<InvestigateBean.InfoBean> items = null;

    public InvestigateListAdapter(Context context, List<InvestigateBean.InfoBean> items) {
        super();
        this.context = context;
        this.items = items;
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
        // Ids are positions, so an item's id changes when the items before it shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.investigate_item1, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_investage_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        // isRead 0 marks an item unread and gets the first color, and any other value gets the
        // second. Both paths set a color, so a recycled row is always reset.
        if (items.get(position).getIsRead() == 0) {
            holder.titleView.setTextColor(Color.parseColor("#393939"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#7e7e7e"));
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView titleView;
    }

    /**
     * Keeps the given list itself; later changes made to that list reach the screen only on the
     * next notify.
     */
    public void setItems(List<InvestigateBean.InfoBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
