/*
 * Null and "" count as empty; whitespace-only strings do not.
 */
package com.ixrelor.agri.db;

/** String tests. */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
