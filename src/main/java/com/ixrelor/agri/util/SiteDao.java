package com.ixrelor.agri.util;

import android.content.Context;

import com.ixrelor.agri.db.NewsDbHelper;
import com.ixrelor.agri.model.SiteInfo;

import java.util.HashMap;
import java.util.Map;

/** Fold state of the product menu's regions, in NewsDbHelper's region table (state 1 = collapsed). */
public class SiteDao {
    private final NewsDbHelper helper;

    public SiteDao(Context context) {
        helper = new NewsDbHelper(context);
    }

    /** site id → site with getCollapsed() 1 when folded, 0 when open, for every stored region. */
    public HashMap<String, SiteInfo> getSiteMap() {
        HashMap<String, SiteInfo> map = new HashMap<String, SiteInfo>();
        for (Map.Entry<String, Integer> e : helper.querySiteStates().entrySet()) {
            SiteInfo site = new SiteInfo();
            site.setSiteId(e.getKey());
            site.setCollapsed(e.getValue() == 1 ? 1 : 0);
            map.put(e.getKey(), site);
        }
        return map;
    }

    public void saveSite(SiteInfo site, boolean collapsed) {
        helper.saveSiteState(site.getSiteId(), site.getSiteName(), collapsed ? 1 : 2);
    }
}
