/*
 * Serves all account, reminder and message data from account.json and products.json, and sends
 * nothing outside the process. What users change lives in memory only, in each User's state map
 * and in nextUserId. Every route runs under the server's lock, and the reset hook reseeds both.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * The stand-in server's account routes: login, logout, token check, permissions, the customer
 * manager, phone binding by SMS code, reminders (info items) with their news and pushes, the
 * message box (announcements, deadlines) and the reading history (the articles NewsRoutes served).
 * Seeded from account.json; what a user changes is kept in that user's state, which the server's
 * reset forgets.
 */
final class AccountRoutes {
    private static final Random RANDOM = new Random();
    /** Ids of the accounts that phone binding creates; back to the seed on reset. */
    private static int nextUserId;

    private AccountRoutes() {
    }

    static void register(final StandInServer server) {
        server.onReset(() -> {
            nextUserId = 2001;
            addAccounts(server);
        });
        route(server, "/agri/5.0/login", p -> {
            StandInServer.User user = server.login(p.get("user_name"), String.valueOf(p.get("pwd")));
            if (user == null) {
                return StandInServer.json("code", "1002", "msg", "会员账号或密码错误");
            }
            JSONObject manager = manager(user.id);
            boolean first = user.state.put("logged_in", Boolean.TRUE) == null && user.state.containsKey("created");
            return new JSONObject().put("code", "0").put("msg", "登录成功").put("access_token", user.token)
                    .put("user_id", user.id).put("phone", manager.getString("phone"))
                    .put("name", manager.getString("name")).put("is_first_login", first ? "1" : "0")
                    .put("bind_tel", user.phone == null ? "0" : user.phone).toString();
        });
        route(server, "/agri/5.0/logout", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            user.token = null;
            return StandInServer.json("code", "0", "msg", "退出成功");
        });
        // A guest (no user_id, as the product tab checks a logged-out user) has no token to be ended elsewhere.
        route(server, "/integral/checktoken", p -> p.get("user_id") == null || p.get("user_id").isEmpty()
                ? StandInServer.json("code", "1001", "msg", "请先登录")
                : server.user(p) == null ? StandInServer.badToken() : StandInServer.json("code", "0", "msg", "成功"));
        route(server, "/agri/5.0/userpower", p -> {
            StandInServer.User user = server.user(p);
            return user == null ? StandInServer.badToken() : StandInServer.ok(subscribed(server, user).toString());
        });
        route(server, "/agri/5.0/cooperate_partner", p -> StandInServer.ok(
                new JSONObject().put("pic_url", "https://mapi.example/static/partner.png").toString()));
        // The request carries the user id only: the user's manager, else the service line.
        route(server, "/agri/5.0/kefutel", p -> StandInServer.ok(manager(p.get("user_id")).toString()));
        // The newest release of the app; the app compares its version code.
        route(server, "/agri/5.0/getversion", p -> StandInServer.ok(seed().getJSONObject("release").toString()));
        route(server, "/agri/5.0/other/activeremind", p -> StandInServer.ok(seed().getJSONObject("active_remind").toString()));

