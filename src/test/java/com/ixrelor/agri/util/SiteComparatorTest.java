/*
 * Checks that SiteComparator sorts sites by initial A-Z, puts sites whose initial is null or empty
 * last, and orders by name within the same initial.
 */
package com.ixrelor.agri.util;

import static org.junit.Assert.assertEquals;

import com.ixrelor.agri.model.SiteInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The old news screen's site order (NewsActivity): by initial A-Z, a site without one last, then by name. */
public class SiteComparatorTest {

    /**
     * The name also serves as the site id; only the name and the initial matter to the order.
     */
    private static SiteInfo site(String name, String initial) {
        SiteInfo site = new SiteInfo();
        site.setSiteId(name);
        site.setSiteName(name);
        site.setInitial(initial);
        return site;
    }

    @Test
    public void sitesGoByInitialThenByName() {
        List<SiteInfo> sites = new ArrayList<SiteInfo>(Arrays.asList(site("3号库", null), site("四川", "S"),
                site("粮油", "L"), site("山东", "S"), site("安徽", "A"), site("陕西", "S"), site("其他", "")));
        Collections.sort(sites, new SiteComparator());
        List<String> names = new ArrayList<String>();
        for (SiteInfo site : sites) {
            names.add(site.getSiteName());
        }
        // 山东, 陕西 and 四川 share the initial S and keep this order by name; 3号库 (null initial) and 其他
        // (empty) come last.
        assertEquals(Arrays.asList("安徽", "粮油", "山东", "陕西", "四川", "3号库", "其他"), names);
    }
}
