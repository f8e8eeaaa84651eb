package com.ixrelor.agri.adapter;

import com.ixrelor.agri.activity.search.BusinessNewsSearchActivity;
import com.ixrelor.agri.model.News;
import com.ixrelor.agri.model.NewsItem;

import java.util.List;

/**
 * The business-news search results: the rows of the business-news list (title, time, read
 * state, picture mark) over the screen's result list.
 */
public class SearchResultAdapter extends BusinessNewsAdapter {

    @SuppressWarnings("unchecked")
    public SearchResultAdapter(BusinessNewsSearchActivity activity, List<News> results) {
        super(activity, (List<NewsItem>) (List<? extends NewsItem>) results);
    }
}
