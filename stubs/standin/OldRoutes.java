package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's routes of the older version's screens; see StandInServer. Two old
 * backends: the channel/1.2.3 .ashx pages (users by login name, replies {"Info": ...} or
 * {"result": 1, "msg"}), and the agri/1 and agri/2 pages ({code, msg, info}, users by id and
 * token, 1011 for a bad token). Data: old.json (news by product channel, messages, indexes,
 * 商讯, each seeded user's favourites, collections, contact and 商讯 allowance); the catalogue and
 * subscriptions are AccountRoutes'. What users change is kept in their state (keys "old.*").
 * The 商讯 are one store here (seeded and published, one newskey each): search_info finds them,
 * the collections name them by newskey, and the current version's sx/info and newscollect
 * (infotype 11) read and collect them.
 */
public final class OldRoutes {
    /** Rows a page of the .ashx lists. */
    static final int ASHX_PAGE = 20;

    private static OldRoutes instance;

    private final StandInServer server;
    private final JSONObject data;
    /** Verification codes sent by register.ashx type 2, by mobile. */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** 商讯 published through sx/publish, newest first. */
    private final List<JSONObject> published = new ArrayList<>();
    /** The mobiles (login names) of the accounts register.ashx made. */
    private final List<String> registeredMobiles = new ArrayList<>();
    private final Random random = new Random();
    private int nextUserId;
    private int nextNewsKey;

    private OldRoutes(StandInServer server) {
        this.server = server;
        try {
            data = new JSONObject(StandInServer.data("old.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StandInServer server) {
        OldRoutes routes = new OldRoutes(server);
        instance = routes;
        server.onReset(routes::reset);
        routes.ashx();
        routes.agri();
    }

    /** The verification code the server last sent to mobile (register.ashx type 2), or null. */
    public static String smsCode(String mobile) {
        synchronized (instance.server) {
            return instance.smsCodes.get(mobile);
        }
    }

    /** The 商讯 published so far (sx/publish), newest first: the request's fields and its newskey. */
    public static List<JSONObject> published() {
        synchronized (instance.server) {
            return new ArrayList<>(instance.published);
        }
    }

    private void reset() {
        smsCodes.clear();
        published.clear();
        registeredMobiles.clear();
        nextUserId = 2001;
        nextNewsKey = 7501;
    }

    // ---- channel/1.2.3 (.ashx) ----

    private void ashx() {
        server.route("/channel/1.2.3/getversion.ashx", p -> {
            JSONObject v = data.getJSONObject("version");
            return StandInServer.json("verCode", v.getString("verCode"), "verName", v.getString("verName"),
                    "memo", v.getString("memo"), "url", v.getString("url"));
        });
        server.route("/channel/1.2.3/login.ashx", p -> {
            synchronized (server) {
                StandInServer.User user = server.userNamed(String.valueOf(p.get("username")).trim());
                if (user == null || !user.passwordMd5.equalsIgnoreCase(StandInServer.md5(String.valueOf(p.get("password"))))) {
                    return StandInServer.json("result", "0", "msg", "用户名或密码错误");
                }
                JSONObject account = account(user);
                return new JSONObject().put("result", "1").put("msg", "登录成功")
                        .put("custom", account.optString("custom", user.name))
                        .put("guid", account.optString("guid", "guid-" + user.id))
                        .put("product", userProducts(user)).toString();
            }
        });
        server.route("/channel/1.2.3/userinfo.ashx", p -> {
            synchronized (server) {
                StandInServer.User user = server.userNamed(String.valueOf(p.get("username")));
                if (user == null) {
                    return StandInServer.json("result", "0", "msg", "用户不存在");
                }
                JSONObject account = account(user);
                JSONObject info = new JSONObject().put("custom", account.optString("custom", user.name))
                        .put("guid", account.optString("guid", "guid-" + user.id))
                        .put("product", userProducts(user).toString())
                        .put("tel_service_number", account.optString("tel_service_number", "400-000-0000"))
                        .put("tel_service_name", account.optString("tel_service_name", "服务热线"));
                return new JSONObject().put("Info", info).toString();
            }
        });
        server.route("/channel/1.2.3/register.ashx", this::register);
        server.route("/channel/1.2.3/mobile2.ashx", this::mobile2);
        server.route("/channel/1.2.3/infodetail.ashx", p -> {
            JSONObject article = article(p.get("id"));
            if (article == null) {
                return StandInServer.json("result", "0", "msg", "资讯不存在");
            }
            return new JSONObject().put("Info", article).toString();
        });
        server.route("/channel/1.2.3/collect.ashx", this::collect);
        server.route("/channel/1.2.3/pushbox.ashx", this::pushbox);
        server.route("/channel/1.2.3/hotword.ashx", p -> new JSONObject().put("Info", data.getJSONArray("hotwords")).toString());
        server.route("/channel/1.2.3/search.ashx", p -> {
            String keyword = String.valueOf(p.getOrDefault("keyword", "")).trim();
            List<JSONObject> found = new ArrayList<>();
            JSONArray news = data.getJSONArray("news");
            for (int i = 0; keyword.length() > 0 && i < news.length(); i++) {
                if (news.getJSONObject(i).getString("title").contains(keyword)) {
                    found.add(row(news.getJSONObject(i)));
                }
            }
            return new JSONObject().put("Info", page(found, intParam(p, "pagenum", 1) - 1, ASHX_PAGE)).toString();
        });
        server.route("/channel/1.2.3/index.ashx", p -> new JSONObject().put("Info", data.getJSONArray("indexes")).toString());
        server.route("/channel/1.2.3/table.ashx", p -> {
            String table = data.getJSONObject("tables").optString(String.valueOf(p.get("id")), null);
            return table == null ? StandInServer.json("result", "0", "msg", "表格不存在")
                    : StandInServer.json("content", table);
        });
        server.route("/channel/1.2.3/bigclass.ashx", p -> {
            if ("4".equals(p.get("type"))) {
                return new JSONObject().put("Info", data.getJSONArray("bigclass")).toString();
            }
            JSONArray info = new JSONArray();
            if ("1".equals(p.get("type")) && data.getString("site_id").equals(p.get("siteid"))) {
                Map<String, List<JSONObject>> bySite = new java.util.LinkedHashMap<>();
                for (JSONObject product : AccountRoutes.catalogue()) {
                    bySite.computeIfAbsent(product.getString("site_name"), k -> new ArrayList<>()).add(product);
                }
                for (Map.Entry<String, List<JSONObject>> site : bySite.entrySet()) {
                    StringBuilder names = new StringBuilder();
                    StringBuilder ids = new StringBuilder();
                    for (JSONObject product : site.getValue()) {
                        names.append(names.length() > 0 ? "," : "").append(product.getString("class_name"));
                        ids.append(ids.length() > 0 ? "," : "").append(product.getInt("class_id"));
                    }
                    info.put(new JSONArray().put(site.getKey()).put(names.toString()).put(ids.toString()));
                }
            }
            return new JSONObject().put("Info", info).toString();
        });
    }

    /** type 1: may the mobile register; type 2: send it a code; type 3: make the account. */
    private String register(Map<String, String> p) throws Exception {
        synchronized (server) {
            String mobile = String.valueOf(p.getOrDefault("mobile", "")).trim();
            if (!mobile.matches("1[3-9][0-9]{9}")) {
                return StandInServer.json("result", "0", "msg", "手机号码格式不正确");
            }
            boolean taken = server.userNamed(mobile) != null;
            for (StandInServer.User user : knownUsers()) {
                taken |= mobile.equals(user.phone);
            }
            String type = String.valueOf(p.get("type"));
            if ("1".equals(type)) {
                return taken ? StandInServer.json("result", "0", "msg", "该手机号码已注册")
                        : StandInServer.json("result", "1", "msg", "可以注册");
            }
            if ("2".equals(type)) {
                if (taken) {
                    return StandInServer.json("result", "0", "msg", "该手机号码已注册");
                }
                smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return StandInServer.json("result", "1", "msg", "验证码已发送");
            }
            if ("3".equals(type)) {
                String code = smsCodes.get(mobile);
                if (code == null || !code.equals(String.valueOf(p.get("code")).trim())) {
                    return StandInServer.json("result", "0", "msg", "验证码错误");
                }
                String password = String.valueOf(p.getOrDefault("password", ""));
                if (password.length() < 6) {
                    return StandInServer.json("result", "0", "msg", "密码至少6位");
                }
                if (taken) {
                    return StandInServer.json("result", "0", "msg", "该手机号码已注册");
                }
                smsCodes.remove(mobile);
                server.addUser(String.valueOf(nextUserId++), mobile, StandInServer.md5(password), mobile);
                registeredMobiles.add(mobile);
                return StandInServer.json("result", "1", "msg", "注册成功");
            }
            return StandInServer.json("result", "0", "msg", "参数错误");
        }
    }

    /** type 3: the user's products; type 1: a product's channels; type 2: a page of a channel's news. */
    private String mobile2(Map<String, String> p) throws Exception {
        String type = String.valueOf(p.get("type"));
        if ("3".equals(type)) {
            synchronized (server) {
                StandInServer.User user = server.userNamed(String.valueOf(p.get("username")));
                return new JSONObject().put("Info", user == null ? new JSONArray() : userProducts(user)).toString();
            }
        }
        if ("1".equals(type)) {
            JSONObject product = product(p.get("lbid1"), p.get("name"));
            JSONArray info = new JSONArray();
            JSONArray channels = data.getJSONArray("channels");
            for (int i = 0; product != null && i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                info.put(new JSONObject().put("id", product.getInt("class_id") * 10 + channel.getInt("suffix"))
                        .put("name", channel.getString("name")));
            }
            return new JSONObject().put("Info", info).toString();
        }
        if ("2".equals(type)) {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray news = data.getJSONArray("news");
            for (int i = 0; i < news.length(); i++) {
                if (String.valueOf(news.getJSONObject(i).getInt("classid")).equals(String.valueOf(p.get("classid")).trim())) {
                    rows.add(row(news.getJSONObject(i)));
                }
            }
            return new JSONObject().put("Info", page(rows, intParam(p, "page", 1) - 1, ASHX_PAGE)).toString();
        }
        return StandInServer.json("result", "0", "msg", "参数错误");
    }

    /**
     * The favourites of a user (by login name): 1 add a news, 3 remove it, 10 a page of them
     * (pagenum from 0); 2 add a channel, 4 remove it, 11 all of them.
     */
    private String collect(Map<String, String> p) throws Exception {
        synchronized (server) {
            String type = String.valueOf(p.get("type"));
            StandInServer.User user = server.userNamed(String.valueOf(p.getOrDefault("username", "")).trim());
            if (user == null) {
                return new JSONObject().put("result", "0").put("msg", "请先登录").put("Info", new JSONArray()).toString();
            }
            List<Integer> favNews = favNews(user);
            List<JSONObject> favChannels = favChannels(user);
            switch (type) {
            case "1": {
                JSONObject article = article(p.get("id"));
                if (article == null) {
                    return StandInServer.json("result", "0", "msg", "资讯不存在");
                }
                if (!favNews.contains(article.getInt("id"))) {
                    favNews.add(0, article.getInt("id"));
                }
                return StandInServer.json("result", "1", "msg", "收藏成功");
            }
            case "3": {
                Integer id = intOrNull(p.get("id"));
                if (id == null || !favNews.remove(id)) {
                    return StandInServer.json("result", "0", "msg", "该资讯未收藏");
                }
                return StandInServer.json("result", "1", "msg", "已取消收藏");
            }
            case "10": {
                List<JSONObject> rows = new ArrayList<>();
                for (Integer id : favNews) {
                    JSONObject article = article(String.valueOf(id));
                    if (article != null) {
                        rows.add(row(article));
                    }
                }
                return new JSONObject().put("Info", page(rows, intParam(p, "pagenum", 0), ASHX_PAGE)).toString();
            }
            case "2": {
                Integer classId = intOrNull(p.get("classid"));
                JSONObject product = product(p.get("productid"), p.get("product"));
                if (classId == null || product == null || classId / 10 != product.getInt("class_id")) {
                    return StandInServer.json("result", "0", "msg", "频道不存在");
                }
                for (JSONObject channel : favChannels) {
                    if (channel.getInt("classid") == classId) {
                        return StandInServer.json("result", "0", "msg", "该频道已收藏");
                    }
                }
                favChannels.add(0, new JSONObject().put("classid", classId).put("className", channelName(classId))
                        .put("product", product.getString("class_name")).put("productid", product.getInt("class_id")));
                return StandInServer.json("result", "1", "msg", "收藏成功");
            }
            case "4": {
                Integer classId = intOrNull(p.get("classid"));
                for (int i = 0; classId != null && i < favChannels.size(); i++) {
                    if (favChannels.get(i).getInt("classid") == classId) {
                        favChannels.remove(i);
                        return StandInServer.json("result", "1", "msg", "已取消收藏");
                    }
                }
                return StandInServer.json("result", "0", "msg", "该频道未收藏");
            }
            case "11":
                return new JSONObject().put("Info", new JSONArray(favChannels)).toString();
            default:
                return StandInServer.json("result", "0", "msg", "参数错误");
            }
        }
    }

    /** type 2 hot, 1 public: a page of the box (a bare array); type 3: which boxes got news since lasttime "public,hot". */
    private String pushbox(Map<String, String> p) throws Exception {
        String type = String.valueOf(p.get("type"));
        if ("3".equals(type)) {
            String[] times = (String.valueOf(p.getOrDefault("lasttime", ",")) + " ").split(",", -1);
            return new JSONObject().put("public", newerThan("public", times[0].trim()) ? 1 : 0)
                    .put("hot", newerThan("hot", times.length > 1 ? times[1].trim() : "") ? 1 : 0).toString();
        }
        JSONArray box = data.getJSONObject("push").optJSONArray("2".equals(type) ? "hot" : "1".equals(type) ? "public" : "none");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; box != null && i < box.length(); i++) {
            // A message names the article it announces, and its title is that article's.
            JSONObject message = box.getJSONObject(i);
            rows.add(new JSONObject(message.toString()).put("title", ("2".equals(type) ? "热点：" : "公告：")
                    + article(String.valueOf(message.getInt("id"))).getString("title")));
        }
        return page(rows, intParam(p, "page", 1) - 1, ASHX_PAGE).toString();
    }

    /** Whether the box holds a message later than the click time (millis; "" for never looked). */
    private boolean newerThan(String box, String clickMillis) throws Exception {
        long since = clickMillis.isEmpty() ? Long.MIN_VALUE : Long.parseLong(clickMillis);
        JSONArray messages = data.getJSONObject("push").getJSONArray(box);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (int i = 0; i < messages.length(); i++) {
            if (format.parse(messages.getJSONObject(i).getString("time")).getTime() > since) {
                return true;
            }
        }
        return false;
    }

    // ---- agri/1, agri/2 ----

    private void agri() {
        server.route("/agri/1/newslist", p -> {
            if (badToken(p)) {
                return StandInServer.badToken();
            }
            List<JSONObject> rows = list(data.getJSONArray("activities"));
            int size = intParam(p, "pn", 20);
            return StandInServer.ok(page(rows, intParam(p, "pageNo", 1) - 1, size).toString());
        });
        server.route("/agri/1/pushnewslist", p -> {
            if (server.user(p) == null) {
                return StandInServer.badToken();
            }
            long before = Long.parseLong(p.getOrDefault("push_time", "0").isEmpty() ? "0" : p.get("push_time"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject news : list(data.getJSONArray("pushnews"))) {
                if (before == 0 || news.getLong("push_time") < before) {
                    rows.add(news);
                }
            }
            return StandInServer.ok(page(rows, 0, intParam(p, "page_count", 20)).toString());
        });
        server.route("/agri/1/hotword", p -> badToken(p) ? StandInServer.badToken()
                : StandInServer.ok(data.getJSONArray("business_hotwords").toString()));
        server.route("/agri/1/search_info", p -> {
            if (badToken(p)) {
                return StandInServer.badToken();
            }
            String keyword = p.getOrDefault("keyword", "").trim();
            if (keyword.isEmpty()) {
                return StandInServer.json("code", "1001", "msg", "搜索内容不能为空");
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject news : businessNews()) {
                if (news.getString("title").contains(keyword)) {
                    found.add(news);
                }
            }
            return StandInServer.ok(page(found, intParam(p, "page", 1) - 1, 10).toString());
        });
        server.route("/agri/1/getcollectlist", p -> {
            synchronized (server) {
                StandInServer.User user = server.user(p);
                if (user == null) {
                    return StandInServer.badToken();
                }
                String type = p.getOrDefault("type", "0");
                Integer lastId = intOrNull(p.get("lastid"));
                // Newest (highest id) first; a page goes on below the last id shown.
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject c : collections(user)) {
                    if (type.equals(String.valueOf(c.getInt("type"))) && (lastId == null || c.getInt("id") < lastId)) {
                        rows.add(c.getInt("type") == 1 ? businessRow(c) : articleRow(c));
                    }
                }
                rows.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
                return StandInServer.ok(page(rows, 0, 10).toString());
            }
        });
        server.route("/agri/1/canclecollection", p -> {
            synchronized (server) {
                StandInServer.User user = server.user(p);
                if (user == null) {
                    return StandInServer.badToken();
                }
                List<String> ids = new ArrayList<>();
                for (String id : p.getOrDefault("collection_id", "").split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.add(id.trim());
                    }
                }
                if (ids.isEmpty()) {
                    return StandInServer.json("code", "1001", "msg", "请选择要取消的收藏");
                }
                List<JSONObject> collections = collections(user);
                int before = collections.size();
                collections.removeIf(c -> ids.contains(String.valueOf(c.optInt("id")))
                        && p.getOrDefault("type", "0").equals(String.valueOf(c.optInt("type"))));
                return collections.size() < before ? StandInServer.json("code", "0", "msg", "取消收藏成功")
                        : StandInServer.json("code", "1002", "msg", "收藏不存在");
            }
        });
        server.route("/agri/1/getproductlist", p -> {
            if (badToken(p)) {
                return StandInServer.badToken();
            }
            Map<String, JSONArray> bySite = new java.util.LinkedHashMap<>();
            for (JSONObject product : AccountRoutes.catalogue()) {
                bySite.computeIfAbsent(product.getString("site_name"), k -> new JSONArray())
                        .put(new JSONObject().put("pid", product.getInt("pid")).put("pname", product.getString("class_name")));
            }
            JSONArray info = new JSONArray();
            for (Map.Entry<String, JSONArray> site : bySite.entrySet()) {
                info.put(new JSONObject().put("site_name", site.getKey()).put("products", site.getValue()));
            }
            return StandInServer.ok(info.toString());
        });
        server.route("/agri/1/subscribe", p -> {
            synchronized (server) {
                StandInServer.User user = server.user(p);
                if (user == null) {
                    return StandInServer.badToken();
                }
                List<Integer> known = new ArrayList<>();
                for (JSONObject product : AccountRoutes.catalogue()) {
                    known.add(product.getInt("pid"));
                }
                List<Integer> pids = new ArrayList<>();
                for (String id : p.getOrDefault("product_ids", "").split(",")) {
                    Integer pid = intOrNull(id);
                    if (pid == null || !known.contains(pid)) {
                        return StandInServer.json("code", "1001", "msg", "请选择要订阅的产品");
                    }
                    pids.add(pid);
                }
                List<Integer> requested = trialRequests(user);
                for (Integer pid : pids) {
                    if (!requested.contains(pid)) {
                        requested.add(pid);
                    }
                }
                return StandInServer.json("code", "0", "msg", "订阅提交成功");
            }
        });
        server.route("/agri/1/logout", p -> {
            synchronized (server) {
                StandInServer.User user = server.user(p);
                if (user == null) {
                    return StandInServer.badToken();
                }
                user.token = null;
                return StandInServer.json("code", "0", "msg", "退出成功");
            }
        });
        server.route("/agri/1/kefutel", p -> {
            synchronized (server) {
                StandInServer.User user = userById(p.get("userid"));
                if (user == null) {
                    return StandInServer.json("code", "1001", "msg", "用户不存在");
                }
                JSONObject kefu = account(user).optJSONObject("kefu");
                return StandInServer.ok((kefu != null ? kefu : new JSONObject().put("phone", "4000000000").put("name", "服务热线")).toString());
            }
        });
        server.route("/agri/1/sx/areapower", p -> {
            if (sxUser(p) == null) {
                return StandInServer.badToken();
            }
            return StandInServer.ok(data.getJSONArray("sx_areas").toString());
        });
        server.route("/agri/1/sx/sendpower", p -> {
            synchronized (server) {
                StandInServer.User user = sxUser(p);
                return user == null ? StandInServer.badToken() : StandInServer.ok(String.valueOf(sxCount(user)));
            }
        });
        server.route("/agri/1/sx/publish", p -> {
            synchronized (server) {
                StandInServer.User user = sxUser(p);
                if (user == null) {
                    return StandInServer.badToken();
                }
                if (p.getOrDefault("title", "").trim().isEmpty() || p.getOrDefault("content", "").trim().isEmpty()) {
                    return StandInServer.json("code", "1001", "msg", "标题和内容不能为空");
                }
                if (!p.getOrDefault("newstype", "").matches("1|2|1,2")) {
                    return StandInServer.json("code", "1001", "msg", "请选择推广形式");
                }
                JSONObject area = null;
                JSONArray areas = data.getJSONArray("sx_areas");
                for (int i = 0; i < areas.length(); i++) {
                    if (areas.getJSONObject(i).getString("columnid").equals(p.get("columnid"))) {
                        area = areas.getJSONObject(i);
                    }
                }
                if (area == null) {
                    return StandInServer.json("code", "1001", "msg", "请选择发送区域");
                }
                int count = sxCount(user);
                if (count <= 0) {
                    return StandInServer.json("code", "1003", "msg", "您未开通商讯推广服务或剩余条数已不足");
                }
                user.state.put("old.sxCount", count - 1);
                JSONObject product = product(null, area.getString("classname"));
                // The photos (the uploaded files pic1, pic2) are kept and listed under the server.
                List<String> pics = new ArrayList<>();
                for (String field : new String[] {"pic1", "pic2"}) {
                    String pic = p.get(field);
                    if (pic != null && !pic.trim().isEmpty()) {
                        String path = "/static/sx/" + nextNewsKey + "/" + pic.trim();
                        server.upload(path, p.getOrDefault(field + ".bytes", "").getBytes(StandardCharsets.ISO_8859_1));
                        pics.add("https://mapi.example" + path);
                    }
                }
                published.add(0, new JSONObject().put("newskey", nextNewsKey++).put("title", p.get("title").trim())
                        .put("content", p.get("content").trim()).put("newstype", p.get("newstype"))
                        .put("columnid", p.get("columnid")).put("userid", user.id)
                        .put("pubtime", System.currentTimeMillis() / 1000).put("info_type", 2)
                        .put("class_id", product == null ? 0 : product.getInt("class_id"))
                        .put("sccid", Integer.parseInt(area.getString("columnid"))).put("pics", String.join(",", pics)));
                return StandInServer.json("code", "0", "msg", "发布成功");
            }
        });
        server.route("/agri/5.0/sx/info", this::businessInfo);
        // The news part collects the articles (infotype 6) into the same collections; a 商讯 (11) is collected here.
        StandInServer.Route articles = server.routeOf("/agri/5.0/newscollect");
        server.route("/agri/5.0/newscollect", p -> "11".equals(p.get("infotype")) ? collectBusiness(p) : articles.handle(p));
        server.route("/agri/2/userpowers", p -> {
            synchronized (server) {
                StandInServer.User user = server.user(p);
                if (user == null) {
                    return StandInServer.badToken();
                }
                JSONArray mobile = new JSONArray();
                for (JSONObject product : list(AccountRoutes.subscribed(server, user))) {
                    mobile.put(new JSONObject().put("siteid", product.getInt("site_id")).put("classid", product.getInt("class_id"))
                            .put("classname", product.getString("class_name")).put("pinyin", product.getString("pinyin"))
                            .put("sitename", product.getString("site_name")));
                }
                return new JSONObject().put("code", "0").put("msg", "成功").put("info_mobile", mobile)
                        .put("info_shangxun", data.getJSONArray("sx_areas")).toString();
            }
        });
        server.route("/agri/2/getcolumnlist", p -> {
            synchronized (server) {
                StandInServer.User user = server.user(p);
                if (user == null) {
                    return StandInServer.badToken();
                }
                Integer classId = intOrNull(p.get("class_id"));
                if (classId == null || !AccountRoutes.subscriptions(user).contains(classId)) {
                    return StandInServer.json("code", "1005", "msg", "您尚未开通该产品权限");
                }
                // The product's columns of the current version: their news lists are the same.
                JSONArray info = new JSONArray();
                for (JSONObject column : list(ProductRoutes.columnsOf(String.valueOf(classId)))) {
                    info.put(new JSONObject().put("column_name", column.getString("column_name"))
                            .put("sccid", column.getInt("sccid"))
                            .put("sub_column_name", column.optJSONArray("sub_column_name") == null
                                    ? new JSONArray() : column.getJSONArray("sub_column_name")));
                }
                return StandInServer.ok(info.toString());
            }
        });
    }

    // ---- state and data ----

    /** A request carrying a user id whose token is not valid (a request without one is a guest's). */
    private boolean badToken(Map<String, String> p) {
        String userId = p.get("user_id");
        return userId != null && !userId.isEmpty() && server.user(p) == null;
    }

    /** The user of a 商讯 request, which names its fields userid and Access_Token. */
    private StandInServer.User sxUser(Map<String, String> p) {
        Map<String, String> q = new HashMap<>();
        q.put("user_id", p.get("userid"));
        q.put("access_token", p.get("Access_Token"));
        return server.user(q);
    }

    /** The user whose id is id: a seeded account of old.json or one register.ashx made; null when none. */
    private StandInServer.User userById(String id) {
        for (StandInServer.User user : knownUsers()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The accounts of old.json (by their "name") and the users register.ashx made (named by their mobile). */
    private List<StandInServer.User> knownUsers() {
        List<String> names = new ArrayList<>(registeredMobiles);
        JSONObject accounts = data.optJSONObject("accounts");
        for (java.util.Iterator<String> ids = accounts.keys(); ids.hasNext(); ) {
            names.add(accounts.optJSONObject(ids.next()).optString("name"));
        }
        List<StandInServer.User> users = new ArrayList<>();
        for (String name : names) {
            StandInServer.User user = server.userNamed(name);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /** The seeded account data of the user (contact, favourites ...), empty for others. */
    private JSONObject account(StandInServer.User user) {
        JSONObject account = data.optJSONObject("accounts").optJSONObject(user.id);
        return account != null ? account : new JSONObject();
    }

    /** The user's products as the old pages give them: [name, lbid, site, pinyin, pid, expiry]. */
    private JSONArray userProducts(StandInServer.User user) throws Exception {
        JSONArray products = new JSONArray();
        for (JSONObject product : list(AccountRoutes.subscribed(server, user))) {
            products.put(new JSONArray().put(product.getString("class_name")).put(String.valueOf(product.getInt("class_id")))
                    .put(product.getString("site_name")).put(product.getString("pinyin"))
                    .put(String.valueOf(product.getInt("pid"))).put("2099-12-31"));
        }
        return products;
    }

    @SuppressWarnings("unchecked")
    private List<Integer> favNews(StandInServer.User user) {
        List<Integer> ids = (List<Integer>) user.state.get("old.favNews");
        if (ids == null) {
            ids = new ArrayList<>();
            JSONArray seed = account(user).optJSONArray("fav_news");
            for (int i = 0; seed != null && i < seed.length(); i++) {
                ids.add(seed.optInt(i));
            }
            user.state.put("old.favNews", ids);
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> favChannels(StandInServer.User user) {
        List<JSONObject> channels = (List<JSONObject>) user.state.get("old.favChannels");
        if (channels == null) {
            channels = list(account(user).optJSONArray("fav_channels"));
            user.state.put("old.favChannels", channels);
        }
        return channels;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> collections(StandInServer.User user) {
        List<JSONObject> rows = (List<JSONObject>) user.state.get("old.collections");
        if (rows == null) {
            rows = list(data.optJSONObject("collections").optJSONArray(user.id));
            user.state.put("old.collections", rows);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private List<Integer> trialRequests(StandInServer.User user) {
        return (List<Integer>) user.state.computeIfAbsent("old.trialRequests", k -> new ArrayList<Integer>());
    }

    private int sxCount(StandInServer.User user) {
        Object count = user.state.get("old.sxCount");
        return count != null ? (Integer) count : account(user).optInt("sx_count", 0);
    }

    /** The 商讯: those published here (newest first), then the seeded ones. */
    private List<JSONObject> businessNews() {
        synchronized (server) {
            List<JSONObject> all = new ArrayList<>(published);
            all.addAll(list(data.optJSONArray("business")));
            return all;
        }
    }

    /** The 商讯 whose newskey is key, or null. */
    private JSONObject businessItem(String key) {
        for (JSONObject item : businessNews()) {
            if (key != null && key.trim().equals(item.optString("newskey"))) {
                return item;
            }
        }
        return null;
    }

    /** A collected article's row (id, type 0, newskey) with the article's title, time, class, column and type. */
    private static JSONObject articleRow(JSONObject c) throws Exception {
        JSONObject item = NewsRoutes.article(c.optString("newskey"));
        return item == null ? c : new JSONObject().put("id", c.getInt("id")).put("type", 0)
                .put("newskey", item.getInt("newskey")).put("title", item.getString("title"))
                .put("pubtime", item.getLong("pubtime")).put("classid", item.getInt("class_id"))
                .put("sccid", item.optInt("sccid")).put("infotype", item.optInt("info_type", 1));
    }

    /** A 商讯 collection row (id, type 1, newskey) with the item's title, time, class, column and type. */
    private JSONObject businessRow(JSONObject c) throws Exception {
        JSONObject item = businessItem(c.optString("newskey"));
        return item == null ? c : new JSONObject().put("id", c.getInt("id")).put("type", 1)
                .put("newskey", item.getInt("newskey")).put("title", item.getString("title"))
                .put("pubtime", item.getLong("pubtime")).put("classid", item.getInt("class_id"))
                .put("sccid", item.getInt("sccid")).put("infotype", item.getInt("info_type"));
    }

    /** Whether the user's collections hold the item (type 0 an article, 1 a 商讯). */
    static boolean collected(StandInServer.User user, int type, int newsKey) {
        synchronized (instance.server) {
            for (JSONObject c : instance.collections(user)) {
                if (c.optInt("type") == type && c.optInt("newskey") == newsKey) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Adds the item to the user's collections (on) or takes it out: the one list that getcollectlist reads. */
    static void collect(StandInServer.User user, int type, int newsKey, boolean on) throws Exception {
        synchronized (instance.server) {
            List<JSONObject> collections = instance.collections(user);
            collections.removeIf(c -> c.optInt("type") == type && c.optInt("newskey") == newsKey);
            int id = 0;
            for (JSONObject c : collections) {
                id = Math.max(id, c.optInt("id"));
            }
            if (on) {
                collections.add(new JSONObject().put("id", id + 1).put("type", type).put("newskey", newsKey));
            }
        }
    }

    /** A 商讯 (sx/info): a user of its class only (else 1013); pics "a,b", or "null" for none. */
    private String businessInfo(Map<String, String> p) throws Exception {
        synchronized (server) {
            StandInServer.User user = sxUser(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            JSONObject item = businessItem(p.get("newskey"));
            if (item == null) {
                return StandInServer.json("code", "1003", "msg", "该商讯不存在或已删除");
            }
            if (!AccountRoutes.subscriptions(user).contains(item.getInt("class_id"))) {
                return StandInServer.json("code", "1013", "msg", "您尚未开通权限");
            }
            String pics = item.optString("pics");
            return StandInServer.ok(new JSONObject()
                    .put("collected", collected(user, 1, item.getInt("newskey")) ? "true" : "false")
                    .put("title", item.getString("title")).put("pubtime", item.getLong("pubtime"))
                    .put("content", item.getString("content")).put("pics", pics.isEmpty() ? "null" : pics).toString());
        }
    }

    /** Collect (setvalue 1) or uncollect (0) a 商讯 (newscollect, infotype 11) in the user's collections. */
    private String collectBusiness(Map<String, String> p) throws Exception {
        synchronized (server) {
            StandInServer.User user = sxUser(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            JSONObject item = businessItem(p.get("newskey"));
            if (item == null) {
                return StandInServer.json("code", "1003", "msg", "该信息不存在或已删除");
            }
            String setValue = String.valueOf(p.get("setvalue"));
            if (!setValue.matches("[01]")) {
                return StandInServer.json("code", "1001", "msg", "参数错误");
            }
            collect(user, 1, item.getInt("newskey"), "1".equals(setValue));
            return StandInServer.json("code", "0", "msg", "1".equals(setValue) ? "收藏成功" : "取消收藏成功");
        }
    }

    /** A copy of each object of the array. */
    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                list.add(new JSONObject(array.getJSONObject(i).toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The catalogue product whose class id is lbid, else the one named name; null when none. */
    private static JSONObject product(String lbid, String name) throws Exception {
        for (JSONObject product : AccountRoutes.catalogue()) {
            if (lbid != null && lbid.trim().equals(String.valueOf(product.getInt("class_id")))) {
                return product;
            }
        }
        for (JSONObject product : AccountRoutes.catalogue()) {
            if (name != null && name.trim().equals(product.getString("class_name"))) {
                return product;
            }
        }
        return null;
    }

    private String channelName(int classId) throws Exception {
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getInt("suffix") == classId % 10) {
                return channels.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    /**
     * This version's articles as the article store (NewsRoutes.articles) holds them: the collections
     * name them by newskey, and MyCollectActivity opens them as articles. A column id is its class
     * id and a digit.
     */
    static List<JSONObject> articles() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONArray news = instance.data.getJSONArray("news");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (int i = 0; i < news.length(); i++) {
            JSONObject article = news.getJSONObject(i);
            all.add(new JSONObject().put("newskey", article.getInt("id")).put("title", article.getString("title"))
                    .put("pubtime", format.parse(article.getString("time")).getTime() / 1000)
                    .put("class_id", article.getInt("classid") / 10).put("sccid", article.getInt("classid"))
                    .put("content", article.getString("content")));
        }
        return all;
    }

    /** The article whose id is id, or null. */
    private JSONObject article(String id) throws Exception {
        JSONArray news = data.getJSONArray("news");
        for (int i = 0; id != null && i < news.length(); i++) {
            if (String.valueOf(news.getJSONObject(i).getInt("id")).equals(id.trim())) {
                return new JSONObject(news.getJSONObject(i).toString());
            }
        }
        return null;
    }

    /** A news list row: id, title, time. */
    private static JSONObject row(JSONObject article) throws Exception {
        return new JSONObject().put("id", article.getInt("id")).put("title", article.getString("title"))
                .put("time", article.getString("time"));
    }

    /** Page index (from 0) of size rows. */
    private static JSONArray page(List<JSONObject> rows, int index, int size) {
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, index) * size; i < rows.size() && i < (Math.max(0, index) + 1) * size; i++) {
            page.put(rows.get(i));
        }
        return page;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        Integer value = intOrNull(p.get(key));
        return value == null ? fallback : value;
    }

    private static Integer intOrNull(String text) {
        try {
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
