/*
 * Registers handlers on the server that answer from a JSON catalogue, which is read once and
 * cached, and from per-process and per-user state kept in memory. Most handlers run inside locked,
 * so they take turns on one monitor. The same monitor guards the catalogue load, the sponsor,
 * like, visit and place collections, and the lazy creation of each user's Mine. A user's Mine is
 * built on first access from that user's entry in the catalogue, while reset, run at registration
 * and through onReset, rebuilds only the shared collections and counters and leaves any Mine
 * already stored in user state as it is. Handlers that need a login return the server's bad-token
 * reply when no user resolves; report listing, search and detail accept a missing user_id but
 * reject one whose lookup fails. Purchases go through newOrder, which also records the order with
 * the shop routes, and nothing in this class marks an order paid, credits coins or adds to the
 * bought reports.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's research routes (/research/1.0/...): field surveys and sign-ups, research
 * reports (collect, buy, read), survey contacts (collect, unlock with coins), the coin account and
 * recharge, supply/demand posts, and user-proposed surveys (like, join). The catalogue is
 * research.json; what a user did is kept in a Mine in the user's state; the proposed surveys,
 * likes and visits are kept here and put back by reset. Orders are created unpaid.
 */
public final class ResearchRoutes {
    private ResearchRoutes() {
    }

    private static final Object LOCK = new Object();
    private static final String STATE = "research";

    private static JSONObject data;
    /** The proposed surveys (seed plus those added), newest last. */
    private static final List<JSONObject> sponsors = new ArrayList<>();
    /** sponsor_id -> ids of the users who liked it. */
    private static final Map<Integer, Set<String>> zans = new HashMap<>();
    /** The visit requests left on proposed surveys. */
    private static final List<JSONObject> visits = new ArrayList<>();
    /** research_id -> the places taken by survey orders. */
    private static final Map<Integer, Integer> places = new HashMap<>();
    private static int nextSponsorId;
    private static int nextVisitId;
    private static int nextSignUp;

    /** What one user did in the research module; kept in the user's state. */
    public static final class Mine {
        public int gold;
        public String exprieDt = "";
        /** Coin log, newest first: [text, time]. */
        public final List<String[]> logs = new ArrayList<>();
        /** report_id -> create_time of the bought reports. */
        public final Map<Integer, Long> bought = new LinkedHashMap<>();
        /** report_id -> collect_time of the collected reports. */
        public final Map<Integer, Long> collectedReports = new LinkedHashMap<>();
        /** collect_id -> address id of the collected contacts. */
        public final Map<Integer, Integer> collectedAddresses = new LinkedHashMap<>();
        public int nextCollectId = 1;
        /** The contacts whose phone the user has unlocked with coins. */
        public final Set<Integer> unlocked = new HashSet<>();
        /** The supply/demand posts the user has exchanged. */
        public final Set<Integer> gongqiuBought = new HashSet<>();
        /** The survey sign-ups, one per research. */
        public final List<JSONObject> signUps = new ArrayList<>();
        /** The orders created (all unpaid). */
        public final List<JSONObject> orders = new ArrayList<>();
    }

