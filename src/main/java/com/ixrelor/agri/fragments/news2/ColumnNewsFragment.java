/*
 * Builds ColumnNewsFragment instances with their settings stored in the arguments bundle, which
 * Android keeps with the fragment and restores when it is recreated. Both factories write the same
 * five keys: column id, site id, all-channel flag, selected date and forbidden-detail flag.
 * newInstance2 always stores false for the last one.
 */
package com.ixrelor.agri.fragments.news2;

import android.os.Bundle;

import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.Product;

public class ColumnNewsFragment extends NewsListFragment
{
    /**
     * Calls getId and getSiteId directly, so a null column or product throws before any bundle is
     * set.
     */
    public static ColumnNewsFragment newInstance2(boolean isAllChannel, Column column,
                                                  Product product, String selectedDate, String channelId)
    {
        ColumnNewsFragment fragment = new ColumnNewsFragment();
        Bundle args = new Bundle();
        args.putString("COLUMN_ID", column.getId());
        args.putString("SITE_ID", product.getSiteId());
        args.putBoolean("IS_ALL_CHANNEL", isAllChannel);
        args.putString("SELECTED_DATE", selectedDate);
        args.putBoolean("FORBIDDEN_DETAIL", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same keys as newInstance2, except that FORBIDDEN_DETAIL comes from the caller.
     */
    public static ColumnNewsFragment newInstanceWithDetailFlag(boolean isAllChannel, Column column,
                                                               Product product, String selectedDate, String channelId, boolean forbiddenDetail)
    {
        ColumnNewsFragment fragment = new ColumnNewsFragment();
        Bundle args = new Bundle();
        args.putString("COLUMN_ID", column.getId());
        args.putString("SITE_ID", product.getSiteId());
        args.putBoolean("IS_ALL_CHANNEL", isAllChannel);
        args.putString("SELECTED_DATE", selectedDate);
        args.putBoolean("FORBIDDEN_DETAIL", forbiddenDetail);
        fragment.setArguments(args);
        return fragment;
    }
}
