/*
 * A comparator for sorting SiteInfo lists: initials compare as plain strings, and ties fall back
 * to Chinese-locale collation of the names.
 */
package com.ixrelor.agri.util;

import com.ixrelor.agri.model.SiteInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders sites by their initial (A-Z, sites without one last), then by name. */
public class SiteComparator implements Comparator<SiteInfo> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(SiteInfo a, SiteInfo b) {
        int byInitial = initial(a).compareTo(initial(b));
        return byInitial != 0 ? byInitial : collator.compare(name(a), name(b));
    }

    private static String initial(SiteInfo site) {
        String initial = site.getInitial();
        // A missing or empty initial becomes U+FFFF, which sorts after initials such as A-Z, so
        // such sites come last.
        return initial == null || initial.isEmpty() ? "\uffff" : initial;
    }

    private static String name(SiteInfo site) {
        return site.getSiteName() == null ? "" : site.getSiteName();
    }
}
