/*
 * Keeps three SQLite tables in agri_news.db: news rows keyed by type and key with a read mark and
 * detail texts, the saved column order per class and site, and the fold state of region groups.
 * Writers replace or update in place, so repeated saves add no duplicate rows, and saveNewsList
 * keeps read marks by updating before it inserts. Every news reader goes through queryItems, which
 * builds one raw SELECT from a where clause and bind arguments. Paging compares pub_time or
 * sort_time with the last row shown instead of using offsets.
 */
package com.ixrelor.agri.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixrelor.agri.model.Column;
import com.ixrelor.agri.model.NewsItem;
import com.ixrelor.agri.model.SiteGroup;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local store: news rows per type (1 free news, 2 column news, 6 collections, 7 push news,
 * 8 announcements) with their read marks, the column order per class and site, and the fold
 * state of the region groups.
 */
public class NewsDbHelper extends SQLiteOpenHelper {
    /**
     * Type code for free news; queryNews filters on it and saveNews stores under it.
     */
    public static final int TYPE_FREE = 1;
    /**
     * Kinds in site_state that separate product-menu regions (keyed by site id) from price-menu
     * regions (keyed by group id), so equal ids of the two never collide.
     */
    private static final String KIND_SITE = "site";
    private static final String KIND_GROUP = "group";
    private static final String ALL = "全部";
    /**
     * Columns read by queryItems in the order its cursor indices 0 to 11 expect; changing this
     * list means changing those indices.
     */
    private static final String NEWS_COLUMNS = "type, news_key, title, pub_time, push_time, class_id,"
            + " site_id, sccid, sub_column_name, info_type, is_today, read_state";

