package com.ixrelor.agri.fragments.news;

import android.support.v4.app.Fragment;

import com.ixrelor.agri.fragments.news2.ColumnNewsFragment;
import com.ixrelor.agri.fragments.news2.NewsListFragment;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.ColumnInfo;
import com.ixrelor.agri.model.Product;

/**
 * The news list page of a column of the old news screen: a ColumnNewsFragment for the column
 * (all columns when isAllChannel), limited to the sub-column (region) filter when one is given.
 */
public class ColumnFragmentFactory {

    public static Fragment newInstance(boolean isAllChannel, ColumnInfo columnInfo, Product product,
            String filter, String channelId) {
        ColumnNewsFragment fragment = ColumnNewsFragment.newInstance2(isAllChannel, toColumn(columnInfo),
                product, null, channelId);
        if (filter != null) {
            fragment.getArguments().putString(NewsListFragment.ARG_SUB_COL_NAME, filter);
        }
        return fragment;
    }

    static Column toColumn(ColumnInfo columnInfo) {
        Column column = new Column();
        column.setId(columnInfo.getColumnId());
        column.setName(columnInfo.getName());
        column.setSubColumns(columnInfo.getRegions());
        return column;
    }
}
