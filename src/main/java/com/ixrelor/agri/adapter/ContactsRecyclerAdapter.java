/*
 * RecyclerView adapter for a checkable contact list. Each bound row shows name, phone, address and
 * product, with a check icon painted from the bean's own flag. Tapping a row toggles that flag,
 * updates the icon, adds the bean to or removes it from checkedItems, and reports the new state to
 * an OnCheckChangeListener. Register the listener with setOnCheckChangeListener before the first
 * tap. Child lookups happen once, in the ViewHolder constructor. setItems replaces the data,
 * empties checkedItems and redraws all rows.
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
import com.ixrelor.agri.bean.ConstactsBean;

import java.util.ArrayList;
import java.util.List;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.ContactsViewHolder> {
    private static final String TAG = "ContactsAdapter";
    private List<ConstactsBean.InfoBean> items;
    /**
     * Beans checked by tapping rows. This is emptied on setItems, but the beans' own flags are not
     * reset.
     */
    private List<ConstactsBean.InfoBean> checkedItems = new ArrayList<ConstactsBean.InfoBean>();
    private boolean checked;
    private OnCheckChangeListener listener;

    public ContactsRecyclerAdapter(List<ConstactsBean.InfoBean> items) {
        this.items = items;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent, so the row gets the parent's layout params. It is not
        // attached here, because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item, parent, false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactsViewHolder holder, int position) {
        //给ViewHolder设置元素
        final ConstactsBean.InfoBean info = items.get(position);
        holder.nameView.setText(info.getName());
        // The phone number is always shown; this adapter has no is_show check.
        holder.phoneView.setText(info.getTel());
        holder.addressView.setText(info.getAddress());
        holder.productView.setText(info.getProduct_name());
        // Holds only the state of the most recently bound or tapped bean.
        checked = info.isChecked();
        if (info.isChecked()) {
            holder.checkIcon.setImageResource(R.drawable.icon_check);
        } else {
            holder.checkIcon.setImageResource(R.drawable.icon_uncheck);
        }
        //为ViewHolder上的控件设置监听器
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            // The handler is created on each bind and captures this bean and holder. A recycled
            // holder therefore toggles whichever bean it shows now.
            public void onClick(View v) {
                checked = !info.isChecked();
                if (checked) {
                    // The listener runs before the flag is set and the bean is added, so
                    // getCheckedItems called from the listener does not yet include this bean.
                    listener.onCheckChanged(checked);
                    info.setChecked(true);
                    holder.checkIcon.setImageResource(R.drawable.icon_check);
                    checkedItems.add(info);
                } else {
                    // A bean that was checked before the last setItems is unchecked too.
                    holder.checkIcon.setImageResource(R.drawable.icon_uncheck);
                    listener.onCheckChanged(checked);
                    info.setChecked(false);
                    // ArrayList.remove does nothing when the bean is absent, for example when the
                    // bean was already checked when it arrived.
                    checkedItems.remove(info);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the collection and the shared flag, then redraws. Beans that are still flagged as
     * checked will show as checked when bound.
     */
    public void setItems(List<ConstactsBean.InfoBean> items) {
        this.items = items;
        checked = false;
        checkedItems.clear();
        notifyDataSetChanged();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<ConstactsBean.InfoBean> getCheckedItems() {
        return checkedItems;
    }

    public class ContactsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView nameView;
        TextView phoneView;
        TextView addressView;
        TextView productView;
        ImageView checkIcon;

        /**
         * Child views are looked up once per holder and reused for every bean bound to it.
         */
        public ContactsViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            nameView = (TextView) view.findViewById(R.id.tv_constacts_name1);
            checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            phoneView = (TextView) view.findViewById(R.id.tv_constacts_phone1);
            addressView = (TextView) view.findViewById(R.id.tv_constacts_address1);
            productView = (TextView) view.findViewById(R.id.tv_constacts_product1);
        }
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(boolean n);
    }
}
