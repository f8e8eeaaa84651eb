package com.ixrelor.agri.adapter;

import com.ixrelor.agri.activity.collect.MyCollectActivity;
import com.ixrelor.agri.entity.News;
import com.ixrelor.agri.model.NewsItem;

import java.util.List;

/**
 * The collect list of the older collect screen: CollectAdapter's rows over its News list, with
 * the edit mode marking the selected ids.
 */
public class CollectListAdapter extends CollectAdapter {

    public CollectListAdapter(MyCollectActivity activity, List<News> items, boolean editMode) {
        super(activity, asNewsItems(items), editMode);
    }

    public void setData(List<News> items, boolean editMode, List<String> selectedIds) {
        update(asNewsItems(items), editMode, selectedIds);
    }

    @SuppressWarnings("unchecked")
    private static List<NewsItem> asNewsItems(List<News> items) {
        return (List<NewsItem>) (List<? extends NewsItem>) items;
    }
}
