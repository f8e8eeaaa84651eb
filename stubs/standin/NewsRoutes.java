package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The stand-in server's routes of the home page and the article screens: banners, the price
 * indexes, the home modules and their news, articles (with the reader's permission, and the
 * collection and reminder state that OldRoutes' collections and AccountRoutes' reminders keep),
 * chart extensions, the picked free news, column news lists, task points, and the tiny pages that
 * the web screens probe before they load them. The 商讯 (sx/info) are OldRoutes'.
 * Seeded from news.json; what a user does (points, reads) is kept in the user's state, so a reset
 * forgets it with the accounts.
 */
final class NewsRoutes {
    /** user.state keys. */
    static final String POINTS = "news.points";
    /** user.state key: the articles the user opened, [{newskey, view_time}], oldest first. */
    static final String VIEWED = "news.viewed";

    private static JSONObject seed;

    private NewsRoutes() {
    }

    static void register(final StandInServer server) {
        server.route("/agri/5.0/headadv", p -> StandInServer.ok(data().getJSONArray("banners").toString()));
        server.route("/agri/5.0/getprice", p -> StandInServer.ok(data().getJSONArray("indexes").toString()));
        server.route("/agri/5.0/indexmodulelist", p -> StandInServer.ok(data().getJSONArray("modules").toString()));
        server.route("/agri/5.0/indexnewslist", p -> indexNewsList(server, p));
        server.route("/agri/5.0/newscontent", p -> newsContent(server, p));
        server.route("/agri/5.0/newscollect", p -> collect(server, p));
        server.route("/agri/5.0/extendcontent", NewsRoutes::extendContent);
        server.route("/agri/5.0/freenewslist", NewsRoutes::freeNewsList);

        // Pages that the web screens load (most probe the status first): tiny HTML.
        page(server, "/agri/5.0/pricebench", "标杆价格", "<a href=\"tel:4000000000\">4000000000</a>");
        page(server, "/agri/5.0/pricebench_help.html", "什么是标杆价格", "");
        page(server, "/MTD_Common_Static/agri_service/ranking.html", "排行",
                "<a href=\"mtd://rankingList?class_id=101&site_id=1&classname=玉米&pname=玉米&pid=1101&class_status=3\">玉米</a>");
        page(server, "/agri/5.0/godiscover", "发现", "<a href=\"mtd://selected_info\">精选资讯</a>"
                + "<a href=\"mtd://open_new_view?title=今日卓创&link=https://mapi.example/agri/5.0/topic/today.html\">今日卓创</a>");
        page(server, "/integral/share_agri/share_index.html", "分享赚积分", "");
        page(server, "/integral/share_agri/share_list.html", "我分享的文章", "");
        page(server, "/integral/clientshareindex", "资讯分享", "");
        page(server, "/agri/5.0/topic/spring.html", "春耕备耕专题", "");
        page(server, "/agri/5.0/topic/report.html", "农情速递年度报告", "");
        page(server, "/agri/5.0/topic/today.html", "今日卓创", "");
    }

    private static void page(StandInServer server, String path, String title, String body) {
        server.route(path, p -> "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>");
    }

    // ---- data ----

    static synchronized JSONObject data() throws Exception {
        if (seed == null) {
            seed = new JSONObject(StandInServer.data("news.json"));
        }
        return seed;
    }

    /** Every news item, newest first (pubtime, then newskey). */
    static List<JSONObject> news() throws Exception {
        return sorted(data().getJSONArray("news"));
    }

    private static List<JSONObject> sorted(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        Collections.sort(list, (a, b) -> a.optLong("pubtime") != b.optLong("pubtime")
                ? Long.compare(b.optLong("pubtime"), a.optLong("pubtime"))
                : Integer.compare(b.optInt("newskey"), a.optInt("newskey")));
        return list;
    }

    /**
     * The one article store: every article that a list of the server hands out (the home news
     * here, the product columns' news, the reminders' news, the older version's news).
     */
    static List<JSONObject> articles() throws Exception {
        List<JSONObject> all = news();
        all.addAll(ProductRoutes.allNews());
        all.addAll(AccountRoutes.infoNews());
        all.addAll(OldRoutes.articles());
        return all;
    }

    /** The article of a newskey, null when the store has none. */
    static JSONObject article(String newskey) throws Exception {
        for (JSONObject item : articles()) {
            if (item.optString("newskey").equals(newskey)) {
                return item;
            }
        }
        return null;
    }

    /** The reads of the user, oldest first; newscontent adds each article opened. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> viewed(StandInServer.User user) {
        return (List<JSONObject>) user.state.computeIfAbsent(VIEWED, k -> new ArrayList<JSONObject>());
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equals(array.optJSONObject(i).optString(key))) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    private static String className(int classId) throws Exception {
        for (JSONObject product : AccountRoutes.catalogue()) {
            if (product.getInt("class_id") == classId) {
                return product.getString("class_name");
            }
        }
        return "";
    }

    /** A free item, or one of a class the user subscribes to, may be read. */
    private static boolean readable(StandInServer.User user, JSONObject item) throws Exception {
        return item.optBoolean("free") || (user != null && AccountRoutes.subscriptions(user).contains(item.getInt("class_id")));
    }

