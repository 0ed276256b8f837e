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
 * It works on the buyer side's rows and state machine (Orders.java's top comment): orders (listed with
 * Orders.listBean, hidden here once seller_deleted), comments (order_id, store_id; replies write reply and
 * reply_time) and returns (Orders.returnListBean; an answer moves state/substate and calls Orders.syncReturn).
 * Money is derived: an order's final less its refunded returns (state 3) is frozen while the order is paid,
 * shipped or in refund (7, 2, 8) and usable once received (3, 5); withdrawals (store_withdrawals: store_id,
 * money, type, cardid, alipayaccount, alipayname, time) come off the usable part.
 * Bank cards: bank_cards (store_id, bank_name, code, cardholder, phone, selected 1 or 2).
 */
public class SellerOrders {
    static final int MIN_WITHDRAWAL = 10;

    static void register(ShopServer srv) {
        State st = srv.state;
        srv.route("GET", "app/order/storeorderlist", r -> {
            Orders.expire(st);
            String sid = s(Sellers.owned(st, r), "id"), cat = r.q("gcatid"), pay = r.q("paytype"), from = r.q("starttime"), to = r.q("endtime");
            List<JsonObject> list = orders(st, sid, r.q("state"));
            list.removeIf(o -> i(o, "seller_deleted") == 1 || !pay.isEmpty() && !pay.equals(s(o, "paytype"))
                    || !from.isEmpty() && day(o).compareTo(from) < 0 || !to.isEmpty() && day(o).compareTo(to) > 0
                    || !cat.isEmpty() && Orders.lines(o).stream().noneMatch(l -> inCategory(st, l, cat)));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : State.page(list, r.page(), 10)) out.add(Orders.listBean(st, o));
            return out;
        });
        srv.route("PATCH", "app/order/delivergoods/{id}", r -> {
            JsonObject o = order(st, r, r.path("id"));
            Orders.need(o, "7");
            if (r.b("deliverytime").isEmpty()) throw Req.fail("请选择送达时间");
            if (r.b("people").isEmpty()) throw Req.fail("请输入联系人");
            Accounts.checkPhone(r.b("phone"));
            Orders.setState(o, "2", "shippingtime", st.now(), "linkpeople", r.b("people"), "linkphone", r.b("phone"),
                    "deliverytime", r.b("deliverytime"));
            return "发货成功";
        });
        srv.route("GET", "app/order/ordergevelinfo/{id}", r -> {
            JsonObject o = order(st, r, r.path("id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("comments", c -> s(c, "order_id").equals(s(o, "id")))) {
                JsonObject u = st.byId("users", s(c, "user_id")), l = Orders.line(o, s(c, "gid"), s(c, "skuid"));
                out.add(obj("id", s(c, "id"), "scores", d(c, "score"), "content", s(c, "content"), "addtime", s(c, "time"),
                        "goodscover", s(l, "goodsimage"), "goodsname", s(l, "goodsname"),
                        "images", c.has("images") ? c.get("images") : new JsonArray(), "skuname", s(l, "skuinfo"),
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
                if (c == null || !s(c, "store_id").equals(sid)) throw new Req.Fail(404, "评价不存在");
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
            List<JsonObject> list = Sellers.ofStore(st, "returns", s(Sellers.owned(st, r), "id"));
            list.removeIf(t -> i(t, "seller_deleted") == 1);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : State.page(list, r.page(), 10)) out.add(Orders.returnListBean(st, t));
            return out;
        });
        srv.route("PATCH", "app/returnorder/operationreturnfirst/{rid}", r -> {
            JsonObject t = st.byId("returns", r.path("rid"));
            if (t == null || i(t, "seller_deleted") == 1 || !s(t, "store_id").equals(s(Sellers.owned(st, r), "id")))
                throw new Req.Fail(404, "售后单不存在");
            boolean first = i(t, "state") == 1, back = i(t, "state") == 2 && i(t, "substate") == 6;
            if (!first && !back) throw Req.fail("售后单状态已变更");
            if (r.b("state").equals("1")) {
                if (first) t.addProperty("agreetime", st.now());
                if (first && i(t, "type") == 2) {
                    t.addProperty("state", 2);
                    t.addProperty("substate", 3);
                    Orders.syncReturn(st, t);
                } else Orders.endReturn(st, t, 3);
            } else if (r.b("state").equals("2")) {
                if (r.b("content").isEmpty()) throw Req.fail("请输入拒绝理由");
                t.addProperty("state", 2);
                t.addProperty("substate", back ? 7 : i(t, "type") == 2 ? 4 : 1);
                t.addProperty("refuse_reason", r.b("content"));
                Orders.syncReturn(st, t);
            } else throw Req.fail("操作类型错误");
            return "操作成功";
        });

        srv.route("GET", "app/stores/storemoney", r -> {
            double[] m = money(st, s(Sellers.owned(st, r), "id"));
            return obj("totalmoney", Orders.round(m[0] + m[1]), "canusemoney", m[0], "freezemoney", Catalog.money(m[1]),
                    "limitmoney", MIN_WITHDRAWAL, "rate", 0.0);
        });
        srv.route("GET", "app/stores/self/balances", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders(st, sid, "3,5")) {
                list.add(obj("mode", 1, "amount", s(o, "final"), "title", "订单收入 " + s(o, "orderno"), "time", s(o, "acceptdate")));
                for (JsonObject t : refunds(st, o))
                    list.add(obj("mode", 2, "amount", s(t, "amount"), "title", "售后退款 " + s(t, "returnno"), "time", s(t, "endtime")));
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
        list.removeIf(o -> !wanted.isEmpty() && !wanted.contains(s(o, "state")));
        return list;
    }

    /** An order of the owner's approved store. */
    static JsonObject order(State st, Req r, String id) {
        Sellers.owned(st, r);
        return Orders.sellers(st, r, id);
    }

    static String day(JsonObject o) {
        String t = s(o, "createtime");
        return t.length() > 10 ? t.substring(0, 10) : t;
    }

    /** Whether an order line's store category is the category or one of its children. */
    static boolean inCategory(State st, JsonObject line, String cat) {
        String scat = s(line, "gcatid");
        return scat.equals(cat) || s(st.byId("store_categories", scat), "parent_id").equals(cat);
    }

    static List<JsonObject> refunds(State st, JsonObject o) {
        return st.where("returns", t -> s(t, "order_id").equals(s(o, "id")) && i(t, "state") == 3);
    }

    /** {usable, frozen} money of a store. */
    static double[] money(State st, String storeId) {
        double usable = 0, frozen = 0;
        for (JsonObject o : st.where("orders", o -> s(o, "store_id").equals(storeId))) {
            double net = d(o, "final");
            for (JsonObject t : refunds(st, o)) net -= d(t, "amount");
            if (Catalog.ids("3,5").contains(s(o, "state"))) usable += net;
            if (Catalog.ids("7,2,8").contains(s(o, "state"))) frozen += net;
        }
        for (JsonObject w : st.where("store_withdrawals", w -> s(w, "store_id").equals(storeId))) usable -= d(w, "money");
        return new double[]{Orders.round(usable), Orders.round(frozen)};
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
