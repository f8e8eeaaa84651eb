package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's routes of MainActivity's start-up checks (the start-screen picture, the
 * message reminder, the pending contract order with its confirm page, the quiz results) and the
 * plain pages that the price library (its products and price items), the instructions and the older
 * version's Q&A menu load.
 * What a user has (messages, contract orders, quiz bets) is kept in the user's state under the
 * keys below, each a List of JSONObject, seeded from account.json's "start" (the account nongmin has
 * one of each; a new user has none), so a reset puts them back with the accounts:
 * MESSAGES {message_id, msg}; CONTRACTS {order_id, product, amount, confirmed};
 * QUIZ_BETS {dt, quiz_id, quiz_title, class_name, bet_result, result ("" until settled), gold}.
 */
final class StartRoutes {
    static final String MESSAGES = "start.messages";
    static final String CONTRACTS = "start.contracts";
    static final String QUIZ_BETS = "start.quizBets";

    private static final String CONFIRM = "/MTD_Common_Static/uncommon/order_confirm/";

    private StartRoutes() {
    }

    static void register(final StandInServer server) {
        // The start-screen picture fits the screen size asked for; its hash changes with it.
        server.route("/agri/5.0/getstartscreen", p -> {
            String size = String.valueOf(p.get("size")).replaceAll("[^0-9]+", "x");
            String picurl = "https://api.example/static/start/" + size + ".png";
            return StandInServer.ok(new JSONObject().put("pichash", StandInServer.md5(picurl)).put("picurl", picurl)
                    .put("endtime", LocalDate.now().plusDays(7) + " 23:59:59").toString());
        });
        // The user's newest message (the app shows each id once), or message_id 0.
        server.route("/integral/message_remind", p -> {
            JSONObject newest = new JSONObject().put("message_id", 0).put("msg", "");
            for (JSONObject m : list(server.userWithId(p.get("user_id")), MESSAGES)) {
                newest = m.getInt("message_id") > newest.getInt("message_id") ? m : newest;
            }
            return new JSONObject().put("code", "0").put("msg", newest.getString("msg"))
                    .put("message_id", newest.getInt("message_id")).toString();
        });
        server.route("/pay/GetConfirmOrder", p -> new JSONObject().put("code", "0").put("msg", "成功")
                .put("isExists", pending(server.userNamed(p.get("username"))) != null).toString());
        server.route(CONFIRM + "index.html", p -> {
            StandInServer.User user = user(server, p);
            JSONObject order = pending(user);
            if (order == null) {
                return page("合同确认", "没有待确认的合同<a href=\"mtd://close_confirm_order\">关闭</a>");
            }
            return page("合同确认", "<p>" + escape(URLDecoder.decode(String.valueOf(p.get("customer")), "UTF-8"))
                    + " " + escape(String.valueOf(p.get("phone"))) + "</p><p>合同 " + order.getInt("order_id") + ": "
                    + escape(order.getString("product")) + " " + order.getString("amount") + "元</p>"
                    + "<a href=\"confirm.html?userid=" + user.id + "&token=" + user.token + "&order_id="
                    + order.getInt("order_id") + "\">确认合同</a><a href=\"mtd://close_confirm_order\">取消</a>");
        });
        // The confirm link: the order is confirmed, and the page hands over to the app's hook.
        server.route(CONFIRM + "confirm.html", p -> {
            JSONObject order = pending(user(server, p));
            if (order == null || !String.valueOf(order.getInt("order_id")).equals(p.get("order_id"))) {
                return page("合同确认", "没有待确认的合同<a href=\"mtd://close_confirm_order\">关闭</a>");
            }
            order.put("confirmed", true);
            return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=mtd://user_confirm_order\">"
                    + "<title>合同确认</title></head><body><a href=\"mtd://user_confirm_order\">合同已确认</a></body></html>";
        });
        // The user's settled quiz bets.
        server.route("/research/1.0/api/quiz/result", p -> {
            Map<String, String> q = new HashMap<>(p);
            q.putIfAbsent("user_id", p.get("userid"));
            StandInServer.User user = server.user(q);
            if (user == null) {
                return StandInServer.badToken();
            }
            JSONArray info = new JSONArray();
            for (JSONObject bet : list(user, QUIZ_BETS)) {
                if (!bet.optString("result").isEmpty()) {
                    info.put(bet);
                }
            }
            return StandInServer.ok(info.toString());
        });

        // The price library of a product: its name as asked, its prices' page, or a login link.
        server.route("/MTD_Common_Static/price_service/price_agri/agri_index.html", p -> {
            String name = p.get("product_name");
            for (JSONObject product : AccountRoutes.catalogue()) {
                if (name == null && String.valueOf(product.getInt("class_id")).equals(p.get("class_id"))) {
                    name = product.getString("class_name");
                }
            }
            String detail = "https://mapi.example/MTD_Common_Static/price_service/price_agri/price_detail.html?class_id="
                    + URLEncoder.encode(String.valueOf(p.get("class_id")), "UTF-8");
            String body = server.user(p) == null ? "<a href=\"mtd://login\">登录</a>"
                    : "<a href=\"mtd://open_new_view?title=" + URLEncoder.encode(name + "价格", "UTF-8") + "&amp;link="
                    + URLEncoder.encode(detail, "UTF-8") + "\">价格详情</a>";
            return page(escape(name) + "价格库", body);
        });
        // A price item's details (piid, named as the price collections name it), or a product's (class_id):
        // the product's items that the collections list; then the product's price index.
        server.route("/MTD_Common_Static/price_service/price_agri/price_detail.html", p -> {
            String classId = p.containsKey("o_class_id") ? p.get("o_class_id") : p.get("class_id");
            String name = p.get("price_obj_name");
            for (JSONObject product : AccountRoutes.catalogue()) {
                if (name == null && String.valueOf(product.getInt("class_id")).equals(classId)) {
                    name = product.getString("class_name");
                }
            }
            name = name == null ? "" : name;
            List<JSONObject> items = new ArrayList<>();
            if (p.containsKey("piid")) {
                items.add(new JSONObject(p));
            } else {
                JSONObject collections = ProductRoutes.data().getJSONObject("collections");
                for (Iterator<String> ids = collections.keys(); ids.hasNext(); ) {
                    JSONArray list = collections.getJSONArray(ids.next());
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).getString("o_class_id").equals(classId)) {
                            items.add(list.getJSONObject(i));
                        }
                    }
                }
            }
            StringBuilder body = new StringBuilder();
            for (JSONObject item : items) {
                body.append("<p>").append(escape(item.optString("price_obj_name", name) + " " + item.optString("model") + " "
                        + item.optString("factory") + " " + item.optString("area"))).append("</p>");
            }
            JSONArray indexes = NewsRoutes.data().getJSONArray("indexes");
            for (int i = 0; i < indexes.length(); i++) {
                JSONObject index = indexes.getJSONObject(i);
                if (!name.isEmpty() && index.getString("class_name").startsWith(name)) {
                    body.append("<p>").append(escape(index.getString("class_name"))).append(": ")
                            .append(index.getString("sample_value")).append(" (").append(index.getString("day_change")).append(")</p>");
                }
            }
            return page(escape(name) + "价格详情", body.toString());
        });
        server.route("/MTD_Common_Static/instruction_agri/index.html", p -> page("使用说明",
                "<p>资讯: 订阅的品种的新闻</p><p>价格库: 品种的价格</p><p>我的: 登录、签到、订阅与收藏</p>"));
        server.route("/channel/1.2.3/qa.html", p -> page("常见问题",
                "<p>如何收藏资讯?</p><p>在资讯详情页点击收藏。</p>"));
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The user whose userid and token the page's query carries, or null. */
    private static StandInServer.User user(StandInServer server, Map<String, String> p) {
        Map<String, String> q = new HashMap<>();
        q.put("user_id", p.get("userid"));
        q.put("access_token", p.get("token"));
        return server.user(q);
    }

    /** The user's first contract order not yet confirmed, or null. */
    private static JSONObject pending(StandInServer.User user) throws Exception {
        for (JSONObject order : list(user, CONTRACTS)) {
            if (!order.optBoolean("confirmed")) {
                return order;
            }
        }
        return null;
    }

    /** The user's entries under key, seeded from account.json's "start" (under the key without "start."). */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(StandInServer.User user, String key) throws Exception {
        if (user == null) {
            return new ArrayList<>();
        }
        List<JSONObject> list = (List<JSONObject>) user.state.get(key);
        if (list == null) {
            list = new ArrayList<>();
            JSONObject seed = AccountRoutes.seed().getJSONObject("start").optJSONObject(user.id);
            JSONArray entries = seed == null ? null : seed.optJSONArray(key.substring("start.".length()));
            for (int i = 0; entries != null && i < entries.length(); i++) {
                list.add(entries.getJSONObject(i));
            }
            user.state.put(key, list);
        }
        return list;
    }
}
