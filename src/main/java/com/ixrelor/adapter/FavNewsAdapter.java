package com.ixrelor.adapter;

import com.ixrelor.agri.FavNewsActivity;

import java.util.LinkedList;

/**
 * The favourite news: a row per news with its title and time, with the delete-mode check boxes
 * of FavChannelAdapter.
 */
public class FavNewsAdapter extends FavChannelAdapter {

    public FavNewsAdapter(FavNewsActivity activity, LinkedList items) {
        super(activity, items, new String[] {"title", "Title", "name"}, new String[] {"time", "pubtime", "date"});
    }
}