    public NewsDbHelper(Context context) {
        // Database version 1; raising it runs onUpgrade.
        super(context, "agri_news.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key (type, news_key) lets one key exist once in each type; read_state starts
        // at 0 for new rows.
        db.execSQL("CREATE TABLE news (type INTEGER, news_key INTEGER, title TEXT,"
                + " pub_time INTEGER, push_time INTEGER, sort_time INTEGER, class_id INTEGER, site_id INTEGER,"
                + " sccid INTEGER, sub_column_name TEXT, info_type INTEGER, is_today INTEGER,"
                + " read_state INTEGER DEFAULT 0, content TEXT, source TEXT, author TEXT,"
                + " PRIMARY KEY (type, news_key))");
        // column_order has no key; saveColumns deletes a class and site before inserting, which
        // keeps it free of duplicates.
        db.execSQL("CREATE TABLE column_order (class_id TEXT, site_id TEXT, position INTEGER,"
                + " column_id TEXT, name TEXT, sub_columns TEXT)");
        db.execSQL("CREATE TABLE site_state (kind TEXT, site_id TEXT, name TEXT, state INTEGER,"
                + " PRIMARY KEY (kind, site_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing survives an upgrade: cached news, read marks, column order and fold states are
        // all dropped with their tables.
        db.execSQL("DROP TABLE IF EXISTS news");
        db.execSQL("DROP TABLE IF EXISTS column_order");
        db.execSQL("DROP TABLE IF EXISTS site_state");
        onCreate(db);
    }

    // ---- columns per class and site ----

    /** The stored columns in their saved order, without the leading "全部"; empty when none. */
    public List<Column> getColumns(String classId, String siteId) {
        List<Column> columns = new ArrayList<Column>();
        // Sorting by position returns the columns in the order saveColumns numbered them from 0.
        Cursor c = getReadableDatabase().query("column_order", new String[] {"column_id", "name", "sub_columns"},
                "class_id = ? AND site_id = ?", new String[] {classId, siteId}, null, null, "position");
        try {
            while (c.moveToNext()) {
                Column column = new Column();
                column.setId(c.getString(0));
                column.setName(c.getString(1));
                column.setSubColumns(toList(c.getString(2)));
                columns.add(column);
            }
        } finally {
            c.close();
        }
        return columns;
    }

    public List<Column> queryChannelOrder(String classId, String siteId) {
        return getColumns(classId, siteId);
    }

    public List<Column> queryColumns(String classId, String siteId) {
        return getColumns(classId, siteId);
    }

    /**
     * Replaces the stored order with columns; the "全部" entry that stands for the whole class
     * (id = classId) is not stored, the screens put it in front themselves.
     */
    public void saveColumns(List<Column> columns, String classId, String siteId) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction makes the delete and the inserts atomic, so a failure rolls back to the
        // previous order.
        db.beginTransaction();
        try {
            db.delete("column_order", "class_id = ? AND site_id = ?", new String[] {classId, siteId});
            // position counts only stored columns, so [全部, A, B] stores A at 0 and B at 1 with no
            // gap.
            int position = 0;
            for (Column column : columns) {
                String id = column.getId();
                // Only an entry named "全部" whose id equals classId is skipped; a column of that
                // name with another id is stored.
                if (ALL.equals(column.getName()) && TextUtils.equals(id, classId)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("class_id", classId);
                values.put("site_id", siteId);
                values.put("position", position++);
                values.put("column_id", id);
                values.put("name", column.getName());
                // A null sub-column list stays SQL NULL, which getColumns reads back as null
                // rather than an empty list.
                values.put("sub_columns", column.getSubColumns() == null ? null
                        : new JSONArray(column.getSubColumns()).toString());
                db.insert("column_order", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteColumns(String classId, String siteId) {
        // Afterwards getColumns returns an empty list for this class and site.
        getWritableDatabase().delete("column_order", "class_id = ? AND site_id = ?", new String[] {classId, siteId});
    }

    private static List<String> toList(String json) {
        if (json == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtil.e("NewsDbHelper", "bad sub columns " + json);
        }
        return list;
    }

    // ---- fold state of region groups: 1 collapsed, 2 expanded ----

    /** Fold state of a region of the product menus, keyed by its site id. */
    public void saveSiteStatus(SiteGroup group, int state) {
        // Product-menu regions are stored by site id and site name under KIND_SITE.
        saveSiteState(group.getSiteId(), group.getSiteName(), state);
    }

    public HashMap<String, SiteGroup> querySiteStatusMap() {
        HashMap<String, SiteGroup> map = new HashMap<String, SiteGroup>();
        // Rebuilds SiteGroup objects that hold only the site id, name and status of each stored
        // row.
        for (Map.Entry<String, Object[]> e : queryStates(KIND_SITE).entrySet()) {
            SiteGroup group = new SiteGroup();
            group.setSiteId(e.getKey());
            group.setSiteName((String) e.getValue()[0]);
            group.setStatus((Integer) e.getValue()[1]);
            map.put(e.getKey(), group);
        }
        return map;
    }

    /** Fold state of a region of the price menu, keyed by its id. */
    public void saveGroupState(SiteGroup group, int state) {
        // Price-menu regions are stored by group id and name under KIND_GROUP, apart from the site
        // rows.
        saveState(KIND_GROUP, group.getId(), group.getName(), state);
    }

    public HashMap<String, SiteGroup> getGroupStates() {
        HashMap<String, SiteGroup> map = new HashMap<String, SiteGroup>();
        for (Map.Entry<String, Object[]> e : queryStates(KIND_GROUP).entrySet()) {
            SiteGroup group = new SiteGroup();
            group.setId(e.getKey());
            group.setName((String) e.getValue()[0]);
            group.setStatus((Integer) e.getValue()[1]);
            map.put(e.getKey(), group);
        }
        return map;
    }

    /** The region fold state by site id, also used by util.SiteDao. */
    public void saveSiteState(String siteId, String siteName, int state) {
        saveState(KIND_SITE, siteId, siteName, state);
    }

    /** site id → state of every stored region. */
    public HashMap<String, Integer> querySiteStates() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (Map.Entry<String, Object[]> e : queryStates(KIND_SITE).entrySet()) {
            map.put(e.getKey(), (Integer) e.getValue()[1]);
        }
        return map;
    }

    private void saveState(String kind, String siteId, String name, int state) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("site_id", siteId);
        values.put("name", name);
        values.put("state", state);
        // CONFLICT_REPLACE on the (kind, site_id) key overwrites an earlier state, so each region
        // keeps one row.
        getWritableDatabase().insertWithOnConflict("site_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** site id → {name, state}. */
    private Map<String, Object[]> queryStates(String kind) {
        Map<String, Object[]> map = new HashMap<String, Object[]>();
        Cursor c = getReadableDatabase().query("site_state", new String[] {"site_id", "name", "state"},
                "kind = ?", new String[] {kind}, null, null, null);
        try {
            while (c.moveToNext()) {
                map.put(c.getString(0), new Object[] {c.getString(1), c.getInt(2)});
            }
        } finally {
            c.close();
        }
        return map;
    }

    // ---- news ----

    /** Stores the items under type; a stored row keeps its read mark. */
    public void saveNewsList(List<NewsItem> items, int type) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (NewsItem item : items) {
                ContentValues values = toValues(item, type);
                // The key is the one toValues chose, so the lookup finds the row a former save
                // stored.
                String[] key = {String.valueOf(type), values.getAsString("news_key")};
                // Updating first and inserting only when no row matched keeps read_state, content,
                // source and author, which toValues never sets; an insert with replace would reset
                // them.
                if (db.update("news", values, "type = ? AND news_key = ?", key) == 0) {
                    db.insert("news", null, values);
                }
            }
            // Without this mark endTransaction rolls back the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveNewsOfType(List<NewsItem> items, int type) {
        saveNewsList(items, type);
    }

    /** Free news (type 1). */
    public void saveNews(List<NewsItem> items) {
        saveNewsList(items, TYPE_FREE);
    }

    private static ContentValues toValues(NewsItem item, int type) {
        // A news key of "0" is replaced by the item id, e.g. key "0" with id 815 is stored as 815;
        // any other key is stored as given.
        String key = "0".equals(item.getNewsKey()) ? String.valueOf(item.getId()) : item.getNewsKey();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("news_key", key);
        values.put("title", item.getTitle());
        values.put("pub_time", item.getPubTime());
        values.put("push_time", item.getPushTime());
        // sort_time takes getTime(), the value queryLatestNews pages on.
        values.put("sort_time", item.getTime());
        values.put("class_id", item.getClassId());
        values.put("site_id", item.getSiteId());
        values.put("sccid", item.getSccid());
        values.put("sub_column_name", item.getSubColumnName());
        values.put("info_type", item.getInfoType());
        values.put("is_today", item.getIsToday());
        return values;
    }

    /**
     * Free news (type 1) older than pubTime (all when null), newest first, at most pageSize
     * rows; classId and siteId narrow it when given.
     */
    public List<NewsItem> queryNews(String pubTime, String pageSize, String classId, String siteId) {
        // Each filter is appended only for a non-empty argument together with its own bind value,
        // so args stays aligned with the ? marks.
        StringBuilder where = new StringBuilder("type = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(TYPE_FREE));
        // Passing the oldest pub_time shown fetches the next older page.
        if (!TextUtils.isEmpty(pubTime)) {
            where.append(" AND pub_time < ?");
            args.add(pubTime);
        }
        if (!TextUtils.isEmpty(classId)) {
            where.append(" AND class_id = ?");
            args.add(classId);
        }
        if (!TextUtils.isEmpty(siteId)) {
            where.append(" AND site_id = ?");
            args.add(siteId);
        }
        // news_key DESC breaks ties between rows of equal pub_time, giving pages a stable order.
        return queryItems(where.toString(), args, "pub_time DESC, news_key DESC", pageSize);
    }

    /**
     * Rows of type after the row newsKey (from the top when empty), newest first: of the class
     * columnId when isAllChannel, else of the column columnId; of the day date (yyyy-MM-dd) and
     * of the sub-column subColName when given.
     */
    public List<NewsItem> queryNewsList(int type, String newsKey, String columnId, boolean isAllChannel,
            String pageSize, String date, String subColName) {
        StringBuilder where = new StringBuilder("type = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(type));
        // With isAllChannel columnId is compared with class_id, otherwise with the sub-column id
        // sccid.
        if (!TextUtils.isEmpty(columnId)) {
            where.append(isAllChannel ? " AND class_id = ?" : " AND sccid = ?");
            args.add(columnId);
        }
        if (!TextUtils.isEmpty(date)) {
            try {
                // The day is parsed in the device's default time zone and turned into epoch
                // seconds like pub_time; the window is start up to, not including, start + 86400.
                long start = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000L;
                where.append(" AND pub_time >= ? AND pub_time < ?");
                args.add(String.valueOf(start));
                args.add(String.valueOf(start + 24 * 3600));
            } catch (ParseException e) {
                LogUtil.e("NewsDbHelper", "bad date " + date);
            }
        }
        // The test is for null, not empty, so an empty subColName matches rows whose
        // sub_column_name is empty.
        if (subColName != null) {
            where.append(" AND sub_column_name = ?");
            args.add(subColName);
        }
        if (!TextUtils.isEmpty(newsKey)) {
            NewsItem last = findNews(type, newsKey);
            // The last row shown supplies its pub_time: rows strictly older, or of the same
            // pub_time with a smaller key, come next.
            if (last != null) {
                where.append(" AND (pub_time < ? OR (pub_time = ? AND news_key < ?))");
                args.add(String.valueOf(last.getPubTime()));
                args.add(String.valueOf(last.getPubTime()));
            } else {
                where.append(" AND news_key < ?");
            }
            // newsKey is bound last in both branches, filling the final ? of either clause; when
            // that row is no longer stored, keys alone are compared.
            args.add(newsKey);
        }
        return queryItems(where.toString(), args, "pub_time DESC, news_key DESC", pageSize);
    }

    /**
     * Rows of type older than date (NewsItem.getTime() of the last row shown, in seconds; all
     * when null), newest first, 20 at most.
     */
    public List<NewsItem> queryLatestNews(int type, String date) {
        StringBuilder where = new StringBuilder("type = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(type));
        // Compares sort_time with the seconds value of the last row shown.
        if (!TextUtils.isEmpty(date)) {
            where.append(" AND sort_time < ?");
            args.add(date);
        }
        // Fixed page of 20 rows, with news_key DESC as tie-break.
        return queryItems(where.toString(), args, "sort_time DESC, news_key DESC", "20");
    }

    /** The stored row, or null. */
    public NewsItem findNews(int type, String newsKey) {
        // Limit 1, since (type, news_key) is the primary key and matches one row at most.
        List<NewsItem> items = queryItems("type = ? AND news_key = ?",
                Arrays.asList(String.valueOf(type), newsKey), null, "1");
        return items.isEmpty() ? null : items.get(0);
    }

    /** 1 when the row was read, 0 otherwise (also when not stored). */
    public int getReadState(int type, String newsKey) {
        NewsItem item = findNews(type, newsKey);
        return item == null ? 0 : item.getReadState();
    }

    /** "1" read, "0" unread, null when the row is not stored. */
    public String getReadStatus(int type, String newsKey) {
        NewsItem item = findNews(type, newsKey);
        return item == null ? null : String.valueOf(item.getReadState());
    }

    /**
     * Marks the row read after its detail loaded and keeps the non-empty detail texts; a
     * negative type marks the key in every type.
     */
    public void updateNewsDetail(int type, String newsKey, String content, String source, String author) {
        ContentValues values = new ContentValues();
        // read_state is always set, so the row is marked read even when all three texts are empty;
        // empty texts leave the stored ones untouched.
        values.put("read_state", 1);
        putIfNotEmpty(values, "content", content);
        putIfNotEmpty(values, "source", source);
        putIfNotEmpty(values, "author", author);
        // A negative type matches the key in every type, e.g. type -1 and key 815 marks row 815 of
        // types 1, 6 and 7 alike.
        if (type < 0) {
            getWritableDatabase().update("news", values, "news_key = ?", new String[] {newsKey});
        } else {
            getWritableDatabase().update("news", values, "type = ? AND news_key = ?",
                    new String[] {String.valueOf(type), newsKey});
        }
    }

    private static void putIfNotEmpty(ContentValues values, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(key, value);
        }
    }

    public void deleteNews(int type, String newsKey) {
        getWritableDatabase().delete("news", "type = ? AND news_key = ?", new String[] {String.valueOf(type), newsKey});
    }

    /** Drops every cached news row (the column order and fold states are settings, they stay). */
    public void clearCache() {
        // Only the news table is emptied; read marks go with their rows.
        getWritableDatabase().delete("news", null, null);
    }

    private List<NewsItem> queryItems(String where, List<String> args, String orderBy, String limit) {
        List<NewsItem> items = new ArrayList<NewsItem>();
        // A null orderBy or limit leaves that clause out; the limit passes through
        // Integer.parseInt, so "20" becomes LIMIT 20 and a non-numeric pageSize throws
        // NumberFormatException.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + NEWS_COLUMNS + " FROM news WHERE " + where
                + (orderBy != null ? " ORDER BY " + orderBy : "") + (limit != null ? " LIMIT " + Integer.parseInt(limit) : ""),
                args.toArray(new String[args.size()]));
        try {
            while (c.moveToNext()) {
                NewsItem item = new NewsItem();
                // Cursor indices follow NEWS_COLUMNS: 0 is type, 1 news_key, and so on up to 11
                // read_state.
                item.setNewsType(c.getInt(0));
                item.setNewsKey(c.getInt(1));
                item.setTitle(c.getString(2));
                item.setPubTime(c.getLong(3));
                item.setPushTime(c.getLong(4));
                item.setClassId(c.getInt(5));
                item.setSiteId(c.getInt(6));
                item.setSccid(c.getInt(7));
                item.setSubColumnName(c.getString(8));
                item.setInfoType(c.getInt(9));
                item.setIsToday(c.getInt(10));
                item.setReadState(c.getInt(11));
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }
}
