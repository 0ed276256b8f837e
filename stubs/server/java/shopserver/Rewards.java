package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static shopserver.Catalog.money;
import static shopserver.State.d;
import static shopserver.State.i;
import static shopserver.State.newest;
import static shopserver.State.obj;
import static shopserver.State.s;

/**
 * Backend stand-in, the buyer's rewards: coupons, HX vouchers (the user's point, ledger integrals: mode "1" in,
 * "0" out), the lottery (lotteries; lottery_codes: lottery_id, user_id, code; drawn at endtime: winningnumber,
 * win_user, drawtime, order_id once claimed), free help (free_goods; free_helps: free_id, user_id, helpers,
 * received, order_id), referral (users.referrer_id) with its balance (ledger balances: mode 1 in, 2 out) and
 * withdrawals (user_id, type, amount, fee, user_name, user_account, state "0" waiting, time).
 */
public class Rewards {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ShopServer srv) {
        State st = srv.state;
        srv.route("GET", "app/users/self/coupons", r -> {
            String uid = r.uid(), state = r.q("state").isEmpty() ? "0" : r.q("state");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : newest(st.where("user_coupons", k -> s(k, "user_id").equals(uid) && st.byId("coupons", s(k, "coupon_id")) != null
                    && couponState(st, k).equals(state)), r.page())) {
                JsonObject c = st.byId("coupons", s(k, "coupon_id")), x = st.byId("stores", s(c, "store_id"));
                out.add(obj("id", s(k, "id"), "state", state, "state_text", state.equals("0") ? "未使用" : state.equals("1") ? "已使用" : "已过期",
                        "store_id", s(c, "store_id"), "store_name", x == null ? "惠享平台" : s(x, "name"), "name", s(c, "name"),
                        "coupon_amount", s(c, "preferentialamount"), "meet_amount", s(c, "amount"), "begin_date", s(c, "starttime"),
                        "end_date", s(c, "endtime"), "use_type", i(c, "usetype"), "use_type_text", Catalog.typeText(st, c),
                        "relation_id", s(c, "releationid"), "remark", s(c, "remark")));
            }
            return out;
        });
        srv.route("GET", "app/coupons/receive/{id}", r -> {
            String store = s(r.user(), "store_id");
            JsonObject c = st.byId("coupons", r.path("id"));
            if (c == null || store.isEmpty() || !store.equals(s(c, "store_id"))) throw new Req.Fail(404, "优惠券不存在");
            boolean used = r.q("isuse").equals("1");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : newest(st.where("user_coupons", k -> s(k, "coupon_id").equals(s(c, "id"))
                    && (!used || couponState(st, k).equals("1"))), r.page())) {
                JsonObject u = st.byId("users", s(k, "user_id"));
                out.add(obj("useracct", s(u, "phone").replaceFirst("(\\d{3})\\d{4}(\\d+)", "$1****$2"), "userhead", s(u, "avatar_url"),
                        "username", s(u, "nick_name"), "usestate", Integer.parseInt(couponState(st, k))));
            }
            return out;
        });
        srv.route("GET", "app/users/self/integrals", r -> {
            String uid = r.uid(), mode = r.q("mode");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : newest(st.where("integrals", x -> s(x, "user_id").equals(uid) && (mode.isEmpty() || s(x, "mode").equals(mode))), r.page()))
                out.add(obj("mode", s(x, "mode"), "amount", s(x, "amount"), "title", s(x, "title"), "time", s(x, "time")));
            return out;
        });

        srv.route("GET", "app/prize/{path}", r -> {
            draw(st);
            String uid = s(r.userOrNull(), "id");
            List<JsonObject> out = new ArrayList<>();
            switch (r.path("path")) {
                case "objectnews":
                    for (JsonObject l : st.where("lotteries", l -> !s(l, "win_user").isEmpty())) {
                        JsonObject u = st.byId("users", s(l, "win_user"));
                        out.add(obj("name", s(u, "nick_name"), "image", s(u, "avatar_url"), "goodsname", s(l, "goodsname")));
                    }
                    return out;
                case "zeronews":
                    for (JsonObject h : st.rows("free_helps")) {
                        JsonObject f = st.byId("free_goods", s(h, "free_id")), u = st.byId("users", s(h, "user_id"));
                        if (f != null && helpers(h) >= i(f, "limitnums"))
                            out.add(obj("name", s(u, "nick_name"), "image", s(u, "avatar_url"), "goodsname", s(f, "name")));
                    }
                    return out;
                case "objectlist":
                    for (JsonObject l : newest(st.where("lotteries", l -> String.valueOf(drawState(l)).equals(r.q("state"))), r.page()))
                        out.add(obj("gid", s(l, "id"), "image", s(l, "image"), "partstate", codes(st, l, uid).isEmpty() ? 0 : 1,
                                "goodsname", s(l, "goodsname"), "price", s(l, "price"), "goodsnums", i(l, "goodsnums")));
                    return out;
                case "zerolist":
                    for (JsonObject f : newest(st.where("free_goods", f -> String.valueOf(freeState(st, f)).equals(r.q("state"))), r.page()))
                        out.add(obj("gid", s(f, "id"), "image", s(f, "cover"), "partstate", help(st, f, uid) == null ? 0 : 1,
                                "goodsname", s(f, "name"), "price", s(f, "price"), "goodsnums", i(f, "goodsnums")));
                    return out;
                case "objectpartlist":
                    String me = r.uid();
                    for (JsonObject l : newest(st.where("lotteries", l -> !codes(st, l, me).isEmpty()), r.page()))
                        out.add(obj("gid", s(l, "id"), "image", s(l, "image"), "state", drawState(l), "goodsname", s(l, "goodsname"),
                                "price", s(l, "price"), "isopen", drawState(l) == 1 ? 0 : 1, "goodsnums", i(l, "goodsnums")));
                    return out;
                case "zeropartlist":
                    String self = r.uid();
                    for (JsonObject h : newest(st.where("free_helps", h -> s(h, "user_id").equals(self) && st.byId("free_goods", s(h, "free_id")) != null), r.page())) {
                        JsonObject f = st.byId("free_goods", s(h, "free_id"));
                        int state = s(f, "starttime").compareTo(st.now()) > 0 ? 0 : freeState(st, f) == 1 && helpers(h) < i(f, "limitnums") ? 1 : 2;
                        out.add(obj("gid", s(f, "id"), "image", s(f, "cover"), "state", state, "goodsname", s(f, "name"),
                                "price", s(f, "price"), "isopen", 0, "goodsnums", i(f, "goodsnums")));
                    }
                    return out;
                default:
                    throw new Req.Fail(404, "接口不存在");
            }
        });
        srv.route("GET", "app/prize/objectgoodsinfo/{id}", r -> {
            draw(st);
            JsonObject l = lottery(st, r.path("id"));
            return obj("gid", s(l, "id"), "goodsname", s(l, "goodsname"), "image", s(l, "image"), "price", s(l, "price"),
                    "partcounts", codes(st, l).size(), "limitnums", i(l, "limitnums"),
                    "starttime", s(l, "starttime"), "endtime", s(l, "endtime"), "activityinfo", s(l, "activityinfo"),
                    "goodsbody", body(s(l, "goodsname"), s(l, "image")), "state", drawState(l));
        });
        srv.route("GET", "app/prize/wincodelist/{id}", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : codes(st, lottery(st, r.path("id")), r.uid())) out.add(obj("codenumber", s(c, "code"), "addtime", s(c, "time")));
            return out;
        });
        srv.route("GET", "app/prize/result/{id}", r -> {
            draw(st);
            JsonObject l = lottery(st, r.path("id"));
            if (drawState(l) == 1) throw Req.fail("尚未开奖");
            Set<String> people = new HashSet<>();
            for (JsonObject c : codes(st, l)) people.add(s(c, "user_id"));
            return obj("winningnumber", s(l, "winningnumber"), "starttime", s(l, "drawtime"), "endtime", s(l, "endtime"),
                    "iswin", s(l, "win_user").equals(r.uid()) ? 1 : 0, "peoplenums", String.valueOf(people.size()));
        });
        srv.route("GET", "app/prize/zerogoodsinfo/{id}", r -> {
            JsonObject f = st.byId("free_goods", r.path("id"));
            if (f == null) throw new Req.Fail(404, "商品不存在");
            JsonObject h = help(st, f, s(r.userOrNull(), "id"));
            JsonArray helpers = h == null ? new JsonArray() : h.getAsJsonArray("helpers");
            return obj("ret", obj("gid", s(f, "id"), "goodsname", s(f, "name"), "image", s(f, "cover"), "price", s(f, "price"),
                            "partcounts", helpers.size(), "goodsnums", i(f, "goodsnums"), "starttime", s(f, "starttime"), "endtime", s(f, "endtime"),
                            "activityinfo", s(f, "activityinfo"), "goodsbody", body(s(f, "name"), s(f, "cover")), "state", freeState(st, f),
                            "isreceive", h == null ? 0 : i(h, "received"), "limitnums", i(f, "limitnums")),
                    "list", helpers);
        });

        srv.route("GET", "app/users/self/spread-info", r -> {
            JsonObject u = r.user(), ref = st.byId("users", s(u, "referrer_id"));
            List<JsonObject> all = spreads(st, s(u, "id"), "0");
            return obj("balance", d(u, "balance"),
                    "referrer", obj("user_name", ref == null ? "暂无推荐人" : s(ref, "nick_name"), "avatar", s(ref, "avatar_url")),
                    "ext_data", obj("total", String.valueOf(all.size()), "member", String.valueOf(spreads(st, s(u, "id"), "1").size()),
                            "store", String.valueOf(spreads(st, s(u, "id"), "2").size())));
        });
        srv.route("GET", "app/users/self/spreads", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : newest(spreads(st, r.uid(), r.q("type")), r.page())) {
                boolean store = hasStore(st, u);
                out.add(obj("avatar", s(u, "avatar_url"), "nick_name", s(u, "nick_name"), "identity", store ? "2" : "1",
                        "identity_text", store ? "店铺" : "会员"));
            }
            return out;
        });
        srv.route("GET", "app/users/moneyinfo", r -> {
            r.user();
            JsonObject w = st.config.getAsJsonObject("withdraw");
            return obj("datum", i(w, "datum"), "charge", d(w, "charge"));
        });
        srv.route("POST", "app/users/self/money/{type}", r -> {
            JsonObject u = r.user(), w = st.config.getAsJsonObject("withdraw");
            String type = r.path("type");
            if (!type.equals("alipay") && !type.equals("wechat")) throw new Req.Fail(404, "不支持的提现方式");
            if (type.equals("alipay") && (r.b("user_name").isEmpty() || r.b("user_account").isEmpty())) throw Req.fail("请输入支付宝账户");
            double amount = Catalog.number(r.b("amount")), datum = d(w, "datum");
            if (!(amount > 0) || Math.abs(amount * 100 - Math.round(amount * 100)) > 1e-6) throw Req.fail("提现金额不正确");
            if (datum > 0 && Math.abs(amount / datum - Math.round(amount / datum)) > 1e-9) throw Req.fail("提现金额须为" + i(w, "datum") + "的整数倍");
            if (amount > d(u, "balance") + 1e-9) throw Req.fail("可提现余额不足");
            double fee = Orders.round(amount * d(w, "charge"));
            String name = type.equals("alipay") ? "支付宝" : "微信";
            balance(st, u, -amount, "提现到" + name + (fee > 0 ? "（手续费" + money(fee) + "）" : ""));
            st.insert("withdrawals", obj("user_id", s(u, "id"), "type", type, "amount", money(amount), "fee", money(fee),
                    "user_name", r.b("user_name"), "user_account", type.equals("alipay") ? r.b("user_account") : s(u.getAsJsonObject("openids"), "1"),
                    "state", "0", "time", st.now()));
            return "提现申请已提交";
        });
        srv.route("GET", "app/users/self/balances", r -> {
            String uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : newest(st.where("balances", x -> s(x, "user_id").equals(uid)), r.page()))
                out.add(obj("mode", i(x, "mode"), "amount", s(x, "amount"), "title", s(x, "title"), "time", s(x, "time")));
            return out;
        });
    }

    /** "0" unused, "1" used, "2" expired. */
    static String couponState(State st, JsonObject k) {
        if (s(k, "state").equals("1")) return "1";
        return s(k, "state").equals("2") || s(st.byId("coupons", s(k, "coupon_id")), "endtime").compareTo(st.today()) < 0 ? "2" : "0";
    }

    /** Adds to (or takes from) the user's HX vouchers, with a ledger line. */
    public static void points(State st, JsonObject u, double delta, String title) {
        u.addProperty("point", new BigDecimal(money(d(u, "point") + delta)).stripTrailingZeros().toPlainString());
        st.insert("integrals", obj("user_id", s(u, "id"), "mode", delta >= 0 ? "1" : "0",
                "amount", new BigDecimal(money(Math.abs(delta))).stripTrailingZeros().toPlainString(), "title", title, "time", st.now()));
    }

    /** Adds to (or takes from) the user's referral balance, with a ledger line. */
    public static void balance(State st, JsonObject u, double delta, String title) {
        u.addProperty("balance", money(d(u, "balance") + delta));
        st.insert("balances", obj("user_id", s(u, "id"), "mode", delta >= 0 ? 1 : 2, "amount", money(Math.abs(delta)), "title", title, "time", st.now()));
    }

    static JsonObject lottery(State st, String id) {
        JsonObject l = st.byId("lotteries", id);
        if (l == null) throw new Req.Fail(404, "抽奖商品不存在");
        return l;
    }

    /** 1 running, 2 drawn. */
    static int drawState(JsonObject l) {
        return s(l, "drawtime").isEmpty() ? 1 : 2;
    }

    /** Draws every lottery whose end time has passed: one of its codes wins. */
    static void draw(State st) {
        for (JsonObject l : st.where("lotteries", l -> drawState(l) == 1 && s(l, "endtime").compareTo(st.now()) <= 0)) {
            List<JsonObject> codes = codes(st, l);
            JsonObject win = codes.isEmpty() ? null : codes.get(RANDOM.nextInt(codes.size()));
            l.addProperty("winningnumber", s(win, "code"));
            l.addProperty("win_user", s(win, "user_id"));
            l.addProperty("drawtime", s(l, "endtime"));
        }
    }

    /** All codes of the lottery. */
    static List<JsonObject> codes(State st, JsonObject l) {
        return st.where("lottery_codes", c -> s(c, "lottery_id").equals(s(l, "id")));
    }

    /** The user's codes of the lottery (none for "", no one signed in). */
    static List<JsonObject> codes(State st, JsonObject l, String uid) {
        return st.where("lottery_codes", c -> s(c, "lottery_id").equals(s(l, "id")) && !uid.isEmpty() && s(c, "user_id").equals(uid));
    }

    /** 1 running, 2 ended. */
    static int freeState(State st, JsonObject f) {
        return s(f, "endtime").compareTo(st.now()) > 0 ? 1 : 2;
    }

    static JsonObject help(State st, JsonObject f, String uid) {
        for (JsonObject h : st.rows("free_helps")) if (s(h, "free_id").equals(s(f, "id")) && !uid.isEmpty() && s(h, "user_id").equals(uid)) return h;
        return null;
    }

    static int helpers(JsonObject h) {
        return h.getAsJsonArray("helpers").size();
    }

    /** The goods body the details pages show in a web view. */
    static String body(String name, String image) {
        return "<p>" + name + "</p><img src=\"" + image + "\" style=\"width:100%\"/>";
    }

    static boolean hasStore(State st, JsonObject u) {
        return s(st.byId("stores", s(u, "store_id")), "owner_id").equals(s(u, "id"));
    }

    /** Users the user referred: type "1" members, "2" store owners, else all. */
    static List<JsonObject> spreads(State st, String uid, String type) {
        return st.where("users", u -> s(u, "referrer_id").equals(uid)
                && (type.equals("1") ? !hasStore(st, u) : !type.equals("2") || hasStore(st, u)));
    }
}
