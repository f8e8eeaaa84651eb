package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's routes of the product news part: a product's columns, the column news
 * lists (by class or column, date, sub-column, paged by the last newskey), the keyword searches,
 * the hot words, a product's service prices and the user's price-library collections. Data:
 * columns.json; the collections are kept per user in user.state.
 */
final class ProductRoutes {
    private static final String COLLECTIONS = "product.collections";
    private static final int SEARCH_PAGE = 10;

    private ProductRoutes() {
    }

    static void register(final StandInServer server) {
        server.route("/agri/5.0/getcolumnlist", p -> columns(server, p));
        // The market-reference column (行情参考, sccid 12193) is kept with the home page's news.
        server.route("/agri/5.0/newslist", p -> "12193".equals(p.get("sccid")) ? NewsRoutes.newsList(server, p)
                : newsList(server, p));
        server.route("/agri/5.0/searchnewinfo", p -> search(server, p));
        server.route("/agri/5.0/hotword", p -> StandInServer.ok(data().getJSONArray("hotwords").toString()));
        server.route("/agri/5.0/get_product_price", p -> price(server, p));
        server.route("/agri/5.0/api/pricehouse/collection", p -> collections(server, p));
        server.route("/agri/5.0/api/pricehouse/cancle_collections", p -> cancelCollections(server, p));
    }

    static JSONObject data() throws Exception {
        return new JSONObject(StandInServer.data("columns.json"));
    }

    /** A request's user: "0" is a guest (null user, valid); otherwise it must hold a valid token. */
    private static boolean badGuestOrUser(StandInServer server, Map<String, String> p) {
        return !"0".equals(p.get("user_id")) && server.user(p) == null;
    }

    private static String error(String code, String msg) {
        return StandInServer.json("code", code, "msg", msg);
    }

    // ---- columns ----

    private static String columns(StandInServer server, Map<String, String> p) throws Exception {
        if (badGuestOrUser(server, p)) {
            return StandInServer.badToken();
        }
        String classId = p.get("class_id");
        if (classId == null || classId.isEmpty()) {
            return error("1001", "请选择产品");
        }
        JSONArray columns = data().getJSONObject("columns").optJSONArray(classId);
        JSONObject product = product(classId);
        if (columns == null || product == null || !String.valueOf(product.getInt("site_id")).equals(p.get("site_id"))) {
            columns = new JSONArray();
        }
        return new JSONObject().put("code", "0").put("msg", "成功").put("is_display_price_tag", false)
                .put("info", columns).toString();
    }

    /** A class's columns {sccid, column_name, sub_column_name}: the older news screen's are the same. */
    static JSONArray columnsOf(String classId) throws Exception {
        JSONArray columns = data().getJSONObject("columns").optJSONArray(classId);
        return columns == null ? new JSONArray() : columns;
    }

    private static JSONObject product(String classId) throws Exception {
        for (JSONObject product : AccountRoutes.catalogue()) {
            if (String.valueOf(product.getInt("class_id")).equals(classId)) {
                return product;
            }
        }
        return null;
    }

    // ---- news ----

