/*
 * Stores one row per (article, site, account) in collected.db. isCollected tests whether that row
 * exists, and setCollected inserts or deletes it. The composite primary key makes a repeated
 * insert a no-op under CONFLICT_IGNORE. The upgrade drops the table, so every record is lost on a
 * schema change.
 */
package com.ixrelor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The articles each account collected, per site. */
public class DataStore extends SQLiteOpenHelper {

    public DataStore(Context context) {
        super(context, "collected.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE collected (article_id INTEGER, site_id TEXT, account TEXT,"
                + " PRIMARY KEY (article_id, site_id, account))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS collected");
        onCreate(db);
    }

    public boolean isCollected(int articleId, String siteId, String account) {
        Cursor c = getReadableDatabase().query("collected", new String[] {"article_id"},
                "article_id = ? AND site_id = ? AND account = ?",
                new String[] {String.valueOf(articleId), siteId, account}, null, null, null);
        try {
            // Finding any row is enough; the key makes at most one possible.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Records (or forgets) that account collected the article. */
    public void setCollected(int articleId, String siteId, String account, boolean collected) {
        String[] key = {String.valueOf(articleId), siteId, account};
        if (collected) {
            ContentValues values = new ContentValues();
            values.put("article_id", articleId);
            values.put("site_id", siteId);
            values.put("account", account);
            // Ignoring the key conflict leaves an existing row untouched, so marking an article
            // twice keeps a single row.
            getWritableDatabase().insertWithOnConflict("collected", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            // Deleting a row that is not there changes nothing.
            getWritableDatabase().delete("collected", "article_id = ? AND site_id = ? AND account = ?", key);
        }
    }
}
