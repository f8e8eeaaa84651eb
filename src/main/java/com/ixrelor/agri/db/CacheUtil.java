/*
 * Reports and empties the app's internal and external cache directories: getCacheSize sums file
 * lengths recursively through sizeOf and scales the total to a readable unit, and clearCache walks
 * the same two roots through clear. A null or missing directory, such as an absent external cache,
 * counts as empty.
 */
package com.ixrelor.agri.db;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** Size and clearing of the app's cache folders (internal and external). */
public class CacheUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** e.g. "0.0B", "12.5KB", "1.2MB". */
    public static String getCacheSize(Context context) {
        double size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB, e.g. 1,300,000 bytes →
        // 1269.5 KB → 1.24, printed "1.2MB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
    }

    public static void clearCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles can return null for an unreadable directory, which then counts as zero bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Deletes what dir holds, keeping dir itself. */
    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A subdirectory is emptied first because File.delete only removes an empty directory.
            if (child.isDirectory()) {
                clear(child);
            }
            child.delete();
        }
    }
}
