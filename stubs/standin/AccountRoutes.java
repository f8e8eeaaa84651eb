package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stand-in server's account routes: login, logout, token check, permissions, service line. */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(final StandInServer server) {
        server.route("/agri/5.0/login", p -> {
            StandInServer.User user = server.login(p.get("user_name"), String.valueOf(p.get("pwd")));
            if (user == null) {
                return StandInServer.json("code", "1002", "msg", "会员账号或密码错误");
            }
            return new JSONObject().put("code", "0").put("msg", "登录成功").put("access_token", user.token)
                    .put("user_id", user.id).put("phone", user.phone).put("name", "客服经理")
                    .put("is_first_login", "0").put("bind_tel", user.phone).toString();
        });
        server.route("/agri/5.0/logout", p -> {
            StandInServer.User user = server.user(p);
            if (user == null) {
                return StandInServer.badToken();
            }
            user.token = null;
            return StandInServer.json("code", "0", "msg", "退出成功");
        });
        server.route("/integral/checktoken", p -> server.user(p) == null ? StandInServer.badToken()
                : StandInServer.json("code", "0", "msg", "成功"));
        server.route("/agri/5.0/userpower", p -> {
            StandInServer.User user = server.user(p);
            return user == null ? StandInServer.badToken() : StandInServer.ok(subscribed(server, user).toString());
        });
        server.route("/agri/5.0/cooperate_partner", p -> StandInServer.ok(
                new JSONObject().put("pic_url", "https://mapi.example/static/partner.png").toString()));
        server.route("/agri/5.0/kefutel", p -> StandInServer.ok(
                new JSONObject().put("phone", "4000000000").put("name", "服务热线").toString()));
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
