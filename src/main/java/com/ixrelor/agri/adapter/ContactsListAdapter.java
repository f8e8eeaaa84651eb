/*
 * A read-only contact list. Each row shows name, product and address, plus either the phone number
 * or a prompt when is_show is 0. Tapping the prompt passes the tapped view and the row position to
 * an OnContactClickListener. Register that listener with setOnContactClickListener before such a
 * tap can happen. Rows reuse cached child lookups held in a ContactsListViewHolder set as the view
 * tag. Item ids come from the beans themselves rather than from positions.
 */
package com.ixrelor.agri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.bean.ConstactsBean;

import java.util.List;

public class ContactsListAdapter extends BaseAdapter {
    private Context context = null;
    private List<ConstactsBean.InfoBean> items;
    /**
     * Starts as null and is called without a check from the prompt's click handler.
     */
    private OnContactClickListener listener = null;

    public ContactsListAdapter(Context context, List<ConstactsBean.InfoBean> items) {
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
        // Uses the bean's own id, so the id follows the contact rather than its row.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactsListViewHolder holder = null;
        // A null convertView means there is no recycled row. The view is inflated and its lookups
        // are cached in the tag. Otherwise the cached holder is read back.
        if (convertView == null) {
            holder = new ContactsListViewHolder();
            // 在每个Item界面显示内容
            convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item1, null);
            // initialize the view / settings of the convertView
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_constacts_name1);
            holder.productView = (TextView) convertView.findViewById(R.id.tv_constacts_product1);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_constacts_address1);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_constacts_phone1);
            convertView.setTag(holder);
        } else {
            holder = (ContactsListViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        holder.productView.setText(items.get(position).getProduct_name());
        holder.addressView.setText(items.get(position).getAddress());
        // The prompt handler captures this bind's position. Because a new handler replaces the old
        // one on each bind, a recycled row reports its current position.
        if (items.get(position).getIs_show() == 0) {
            holder.phoneView.setText("查看联系方式");
            holder.phoneView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        } else {
            holder.phoneView.setText(items.get(position).getTel());
            // The handler is removed so a recycled row that used to show the prompt does not fire
            // for a contact whose number is visible.
            holder.phoneView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Replaces the list by reference and redraws every visible row.
     */
    public void setItems(List<ConstactsBean.InfoBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnContactClickListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    public final class ContactsListViewHolder {

        public TextView nameView;
        public TextView productView;
        public TextView addressView;
        public TextView phoneView;

    }

    /**
     * Receives the tapped phone view and the position of its row.
     */
    public interface OnContactClickListener {
        void onItemClick(View view, int position);
    }

}
