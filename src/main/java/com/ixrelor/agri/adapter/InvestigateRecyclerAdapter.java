/*
 * RecyclerView adapter for a checklist of InfoBean items, where each row shows a title and a check
 * icon that mirrors the bean's checked flag. Clicking a row flips that flag, swaps the icon,
 * reports the new state to the CheckListener, and adds the bean to or removes it from
 * selectedItems. The checked field is scratch state that every bind and click overwrites; each
 * row's state lives in its bean. setListener must be called before any row is clicked, because the
 * click handler calls the listener with no null check.
 */
package com.ixrelor.agri.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.bean.InvestigateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * RecyclerView的适配器.<br/>
 */
public class InvestigateRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "ContactsAdapter";
    private List<InvestigateBean.InfoBean> items;
    private boolean checked;
    /**
     * Holds the beans checked by a click in this adapter. Beans that arrive already checked are
     * absent until they are toggled, and setItems does not clear this list.
     */
    private List<InvestigateBean.InfoBean> selectedItems = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever builds ItemHolder, so this cast holds.
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
    }

    public InvestigateRecyclerAdapter(List<InvestigateBean.InfoBean> items) {
        this.items = items;
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it; RecyclerView attaches it later.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.investigate_item, parent, false));
    }

    public void bindItem(final ItemHolder holder, int position) {
        final InvestigateBean.InfoBean info = items.get(position);
        holder.titleView.setText(info.getTitle());
        // The icon is set in both branches so a recycled holder never shows the previous bean's
        // state.
        checked = info.isChecked();
        if (info.isChecked()) {
            holder.checkIcon.setImageResource(R.drawable.icon_check);
        } else {
            holder.checkIcon.setImageResource(R.drawable.icon_uncheck);
        }
        // Each bind installs a new listener bound to this position's bean and holder, replacing
        // the one left by the row's previous item.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the bean's flag, not the field, because the field holds
                // whatever the last bind or click left in it.
                checked = !info.isChecked();
                if(checked) {
                    listener.onCheckChanged(checked);
                    info.setChecked(true);
                    holder.checkIcon.setImageResource(R.drawable.icon_check);
                    // A bean clicked on, then off, then on again is listed once, because the off
                    // click removes it.
                    selectedItems.add(info);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.icon_uncheck);
                    // An item that arrived checked is unchecked too.
                    listener.onCheckChanged(checked);
                    info.setChecked(false);
                    selectedItems.remove(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<InvestigateBean.InfoBean> items) {
        this.items = items;
        // Resets the shared flag; rows of the new list set it again as they bind.
        checked = false;
        notifyDataSetChanged();
    }

    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    private CheckListener listener;
    public interface CheckListener {
        void onCheckChanged(boolean checked);
    }

    public List<InvestigateBean.InfoBean> getSelectedItems() {
        return selectedItems;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView checkIcon;
        TextView titleView;
        public ItemHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_inItem);
            checkIcon = (ImageView) view.findViewById(R.id.iv_incheck);
            titleView = (TextView) view.findViewById(R.id.tv_investage_title);
        }
    }
}