    static void register(final StandInServer server) {
        server.onReset(ResearchRoutes::reset);
        reset();

        // ---- surveys ----
        server.route("/research/1.0/getcollumnlist", p -> StandInServer.ok(data().getJSONArray("columns").toString()));
        server.route("/research/1.0/getresearchlist", p -> locked(() -> researchList(p)));
        server.route("/research/1.0/getresearchdetail", p -> locked(() -> {
            JSONObject r = research(p.get("research_id"));
            if (r == null) {
                return StandInServer.json("code", "1003", "msg", "调研不存在");
            }
            return StandInServer.ok(pick(r, "research_id", "title", "state", "background", "purpose", "obj",
                    "research_time", "single_fee").toString());
        }));
        server.route("/research/1.0/signupresearch", p -> locked(() -> signUp(server, p)));
        server.route("/research/1.0/signuplist", p -> locked(() -> signUpList(server, p)));
        server.route("/research/1.0/order/creat_research_order", p -> locked(() -> researchOrder(server, p)));

        // ---- reports ----
        server.route("/research/1.0/getreportlist", p -> locked(() -> reportList(server, p)));
        server.route("/research/1.0/searchreport", p -> locked(() -> searchReports(server, p)));
        server.route("/research/1.0/reportdetail", p -> locked(() -> reportDetail(server, p)));
        server.route("/research/1.0/reportcollect", p -> locked(() -> collectReports(server, p)));
        server.route("/research/1.0/reportclist", p -> locked(() -> collectedReports(server, p)));
        server.route("/research/1.0/payforreport", p -> locked(() -> payForReport(server, p)));
        server.route("/research/1.0/myreportlist", p -> locked(() -> boughtReports(server, p)));
        server.route("/research/1.0/getvideolist", p -> locked(() -> videoList(p)));

        // ---- contacts ----
        server.route("/research/1.0/address/get_collect_address_survey", p -> locked(() -> contactSurveys(server, p)));
        server.route("/research/1.0/address/get_address_list", p -> locked(() -> contactList(server, p)));
        server.route("/research/1.0/address/collect_address", p -> locked(() -> collectContact(server, p)));
        server.route("/research/1.0/address/get_collect_address", p -> locked(() -> collectedContacts(server, p)));
        server.route("/research/1.0/address/del_addresses", p -> locked(() -> deleteCollectedContacts(server, p)));
        server.route("/research/1.0/address/exchange_address_by_coin", p -> locked(() -> unlockContact(server, p)));

        // ---- coins ----
        server.route("/research/1.0/api/account/*", p -> locked(() -> account(server, p)));
        server.route("/research/1.0/goldcontract", p -> StandInServer.ok(data().getJSONArray("contracts").toString()));
        server.route("/research/1.0/goldorder", p -> locked(() -> goldOrder(server, p)));
        server.route("/research/1.0/getcnt", p -> locked(() -> counts(server, p)));

        // ---- supply and demand ----
        server.route("/research/1.0/gongqiu/mygongqiu", p -> locked(() -> myGongqiu(server, p)));
        server.route("/research/1.0/gongqiu/detail", p -> locked(() -> gongqiuDetail(server, p)));

        // ---- the research H5 pages (the web views open them; a page's links are the app's hooks) ----
        server.route("/MTD_Common_Static/VisitingResearch/QuotationGuess/index.html", p -> html("走访调研",
                "<a href=\"mtd://goSurveyReport\">调研报告</a><a href=\"mtd://goNewSurvey\">最新调研</a>"
                        + "<a href=\"mtd://goSurveyInitiated\">调研发起</a><a href=\"mtd://goMyself\">个人中心</a>"
                        + "<a href=\"mtd://go_recharge?recharge=guess\">充值</a>"));
        server.route("/MTD_Common_Static/VisitingResearch/QuotationGuess/raffle.html", p -> html("每日抽奖",
                "<a href=\"mtd://go_back\">返回</a>"));
        server.route("/MTD_Common_Static/VisitingResearch/plan.html", p -> locked(() -> {
            JSONObject r = research(p.get("research_id"));
            if (r == null) {
                return html("调研方案", "调研不存在");
            }
            String enroll = r.getInt("state") == 1 ? "<a href=\"mtd://enroll?research_id=" + r.getString("research_id")
                    + "&single_fee=" + r.getString("single_fee") + "\">立即报名</a>" : "";
            return html(r.getString("title"), r.getString("research_time") + " " + r.getString("purpose") + " "
                    + r.getString("single_fee") + "元/人" + enroll);
        }));

        // ---- proposed surveys ----
        server.route("/research/1.0/getsponsorlist", p -> locked(() -> sponsorList(p)));
        server.route("/research/1.0/isponsorlist", p -> locked(() -> mySponsorList(server, p)));
        server.route("/research/1.0/addsponsor", p -> locked(() -> addSponsor(server, p)));
        server.route("/research/1.0/getsponsordetail", p -> locked(() -> sponsorDetail(p)));
        server.route("/research/1.0/zansponsor", p -> locked(() -> likeSponsor(server, p)));
        server.route("/research/1.0/getvisitinfo", p -> locked(() -> visitInfo(server, p)));
        server.route("/research/1.0/sponsorvisit", p -> locked(() -> sponsorVisit(server, p)));
    }

    // ---- state ----

    private interface Body {
        String get() throws Exception;
    }

    private static String locked(Body body) throws Exception {
        synchronized (LOCK) {
            return body.get();
        }
    }

    private static JSONObject data() throws Exception {
        synchronized (LOCK) {
            if (data == null) {
                data = new JSONObject(StandInServer.data("research.json"));
            }
            return data;
        }
    }

