/*
 * Shows a tappable checklist of InvestigateBean.InfoBean entries, drawing each row's check icon
 * from the bean's own checked flag. A tap flips that flag, swaps the icon in place, records or
 * drops the bean in checkedItems and reports the new state to the InvestigateCheckListener. The
 * flag lives on the beans, so it survives scrolling and setItems, while checkedItems is the
 * adapter's own record and is cleared only by resetItems. setListener must be called before the
 * first tap, because the click handler calls the listener directly.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.bean.InvestigateBean;

import java.util.ArrayList;
import java.util.List;

public class InvestigateAdapter extends BaseAdapter {
    private static final String TAG = "ContactsAdapter";

    private Context context = null;
    private List<InvestigateBean.InfoBean> items;
    /**
     * Rewritten by every getView and every tap: after drawing it holds the checked state of the
     * last row bound, after a tap the state that row was tapped to.
     */
    private boolean allChecked;
    private InvestigateCheckListener listener;
    /**
     * Filled only by row taps, in tap order; items that arrive already checked are not added until
     * tapped off and on again, and a tap off unchecks them.
     */
    private List<InvestigateBean.InfoBean> checkedItems = new ArrayList<>();

    public InvestigateAdapter(Context context, List<InvestigateBean.InfoBean> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final InvestigateBean.InfoBean item = items.get(position);
        InvestigateViewHolder holder = null;
        if (convertView == null) {
            holder = new InvestigateViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.investigate_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_investage_title);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_inItem);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_incheck);
            convertView.setTag(holder);
        } else {
            holder = (InvestigateViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        allChecked = item.isChecked();
        if (item.isChecked()) {
            holder.checkIcon.setImageResource(R.drawable.icon_check);
        } else {
            holder.checkIcon.setImageResource(R.drawable.icon_uncheck);
        }

        final InvestigateViewHolder clickHolder = holder;
        // A fresh listener is set on each bind so a recycled row acts on the bean at its current
        // position, captured in item, not on the bean it showed before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the bean's flag rather than of the icon, so the
                // two stay in step even after recycling.
                allChecked = !item.isChecked();
                if (allChecked) {
                    // In both branches the listener is called before the bean's flag and
                    // checkedItems change, so a listener that reads them sees the state from
                    // before the tap.
                    listener.onCheckedChanged(allChecked);
                    item.setChecked(true);
                    clickHolder.checkIcon.setImageResource(R.drawable.icon_check);
                    checkedItems.add(item);
                } else {
                    clickHolder.checkIcon.setImageResource(R.drawable.icon_uncheck);
                    // An item that arrived checked is unchecked too.
                    listener.onCheckedChanged(allChecked);
                    item.setChecked(false);
                    // remove does nothing when the bean was never added, and otherwise drops only
                    // the first entry equal to it.
                    checkedItems.remove(item);
                }
            }
        });
        return convertView;
    }

    public final class InvestigateViewHolder {
        public TextView titleView;
        public LinearLayout itemLayout;
        public ImageView checkIcon;
    }

    /**
     * Keeps checkedItems and allChecked, so beans from the previous list stay in checkedItems.
     */
    public void setItems(List<InvestigateBean.InfoBean> infoBeen) {
        items = infoBeen;
        notifyDataSetChanged();
    }

    /**
     * Unlike setItems, this also clears allChecked and checkedItems.
     */
    public void resetItems(List<InvestigateBean.InfoBean> infoBeen) {
        this.items = infoBeen;
        allChecked = false;
        checkedItems.clear();
        notifyDataSetChanged();
    }

    public void setListener(InvestigateCheckListener listener) {
        this.listener = listener;
    }

    public interface InvestigateCheckListener {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * Returns the adapter's own list, not a copy; callers that change it change what later taps
     * remove from and what resetItems clears.
     */
    public List<InvestigateBean.InfoBean> getCheckedItems() {
        return checkedItems;
    }
}
