package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static shopserver.State.d;
import static shopserver.State.i;
import static shopserver.State.obj;
import static shopserver.State.s;

/**
 * Backend stand-in, the seller's orders, reviews, refunds and money, on the signed-in owner's store.
 * The buyer's side creates the rows read here; seller_orders.json, seller_returns.json and seller_comments.json
 * seed a few for store 1 and join the tables orders, returns and comments at start. Fields used:
 * - orders: id, order_no, user_id, store_id, state (1 unpaid, 7 paid, 2 shipped, 3 received, 5 reviewed,
 *   4 cancelled, 8 refund asked, 9 refunded), pay_type (1 Alipay, 2 WeChat), goods [{gid, skuid, name, spec,
 *   cover, price, count}], goods_amount, coupon_amount, final_amount, created, finish_time (receipt confirmed),
 *   store_deleted "1" (hidden here). Shipping writes delivery {people, phone, time} and deliver_time.
 * - returns: id, return_no, order_id, store_id, type (1 refund, 2 goods back and refund), gid and skuid (one
 *   line; empty: the whole order), amount, state and substate (as RefundDetailsActivity reads them),
 *   order_state (the order's state before the request), store_deleted. The answer writes refuse_reason,
 *   agreed_time, refund_time, and sets the order to 9 (whole order refunded) or back to order_state.
 * - comments: part 1's rows with order_id; replies write reply and reply_time.
 * Money is derived: an order's final amount less its refunds is frozen while the order is paid, shipped or in
 * refund and usable once received; withdrawals (store_withdrawals) come off the usable part.
 * Bank cards: bank_cards (store_id, bank_name, code, cardholder, phone, selected 1 or 2).
 */
public class SellerOrders {
    static final int MIN_WITHDRAWAL = 10;