    private static void reset() {
        synchronized (LOCK) {
            try {
                sponsors.clear();
                zans.clear();
                visits.clear();
                places.clear();
                JSONArray seed = data().getJSONArray("sponsors");
                nextSponsorId = 1;
                for (int i = 0; i < seed.length(); i++) {
                    JSONObject s = new JSONObject(seed.getJSONObject(i).toString());
                    sponsors.add(s);
                    nextSponsorId = Math.max(nextSponsorId, s.getInt("sponsor_id") + 1);
                }
                JSONObject z = data().getJSONObject("zans");
                for (java.util.Iterator<String> it = z.keys(); it.hasNext(); ) {
                    String id = it.next();
                    Set<String> users = new HashSet<>();
                    for (int i = 0; i < z.getJSONArray(id).length(); i++) {
                        users.add(z.getJSONArray(id).getString(i));
                    }
                    zans.put(Integer.valueOf(id), users);
                }
                nextVisitId = 1;
                nextSignUp = 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user's research state, seeded from research.json on first use. */
    public static Mine mine(StandInServer.User user) {
        synchronized (LOCK) {
            Mine mine = (Mine) user.state.get(STATE);
            if (mine == null) {
                mine = new Mine();
                try {
                    JSONObject seed = data().getJSONObject("users").optJSONObject(user.id);
                    if (seed != null) {
                        mine.gold = seed.getInt("gold");
                        mine.exprieDt = seed.optString("exprie_dt");
                        JSONArray logs = seed.getJSONArray("logs");
                        for (int i = 0; i < logs.length(); i++) {
                            mine.logs.add(new String[] {logs.getJSONArray(i).getString(0), logs.getJSONArray(i).getString(1)});
                        }
                        JSONArray bought = seed.getJSONArray("bought");
                        for (int i = 0; i < bought.length(); i++) {
                            mine.bought.put(bought.getJSONObject(i).getInt("report_id"), bought.getJSONObject(i).getLong("create_time"));
                        }
                        JSONArray reports = seed.getJSONArray("collected_reports");
                        for (int i = 0; i < reports.length(); i++) {
                            mine.collectedReports.put(reports.getJSONObject(i).getInt("report_id"),
                                    reports.getJSONObject(i).getLong("collect_time"));
                        }
                        JSONArray contacts = seed.getJSONArray("collected_addresses");
                        for (int i = 0; i < contacts.length(); i++) {
                            mine.collectedAddresses.put(mine.nextCollectId++, contacts.getInt(i));
                        }
                        JSONArray unlocked = seed.getJSONArray("unlocked");
                        for (int i = 0; i < unlocked.length(); i++) {
                            mine.unlocked.add(unlocked.getInt(i));
                        }
                        JSONArray gongqiu = seed.getJSONArray("gongqiu_bought");
                        for (int i = 0; i < gongqiu.length(); i++) {
                            mine.gongqiuBought.add(gongqiu.getInt(i));
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                user.state.put(STATE, mine);
            }
            return mine;
        }
    }

    /** A copy of a proposed survey, or null. */
    public static JSONObject sponsor(int id) throws Exception {
        synchronized (LOCK) {
            for (JSONObject s : sponsors) {
                if (s.getInt("sponsor_id") == id) {
                    return new JSONObject(s.toString());
                }
            }
            return null;
        }
    }

    // ---- helpers ----

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static List<JSONObject> all(String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data().getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(String key, String idKey, String id) throws Exception {
        for (JSONObject o : all(key)) {
            if (o.getString(idKey).equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject research(String id) throws Exception {
        return find("researches", "research_id", id);
    }

    private static JSONObject report(String id) throws Exception {
        return find("reports", "report_id", id);
    }

    private static JSONObject address(int id) throws Exception {
        return find("addresses", "id", String.valueOf(id));
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, from.get(k));
        }
        return o;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The page (1-based) of list of size pageCount. */
    private static <T> List<T> page(List<T> list, int page, int pageCount) {
        int from = Math.max(0, (page - 1) * pageCount);
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + pageCount));
    }

    /** The user when the request names one: a bad token throws BadToken; no user_id gives null. */
    private static StandInServer.User optionalUser(StandInServer server, Map<String, String> p) {
        if (blank(p.get("user_id"))) {
            return null;
        }
        StandInServer.User user = server.user(p);
        if (user == null) {
            throw new BadToken();
        }
        return user;
    }

    private static final class BadToken extends RuntimeException {
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static long seconds() {
        return System.currentTimeMillis() / 1000;
    }

    /** A new unpaid order, kept by the shop's routes too, so that the cash desk can pay it. */
    private static JSONObject newOrder(StandInServer.User user, String type, String price, String pros) throws Exception {
        JSONObject shopOrder = ShopRoutes.newOrder(user, type, type, pros, price, type, "");
        JSONObject order = new JSONObject().put("e_pay_id", shopOrder.getString("show_pay_id"))
                .put("pay_id", shopOrder.getString("pay_id")).put("price", price).put("effective_date", "")
                .put("order_type", type).put("pros", pros).put("add_time", shopOrder.getString("add_time"))
                .put("can_pay", "1").put("paid", "0");
        mine(user).orders.add(order);
        return order;
    }

    // ---- surveys ----

    private static String researchList(Map<String, String> p) throws Exception {
        String type = p.get("research_type") == null ? "" : p.get("research_type");
        String classType = p.get("class_type") == null ? "" : p.get("class_type");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : all("researches")) {
            if ((type.isEmpty() || type.equals(r.getString("research_type")))
                    && (classType.isEmpty() || classType.equals(r.getString("class_type")))) {
                found.add(pick(r, "title", "research_id", "pic_url", "state", "research_time", "single_fee"));
            }
        }
        return StandInServer.ok(new JSONArray(page(found, intParam(p, "page", 1), intParam(p, "page_count", 5))).toString());
    }

    private static String signUp(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject r = research(String.valueOf(p.get("research_id")));
        if (r == null) {
            return StandInServer.json("code", "1003", "msg", "调研不存在");
        }
        if (r.getInt("state") != 1) {
            return StandInServer.json("code", "1004", "msg", "该调研当前不在报名中");
        }
        if (blank(p.get("company")) || blank(p.get("cust_name")) || blank(p.get("tel")) || blank(p.get("cnt"))) {
            return StandInServer.json("code", "1001", "msg", "您的信息未填写完整");
        }
        int cnt = intParam(p, "cnt", 0);
        if (cnt <= 0) {
            return StandInServer.json("code", "1001", "msg", "参加人数有误");
        }
        Mine mine = mine(user);
        for (int i = 0; i < mine.signUps.size(); i++) {
            if (mine.signUps.get(i).getInt("research_id") == r.getInt("research_id")) {
                mine.signUps.remove(i);
                break;
            }
        }
        long fee = Long.parseLong(r.getString("single_fee"));
        JSONObject info = new JSONObject().put("research_id", r.getString("research_id"))
                .put("sign_up_code", "SU" + (100000 + nextSignUp++))
                .put("company", p.get("company").trim()).put("cust_name", p.get("cust_name").trim())
                .put("tel", p.get("tel").trim()).put("cnt", String.valueOf(cnt))
                .put("province", p.containsKey("province") ? p.get("province") : "")
                .put("city", p.containsKey("city") ? p.get("city") : "")
                .put("area", p.containsKey("area") ? p.get("area") : "")
                .put("address", p.containsKey("address") ? p.get("address") : "")
                .put("need_voice", "0".equals(p.get("need_voice")) ? "0" : "1")
                .put("need_visit", "1".equals(p.get("need_visit")) ? "1" : "0")
                .put("single_fee", r.getString("single_fee")).put("total_fee", String.valueOf(fee * cnt))
                .put("sign_up_time", seconds());
        mine.signUps.add(info);
        return new JSONObject().put("code", "0").put("msg", "报名成功").put("info", info).toString();
    }

    private static String signUpList(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> signUps = new ArrayList<>(mine(user).signUps);
        Collections.reverse(signUps);
        for (JSONObject s : signUps) {
            list.add(pick(research(s.getString("research_id")), "title", "research_id", "pic_url", "state", "research_time"));
        }
        return StandInServer.ok(new JSONArray(page(list, intParam(p, "page", 1), intParam(p, "page_count", 5))).toString());
    }

    private static String researchOrder(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = blank(p.get("user_name")) ? null : server.userNamed(p.get("user_name"));
        JSONObject signUp = null;
        if (user != null) {
            for (JSONObject s : mine(user).signUps) {
                if (s.getString("sign_up_code").equals(p.get("sign_up_code"))) {
                    signUp = s;
                }
            }
        }
        if (signUp == null) {
            return StandInServer.json("code", "1003", "msg", "报名信息不存在,请重新报名");
        }
        Mine mine = mine(user);
        for (JSONObject o : mine.orders) {
            if (signUp.getString("sign_up_code").equals(o.optString("sign_up_code"))) {
                return StandInServer.ok(o.toString());
            }
        }
        JSONObject r = research(signUp.getString("research_id"));
        int taken = taken(r.getInt("research_id"));
        if (taken + signUp.getInt("cnt") > r.getInt("quota")) {
            return StandInServer.json("code", "1062", "msg", "该调研剩余名额不足,如需参加请致电客服");
        }
        places.put(r.getInt("research_id"), taken + signUp.getInt("cnt"));
        JSONObject order = newOrder(user, "research", signUp.getString("total_fee"), r.getString("title"))
                .put("sign_up_code", signUp.getString("sign_up_code")).put("research_id", r.getString("research_id"))
                .put("cnt", signUp.getInt("cnt"));
        return StandInServer.ok(order.toString());
    }

    /** The places of a research taken by the orders made so far. */
    public static int taken(int researchId) {
        synchronized (LOCK) {
            Integer n = places.get(researchId);
            return n == null ? 0 : n;
        }
    }

    // ---- reports ----

    private static boolean hasPower(StandInServer.User user, JSONObject report) throws Exception {
        return "0".equals(report.getString("total_fee")) || (user != null && mine(user).bought.containsKey(report.getInt("report_id")));
    }

    private static String reportList(StandInServer server, Map<String, String> p) throws Exception {
        try {
            optionalUser(server, p);
        } catch (BadToken e) {
            return StandInServer.badToken();
        }
        String type = p.get("research_type") == null ? "0" : p.get("research_type");
        String classType = p.get("class_type");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : all("reports")) {
            if (type.equals(r.getString("research_type")) && (blank(classType) || classType.equals(r.getString("class_type")))) {
                found.add(pick(r, "title", "report_id", "research_id", "add_date"));
            }
        }
        return StandInServer.ok(new JSONArray(page(found, intParam(p, "page", 1), intParam(p, "page_count", 20))).toString());
    }

    private static String searchReports(StandInServer server, Map<String, String> p) throws Exception {
        try {
            optionalUser(server, p);
        } catch (BadToken e) {
            return StandInServer.badToken();
        }
        String keyword = p.get("keyword");
        if (blank(keyword)) {
            return StandInServer.json("code", "1001", "msg", "搜索内容不能为空");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : all("reports")) {
            if (r.getString("title").contains(keyword.trim())) {
                found.add(pick(r, "title", "report_id", "research_id", "add_date", "research_type"));
            }
        }
        return StandInServer.ok(new JSONArray(page(found, intParam(p, "page", 1), intParam(p, "page_count", 20))).toString());
    }

    private static String reportDetail(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user;
        try {
            user = optionalUser(server, p);
        } catch (BadToken e) {
            return StandInServer.badToken();
        }
        JSONObject r = report(String.valueOf(p.get("report_id")));
        if (r == null) {
            return StandInServer.json("code", "1003", "msg", "报告不存在");
        }
        boolean power = hasPower(user, r);
        boolean video = false;
        for (JSONObject v : all("videos")) {
            video |= v.getInt("research_id") == r.getInt("research_id");
        }
        JSONObject info = new JSONObject().put("title", r.getString("title")).put("add_date", r.getLong("add_date"))
                .put("is_collect", user != null && mine(user).collectedReports.containsKey(r.getInt("report_id")) ? "1" : "0")
                .put("show_video", video ? "1" : "0").put("has_power", power ? "1" : "0")
                .put("total_fee", r.getString("total_fee"));
        info.put(power ? "content" : "summary", r.getString(power ? "content" : "summary"));
        return StandInServer.ok(info.toString());
    }

    private static String collectReports(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (blank(p.get("report_id"))) {
            return StandInServer.json("code", "1001", "msg", "请选择报告");
        }
        boolean add = "1".equals(p.get("collect"));
        Mine mine = mine(user);
        List<Integer> ids = new ArrayList<>();
        for (String id : p.get("report_id").split(",")) {
            JSONObject r = report(id.trim());
            if (r == null) {
                return StandInServer.json("code", "1003", "msg", "报告不存在");
            }
            ids.add(r.getInt("report_id"));
        }
        for (int id : ids) {
            if (add) {
                long last = 0;
                for (long t : mine.collectedReports.values()) {
                    last = Math.max(last, t);
                }
                mine.collectedReports.remove(id);
                mine.collectedReports.put(id, Math.max(seconds(), last + 1));
            } else {
                mine.collectedReports.remove(id);
            }
        }
        return StandInServer.json("code", "0", "msg", add ? "收藏成功" : "取消收藏成功");
    }

    private static String collectedReports(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        String cursor = p.get("collect_time");
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(mine(user).collectedReports.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray info = new JSONArray();
        for (Map.Entry<Integer, Long> e : entries) {
            if ((blank(cursor) || "null".equals(cursor) || e.getValue() < Long.parseLong(cursor))
                    && info.length() < intParam(p, "page_count", 15)) {
                JSONObject r = report(String.valueOf(e.getKey()));
                info.put(pick(r, "title", "report_id", "research_id").put("collect_time", String.valueOf(e.getValue())));
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String payForReport(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject r = report(String.valueOf(p.get("report_id")));
        if (r == null) {
            return StandInServer.json("code", "1003", "msg", "报告不存在");
        }
        if (hasPower(user, r)) {
            return StandInServer.json("code", "1005", "msg", "您已拥有该报告的阅读权限");
        }
        JSONObject order = newOrder(user, "report", r.getString("total_fee"), r.getString("title"))
                .put("report_id", r.getString("report_id"));
        return StandInServer.ok(order.toString());
    }

    private static String boughtReports(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        String cursor = p.get("create_time");
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(mine(user).bought.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray info = new JSONArray();
        for (Map.Entry<Integer, Long> e : entries) {
            if ((blank(cursor) || e.getValue() < Long.parseLong(cursor)) && info.length() < intParam(p, "page_count", 10)) {
                info.put(pick(report(String.valueOf(e.getKey())), "title", "report_id", "research_id")
                        .put("create_time", String.valueOf(e.getValue())));
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String videoList(Map<String, String> p) throws Exception {
        String cursor = p.get("add_date");
        JSONArray info = new JSONArray();
        for (JSONObject v : all("videos")) {
            if (v.getString("research_id").equals(p.get("research_id"))
                    && (blank(cursor) || v.getLong("add_date") < Long.parseLong(cursor))
                    && info.length() < intParam(p, "page_count", 20)) {
                info.put(pick(v, "area", "summary", "add_date", "pic_url", "video_url"));
            }
        }
        return StandInServer.ok(info.toString());
    }

    // ---- contacts ----

    private static JSONObject contact(Mine mine, JSONObject a) throws Exception {
        boolean shown = mine.unlocked.contains(a.getInt("id"));
        String name = a.getString("name");
        return new JSONObject().put("id", a.getInt("id")).put("coin", a.getInt("coin"))
                .put("name", shown ? name : name.charAt(0) + "**").put("tel", shown ? a.getString("tel") : "")
                .put("address", a.getString("address")).put("product_name", a.getString("product_name"))
                .put("is_show", shown ? 1 : 0).put("is_collect", mine.collectedAddresses.containsValue(a.getInt("id")) ? 1 : 0);
    }

    private static String contactSurveys(StandInServer server, Map<String, String> p) throws Exception {
        if (server.user(p) == null) {
            return StandInServer.badToken();
        }
        JSONArray info = new JSONArray();
        for (JSONObject r : all("researches")) {
            for (JSONObject a : all("addresses")) {
                if (a.getInt("research_id") == r.getInt("research_id")) {
                    info.put(pick(r, "title", "research_id", "pic_url"));
                    break;
                }
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String contactList(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONArray info = new JSONArray();
        for (JSONObject a : all("addresses")) {
            if (a.getString("research_id").equals(p.get("survey_id"))) {
                info.put(contact(mine(user), a));
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String collectContact(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject a = address(intParam(p, "survey_address_list_id", -1));
        if (a == null) {
            return StandInServer.json("code", "1003", "msg", "联系人不存在");
        }
        Mine mine = mine(user);
        mine.collectedAddresses.values().remove(a.getInt("id"));
        if ("1".equals(p.get("source"))) {
            mine.collectedAddresses.put(mine.nextCollectId++, a.getInt("id"));
            return StandInServer.json("code", "0", "msg", "收藏成功");
        }
        return StandInServer.json("code", "0", "msg", "取消收藏成功");
    }

    private static String collectedContacts(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Mine mine = mine(user);
        int cursor = intParam(p, "collect_id", 0);
        List<Integer> ids = new ArrayList<>(mine.collectedAddresses.keySet());
        Collections.sort(ids, Collections.reverseOrder());
        JSONArray info = new JSONArray();
        for (int collectId : ids) {
            if ((cursor == 0 || collectId < cursor) && info.length() < intParam(p, "pnum", 15)) {
                info.put(contact(mine, address(mine.collectedAddresses.get(collectId))).put("collect_id", collectId));
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String deleteCollectedContacts(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (blank(p.get("ids"))) {
            return StandInServer.json("code", "1001", "msg", "请选择要删除的联系人");
        }
        Mine mine = mine(user);
        for (String id : p.get("ids").split(",")) {
            mine.collectedAddresses.remove(intParam(Collections.singletonMap("id", id), "id", -1));
        }
        return StandInServer.json("code", "0", "msg", "删除成功");
    }

    private static String unlockContact(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject a = address(intParam(p, "address_id", -1));
        if (a == null) {
            return StandInServer.json("code", "1003", "msg", "联系人不存在");
        }
        Mine mine = mine(user);
        if (!mine.unlocked.contains(a.getInt("id"))) {
            if (mine.gold < a.getInt("coin")) {
                return StandInServer.json("code", "1007", "msg", "金币不足,请先充值");
            }
            mine.gold -= a.getInt("coin");
            mine.logs.add(0, new String[] {"查看联系方式-" + a.getInt("coin"), now()});
            mine.unlocked.add(a.getInt("id"));
        }
        return StandInServer.ok(new JSONObject().put("tel", a.getString("tel")).put("name", a.getString("name")).toString());
    }

    // ---- coins ----

    private static String account(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (!user.id.equals(p.get("*"))) {
            return StandInServer.json("code", "1003", "msg", "无权查看该账户");
        }
        Mine mine = mine(user);
        int perPage = intParam(p, "per_page", 20);
        int page = intParam(p, "page", 0);
        JSONArray logs = new JSONArray();
        if ("1".equals(p.get("with_log"))) {
            for (String[] log : page(mine.logs, page + 1, perPage)) {
                logs.put(new JSONArray().put(log[0]).put(log[1]));
            }
        }
        JSONObject info = new JSONObject().put("total_gold", String.valueOf(mine.gold))
                .put("exprie_dt", "1".equals(p.get("with_exprie")) ? mine.exprieDt : "").put("criculation_logs", logs);
        return StandInServer.ok(info.toString());
    }

    private static String goldOrder(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject contract = find("contracts", "contract_id", String.valueOf(p.get("contract_id")));
        if (contract == null || !contract.getString("golden_count").equals(p.get("golden_count"))
                || !contract.getString("total_fee").equals(p.get("total_fee"))) {
            return StandInServer.json("code", "1003", "msg", "充值套餐不存在");
        }
        JSONObject order = newOrder(user, "gold", contract.getString("total_fee"), contract.getString("golden_count") + "金币")
                .put("contract_id", contract.getString("contract_id")).put("source", String.valueOf(p.get("source")));
        return StandInServer.ok(order.toString());
    }

    private static String counts(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Mine mine = mine(user);
        int sponsored = 0;
        for (JSONObject s : sponsors) {
            sponsored += user.id.equals(s.getString("owner")) ? 1 : 0;
        }
        JSONObject info = new JSONObject().put("gold", mine.gold).put("sponsor_cnt", sponsored)
                .put("sign_up_cnt", mine.signUps.size()).put("report_cnt", mine.bought.size())
                .put("address_cnt", mine.collectedAddresses.size());
        return StandInServer.ok(info.toString());
    }

    // ---- supply and demand ----

    private static String myGongqiu(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Mine mine = mine(user);
        boolean bought = "1".equals(p.get("is_buy"));
        int cursor = intParam(p, "gongqiu_id", Integer.MAX_VALUE);
        List<JSONObject> items = all("gongqiu");
        items.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        JSONArray info = new JSONArray();
        for (JSONObject g : items) {
            boolean mineToo = bought ? mine.gongqiuBought.contains(g.getInt("id")) : user.id.equals(g.getString("owner"));
            if (mineToo && g.getInt("id") < cursor && info.length() < intParam(p, "page_count", 10)) {
                info.put(pick(g, "title", "id", "info_type"));
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String gongqiuDetail(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject g = find("gongqiu", "id", String.valueOf(p.get("gongqiu_id")));
        if (g == null) {
            return StandInServer.json("code", "1003", "msg", "供求信息不存在");
        }
        if (!user.id.equals(g.getString("owner")) && !mine(user).gongqiuBought.contains(g.getInt("id"))) {
            return StandInServer.json("code", "1008", "msg", "兑换后才能查看该供求信息");
        }
        return StandInServer.ok(pick(g, "info_type", "detail", "contact", "mobile").toString());
    }

    // ---- proposed surveys ----

    private static JSONObject sponsorOrNull(Map<String, String> p) throws Exception {
        int id = intParam(p, "sponsor_id", -1);
        for (JSONObject s : sponsors) {
            if (s.getInt("sponsor_id") == id) {
                return s;
            }
        }
        return null;
    }

    private static String sponsorList(Map<String, String> p) throws Exception {
        List<JSONObject> list = new ArrayList<>(sponsors);
        list.sort((a, b) -> Long.compare(b.optLong("check_time"), a.optLong("check_time")));
        String cursor = p.get("check_time");
        JSONArray info = new JSONArray();
        for (JSONObject s : list) {
            if ((blank(cursor) || s.getLong("check_time") < Long.parseLong(cursor)) && info.length() < intParam(p, "page_count", 10)) {
                info.put(pick(s, "title", "sponsor_id").put("check_time", String.valueOf(s.getLong("check_time"))));
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String mySponsorList(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : sponsors) {
            if (user.id.equals(s.getString("owner"))) {
                list.add(s);
            }
        }
        list.sort((a, b) -> Long.compare(b.optLong("check_time"), a.optLong("check_time")));
        String cursor = p.get("check_time");
        JSONArray info = new JSONArray();
        for (JSONObject s : list) {
            if ((blank(cursor) || s.getLong("check_time") < Long.parseLong(cursor)) && info.length() < intParam(p, "page_count", 20)) {
                Set<String> liked = zans.get(s.getInt("sponsor_id"));
                info.put(pick(s, "title", "sponsor_id").put("check_time", String.valueOf(s.getLong("check_time")))
                        .put("zan_cnt", String.valueOf(liked == null ? 0 : liked.size())));
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static String addSponsor(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (blank(p.get("research_class")) || blank(p.get("research_purpose")) || blank(p.get("research_time"))
                || blank(p.get("research_addr"))) {
            return StandInServer.json("code", "1001", "msg", "您的信息未填写完整");
        }
        JSONObject s = new JSONObject().put("sponsor_id", nextSponsorId++).put("owner", user.id)
                .put("title", p.get("research_addr").trim() + p.get("research_class").trim() + "调研")
                .put("cust_name", blank(p.get("user_name")) ? user.name : p.get("user_name"))
                .put("research_class", p.get("research_class").trim()).put("research_purpose", p.get("research_purpose").trim())
                .put("research_time", p.get("research_time").trim()).put("research_addr", p.get("research_addr").trim())
                .put("check_time", seconds());
        sponsors.add(s);
        return StandInServer.json("code", "0", "msg", "提交成功");
    }

    private static String sponsorDetail(Map<String, String> p) throws Exception {
        JSONObject s = sponsorOrNull(p);
        if (s == null) {
            return StandInServer.json("code", "1003", "msg", "该调研不存在");
        }
        Set<String> liked = zans.get(s.getInt("sponsor_id"));
        JSONObject info = pick(s, "cust_name", "research_class", "research_purpose", "research_time", "research_addr")
                .put("zan_cnt", liked == null ? 0 : liked.size())
                .put("is_zan", liked != null && liked.contains(p.get("user_id")) ? "1" : "0");
        return StandInServer.ok(info.toString());
    }

    private static String likeSponsor(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject s = sponsorOrNull(p);
        if (s == null) {
            return StandInServer.json("code", "1003", "msg", "该调研不存在");
        }
        Set<String> liked = zans.get(s.getInt("sponsor_id"));
        if (liked == null) {
            liked = new HashSet<>();
            zans.put(s.getInt("sponsor_id"), liked);
        }
        if (!liked.add(user.id)) {
            return StandInServer.json("code", "1009", "msg", "您已赞过");
        }
        return StandInServer.json("code", "0", "msg", "点赞成功");
    }

    private static String visitInfo(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (sponsorOrNull(p) == null) {
            return StandInServer.json("code", "1003", "msg", "该调研不存在");
        }
        for (JSONObject v : visits) {
            if (v.getString("user_id").equals(user.id) && v.getString("sponsor_id").equals(String.valueOf(intParam(p, "sponsor_id", -1)))) {
                return StandInServer.ok(pick(v, "visit_id", "company", "cust_name", "tel", "address", "province", "city", "area").toString());
            }
        }
        return StandInServer.ok(new JSONObject().put("visit_id", 0).put("company", "").toString());
    }

    private static String sponsorVisit(StandInServer server, Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject s = sponsorOrNull(p);
        if (s == null) {
            return StandInServer.json("code", "1003", "msg", "该调研不存在");
        }
        if (blank(p.get("company")) || blank(p.get("cust_name")) || blank(p.get("tel"))) {
            return StandInServer.json("code", "1001", "msg", "您的信息未填写完整");
        }
        String tel = p.get("tel").trim();
        if (tel.length() != 11 || !tel.startsWith("1")) {
            return StandInServer.json("code", "1001", "msg", "手机号码格式不正确");
        }
        JSONObject visit = null;
        int visitId = intParam(p, "visit_id", 0);
        for (JSONObject v : visits) {
            if (v.getInt("visit_id") == visitId && v.getString("user_id").equals(user.id)) {
                visit = v;
            }
        }
        if (visit == null) {
            visit = new JSONObject().put("visit_id", nextVisitId++).put("user_id", user.id)
                    .put("sponsor_id", String.valueOf(s.getInt("sponsor_id")));
            visits.add(visit);
        }
        visit.put("company", p.get("company").trim()).put("cust_name", p.get("cust_name").trim()).put("tel", tel);
        for (String k : new String[] {"address", "province", "city", "area"}) {
            visit.put(k, p.containsKey(k) ? p.get(k) : "");
        }
        return StandInServer.json("code", "0", "msg", "提交成功,我们会尽快与您联系");
    }

    /** A copy of the visit requests left on proposed surveys. */
    public static List<JSONObject> visits() throws Exception {
        synchronized (LOCK) {
            List<JSONObject> copy = new ArrayList<>();
            for (JSONObject v : visits) {
                copy.add(new JSONObject(v.toString()));
            }
            return copy;
        }
    }
}
