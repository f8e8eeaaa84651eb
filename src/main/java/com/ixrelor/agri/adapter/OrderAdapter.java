package com.ixrelor.agri.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.found.FoundAndOrderActivity;
import com.ixrelor.agri.model.ProductGroup;

import java.util.ArrayList;

/**
 * The cart of the find-and-order screen: one group per ProductGroup (its name) with a row per
 * product id. In mode 1 (edit) every row has a check mark and a tap checks or unchecks
 * "group--product"; in mode 0 rows are plain. The screen's edit button label is its own mode
 * flag, so the adapter only follows setMode.
 */
public class OrderAdapter extends ProductGroupAdapter {

    public static final int MODE_NORMAL = 0, MODE_EDIT = 1;

    private int mode = MODE_NORMAL;

    public OrderAdapter(FoundAndOrderActivity activity, ArrayList<ProductGroup> groups, TextView editButton) {
        super(activity, groups);
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setCheckedIds(ArrayList<String> checkedIds) {
        check(checkedIds);
    }

    public ArrayList<String> getCheckedIds() {
        return checkedIds;
    }

    public void setGroups(ArrayList<ProductGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return mode == MODE_EDIT;
    }

    @Override
    void bindGroup(View row, boolean isExpanded) {
        row.findViewById(R.id.arrowI).setVisibility(View.GONE);
    }

    @Override
    void bindChild(View row, final String id) {
        row.findViewById(R.id.foundProductCheck).setVisibility(mode == MODE_EDIT ? View.VISIBLE : View.GONE);
        row.setOnClickListener(mode != MODE_EDIT ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkedIds.remove(id)) {
                    checkedIds.add(id);
                }
                notifyDataSetChanged();
            }
        });
        row.setClickable(mode == MODE_EDIT);
    }
}