    static void register(ShopServer srv) {
        State st = srv.state;
        for (String t : new String[]{"orders", "returns", "comments"}) {
            JsonArray seed = st.tables.remove("seller_" + t);
            if (seed != null) st.table(t).addAll(seed);
        }
        srv.route("GET", "app/order/storeorderlist", r -> {
            String sid = s(Sellers.owned(st, r), "id"), cat = r.q("gcatid"), pay = r.q("paytype"), from = r.q("starttime"), to = r.q("endtime");
            List<JsonObject> list = orders(st, sid, r.q("state"));
            list.removeIf(o -> !pay.isEmpty() && !pay.equals(s(o, "pay_type")) || !from.isEmpty() && day(o).compareTo(from) < 0
                    || !to.isEmpty() && day(o).compareTo(to) > 0 || !cat.isEmpty() && lines(o).stream().noneMatch(l -> inCategory(st, l, cat)));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : State.page(list, r.page(), 10)) out.add(orderBean(st, o));
            return out;
        });
        srv.route("PATCH", "app/order/delivergoods/{id}", r -> {
            JsonObject o = storeRow(st, r, "orders", r.path("id"), "订单不存在");
            if (!s(o, "state").equals("7")) throw Req.fail("该订单不能发货");
            if (r.b("deliverytime").isEmpty()) throw Req.fail("请选择送达时间");
            if (r.b("people").isEmpty()) throw Req.fail("请输入联系人");
            Accounts.checkPhone(r.b("phone"));
            o.add("delivery", obj("people", r.b("people"), "phone", r.b("phone"), "time", r.b("deliverytime")));
            o.addProperty("deliver_time", st.now());
            o.addProperty("state", "2");
            return "发货成功";
        });
        srv.route("GET", "app/order/ordergevelinfo/{id}", r -> {
            JsonObject o = storeRow(st, r, "orders", r.path("id"), "订单不存在");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("comments", c -> s(c, "order_id").equals(s(o, "id")))) {
                JsonObject u = st.byId("users", s(c, "user_id")), g = st.byId("goods", s(c, "gid"));
                out.add(obj("id", s(c, "id"), "scores", d(c, "score"), "content", s(c, "content"), "addtime", s(c, "time"),
                        "goodscover", s(g, "cover"), "goodsname", s(g, "name"),
                        "images", c.has("images") ? c.get("images") : new JsonArray(), "skuname", s(g == null ? null : Catalog.spec(g, s(c, "skuid")), "name"),
                        "name", s(u, "nick_name"), "avatar", s(u, "avatar_url"), "replycontent", s(c, "reply"), "isChecked", false));
            }
            return out;
        });
        srv.route("PATCH", "app/order/replyorder", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            if (!r.body().isJsonArray() || r.body().getAsJsonArray().size() == 0) throw Req.fail("没有需要回复的评价");
            List<JsonObject> todo = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            for (JsonElement e : r.body().getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject(), c = st.byId("comments", s(in, "id"));
                JsonObject o = c == null ? null : st.byId("orders", s(c, "order_id"));
                if (o == null || !s(o, "store_id").equals(sid)) throw new Req.Fail(404, "评价不存在");
                if (s(in, "replycontent").trim().isEmpty()) throw Req.fail("请输入回复内容");
                todo.add(c);
                texts.add(s(in, "replycontent").trim());
            }
            for (int n = 0; n < todo.size(); n++) {
                if (!s(todo.get(n), "reply").isEmpty()) continue;
                todo.get(n).addProperty("reply", texts.get(n));
                todo.get(n).addProperty("reply_time", st.now());
            }
            return "回复成功";
        });

        srv.route("GET", "app/returnorder/returnlist", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> list = Sellers.ofStore(st, "returns", sid);
            list.removeIf(t -> s(t, "store_deleted").equals("1"));
            for (JsonObject t : State.page(list, r.page(), 10)) {
                JsonObject o = st.byId("orders", s(t, "order_id")), x = st.byId("stores", sid);
                List<JsonObject> infos = new ArrayList<>();
                for (JsonObject l : lines(o)) {
                    if (s(t, "gid").isEmpty() || s(t, "gid").equals(s(l, "gid")) && s(t, "skuid").equals(s(l, "skuid"))) infos.add(info(l));
                }
                out.add(obj("id", s(t, "id"), "returnno", s(t, "return_no"), "storeid", sid, "storename", s(x, "name"),
                        "amountapplication", Catalog.money(d(t, "amount")), "returnstate", i(t, "state"), "returnordertype", i(t, "type"),
                        "returnordersubstate", i(t, "substate"), "storetel", s(x, "corp_phone"), "order_infos", infos));
            }
            return out;
        });
        srv.route("PATCH", "app/returnorder/operationreturnfirst/{rid}", r -> {
            JsonObject t = storeRow(st, r, "returns", r.path("rid"), "售后申请不存在");
            boolean first = i(t, "state") == 1, back = i(t, "state") == 2 && i(t, "substate") == 6;
            if (!first && !back) throw Req.fail("该售后申请当前不能处理");
            JsonObject o = st.byId("orders", s(t, "order_id"));
            String before = s(t, "order_state");
            if (r.b("state").equals("1")) {
                t.addProperty("agreed_time", st.now());
                if (first && i(t, "type") == 2) {
                    t.addProperty("state", 2);
                    t.addProperty("substate", 3);
                    return "操作成功";
                }
                t.addProperty("state", 3);
                t.addProperty("substate", 0);
                t.addProperty("refund_time", st.now());
                if (s(t, "gid").isEmpty()) before = "9";
            } else if (r.b("state").equals("2")) {
                if (r.b("content").isEmpty()) throw Req.fail("请输入拒绝理由");
                t.addProperty("state", 2);
                t.addProperty("substate", back ? 7 : i(t, "type") == 2 ? 4 : 1);
                t.addProperty("refuse_reason", r.b("content"));
            } else throw Req.fail("操作类型错误");
            if (o != null && s(o, "state").equals("8") && !before.isEmpty()) o.addProperty("state", before);
            return "操作成功";
        });

        srv.route("GET", "app/stores/storemoney", r -> {
            double[] m = money(st, s(Sellers.owned(st, r), "id"));
            return obj("totalmoney", round(m[0] + m[1]), "canusemoney", m[0], "freezemoney", Catalog.money(m[1]),
                    "limitmoney", MIN_WITHDRAWAL, "rate", 0.0);
        });
        srv.route("GET", "app/stores/self/balances", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders(st, sid, "3,5")) {
                String time = s(o, "finish_time").isEmpty() ? s(o, "created") : s(o, "finish_time");
                list.add(obj("mode", 1, "amount", Catalog.money(d(o, "final_amount")), "title", "订单收入 " + s(o, "order_no"), "time", time));
                for (JsonObject t : refunds(st, o))
                    list.add(obj("mode", 2, "amount", Catalog.money(d(t, "amount")), "title", "售后退款 " + s(t, "return_no"), "time", s(t, "refund_time")));
            }
            for (JsonObject w : st.where("store_withdrawals", w -> s(w, "store_id").equals(sid)))
                list.add(obj("mode", 2, "amount", s(w, "money"), "title", "提现", "time", s(w, "time")));
            list.sort(Comparator.comparing((JsonObject e) -> s(e, "time")).reversed());
            return State.page(list, r.page(), 10);
        });
        srv.route("POST", "app/stores/withdrawal", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            double amount = Catalog.number(r.b("money"));
            if (!(amount > 0) || !r.b("money").matches("\\d+(\\.\\d{1,2})?")) throw Req.fail("请输入正确的提现金额");
            if (amount > money(st, sid)[0]) throw Req.fail("提现金额不能超出可提现金额");
            if (amount < MIN_WITHDRAWAL) throw Req.fail("提现金额不能低于" + MIN_WITHDRAWAL + "元");
            String type = r.b("type");
            if (type.equals("3")) card(st, r, r.b("cardid"));
            else if (type.equals("1")) Sellers.require(r, "alipayname", "请输入支付宝账户名", "alipayaccount", "请输入支付宝账号");
            else if (!type.equals("2")) throw Req.fail("提现方式不正确");
            st.insert("store_withdrawals", obj("store_id", sid, "money", Catalog.money(amount), "type", type, "cardid", r.b("cardid"),
                    "alipayaccount", r.b("alipayaccount"), "alipayname", r.b("alipayname"), "time", st.now()));
            return "提现成功";
        });
        srv.route("GET", "app/stores/bank-card", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : st.where("bank_cards", b -> s(b, "store_id").equals(sid))) {
                out.add(obj("id", s(b, "id"), "bank_name", s(b, "bank_name"), "card", s(b, "code"), "selected", i(b, "selected"),
                        "cardholder", s(b, "cardholder"), "phone", s(b, "phone")));
            }
            return out;
        });
        srv.route("POST", "app/stores/bank-card", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            JsonObject b = obj("store_id", sid, "selected", st.where("bank_cards", k -> s(k, "store_id").equals(sid)).isEmpty() ? 1 : 2);
            cardForm(st, r, b);
            st.insert("bank_cards", b);
            return "添加成功";
        });
        srv.route("PATCH", "app/stores/bank-card/{id}", r -> {
            JsonObject b = card(st, r, r.path("id"));
            cardForm(st, r, b);
            if (r.b("selected").equals("1")) select(st, b);
            return "修改成功";
        });
        srv.route("PATCH", "app/stores/bank-card/{id}/selected", r -> {
            select(st, card(st, r, r.path("id")));
            return "设置成功";
        });
        srv.route("DELETE", "app/stores/bank-card/{id}", r -> {
            JsonObject b = card(st, r, r.path("id"));
            st.delete("bank_cards", k -> k == b);
            List<JsonObject> left = st.where("bank_cards", k -> s(k, "store_id").equals(s(b, "store_id")));
            if (i(b, "selected") == 1 && !left.isEmpty()) select(st, left.get(0));
            return "删除成功";
        });
    }

    /** The store's orders in the given states (a comma list; empty: all), newest first. */
    static List<JsonObject> orders(State st, String storeId, String states) {
        Set<String> wanted = Catalog.ids(states);
        List<JsonObject> list = Sellers.ofStore(st, "orders", storeId);
        list.removeIf(o -> s(o, "store_deleted").equals("1") || !wanted.isEmpty() && !wanted.contains(s(o, "state")));
        return list;
    }

    /** A row of the owner's store (orders, returns), or 404 with the message. */
    static JsonObject storeRow(State st, Req r, String table, String id, String missing) {
        JsonObject x = st.byId(table, id);
        if (x == null || !s(x, "store_id").equals(s(Sellers.owned(st, r), "id"))) throw new Req.Fail(404, missing);
        return x;
    }

    static String day(JsonObject o) {
        String t = s(o, "created");
        return t.length() > 10 ? t.substring(0, 10) : t;
    }

    static List<JsonObject> lines(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has("goods") && o.get("goods").isJsonArray()) for (JsonElement e : o.getAsJsonArray("goods")) out.add(e.getAsJsonObject());
        return out;
    }

    /** Whether an order line's goods sit in the store category (or one of its children). */
    static boolean inCategory(State st, JsonObject line, String cat) {
        String scat = s(st.byId("goods", s(line, "gid")), "store_category_id");
        return scat.equals(cat) || s(st.byId("store_categories", scat), "parent_id").equals(cat);
    }

    static JsonObject info(JsonObject l) {
        return obj("gid", s(l, "gid"), "goodsname", s(l, "name"), "skuid", s(l, "skuid"), "skuinfo", s(l, "spec"),
                "finalprice", Catalog.money(d(l, "price")), "goodsnum", s(l, "count"), "goodsimage", s(l, "cover"));
    }

    static JsonObject orderBean(State st, JsonObject o) {
        JsonObject x = st.byId("stores", s(o, "store_id"));
        List<JsonObject> infos = new ArrayList<>();
        int count = 0;
        for (JsonObject l : lines(o)) {
            JsonObject bean = info(l);
            bean.addProperty("gcatid", s(st.byId("goods", s(l, "gid")), "store_category_id"));
            infos.add(bean);
            count += i(l, "count");
        }
        return obj("orderid", s(o, "id"), "orderno", s(o, "order_no"), "storeid", s(x, "id"), "storename", s(x, "name"),
                "buyerid", s(o, "user_id"), "goodsnums", String.valueOf(count), "orderamount", Catalog.money(d(o, "goods_amount")),
                "finalamount", Catalog.money(d(o, "final_amount")), "orderstatus", i(o, "state"),
                "ordercoupon", Catalog.money(d(o, "coupon_amount")),
                "voucherprice", Catalog.money(d(o, "goods_amount") - d(o, "final_amount")), "storetel", s(x, "corp_phone"), "infos", infos);
    }

    static List<JsonObject> refunds(State st, JsonObject o) {
        return st.where("returns", t -> s(t, "order_id").equals(s(o, "id")) && s(t, "state").equals("3"));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** {usable, frozen} money of a store. */
    static double[] money(State st, String storeId) {
        double usable = 0, frozen = 0;
        for (JsonObject o : st.where("orders", o -> s(o, "store_id").equals(storeId))) {
            double net = d(o, "final_amount");
            for (JsonObject t : refunds(st, o)) net -= d(t, "amount");
            if (Catalog.ids("3,5").contains(s(o, "state"))) usable += net;
            if (Catalog.ids("7,2,8").contains(s(o, "state"))) frozen += net;
        }
        for (JsonObject w : st.where("store_withdrawals", w -> s(w, "store_id").equals(storeId))) usable -= d(w, "money");
        return new double[]{round(usable), round(frozen)};
    }

    static JsonObject card(State st, Req r, String id) {
        JsonObject b = st.byId("bank_cards", id);
        if (b == null || !s(b, "store_id").equals(s(Sellers.owned(st, r), "id"))) throw Req.fail("请选择银行卡");
        return b;
    }

    static void cardForm(State st, Req r, JsonObject b) {
        Sellers.require(r, "bank_name", "请输入开户银行", "code", "请输入银行卡号", "cardholder", "请输入持卡人姓名");
        if (!r.b("code").replace(" ", "").matches("\\d{12,19}")) throw Req.fail("银行卡号不正确");
        Accounts.checkPhone(r.b("phone"));
        String code = r.b("code").replace(" ", "");
        if (!st.where("bank_cards", k -> k != b && s(k, "store_id").equals(s(b, "store_id")) && s(k, "code").equals(code)).isEmpty())
            throw Req.fail("该银行卡已添加");
        b.addProperty("bank_name", r.b("bank_name"));
        b.addProperty("code", code);
        b.addProperty("cardholder", r.b("cardholder"));
        b.addProperty("phone", r.b("phone"));
    }

    static void select(State st, JsonObject b) {
        for (JsonObject k : st.where("bank_cards", k -> s(k, "store_id").equals(s(b, "store_id")))) k.addProperty("selected", k == b ? 1 : 2);
    }
}
