/*
 * Sorts region groups by initial, then by name with a collator for the Chinese locale.
 */
package com.ixrelor.agri.db;

import com.ixrelor.agri.model.SiteGroup;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders region groups by their initial (A-Z, groups without one last), then by name. */
public class GroupComparator implements Comparator<SiteGroup> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(SiteGroup a, SiteGroup b) {
        int byInitial = initial(a).compareTo(initial(b));
        return byInitial != 0 ? byInitial : collator.compare(name(a), name(b));
    }

    private static String initial(SiteGroup group) {
        String initial = group.getInitial();
        return initial == null || initial.isEmpty() ? "\uffff" : initial;
    }

    private static String name(SiteGroup group) {
        // A null name compares as an empty string, so it sorts ahead of named groups with the same
        // initial.
        return group.getSiteName() == null ? "" : group.getSiteName();
    }
}
