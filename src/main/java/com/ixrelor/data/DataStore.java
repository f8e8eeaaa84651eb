/*
 * Keeps two SQLite tables: big_class rows (id, site and version per catalogue class) and one
 * catalogue JSON string per site. saveBigClass and getSavedVersion both set currentId, and
 * updateVersion writes to whichever class that was. A caller therefore looks up or saves a class
 * and then updates its version, in that order, on the same instance. getClassId parses a site's
 * stored JSON to map a child class name to its id. A schema upgrade drops both tables, losing
 * every cached row.
 */
package com.ixrelor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrelor.agri.model.BigClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product catalogue cache: the big classes (id, site, version) and each site's catalogue
 * JSON ({"Info": [[title, "child,child,...", "id,id,..."], ...]}).
 */
public class DataStore extends SQLiteOpenHelper {
    /** The big class last saved or looked up; updateVersion applies to it. */
    private String currentId;

    public DataStore(Context context) {
        super(context, "catalogue.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE big_class (id TEXT PRIMARY KEY, site_id TEXT, version TEXT)");
        db.execSQL("CREATE TABLE site_json (site_id INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS big_class");
        db.execSQL("DROP TABLE IF EXISTS site_json");
        onCreate(db);
    }

    public List<BigClass> getBigClasses() {
        List<BigClass> list = new ArrayList<BigClass>();
        // rowid order is insertion order, so classes come back in the order first saved. Moving a
        // class to another site keeps its place, because an update keeps the rowid.
        Cursor c = getReadableDatabase().query("big_class", new String[] {"id", "site_id", "version"},
                null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                BigClass bigClass = new BigClass();
                bigClass.setId(c.getString(0));
                bigClass.setSiteId(c.getString(1));
                bigClass.setVersion(c.getString(2));
                list.add(bigClass);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Adds the big class or moves it to its site; a stored version stays until updateVersion. */
    public void saveBigClass(BigClass bigClass) {
        currentId = bigClass.getId();
        ContentValues values = new ContentValues();
        values.put("site_id", bigClass.getSiteId());
        // Update first and insert only when no row matched. An existing row keeps its version, and
        // a new row starts with a null version.
        if (getWritableDatabase().update("big_class", values, "id = ?", new String[] {currentId}) == 0) {
            values.put("id", currentId);
            getWritableDatabase().insert("big_class", null, values);
        }
    }

    /** The stored version of the big class, null when none. */
    public String getSavedVersion(BigClass bigClass) {
        currentId = bigClass.getId();
        Cursor c = getReadableDatabase().query("big_class", new String[] {"version"}, "id = ?",
                new String[] {currentId}, null, null, null);
        try {
            // Also null when the row exists but no version was ever stored.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Stores version for the big class last saved or looked up. */
    public void updateVersion(String version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        // Matches no row when the current class was never saved, so nothing is stored then.
        getWritableDatabase().update("big_class", values, "id = ?", new String[] {currentId});
    }

    public void saveSiteJson(int siteId, String json) {
        ContentValues values = new ContentValues();
        values.put("site_id", siteId);
        values.put("json", json);
        // CONFLICT_REPLACE on the site_id key swaps out an earlier catalogue for the same site.
        getWritableDatabase().insertWithOnConflict("site_json", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getSiteJson(int siteId) {
        // The string argument matches the INTEGER column because SQLite applies the column's
        // numeric affinity in the comparison.
        Cursor c = getReadableDatabase().query("site_json", new String[] {"json"}, "site_id = ?",
                new String[] {String.valueOf(siteId)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The id of the child class named channel in the site's catalogue, -1 when not found. */
    public int getClassId(String channel, String siteId) {
        try {
            // Each failure lands in the catch and yields -1: no stored JSON for the site (a null
            // into JSONObject), a non-numeric siteId, or a missing or ill-typed field.
            JSONArray info = new JSONObject(getSiteJson(Integer.parseInt(siteId))).getJSONArray("Info");
            for (int i = 0; i < info.length(); i++) {
                JSONArray entry = info.getJSONArray(i);
                // Names and ids pair up by position, and the first match across entries wins. For
                // ["Grain", "Wheat,Corn", "11, 12"], channel "Corn" returns 12 once the id is
                // trimmed. Names are compared untrimmed, so " Corn" would not match.
                String[] names = entry.getString(1).split(",");
                String[] ids = entry.optString(2, "").split(",");
                for (int j = 0; j < names.length && j < ids.length; j++) {
                    if (names[j].equals(channel)) {
                        return Integer.parseInt(ids[j].trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