        // ---- phone: an SMS code for a number, then the number with its code ----
        StandInServer.Route sendCode = p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            String mobile = p.get("mobile");
            if (mobile == null || !mobile.matches("1[34578]\\d{9}")) {
                return StandInServer.json("code", "1001", "msg", "请输入正确的手机号码");
            }
            user.state.put("sms_mobile", mobile);
            // No SMS is sent. The code (six digits, zero-padded, such as 000042) is only stored
            // next to the number, where checkCode compares both. A second request replaces the
            // first code.
            user.state.put("sms_code", String.format("%06d", RANDOM.nextInt(1000000)));
            return StandInServer.json("code", "0", "msg", "验证码已发送");
        };
        route(server, "/agri/5.0/other/send_identify_code", sendCode);
        route(server, "/agri/5.0/sendcode", sendCode);
        route(server, "/agri/5.0/other/change_contact", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            String refused = checkCode(user, p.get("mobile"), p.get("vcode"));
            if (refused != null) {
                return refused;
            }
            user.phone = p.get("mobile");
            return StandInServer.json("code", "0", "msg", "联系方式修改成功");
        });
        // Binds a phone account to the user: a new account named and passworded by the number
        // (user_type 0), or the existing account of that name (user_type 1).
        route(server, "/agri/5.0/verifycode", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            String mobile = p.get("mobile");
            String refused = checkCode(user, mobile, p.get("qrcode"));
            if (refused != null) {
                return refused;
            }
            StandInServer.User account = server.userNamed(mobile);
            String type = "1";
            if (account == null) {
                // Ids count up from 2001 after each reset. The new account's name and phone are
                // the number, and its password is the MD5 of the number. It starts with a copy of
                // the binding user's subscriptions and is flagged created, which makes its first
                // login report is_first_login 1.
                account = server.addUser(String.valueOf(nextUserId++), mobile, StandInServer.md5(mobile), mobile);
                account.state.put("created", Boolean.TRUE);
                account.state.put("subscribed", new ArrayList<>(subscriptions(user)));
                type = "0";
            }
            user.state.put("parent_account", mobile);
            return new JSONObject().put("code", "0").put("msg", "验证成功").put("user_type", type).toString();
        });

        // ---- reminders: the info items a user follows, their news and what was pushed ----
        route(server, "/agri/5.0/infoitem/get_infoitem_list", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            int after = Integer.parseInt(p.getOrDefault("id", "0"));
            int count = Integer.parseInt(p.getOrDefault("pcount", "20"));
            JSONArray page = new JSONArray();
            for (JSONObject reminder : reminders(user)) {
                if (reminder.getInt("id") > after && page.length() < count) {
                    JSONObject item = infoItem(reminder.getInt("info_item_id"));
                    page.put(new JSONObject(reminder.toString()).put("class_id", item.getInt("class_id"))
                            .put("info_item_name", item.getString("info_item_name")));
                }
            }
            return new JSONObject().put("code", "0").put("msg", "成功").put("infoitems", page).toString();
        });
        route(server, "/agri/5.0/infoitem/set_infoitem_subscribe", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            JSONObject item = infoItem(parseInt(p.get("info_item_id")));
            if (item == null) {
                return StandInServer.json("code", "1006", "msg", "提醒项不存在");
            }
            String type = String.valueOf(p.get("set_type"));
            if (!type.matches("[123]")) {
                return StandInServer.json("code", "1003", "msg", "参数错误");
            }
            List<JSONObject> reminders = reminders(user);
            JSONObject reminder = null;
            for (JSONObject r : reminders) {
                if (r.getInt("info_item_id") == item.getInt("info_item_id")) {
                    reminder = r;
                }
            }
            if (reminder == null) {
                int id = reminders.isEmpty() ? 1 : reminders.get(reminders.size() - 1).getInt("id") + 1;
                reminder = new JSONObject().put("id", id).put("info_item_id", item.getInt("info_item_id"));
                reminders.add(reminder);
            }
            reminder.put("is_using", "1".equals(type) ? 1 : 2);
            return StandInServer.json("code", "0", "msg", "1".equals(type) ? "关注成功" : "已取消关注");
        });
        route(server, "/agri/5.0/getinfowithitem", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            if (p.get("info_item_id") == null || p.get("info_item_id").isEmpty()) {
                return StandInServer.json("code", "1003", "msg", "参数错误");
            }
            JSONObject item = infoItem(parseInt(p.get("info_item_id")));
            if (item == null) {
                return StandInServer.json("code", "1006", "msg", "暂无相关内容");
            }
            String cursor = p.get("pubtime");
            int count = Integer.parseInt(p.getOrDefault("page_count", "20"));
            JSONArray page = new JSONArray();
            for (JSONObject news : sorted(array(seed(), "infonews"), "pubtime")) {
                if (news.getInt("info_item_id") == item.getInt("info_item_id") && page.length() < count
                        && (cursor == null || cursor.isEmpty() || news.getLong("pubtime") < Long.parseLong(cursor))) {
                    page.put(new JSONObject().put("title", news.getString("title")).put("newskey", news.getInt("newskey"))
                            .put("class_id", news.getInt("class_id")).put("pubtime", news.getLong("pubtime"))
                            .put("is_today", day(news.getLong("pubtime")).equals(day(System.currentTimeMillis() / 1000)) ? 1 : 0));
                }
            }
            return new JSONObject().put("code", "0").put("msg", "成功").put("info", page).toString();
        });
        // The news of the reminders the user has on, each pushed two minutes after it came out.
        // The request carries the user id but no token: an id without a session is refused.
        route(server, "/agri/5.0/pushnewslist", p -> {
            StandInServer.User user = server.userWithId(p.get("user_id"));
            if (user == null || user.token == null) {
                return StandInServer.badToken();
            }
            List<Integer> on = new ArrayList<>();
            for (JSONObject reminder : reminders(user)) {
                if (reminder.getInt("is_using") == 1) {
                    on.add(reminder.getInt("info_item_id"));
                }
            }
            long cursor = Long.parseLong(p.getOrDefault("push_time", "0"));
            int count = Integer.parseInt(p.getOrDefault("page_count", "20"));
            JSONArray page = new JSONArray();
            for (JSONObject news : sorted(array(seed(), "infonews"), "pubtime")) {
                // The push time is derived, not stored: pubtime plus 120 seconds, so a pubtime of
                // 1000 gives push_time 1120. A cursor of 0 asks for the first page; otherwise only
                // items pushed strictly before the cursor are listed.
                long pushed = news.getLong("pubtime") + 120;
                if (on.contains(news.getInt("info_item_id")) && page.length() < count && (cursor == 0 || pushed < cursor)) {
                    page.put(new JSONObject().put("title", news.getString("title")).put("newskey", news.getInt("newskey"))
                            .put("push_time", pushed).put("pubtime", news.getLong("pubtime")));
                }
            }
            return new JSONObject().put("code", "0").put("msg", "成功").put("info", page).toString();
        });

        // ---- message box ----
        route(server, "/agri/5.0/msgbox/announcements", p -> {
            StandInServer.User user = server.user(p);
            List<JSONObject> all = sorted(array(seed(), "announcements"), "push_time");
            JSONArray page = new JSONArray();
            for (JSONObject a : after(all, "news_id", p.get("last_news_id"))) {
                if (page.length() < 20) {
                    page.put(new JSONObject().put("title", a.getString("title")).put("push_time", a.getLong("push_time"))
                            .put("news_id", a.getInt("news_id")));
                }
            }
            // A caller with no valid session still gets the announcements, but with 0 new
            // deadlines.
            int deadlines = user == null ? 0 : newer(deadlines(user), p.get("last_viewed_deadline_dt"));
            return StandInServer.ok(new JSONObject().put("news", page).put("num_new_payments", 0)
                    .put("num_new_deadlines", deadlines).toString());
        });
        route(server, "/agri/5.0/msgbox/deadlines", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            JSONArray page = new JSONArray();
            for (JSONObject d : after(deadlines(user), "news_id", p.get("last_news_id"))) {
                if (page.length() < 20) {
                    page.put(new JSONObject().put("title", d.getString("title"))
                            .put("push_time", String.valueOf(d.getLong("push_time")))
                            .put("pubtime", String.valueOf(d.getLong("pubtime"))).put("news_id", d.getString("news_id")));
                }
            }
            int announcements = newer(sorted(array(seed(), "announcements"), "push_time"),
                    p.get("last_viewed_announcement_dt"));
            return StandInServer.ok(new JSONObject().put("news", page).put("num_new_announcements", announcements)
                    .put("num_new_payments", 0).toString());
        });
        route(server, "/agri/5.0/msgbox/announcements/content", p -> {
            for (JSONObject a : array(seed(), "announcements")) {
                if (String.valueOf(a.getInt("news_id")).equals(p.get("news_id"))) {
                    return StandInServer.ok(new JSONObject().put("title", a.getString("title"))
                            .put("pubtime", a.getLong("push_time")).put("content", a.getString("content")).toString());
                }
            }
            return StandInServer.json("code", "1006", "msg", "公告不存在");
        });
        route(server, "/agri/5.0/msgbox/deadlines/content", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            for (JSONObject d : deadlines(user)) {
                if (d.getString("news_id").equals(p.get("news_id"))) {
                    return StandInServer.ok(new JSONObject().put("title", d.getString("title"))
                            .put("pubtime", d.getLong("pubtime")).put("content", d.getString("content")).toString());
                }
            }
            return StandInServer.json("code", "1006", "msg", "提醒不存在");
        });

        // ---- reading history: newest first, grouped by the day viewed ----
        route(server, "/agri/5.0/viewrecordinfolist", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            List<JSONObject> records = new ArrayList<>();
            List<JSONObject> articles = NewsRoutes.articles();
            List<JSONObject> reads = new ArrayList<>(NewsRoutes.viewed(user));
            // NewsRoutes.viewed is copied before reversing, so the user's stored reading order is
            // not changed.
            Collections.reverse(reads);   // newest first, also within one second
            for (JSONObject read : reads) {
                for (JSONObject article : articles) {
                    if (article.getInt("newskey") == read.getInt("newskey")) {
                        records.add(new JSONObject().put("newskey", article.getInt("newskey"))
                                .put("title", article.getString("title")).put("pubtime", article.getLong("pubtime"))
                                .put("view_time", read.getLong("view_time")));
                    }
                }
            }
            int size = Integer.parseInt(p.getOrDefault("page_size", "20"));
            JSONArray groups = new JSONArray();
            JSONObject group = null;
            int n = 0;
            for (JSONObject r : after(records, "newskey", p.get("newskey"))) {
                // The check runs before the increment, so exactly page_size records are taken.
                // With page_size 2, n goes 0, 1, then stops at 2.
                if (n++ == size) {
                    break;
                }
                String date = day(r.getLong("view_time"));
                if (group == null || !group.getString("date").equals(date)) {
                    group = new JSONObject().put("date", date).put("info", new JSONArray());
                    groups.put(group);
                }
                group.getJSONArray("info").put(r);
            }
            return StandInServer.ok(groups.toString());
        });
    }

    /** Registers route under path, run under the server's lock so that tests read settled state. */
    private static void route(final StandInServer server, String path, final StandInServer.Route route) {
        server.route(path, p -> {
            synchronized (server) {
                return route.handle(p);
            }
        });
    }

    /** Adds the accounts that account.json seeds besides agri (StandInServer's). */
    private static void addAccounts(StandInServer server) {
        try {
            JSONObject accounts = seed().getJSONObject("accounts");
            for (Iterator<String> ids = accounts.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject account = accounts.getJSONObject(id);
                server.addUser(id, account.getString("name"), StandInServer.md5(account.getString("password")),
                        account.getString("phone"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject seed() throws Exception {
        return new JSONObject(StandInServer.data("account.json"));
    }

    private static List<JSONObject> array(JSONObject parent, String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = parent.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** Newest first by the given time field. */
    private static List<JSONObject> sorted(List<JSONObject> list, final String timeKey) {
        list.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(timeKey)).reversed());
        return list;
    }

    /** The entries after the one whose idKey is cursor (all when cursor is empty or unknown). */
    private static List<JSONObject> after(List<JSONObject> list, String idKey, String cursor) {
        if (cursor == null || cursor.isEmpty()) {
            return list;
        }
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).opt(idKey)).equals(cursor)) {
                return list.subList(i + 1, list.size());
            }
        }
        return new ArrayList<>();
    }

    /** How many entries were pushed after the last one seen (all when none was seen). */
    private static int newer(List<JSONObject> list, String lastSeen) throws Exception {
        long seen = lastSeen == null || lastSeen.isEmpty() ? 0 : Long.parseLong(lastSeen);
        int n = 0;
        for (JSONObject o : list) {
            if (o.getLong("push_time") > seen) {
                n++;
            }
        }
        return n;
    }

    /** yyyy-MM-dd of a time in seconds, in the servers' time zone. */
    private static String day(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(seconds * 1000));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Null when code is the one last sent to mobile, else the refusal to answer. */
    private static String checkCode(StandInServer.User user, String mobile, String code) {
        if (code == null || code.trim().isEmpty()) {
            return StandInServer.json("code", "1001", "msg", "请输入验证码");
        }
        if (!code.equals(user.state.get("sms_code")) || mobile == null || !mobile.equals(user.state.get("sms_mobile"))) {
            return StandInServer.json("code", "1003", "msg", "验证码错误");
        }
        // A matching code is removed, so it works only once. The stored number stays until the
        // next code request replaces it.
        user.state.remove("sms_code");
        return null;
    }

    /** The customer manager of the user with this id, else the service line: {name, phone}. */
    private static JSONObject manager(String userId) throws Exception {
        JSONObject seed = seed();
        JSONObject managers = seed.getJSONObject("managers");
        return userId != null && managers.has(userId) ? managers.getJSONObject(userId) : seed.getJSONObject("hotline");
    }

    /** The reminders' news, each with its info item's name: NewsRoutes' article store reads them. */
    static List<JSONObject> infoNews() throws Exception {
        List<JSONObject> news = array(seed(), "infonews");
        for (JSONObject item : news) {
            item.put("info_item_name", infoItem(item.getInt("info_item_id")).getString("info_item_name"));
        }
        return news;
    }

    private static JSONObject infoItem(int infoItemId) throws Exception {
        for (JSONObject item : array(seed(), "infoitems")) {
            if (item.getInt("info_item_id") == infoItemId) {
                return item;
            }
        }
        return null;
    }

    /** Whether the user has the reminders of an info item on; an article's reminder state is this. */
    static boolean following(StandInServer.User user, int infoItemId) throws Exception {
        for (JSONObject reminder : reminders(user)) {
            if (reminder.getInt("info_item_id") == infoItemId && reminder.getInt("is_using") == 1) {
                return true;
            }
        }
        return false;
    }

    /** The user's reminders {id, info_item_id, is_using} by id; seeded, kept in the user's state. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> reminders(StandInServer.User user) throws Exception {
        List<JSONObject> list = (List<JSONObject>) user.state.get("reminders");
        if (list == null) {
            JSONObject seed = seed().getJSONObject("reminders");
            list = seed.has(user.id) ? array(seed, user.id) : new ArrayList<>();
            user.state.put("reminders", list);
        }
        return list;
    }

    /** The user's deadline reminders, newest first. */
    private static List<JSONObject> deadlines(StandInServer.User user) throws Exception {
        JSONObject seed = seed().getJSONObject("deadlines");
        return sorted(seed.has(user.id) ? array(seed, user.id) : new ArrayList<>(), "push_time");
    }

    /** The products (classes) of the catalogue, each with its site's id and name. */
    static List<JSONObject> catalogue() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONArray sites = new JSONObject(StandInServer.data("products.json")).getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            JSONArray classes = site.getJSONArray("classes");
            for (int j = 0; j < classes.length(); j++) {
                all.add(new JSONObject(classes.getJSONObject(j).toString())
                        .put("site_id", site.getInt("site_id")).put("site_name", site.getString("site_name")));
            }
        }
        return all;
    }

    /** The classes the user subscribes to; seeded from products.json, kept in the user's state. */
    @SuppressWarnings("unchecked")
    static List<Integer> subscriptions(StandInServer.User user) throws Exception {
        List<Integer> ids = (List<Integer>) user.state.get("subscribed");
        if (ids == null) {
            ids = new ArrayList<>();
            JSONArray seed = new JSONObject(StandInServer.data("products.json")).getJSONObject("subscribed")
                    .optJSONArray(user.id);
            for (int i = 0; seed != null && i < seed.length(); i++) {
                ids.add(seed.getInt(i));
            }
            user.state.put("subscribed", ids);
        }
        return ids;
    }

    static JSONArray subscribed(StandInServer server, StandInServer.User user) throws Exception {
        JSONArray info = new JSONArray();
        List<Integer> ids = subscriptions(user);
        for (JSONObject product : catalogue()) {
            if (ids.contains(product.getInt("class_id"))) {
                info.put(product);
            }
        }
        return info;
    }
}
