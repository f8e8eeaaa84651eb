/*
 * Backs a ListView of contacts in which tapping a row toggles a check mark. Each bean keeps its
 * own checked flag, and the beans checked by tapping are also collected in checkedItems. getView
 * reuses rows through a ContactsViewHolder kept in the view tag and paints the icon from the bean
 * on every bind. It shows the phone number, or a prompt when getIs_show() is 0. Register the
 * listener with setOnContactCheckListener before any row is tapped, because the tap handler calls
 * it directly. resetItems empties the collected list; setItems keeps it.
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
import android.widget.Toast;

import com.ixrelor.agri.R;
import com.ixrelor.agri.bean.ConstactsBean;

import java.util.ArrayList;
import java.util.List;

public class CheckableContactsAdapter extends BaseAdapter {
    private Context context = null;
    private List<ConstactsBean.InfoBean> items = null;
    /**
     * Beans checked by tapping rows. Only resetItems empties this list, so after setItems it can
     * still hold beans from the previous list.
     */
    private List<ConstactsBean.InfoBean> checkedItems = new ArrayList<ConstactsBean.InfoBean>();
    /**
     * Overwritten on every bind and every tap, so it only reflects the bean touched most recently.
     */
    private boolean checked;
    private OnContactCheckListener listener;

    public CheckableContactsAdapter(Context context, List<ConstactsBean.InfoBean> items) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The bean is captured as final so that the row's click handler toggles this exact bean,
        // even after the row is recycled.
        final ConstactsBean.InfoBean info = items.get(position);
        ContactsViewHolder holder = null;
        // A null convertView means there is no recycled row. The view is inflated and its child
        // lookups are cached in a holder stored as the tag. A recycled row reads that holder back
        // instead.
        if (convertView == null) {
            holder = new ContactsViewHolder();
            // 在每个Item界面显示内容
            convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item, null);
            // initialize the view / settings of the convertView
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_constacts_name1);
            holder.productView = (TextView) convertView.findViewById(R.id.tv_constacts_product1);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_constacts_address1);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_constacts_phone1);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (ContactsViewHolder) convertView.getTag();
        }
        // The icon is set on every bind because a recycled row may still show the previous bean's
        // state.
        checked = info.isChecked();
        if (info.isChecked()) {
            holder.checkIcon.setImageResource(R.drawable.icon_check);
        } else {
            holder.checkIcon.setImageResource(R.drawable.icon_uncheck);
        }
        // When is_show is 0, the phone field shows a prompt and a tap shows a toast. Otherwise it
        // shows the number, and the click handler and clickability are removed so a recycled
        // prompt row does not keep its old handler.
        if (items.get(position).getIs_show() == 0) {
            holder.phoneView.setText("查看联系方式");
            holder.phoneView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "跳转支付", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            holder.phoneView.setText(items.get(position).getTel());
            holder.phoneView.setOnClickListener(null);
            holder.phoneView.setClickable(false);
        }
        //给根View添加监听事件
        final ContactsViewHolder cachedHolder = holder;
        // A new handler replaces the row's previous one on each bind, so a tap always acts on the
        // bean now shown in that row.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On check, the listener is told true before the bean is flagged and added, so a
                // listener reading getCheckedItems sees the list without the new bean.
                checked = !info.isChecked();
                if (checked) {
                    listener.onCheckChanged(checked);
                    info.setChecked(true);
                    cachedHolder.checkIcon.setImageResource(R.drawable.icon_check);
                    checkedItems.add(info);
                } else {
                    // The icon switches to unchecked at once. The bean is notified, unflagged and
                    // removed only when checkedItems holds it. A bean that arrived already checked
                    // therefore stays flagged and shows as checked on its next bind.
                    cachedHolder.checkIcon.setImageResource(R.drawable.icon_uncheck);
                    if (checkedItems.contains(info)) {
                        listener.onCheckChanged(checked);
                        info.setChecked(false);
                        checkedItems.remove(info);
                    }
                }
            }
        });

        holder.addressView.setText(items.get(position).getAddress());
        holder.nameView.setText(items.get(position).getName());
        holder.productView.setText(items.get(position).getProduct_name());
        return convertView;
    }

    /**
     * Swaps in a new list and redraws. Beans collected so far remain in checkedItems.
     */
    public void setItems(List<ConstactsBean.InfoBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Like setItems, but also empties checkedItems. The beans' own checked flags are left as they
     * are.
     */
    public void resetItems(List<ConstactsBean.InfoBean> items) {
        this.items = items;
        checked = false;
        checkedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes the caller makes to it also change what the
     * adapter tracks.
     */
    public List<ConstactsBean.InfoBean> getCheckedItems() {
        return checkedItems;
    }

    public void setOnContactCheckListener(OnContactCheckListener listener) {
        this.listener = listener;
    }

    public final class ContactsViewHolder {

        public TextView nameView;
        public TextView productView;
        public TextView addressView;
        public TextView phoneView;
        public LinearLayout itemLayout;
        public ImageView checkIcon;

    }

    /**
     * Receives true when a row becomes checked, and false when a collected row is unchecked.
     */
    public interface OnContactCheckListener {
        void onCheckChanged(boolean n);
    }

}
