package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in server's shop and points routes: the products to subscribe (资讯 and 商讯) with each
 * user's state of them, the cart, orders (pre_order and the research, report and gold orders),
 * their payment (pay_notify) and list, product prices; the user's score, its history, sign-in,
 * shares and exchange records. Data: shop.json (business products, prices, terms, rules, and the
 * seeded users' orders, score history, sign-in state and exchange records); news products are
 * AccountRoutes.catalogue(). Per-user state lives in user.state ("shop"), so reset() clears it.
 *
 * The research part's orders (survey sign-ups, reports, coins) are made there and kept here too
 * (newOrder), so that pay_notify pays them.
 */
final class ShopRoutes {
    /** The pay module's signing key (PaySigner): pre_order and pay_notify are signed with it. */
    static final String PAY_KEY = "agri-pay-5";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOW_ID = DateTimeFormatter.ofPattern("yyyyMMdd");

    private static StandInServer server;
    private static JSONObject data;
    private static int nextPayId;

    private ShopRoutes() {
    }

    /** One user's shop and points state. */
    private static final class Shop {
        final List<JSONObject> cart = new ArrayList<>();
        int timer = 1;
        /** Oldest first. */
        final List<JSONObject> orders = new ArrayList<>();
        /** Score history, newest first. */
        final List<JSONObject> history = new ArrayList<>();
        /** Exchange records, newest first. */
        final List<JSONObject> exchanges = new ArrayList<>();
        LocalDate lastSign;
        LocalDate lastLogin;
        int continuity;
        int totalSigns;
        /** "yyyy-MM-dd/what" -> times done that day (ad views, news shares, shares). */
        final Map<String, Integer> daily = new HashMap<>();
    }

    static void register(final StandInServer s) {
        server = s;
        try {
            data = new JSONObject(StandInServer.data("shop.json"));
        } catch (Exception e) {
            throw new IllegalStateException("shop.json", e);
        }
        s.onReset(() -> {
            synchronized (ShopRoutes.class) {
                nextPayId = 1000001;
            }
        });
        s.route("/agri/5.0/can_subscribe_pro_list", ShopRoutes::canSubscribe);
        s.route("/agri/5.0/search_subscribe_pro_list", ShopRoutes::search);
        s.route("/agri/5.0/cart/check_parent_account", ShopRoutes::checkParentAccount);
        s.route("/agri/5.0/cart/add_product", ShopRoutes::addProduct);
        s.route("/agri/5.0/cart", ShopRoutes::cart);
        s.route("/agri/5.0/cart/avl_order_time", ShopRoutes::orderTimes);
        s.route("/agri/5.0/cart/rm_product", ShopRoutes::removeProducts);
        s.route("/agri/5.0/cart/ch_product_select", ShopRoutes::selectProducts);
        s.route("/agri/5.0/cart/ch_product_state", ShopRoutes::changeState);
        s.route("/agri/5.0/cart/ch_order_time", ShopRoutes::changeTimer);
        s.route("/agri/5.0/order/pre_order", ShopRoutes::preOrder);
        s.route("/agri/5.0/order/pay_notify", ShopRoutes::payNotify);
        s.route("/agri/5.0/order/list", ShopRoutes::orderList);
        s.route("/integral/myscore", ShopRoutes::myScore);
        s.route("/integral/scoredetails", ShopRoutes::scoreDetails);
        s.route("/integral/exchangerecords", ShopRoutes::exchangeRecords);
        s.route("/integral/exchangedetail", ShopRoutes::exchangeDetail);
        s.route("/integral/addscore", ShopRoutes::addScore);
        s.route("/integral/issign", ShopRoutes::isSign);
        s.route("/agri/5.0/usersign", ShopRoutes::userSign);
        s.route("/research/1.0/share/success", ShopRoutes::shareSuccess);
    }

    // ---- products ----

    /** Every product: the news ones (catalogue, pname = class name) and the 商讯 ones, with "kind". */
    private static List<JSONObject> products() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : AccountRoutes.catalogue()) {
            all.add(new JSONObject().put("pid", c.getInt("pid")).put("pname", c.getString("class_name"))
                    .put("class_id", c.getInt("class_id")).put("site_id", c.getInt("site_id"))
                    .put("site_name", c.getString("site_name")).put("pinyin", c.optString("pinyin"))
                    .put("kind", "news"));
        }
        JSONArray sites = data.getJSONArray("business");
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            JSONArray list = site.getJSONArray("products");
            for (int j = 0; j < list.length(); j++) {
                all.add(new JSONObject(list.getJSONObject(j).toString()).put("site_id", site.getInt("site_id"))
                        .put("site_name", site.getString("site_name")).put("kind", "business"));
            }
        }
        return all;
    }

    private static JSONObject product(String pid) throws Exception {
        for (JSONObject p : products()) {
            if (String.valueOf(p.getInt("pid")).equals(pid)) {
                return p;
            }
        }
        return null;
    }

    /** 3 bought (or subscribed), 4 on trial, 5 on trial and in the cart, 1 in the cart, 0 free to add. */
    static synchronized int status(StandInServer.User user, int pid) throws Exception {
        if (user == null) {
            return 0;
        }
        Shop shop = shop(user);
        boolean inCart = cartItem(shop, pid) != null;
        if (bought(shop, pid, "formal", true)) {
            return 3;
        }
        if (bought(shop, pid, "trial", true)) {
            return inCart ? 5 : 4;
        }
        JSONObject product = product(String.valueOf(pid));
        if (product != null && "news".equals(product.getString("kind"))
                && AccountRoutes.subscriptions(user).contains(product.getInt("class_id"))) {
            return 3;
        }
        return inCart ? 1 : 0;
    }

    /** Whether a paid product order of this type holds pid. */
    private static boolean bought(Shop shop, int pid, String orderType) {
        return bought(shop, pid, orderType, false);
    }

    /** The same; if current, only an order whose effective_date has not passed counts. */
    private static boolean bought(Shop shop, int pid, String orderType, boolean current) {
        String today = LocalDate.now().format(DAY);
        for (JSONObject order : shop.orders) {
            if ("product".equals(order.optString("kind")) && orderType.equals(order.optString("order_type"))
                    && "1".equals(order.optString("status"))
                    && !(current && order.optString("effective_date").compareTo(today) < 0)) {
                JSONArray pids = order.optJSONArray("pids");
                for (int i = 0; pids != null && i < pids.length(); i++) {
                    if (pids.optInt(i) == pid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The products as the product lists give them: one entry per site, {site_name, products[]}. */
    private static JSONArray bySite(List<JSONObject> list, StandInServer.User user) throws Exception {
        Map<Integer, JSONObject> sites = new LinkedHashMap<>();
        for (JSONObject p : list) {
            JSONObject site = sites.get(p.getInt("site_id"));
            if (site == null) {
                site = new JSONObject().put("site_id", p.getInt("site_id")).put("site_name", p.getString("site_name"))
                        .put("products", new JSONArray());
                sites.put(p.getInt("site_id"), site);
            }
            site.getJSONArray("products").put(new JSONObject().put("pid", p.getInt("pid"))
                    .put("pname", p.getString("pname")).put("class_id", p.getInt("class_id"))
                    .put("site_id", p.getInt("site_id")).put("class_status", status(user, p.getInt("pid"))));
        }
        JSONArray info = new JSONArray();
        for (JSONObject site : sites.values()) {
            info.put(site);
        }
        return info;
    }

    /** The product lists' answer: zx_info (news), sx_info (商讯), cart_pdu_num. */
    private static String productLists(List<JSONObject> list, StandInServer.User user) throws Exception {
        List<JSONObject> news = new ArrayList<>();
        List<JSONObject> business = new ArrayList<>();
        for (JSONObject p : list) {
            ("news".equals(p.getString("kind")) ? news : business).add(p);
        }
        return new JSONObject().put("code", "0").put("msg", "成功").put("zx_info", bySite(news, user))
                .put("sx_info", bySite(business, user))
                .put("cart_pdu_num", user == null ? 0 : shop(user).cart.size()).toString();
    }

    /** The user named by user_id ("0" or unknown: a guest). These lists carry no token. */
    private static StandInServer.User namedUser(Map<String, String> p) {
        String id = p.get("user_id");
        return id == null || "0".equals(id) ? null : server.userWithId(id);
    }

    private static synchronized String canSubscribe(Map<String, String> p) throws Exception {
        return productLists(products(), namedUser(p));
    }

    /** Products whose name, pinyin or site contains the keyword, within search_class_id if given. */
    private static synchronized String search(Map<String, String> p) throws Exception {
        String keyword = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase() : "";
        String classId = p.get("search_class_id");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : products()) {
            boolean inClass = classId == null || classId.isEmpty() || classId.equals(String.valueOf(product.getInt("class_id")));
            boolean matches = keyword.isEmpty() ? classId != null && !classId.isEmpty()
                    : product.getString("pname").toLowerCase().contains(keyword)
                            || product.optString("pinyin").contains(keyword)
                            || product.getString("site_name").contains(keyword);
            if (inClass && matches) {
                found.add(product);
            }
        }
        return productLists(found, namedUser(p));
    }

    /** The offered terms in years, "1", "2", ... */
    private static List<String> years() throws Exception {
        List<String> years = new ArrayList<>(new TreeMap<>(toMap(data.getJSONObject("years"))).keySet());
        return years;
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.opt(key));
        }
        return map;
    }

    /** The price of pid for a term of year years (yuan, rounded). */
    private static long price(int pid, String year) throws Exception {
        return Math.round(data.getJSONObject("prices").getInt(String.valueOf(pid))
                * data.getJSONObject("years").getDouble(year));
    }

    /** The price dialog's options of pid: each term at its price (as pre_order charges it), then the trial. */
    static JSONArray priceOptions(int pid) throws Exception {
        JSONArray options = new JSONArray();
        for (String year : years()) {
            options.put(new JSONObject().put("year", year).put("year_name", year + "年")
                    .put("price", String.valueOf(price(pid, year))));
        }
        return options.put(new JSONObject().put("year", "0").put("year_name", "试用" + data.getInt("trial_days") + "天")
                .put("price", "0"));
    }

    /** Whether the user has had pid's trial (a paid trial order, as pre_order refuses a second one). */
    static synchronized boolean tried(StandInServer.User user, int pid) throws Exception {
        return bought(shop(user), pid, "trial");
    }

    // ---- cart ----

    private static JSONObject cartItem(Shop shop, int pid) {
        for (JSONObject item : shop.cart) {
            if (item.optInt("pid") == pid) {
                return item;
            }
        }
        return null;
    }

    private static int count(Shop shop, String group) {
        int n = 0;
        for (JSONObject item : shop.cart) {
            n += group.equals(item.optString("group")) ? 1 : 0;
        }
        return n;
    }

    private static synchronized String checkParentAccount(Map<String, String> p) {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (user.phone == null || user.phone.isEmpty()) {
            return StandInServer.json("code", "1071", "msg", "请先绑定手机号");
        }
        return StandInServer.json("code", "0", "msg", "成功");
    }

    /**
     * Adds pid to the cart: to the trial group while it was never tried and the group has room,
     * else to the formal group. A product in the cart or bought is not added (success "false").
     */
    private static synchronized String addProduct(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONObject product = product(p.get("pid"));
        if (product == null || (p.containsKey("site_id")
                && !p.get("site_id").equals(String.valueOf(product.getInt("site_id"))))) {
            return StandInServer.json("code", "1003", "msg", "产品不存在");
        }
        Shop shop = shop(user);
        int pid = product.getInt("pid");
        String success = "false";
        if (cartItem(shop, pid) == null && !bought(shop, pid, "formal")) {
            if (shop.cart.size() >= data.getInt("cart_limit")) {
                return new JSONObject().put("code", "1062").put("msg", "购物车产品已达上限,请联系客服")
                        .put("tel", data.getString("service_tel")).toString();
            }
            boolean trial = !bought(shop, pid, "trial") && count(shop, "trial") < data.getInt("trial_limit");
            shop.cart.add(new JSONObject().put("pid", pid).put("group", trial ? "trial" : "formal").put("selected", true));
            success = "true";
        }
        return StandInServer.ok(new JSONObject().put("success", success).put("product_num", shop.cart.size()).toString());
    }

    /** The cart as the cart screen reads it: the trial group and the formal group with its prices. */
    private static String cartAnswer(Shop shop) throws Exception {
        JSONArray trial = new JSONArray();
        JSONArray formal = new JSONArray();
        boolean allTrial = true;
        boolean allFormal = true;
        long original = 0;
        int selectedFormal = 0;
        for (JSONObject item : shop.cart) {
            JSONObject product = product(item.getString("pid"));
            boolean selected = item.getBoolean("selected");
            JSONObject row = new JSONObject().put("pid", product.getInt("pid")).put("product_name", product.getString("pname"))
                    .put("selected", String.valueOf(selected));
            if ("trial".equals(item.getString("group"))) {
                allTrial &= selected;
                trial.put(row);
            } else {
                long price = price(product.getInt("pid"), String.valueOf(shop.timer));
                int months = 12 * shop.timer + freeMonths(shop.timer);
                row.put("price", String.valueOf(price)).put("ave_price", String.valueOf(Math.round((double) price / months)));
                allFormal &= selected;
                if (selected) {
                    original += price;
                    selectedFormal++;
                }
                formal.put(row);
            }
        }
        JSONObject rule = data.getJSONObject("discount");
        int min = rule.getInt("min_products");
        long discount = selectedFormal >= min ? Math.round(original * rule.getInt("percent_off") / 100.0) : 0;
        String tip = selectedFormal > 0 && selectedFormal < min
                ? "再选" + (min - selectedFormal) + "个产品,可享" + (100 - rule.getInt("percent_off")) / 10 + "折优惠" : "";
        JSONObject info = new JSONObject()
                .put("trial", new JSONObject().put("total_price", "0").put("all_selected", String.valueOf(trial.length() > 0 && allTrial))
                        .put("products", trial))
                .put("formal", new JSONObject().put("products", formal)
                        .put("all_selected", String.valueOf(formal.length() > 0 && allFormal))
                        .put("free", String.valueOf(freeMonths(shop.timer))).put("timer", String.valueOf(shop.timer))
                        .put("tip", tip).put("total_price", String.valueOf(original - discount)).put("discount", discount)
                        .put("original_price", String.valueOf(original)));
        return StandInServer.ok(info.toString());
    }

    private static int freeMonths(int years) throws Exception {
        return data.getJSONObject("free_months").optInt(String.valueOf(years));
    }

    private static synchronized String cart(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        return user == null ? StandInServer.badToken() : cartAnswer(shop(user));
    }

    private static synchronized String orderTimes(Map<String, String> p) throws Exception {
        if (server.user(p) == null) {
            return StandInServer.badToken();
        }
        JSONArray info = new JSONArray();
        for (String year : years()) {
            info.put(Integer.parseInt(year));
        }
        return StandInServer.ok(info.toString());
    }

    /** The pids of a "12" or "5,9" parameter that are in the cart; null if one is not. */
    private static List<JSONObject> cartItems(Shop shop, String pids) {
        List<JSONObject> items = new ArrayList<>();
        for (String pid : pids == null ? new String[0] : pids.split(",")) {
            JSONObject item = pid.trim().matches("\\d+") ? cartItem(shop, Integer.parseInt(pid.trim())) : null;
            if (item == null) {
                return null;
            }
            items.add(item);
        }
        return items.isEmpty() ? null : items;
    }

    private static synchronized String removeProducts(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Shop shop = shop(user);
        List<JSONObject> items = cartItems(shop, p.get("pid"));
        if (items == null) {
            return StandInServer.json("code", "1003", "msg", "产品不在购物车中");
        }
        shop.cart.removeAll(items);
        return cartAnswer(shop);
    }

    private static synchronized String selectProducts(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Shop shop = shop(user);
        List<JSONObject> items = cartItems(shop, p.get("pids"));
        String selected = p.get("selected");
        if (items == null || !("1".equals(selected) || "0".equals(selected))) {
            return StandInServer.json("code", "1003", "msg", "参数错误");
        }
        for (JSONObject item : items) {
            item.put("selected", "1".equals(selected));
        }
        return cartAnswer(shop);
    }

    /** Moves a cart item between the groups; into trial only if never tried and the group has room. */
    private static synchronized String changeState(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Shop shop = shop(user);
        List<JSONObject> items = cartItems(shop, p.get("pid"));
        String state = p.get("state");
        if (items == null || items.size() != 1 || !("trial".equals(state) || "formal".equals(state))) {
            return StandInServer.json("code", "1003", "msg", "参数错误");
        }
        JSONObject item = items.get(0);
        if ("trial".equals(state) && !"trial".equals(item.getString("group"))) {
            if (bought(shop, item.getInt("pid"), "trial")) {
                return StandInServer.json("code", "1060", "msg", "该产品已试用过,请选择正式订阅。");
            }
            if (count(shop, "trial") >= data.getInt("trial_limit")) {
                return StandInServer.json("code", "1060", "msg",
                        "您已添加" + data.getInt("trial_limit") + "个试用产品。提交订单后,添加新的试用产品。");
            }
        }
        item.put("group", state);
        return cartAnswer(shop);
    }

    private static synchronized String changeTimer(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (!years().contains(p.get("timer"))) {
            return StandInServer.json("code", "1003", "msg", "订阅年限无效");
        }
        Shop shop = shop(user);
        shop.timer = Integer.parseInt(p.get("timer"));
        return cartAnswer(shop);
    }

    // ---- orders ----

    /** Whether sign is the pay module's signature (PaySigner) of the other parameters. */
    static boolean paySigned(Map<String, String> p) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return sign != null && sign.equals(StandInServer.md5(text.append(PAY_KEY).toString()));
    }

    /** A new unpaid order of the user, kept in its list; the caller adds what the kind needs. */
    static synchronized JSONObject newOrder(StandInServer.User user, String kind, String ref, String products,
            String price, String orderType, String effectiveDate) throws Exception {
        String payId = String.valueOf(nextPayId++);
        LocalDateTime now = LocalDateTime.now();
        JSONObject order = new JSONObject().put("pay_id", payId).put("show_pay_id", "AG" + now.format(SHOW_ID) + payId)
                .put("kind", kind).put("ref", ref).put("products", products).put("total_price", price)
                .put("order_type", orderType).put("effective_date", effectiveDate).put("add_time", now.format(TIME))
                .put("status", "0");
        shop(user).orders.add(order);
        return order;
    }

    /**
     * source "0": one product (pid) for year years, or its trial; source "1": the selected items of
     * the cart's order_type group for the cart's term. Signed with the pay key.
     */
    private static synchronized String preOrder(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (!paySigned(p)) {
            return StandInServer.json("code", "1005", "msg", "签名错误");
        }
        String orderType = p.get("order_type");
        if (!"trial".equals(orderType) && !"formal".equals(orderType)) {
            return StandInServer.json("code", "1003", "msg", "订单类型错误");
        }
        boolean trial = "trial".equals(orderType);
        Shop shop = shop(user);
        List<Integer> pids = new ArrayList<>();
        String year = trial ? "0" : p.get("year");
        if ("1".equals(p.get("source"))) {
            for (JSONObject item : shop.cart) {
                if (orderType.equals(item.getString("group")) && item.getBoolean("selected")) {
                    pids.add(item.getInt("pid"));
                }
            }
            if (!trial && !String.valueOf(shop.timer).equals(year)) {
                return StandInServer.json("code", "1003", "msg", "订阅年限无效");
            }
        } else {
            JSONObject product = product(p.get("pid"));
            if (product == null) {
                return StandInServer.json("code", "1003", "msg", "产品不存在");
            }
            pids.add(product.getInt("pid"));
        }
        if (pids.isEmpty()) {
            return StandInServer.json("code", "1003", "msg", "请选择产品");
        }
        if (!trial && !years().contains(year)) {
            return StandInServer.json("code", "1003", "msg", "订阅年限无效");
        }
        JSONArray rightPros = new JSONArray();
        for (int pid : pids) {
            if (bought(shop, pid, trial ? "trial" : "formal")) {
                rightPros.put(pid);
            }
        }
        if (rightPros.length() > 0) {
            if (trial) {
                return new JSONObject().put("code", "1062").put("msg", "您已试用过该产品,如需继续使用请订阅或致电客服")
                        .put("tel", data.getString("service_tel")).put("rightPros", rightPros).toString();
            }
            return new JSONObject().put("code", "1061").put("msg", "订单中包含已经购买的产品").put("rightPros", rightPros)
                    .toString();
        }
        List<String> names = new ArrayList<>();
        long total = 0;
        for (int pid : pids) {
            names.add(product(String.valueOf(pid)).getString("pname"));
            total += trial ? 0 : price(pid, year);
        }
        int selectedFormal = pids.size();
        JSONObject rule = data.getJSONObject("discount");
        if (!trial && "1".equals(p.get("source")) && selectedFormal >= rule.getInt("min_products")) {
            total -= Math.round(total * rule.getInt("percent_off") / 100.0);
        }
        LocalDate until = trial ? LocalDate.now().plusDays(data.getInt("trial_days"))
                : LocalDate.now().plusYears(Integer.parseInt(year)).plusMonths(freeMonths(Integer.parseInt(year)));
        JSONObject order = newOrder(user, "product", "", String.join("、", names), String.valueOf(total), orderType,
                until.format(DAY));
        order.put("pids", new JSONArray(pids)).put("year", year);
        if ("1".equals(p.get("source"))) {
            for (int pid : pids) {
                shop.cart.remove(cartItem(shop, pid));
            }
        }
        return StandInServer.ok(new JSONObject().put("show_pay_id", order.getString("show_pay_id"))
                .put("pre_pay_id", order.getString("pay_id")).put("total_price", order.getString("total_price"))
                .put("effective_date", order.getString("effective_date")).put("order_type", orderType)
                .put("products", order.getString("products")).put("EPayID", order.getString("show_pay_id"))
                .put("PayID", order.getString("pay_id")).put("price", order.getString("total_price"))
                .put("pros", order.getString("products")).toString());
    }

    /**
     * The payment of pay_id went through (trade_no from the payment service, for this order and
     * pay_way): the order turns paid; a product order opens its products to the user.
     */
    private static synchronized String payNotify(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        if (!paySigned(p)) {
            return StandInServer.json("code", "1005", "msg", "签名错误");
        }
        JSONObject order = null;
        for (JSONObject o : shop(user).orders) {
            if (o.getString("pay_id").equals(p.get("pay_id"))) {
                order = o;
            }
        }
        if (order == null) {
            return StandInServer.json("code", "1003", "msg", "订单不存在");
        }
        if ("1".equals(order.getString("status"))) {
            return StandInServer.json("code", "1064", "msg", "订单已支付");
        }
        String trade = p.get("trade_no");
        if (trade == null || !trade.startsWith("standin-" + p.get("pay_way") + "-" + order.getString("pay_id") + "-")) {
            return StandInServer.json("code", "1065", "msg", "支付未完成");
        }
        order.put("status", "1").put("trade_no", trade).put("pay_way", p.get("pay_way"));
        JSONArray pids = order.optJSONArray("pids");
        for (int i = 0; pids != null && i < pids.length(); i++) {
            JSONObject product = product(pids.getString(i));
            List<Integer> subscribed = AccountRoutes.subscriptions(user);
            if ("news".equals(product.getString("kind")) && !subscribed.contains(product.getInt("class_id"))) {
                subscribed.add(product.getInt("class_id"));
            }
        }
        return StandInServer.json("code", "0", "msg", "支付成功");
    }

    /** The user's orders, newest first. */
    private static synchronized String orderList(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        JSONArray info = new JSONArray();
        List<JSONObject> orders = shop(user).orders;
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            boolean unpaid = "0".equals(o.getString("status"));
            info.put(new JSONObject().put("pay_id", o.getString("pay_id")).put("show_pay_id", o.getString("show_pay_id"))
                    .put("products", o.getString("products")).put("total_price", o.getString("total_price"))
                    .put("order_type", o.getString("order_type")).put("add_time", o.getString("add_time"))
                    .put("effective_date", o.getString("effective_date")).put("status", o.getString("status"))
                    .put("can_pay", unpaid ? "1" : "0"));
        }
        return StandInServer.ok(info.toString());
    }

    // ---- points ----

    private static int score(Shop shop) {
        int score = 0;
        for (JSONObject entry : shop.history) {
            score += Integer.parseInt(entry.optString("score").replace("+", ""));
        }
        return score;
    }

    /** Adds points to the user's history (today, newest first); returns them. */
    private static int addPoints(Shop shop, String msg, int points) throws Exception {
        int id = shop.history.isEmpty() ? 1 : shop.history.get(0).getInt("id") + 1;
        shop.history.add(0, new JSONObject().put("id", id).put("date", LocalDate.now().format(DAY)).put("msg", msg)
                .put("score", (points >= 0 ? "+" : "") + points));
        return points;
    }

    /** The sign-in points of the n-th day in a row. */
    private static int signPoints(int day) throws Exception {
        JSONArray sign = data.getJSONObject("points").getJSONArray("sign");
        return sign.optInt(Math.min(Math.max(day, 1), sign.length()) - 1);
    }

    /** The days in a row the next sign-in would make. */
    private static int nextRun(Shop shop) {
        LocalDate today = LocalDate.now();
        if (today.equals(shop.lastSign)) {
            return shop.continuity + 1;
        }
        return today.minusDays(1).equals(shop.lastSign) ? shop.continuity + 1 : 1;
    }

    /** Counts one more of what today; false once today's limit was reached. */
    private static boolean today(Shop shop, String what, int limit) {
        String key = LocalDate.now().format(DAY) + "/" + what;
        int done = shop.daily.getOrDefault(key, 0);
        if (done >= limit) {
            return false;
        }
        shop.daily.put(key, done + 1);
        return true;
    }

    private static synchronized String myScore(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        return StandInServer.ok(new JSONObject().put("score", String.valueOf(score(shop(user)))).toString());
    }

    /** Ten history entries (after id, if given), grouped by date: [{date, info[{id, msg, score}]}]. */
    private static synchronized String scoreDetails(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        int after = p.containsKey("id") && p.get("id").matches("\\d+") ? Integer.parseInt(p.get("id")) : Integer.MAX_VALUE;
        JSONArray info = new JSONArray();
        JSONObject group = null;
        int n = 0;
        for (JSONObject entry : shop(user).history) {
            if (entry.getInt("id") >= after || n >= 10) {
                continue;
            }
            if (group == null || !group.getString("date").equals(entry.getString("date"))) {
                group = new JSONObject().put("date", entry.getString("date")).put("info", new JSONArray());
                info.put(group);
            }
            group.getJSONArray("info").put(new JSONObject().put("id", entry.getInt("id")).put("msg", entry.getString("msg"))
                    .put("score", entry.getString("score")));
            n++;
        }
        return StandInServer.ok(info.toString());
    }

    /** Ten exchange records (after exchange_id, if given), newest first. */
    private static synchronized String exchangeRecords(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        String id = p.get("exchange_id");
        int after = id != null && id.matches("\\d+") ? Integer.parseInt(id) : Integer.MAX_VALUE;
        JSONArray info = new JSONArray();
        for (JSONObject record : shop(user).exchanges) {
            if (record.getInt("exchange_id") < after && info.length() < 10) {
                info.put(new JSONObject().put("exchange_id", String.valueOf(record.getInt("exchange_id")))
                        .put("name", record.getString("name")).put("status", record.getString("status"))
                        .put("status_msg", record.getString("status_msg")).put("score", record.getString("score"))
                        .put("type", record.getString("type")));
            }
        }
        return StandInServer.ok(info.toString());
    }

    private static synchronized String exchangeDetail(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        for (JSONObject record : shop(user).exchanges) {
            if (String.valueOf(record.getInt("exchange_id")).equals(p.get("exchange_id"))) {
                return StandInServer.ok(record.toString());
            }
        }
        return StandInServer.json("code", "1003", "msg", "兑换记录不存在");
    }

    /** action 1: the daily sign-in (1001 once done today); 2: viewing an ad; 3: sharing news. */
    private static synchronized String addScore(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Shop shop = shop(user);
        JSONObject points = data.getJSONObject("points");
        String action = p.get("action");
        int added;
        if ("1".equals(action)) {
            if (LocalDate.now().equals(shop.lastSign)) {
                return StandInServer.json("code", "1001", "msg", "今日已签到,明天再来吧");
            }
            shop.continuity = nextRun(shop);
            shop.totalSigns++;
            shop.lastSign = LocalDate.now();
            added = addPoints(shop, "每日签到", signPoints(shop.continuity));
        } else if ("2".equals(action)) {
            added = today(shop, "ad", 1) ? addPoints(shop, "查看广告", points.getInt("ad")) : 0;
        } else if ("3".equals(action)) {
            added = today(shop, "news_share", 1) ? addPoints(shop, "分享资讯", points.getInt("news_share")) : 0;
        } else {
            return StandInServer.json("code", "1003", "msg", "未知的积分任务");
        }
        return StandInServer.ok(new JSONObject().put("add_score", added).put("score", score(shop))
                .put("score_tomorrow", signPoints(nextRun(shop))).put("login_days", shop.continuity)
                .put("signdays", shop.totalSigns).toString());
    }

    private static synchronized String isSign(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Shop shop = shop(user);
        boolean signed = LocalDate.now().equals(shop.lastSign);
        int run = signed || LocalDate.now().minusDays(1).equals(shop.lastSign) ? shop.continuity : 0;
        return StandInServer.ok(new JSONObject().put("is_sign", signed ? "1" : "0")
                .put("score_tomorrow", signPoints(nextRun(shop))).put("signdays", shop.totalSigns)
                .put("logindays", run).toString());
    }

    /** The app's daily start-up report: the first one of a day earns the login points. */
    private static synchronized String userSign(Map<String, String> p) throws Exception {
        StandInServer.User user = server.user(p);
        if (user == null) {
            return StandInServer.badToken();
        }
        Shop shop = shop(user);
        if (!LocalDate.now().equals(shop.lastLogin)) {
            shop.lastLogin = LocalDate.now();
            addPoints(shop, "每日登录", data.getJSONObject("points").getInt("login"));
        }
        return StandInServer.ok(new JSONObject().put("need_alert", 0).put("alert_url", "").toString());
    }

    /** A share reported by the app (no token: the user by user_id); points up to the daily limit. */
    private static synchronized String shareSuccess(Map<String, String> p) throws Exception {
        StandInServer.User user = namedUser(p);
        if (user == null) {
            return StandInServer.json("code", "1003", "msg", "用户不存在");
        }
        if (p.get("info_id") == null || p.get("info_id").isEmpty()
                || !("1".equals(p.get("share_type")) || "2".equals(p.get("share_type")))) {
            return StandInServer.json("code", "1003", "msg", "参数错误");
        }
        Shop shop = shop(user);
        JSONObject points = data.getJSONObject("points");
        int added = today(shop, "share", points.getInt("share_daily_limit")) ? addPoints(shop, "分享", points.getInt("share")) : 0;
        return StandInServer.ok(new JSONObject().put("add_score", added).put("score", score(shop)).toString());
    }

    // ---- state ----

    /** The user's shop state, seeded from shop.json on first use. */
    private static Shop shop(StandInServer.User user) throws Exception {
        Shop shop = (Shop) user.state.get("shop");
        if (shop != null) {
            return shop;
        }
        shop = new Shop();
        JSONObject seed = data.getJSONObject("users").optJSONObject(user.id);
        if (seed != null) {
            JSONArray orders = seed.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                shop.orders.add(new JSONObject(orders.getJSONObject(i).toString()));
            }
            JSONArray history = seed.getJSONArray("history");
            for (int i = 0; i < history.length(); i++) {
                shop.history.add(new JSONObject(history.getJSONObject(i).toString()));
            }
            JSONArray exchanges = seed.getJSONArray("exchanges");
            for (int i = 0; i < exchanges.length(); i++) {
                shop.exchanges.add(new JSONObject(exchanges.getJSONObject(i).toString()));
            }
            JSONObject sign = seed.getJSONObject("sign");
            shop.lastSign = LocalDate.parse(sign.getString("last"));
            shop.lastLogin = LocalDate.parse(sign.getString("last_login"));
            shop.continuity = sign.getInt("continuity");
            shop.totalSigns = sign.getInt("total");
        }
        user.state.put("shop", shop);
        return shop;
    }
}
