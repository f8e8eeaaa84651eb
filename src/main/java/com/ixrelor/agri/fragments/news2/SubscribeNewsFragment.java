/*
 * Builds SubscribeNewsFragment instances with the same five argument keys as the column list, and
 * ties channel access to state held by the host activity. isChannelAccessible reads
 * subColumnExpanded from the hosting NewsSubscribeActivity each time it is called, so the answer
 * follows that flag as it changes.
 */
package com.ixrelor.agri.fragments.news2;

import android.os.Bundle;

import com.ixrelor.agri.activity.news.NewsSubscribeActivity;
import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.Product;

public class SubscribeNewsFragment extends NewsListFragment
{
    /**
     * Stores false for FORBIDDEN_DETAIL. A null column or product throws before the bundle is set.
     */
    public static SubscribeNewsFragment newInstance3(boolean isAllChannel, Column column,
                                                     Product product, String selectedDate, String channelId)
    {
        SubscribeNewsFragment fragment = new SubscribeNewsFragment();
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
     * Same keys as newInstance3, except that the caller chooses FORBIDDEN_DETAIL.
     */
    public static SubscribeNewsFragment newInstanceWithDetailFlag(boolean isAllChannel, Column column,
                                                                  Product product, String selectedDate, String channelId, boolean forbiddenDetail)
    {
        SubscribeNewsFragment fragment = new SubscribeNewsFragment();
        Bundle args = new Bundle();
        args.putString("COLUMN_ID", column.getId());
        args.putString("SITE_ID", product.getSiteId());
        args.putBoolean("IS_ALL_CHANNEL", isAllChannel);
        args.putString("SELECTED_DATE", selectedDate);
        args.putBoolean("FORBIDDEN_DETAIL", forbiddenDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isChannelAccessible()
    {
        // Casts the host, so this works only while the fragment is attached to a
        // NewsSubscribeActivity. Any other host throws ClassCastException, and a detached fragment
        // throws NullPointerException.
        return ((NewsSubscribeActivity) getActivity()).subColumnExpanded;
    }
}