    /** The items after the one whose newskey is the cursor (all when there is none), at most count. */
    private static List<JSONObject> page(List<JSONObject> items, String cursorKey, int count) {
        int from = 0;
        if (cursorKey != null && !cursorKey.isEmpty()) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (cursorKey.equals(items.get(i).optString("newskey"))) {
                    from = i + 1;
                    break;
                }
            }
        }
        return items.subList(from, Math.min(items.size(), from + count));
    }

    private static int count(Map<String, String> p, String... names) {
        for (String name : names) {
            String value = p.get(name);
            if (value != null && value.matches("\\d{1,3}") && Integer.parseInt(value) > 0) {
                return Integer.parseInt(value);
            }
        }
        return 20;
    }

    // ---- who asks ----

    /** The request's user_id/access_token (or userid/Access_Token) as the core reads them. */
    private static Map<String, String> credentials(Map<String, String> p) {
        Map<String, String> c = new HashMap<>(p);
        if (!c.containsKey("user_id") && p.containsKey("userid")) {
            c.put("user_id", p.get("userid"));
        }
        if (!c.containsKey("access_token") && p.containsKey("Access_Token")) {
            c.put("access_token", p.get("Access_Token"));
        }
        return c;
    }

    /** True when the request names no user: no user_id, "" or the guest "0". */
    private static boolean guest(Map<String, String> p) {
        String id = credentials(p).get("user_id");
        return id == null || id.isEmpty() || "0".equals(id);
    }

    // ---- routes ----

    /** Home module news: module_id, page_count, the newskey cursor; status 1 = the user may read it. */
    private static String indexNewsList(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = null;
        if (!guest(p)) {
            user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
        }
        String module = p.get("module_id");
        if (module == null || module.isEmpty()) {
            return StandInServer.json("code", "1001", "msg", "缺少参数module_id");
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : news()) {
            JSONArray modules = item.getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                if (module.equals(modules.optString(i))) {
                    items.add(item);
                }
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject item : page(items, p.get("newskey"), count(p, "page_count"))) {
            info.put(new JSONObject().put("title", item.getString("title")).put("newskey", item.getInt("newskey"))
                    .put("pubtime", item.getLong("pubtime")).put("class_id", item.getInt("class_id"))
                    .put("sccid", item.getInt("sccid")).put("site_id", item.getInt("site_id"))
                    .put("status", readable(user, item) ? 1 : 0).put("class_name", className(item.getInt("class_id")))
                    .put("sub_col_name", item.getString("sub_col_name")));
        }
        return StandInServer.ok(info.toString());
    }

    /**
     * An article: info_type 2 (column), 6 (collection) and 7 (push) need a user; a non-free item
     * of a class the user has not subscribed to answers 1013.
     */
    private static String newsContent(StandInServer server, Map<String, String> p) throws Exception {
        String type = String.valueOf(p.get("info_type"));
        StandInServer.User user = null;
        if (!guest(p)) {
            user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
        } else if ("2".equals(type) || "6".equals(type) || "7".equals(type)) {
            return StandInServer.badToken();
        }
        JSONObject item = article(p.get("newskey"));
        if (item == null) {
            return StandInServer.json("code", "1003", "msg", "该资讯不存在或已删除");
        }
        if (!readable(user, item)) {
            return StandInServer.json("code", "1013", "msg", "您尚未开通" + className(item.getInt("class_id"))
                    + "的资讯权限,开通请致电:");
        }
        if (user != null) {
            synchronized (server) {
                viewed(user).removeIf(read -> read.optInt("newskey") == item.optInt("newskey"));
                viewed(user).add(new JSONObject().put("newskey", item.getInt("newskey"))
                        .put("view_time", System.currentTimeMillis() / 1000));
            }
        }
        int infoItem = item.optInt("info_item_id");
        JSONObject info = new JSONObject().put("title", item.getString("title")).put("pubtime", item.getLong("pubtime"))
                .put("content", item.optString("content", "<p>" + item.getString("title") + "</p>"))
                .put("is_collect", user != null && OldRoutes.collected(user, 0, item.getInt("newskey")) ? "1" : "0")
                .put("is_zan", "0")
                .put("is_push", infoItem == 0 ? "" : user != null && AccountRoutes.following(user, infoItem) ? "1" : "0")
                .put("class_id", item.getInt("class_id")).put("info_item_id", infoItem)
                .put("info_item_name", item.optString("info_item_name"));
        JSONArray related = new JSONArray();
        for (JSONObject other : news()) {
            if (other != item && other.getInt("class_id") == item.getInt("class_id") && related.length() < 3) {
                related.put(new JSONObject().put("title", other.getString("title")).put("newskey", other.getInt("newskey"))
                        .put("class_id", other.getInt("class_id")).put("sccid", other.getInt("sccid"))
                        .put("site_id", other.getInt("site_id")).put("status", readable(user, other) ? 1 : 0)
                        .put("class_name", className(other.getInt("class_id"))).put("pubtime", other.getLong("pubtime")));
            }
        }
        info.put("recommend_news_list", related).put("recommend_adv_list", new JSONArray());
        return StandInServer.ok(info.toString());
    }

    /** Collect (setvalue 1) or uncollect (0) an article (infotype 6) in the user's collections (OldRoutes'). */
    private static String collect(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(credentials(p));
        if (user == null) {
            return StandInServer.badToken();
        }
        String type = String.valueOf(p.get("infotype"));
        if (!"6".equals(type) || article(p.get("newskey")) == null) {
            return StandInServer.json("code", "1003", "msg", "该信息不存在或已删除");
        }
        if ("1".equals(p.get("setvalue")) || "0".equals(p.get("setvalue"))) {
            OldRoutes.collect(user, 0, Integer.parseInt(p.get("newskey")), "1".equals(p.get("setvalue")));
            return StandInServer.json("code", "0", "msg", "1".equals(p.get("setvalue")) ? "收藏成功" : "取消收藏成功");
        }
        return StandInServer.json("code", "1001", "msg", "参数错误");
    }

    private static String extendContent(Map<String, String> p) throws Exception {
        JSONObject extend = find(data().getJSONArray("extends"), "extend_id", p.get("extend_id"));
        if (extend == null) {
            return StandInServer.json("code", "1003", "msg", "图表不存在");
        }
        return StandInServer.ok(new JSONObject().put("content", extend.getString("content")).toString());
    }

    /** The free (picked) news, newest first, older than the pubtime cursor; pn per page. */
    private static String freeNewsList(Map<String, String> p) throws Exception {
        String cursor = p.get("pubtime");
        JSONArray info = new JSONArray();
        for (JSONObject item : news()) {
            if (item.optBoolean("free") && info.length() < count(p, "pn")
                    && (cursor == null || cursor.isEmpty() || item.getLong("pubtime") < Long.parseLong(cursor))) {
                info.put(new JSONObject().put("title", item.getString("title")).put("newskey", item.getInt("newskey"))
                        .put("info_type", 1).put("class_id", item.getInt("class_id"))
                        .put("pubtime", item.getLong("pubtime")).put("site_id", item.getInt("site_id"))
                        .put("sccid", item.getInt("sccid")));
            }
        }
        return StandInServer.ok(info.toString());
    }

    /**
     * Column news: a class's (class_id, info_type 2) or a column's (sccid, info_type 3), of one day
     * (news_date yyyy-MM-dd) when given, after the newskey cursor, pn or page_count per page.
     * Package-private: the product screens' routes answer the same path from their own data and
     * may hand the columns of news.json (行情参考, sccid 12193) on to this.
     */
    static String newsList(StandInServer server, Map<String, String> p) throws Exception {
        if (!guest(p) && server.user(p) == null) {
            return StandInServer.badToken();
        }
        String type = String.valueOf(p.get("info_type"));
        String filterKey = "3".equals(type) ? "sccid" : "2".equals(type) ? "class_id" : null;
        String filter = filterKey == null ? null : p.get(filterKey);
        if (filter == null || filter.isEmpty()) {
            return StandInServer.json("code", "1001", "msg", "缺少参数");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String today = day.format(new Date());
        String date = p.get("news_date");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : news()) {
            String itemDay = day.format(new Date(item.getLong("pubtime") * 1000));
            if (filter.equals(item.optString(filterKey)) && (date == null || date.isEmpty() || date.equals(itemDay))) {
                items.add(item);
            }
        }
        JSONArray info = new JSONArray();
        List<JSONObject> page = page(items, p.get("newskey"), count(p, "pn", "page_count"));
        for (int i = 0; i < page.size(); i++) {
            JSONObject item = page.get(i);
            info.put(new JSONObject().put("title", item.getString("title")).put("newskey", item.getInt("newskey"))
                    .put("sccid", item.getInt("sccid")).put("class_id", item.getInt("class_id"))
                    .put("pubtime", item.getLong("pubtime")).put("site_id", item.getInt("site_id"))
                    .put("sub_column_name", item.getString("sub_col_name"))
                    .put("is_today", today.equals(day.format(new Date(item.getLong("pubtime") * 1000))) ? 1 : 0)
                    .put("is_first", items.indexOf(item) == 0 ? 1 : 0));
        }
        return StandInServer.ok(info.toString());
    }
}