    /**
     * Every news item of the data, newest first, with its class, site and pubtime filled in;
     * NewsRoutes' article store reads them.
     */
    static List<JSONObject> allNews() throws Exception {
        JSONObject data = data();
        JSONObject columns = data.getJSONObject("columns");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long midnight = today.getTimeInMillis() / 1000L;
        List<JSONObject> news = new ArrayList<>();
        JSONArray rows = data.getJSONArray("news");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            String sccid = String.valueOf(row.getInt(1));
            String classId = null;
            for (java.util.Iterator<String> keys = columns.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray list = columns.getJSONArray(key);
                for (int j = 0; j < list.length(); j++) {
                    if (sccid.equals(String.valueOf(list.getJSONObject(j).getInt("sccid")))) {
                        classId = key;
                    }
                }
            }
            String[] hm = row.getString(4).split(":");
            long pubtime = midnight - row.getInt(3) * 86400L + Integer.parseInt(hm[0]) * 3600L
                    + Integer.parseInt(hm[1]) * 60L;
            news.add(new JSONObject().put("newskey", row.getInt(0)).put("sccid", row.getInt(1))
                    .put("class_id", Integer.parseInt(classId)).put("site_id", product(classId).getInt("site_id"))
                    .put("sub_column_name", row.getString(2)).put("pubtime", pubtime)
                    .put("is_today", row.getInt(3) == 0 ? 1 : 0).put("title", row.getString(5))
                    .put("is_first", row.getInt(6)).put("free", row.getInt(7) == 1));
        }
        Collections.sort(news, (a, b) -> a.optLong("pubtime") != b.optLong("pubtime")
                ? Long.compare(b.optLong("pubtime"), a.optLong("pubtime"))
                : Integer.compare(b.optInt("newskey"), a.optInt("newskey")));
        return news;
    }

    private static String day(long pubtime) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(pubtime * 1000L));
    }

    /** A date (yyyy-MM-dd) is in range from a year back up to today; null when it is not a date. */
    private static Boolean inRange(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            Date day = format.parse(date);
            Date today = format.parse(format.format(new Date()));
            return !day.after(today) && day.getTime() > today.getTime() - 366L * 86400000L;
        } catch (Exception e) {
            return null;
        }
    }

    /** The column news list: class_id (info_type 2) or sccid (3), news_date, sub_column_name, newskey cursor, page_count. */
    private static String newsList(StandInServer server, Map<String, String> p) throws Exception {
        if (badGuestOrUser(server, p)) {
            return StandInServer.badToken();
        }
        boolean byClass = "2".equals(p.get("info_type"));
        String id = byClass ? p.get("class_id") : p.get("sccid");
        if (id == null || id.isEmpty() || !(byClass || "3".equals(p.get("info_type")))) {
            return error("1001", "参数错误");
        }
        String date = p.get("news_date");
        if (date != null && !date.isEmpty() && !Boolean.TRUE.equals(inRange(date))) {
            return error("1035", "您选择的时间超出范围了");
        }
        String sub = p.get("sub_column_name");
        int pageCount = p.get("page_count") == null ? 20 : Integer.parseInt(p.get("page_count"));
        String cursor = p.get("newskey");
        JSONArray info = new JSONArray();
        boolean afterCursor = cursor == null || cursor.isEmpty();
        for (JSONObject item : allNews()) {
            if (!afterCursor) {
                afterCursor = String.valueOf(item.getInt("newskey")).equals(cursor);
                continue;
            }
            if (!id.equals(String.valueOf(item.getInt(byClass ? "class_id" : "sccid")))
                    || (p.get("site_id") != null && !p.get("site_id").equals(String.valueOf(item.getInt("site_id"))))
                    || (date != null && !date.isEmpty() && !date.equals(day(item.getLong("pubtime"))))
                    || (sub != null && !sub.isEmpty() && !sub.equals(item.getString("sub_column_name")))) {
                continue;
            }
            if (info.length() == pageCount) {
                break;
            }
            JSONObject row = new JSONObject(item.toString());
            row.remove("free");
            info.put(row);
        }
        return StandInServer.ok(info.toString());
    }

    /**
     * Keyword search. status 4: within a product's news (class_id, sccid "0") or a column's (sccid),
     * by rq date, answering title, newskey, pubtime. status 1/2/3 (the search screen): news of the
     * user's subscribed products, free news, news of products not subscribed; with the products
     * that match as recommendations (1 and 3). Pages of 10, page counted from 1.
     */
    private static String search(StandInServer server, Map<String, String> p) throws Exception {
        // The search screen sends an empty user_id for a guest.
        String id = p.get("user_id");
        if (id != null && !id.isEmpty() && badGuestOrUser(server, p)) {
            return StandInServer.badToken();
        }
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
        if (keyword.isEmpty()) {
            return error("1001", "搜索内容不能为空");
        }
        String status = p.get("status") == null ? "" : p.get("status");
        int page = Math.max(1, p.get("page") == null ? 1 : Integer.parseInt(p.get("page")));
        StandInServer.User user = server.user(p);
        Set<Integer> subscribed = new HashSet<>(user == null ? Collections.<Integer>emptyList()
                : AccountRoutes.subscriptions(user));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject item : allNews()) {
            if (!item.getString("title").contains(keyword)) {
                continue;
            }
            boolean keep;
            switch (status) {
                case "4":
                    String rq = p.get("rq");
                    String sccid = p.get("sccid");
                    // Within one column the app sends the column's id as both sccid and class_id.
                    keep = (sccid == null || "0".equals(sccid)
                            ? String.valueOf(item.getInt("class_id")).equals(p.get("class_id"))
                            : sccid.equals(String.valueOf(item.getInt("sccid"))))
                            && (rq == null || rq.isEmpty() || rq.equals(day(item.getLong("pubtime"))));
                    break;
                case "1":
                    keep = subscribed.contains(item.getInt("class_id"));
                    break;
                case "2":
                    keep = item.getBoolean("free");
                    break;
                case "3":
                    keep = !subscribed.contains(item.getInt("class_id"));
                    break;
                default:
                    return error("1001", "参数错误");
            }
            if (keep) {
                hits.add(item);
            }
        }
        JSONArray info = new JSONArray();
        for (int i = (page - 1) * SEARCH_PAGE; i < Math.min(hits.size(), page * SEARCH_PAGE); i++) {
            JSONObject item = hits.get(i);
            info.put(new JSONObject().put("title", item.getString("title")).put("newskey", item.getInt("newskey"))
                    .put("pubtime", item.getLong("pubtime")).put("info_type", item.getBoolean("free") ? 1 : 2));
        }
        JSONObject answer = new JSONObject().put("code", "0").put("msg", "成功").put("info", info);
        if (!"4".equals(status)) {
            JSONArray recommend = new JSONArray();
            if (!"2".equals(status)) {
                for (JSONObject product : AccountRoutes.catalogue()) {
                    boolean mine = subscribed.contains(product.getInt("class_id"));
                    if (mine == "1".equals(status) && (keyword.contains(product.getString("class_name"))
                            || product.getString("class_name").contains(keyword))) {
                        recommend.put(new JSONObject().put("pid", product.getInt("pid"))
                                .put("class_status", ShopRoutes.status(user, product.getInt("pid"))).put("class_id", product.getInt("class_id"))
                                .put("pname", product.getString("class_name")).put("site_id", product.getInt("site_id")));
                    }
                }
            }
            answer.put("status", status).put("page", page).put("recommend", recommend);
        }
        return answer.toString();
    }

    // ---- prices ----

    /** A product's (pid) options at the shop's prices, has_tried and class_status (as the shop gives it). */
    private static String price(StandInServer server, Map<String, String> p) throws Exception {
        JSONObject product = null;
        for (JSONObject candidate : AccountRoutes.catalogue()) {
            if (String.valueOf(candidate.getInt("pid")).equals(p.get("pid"))) {
                product = candidate;
            }
        }
        if (product == null) {
            return error("1001", "产品不存在");
        }
        // The app sends no token here, only the user id.
        StandInServer.User user = server.userWithId(p.get("user_id"));
        JSONObject info = new JSONObject().put("prices", ShopRoutes.priceOptions(product.getInt("pid")))
                .put("has_tried", user != null && ShopRoutes.tried(user, product.getInt("pid")) ? 1 : 0)
                .put("class_status", ShopRoutes.status(user, product.getInt("pid")));
        return StandInServer.ok(info.toString());
    }

    // ---- price-library collections ----

    /** The user's collections, newest first; seeded from columns.json. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> collections(StandInServer.User user) throws Exception {
        List<JSONObject> list = (List<JSONObject>) user.state.get(COLLECTIONS);
        if (list == null) {
            list = new ArrayList<>();
            JSONArray seed = data().getJSONObject("collections").optJSONArray(user.id);
            long now = System.currentTimeMillis() / 1000L;
            for (int i = 0; seed != null && i < seed.length(); i++) {
                JSONObject item = new JSONObject(seed.getJSONObject(i).toString());
                item.put("collect_time", now - item.getLong("collect_time") * 86400L);
                list.add(item);
            }
            user.state.put(COLLECTIONS, list);
        }
        return list;
    }

    private static String collections(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (!"4".equals(p.get("info_type"))) {
            return error("1001", "参数错误");
        }
        JSONArray info = new JSONArray();
        // A next page holds the collections older than the collect_time of the last one shown.
        long before = p.get("collect_time") == null ? Long.MAX_VALUE : Long.parseLong(p.get("collect_time"));
        synchronized (user) {
            for (JSONObject item : collections(user)) {
                if (item.getLong("collect_time") < before) {
                    info.put(item);
                }
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String cancelCollections(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        String ids = p.get("collection_id");
        if (ids == null || ids.trim().isEmpty()) {
            return error("1001", "请选择要删除的内容");
        }
        List<String> wanted = Arrays.asList(ids.split(","));
        synchronized (user) {
            List<JSONObject> list = collections(user);
            for (String id : wanted) {
                boolean found = false;
                for (JSONObject item : list) {
                    found |= item.getString("collection_id").equals(id.trim());
                }
                if (!found) {
                    return error("1001", "收藏不存在");
                }
            }
            list.removeIf(item -> wanted.contains(item.optString("collection_id")));
        }
        return StandInServer.json("code", "0", "msg", "取消收藏成功");
    }
}
