package shopserver;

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
 * Backend stand-in, the seller's marketing: store banners, coupons (with who claimed and used them) and
 * discount activities (table activities: store_id, title, discount, starttime, endtime, image, gids, remark,
 * ended). Each works on the signed-in owner's store.
 */
public class Marketing {
    static void register(ShopServer srv) {
        State st = srv.state;
        srv.route("GET", "app/stores/bannerlist", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            List<JsonObject> list = st.where("store_banners", b -> s(b, "store_id").equals(sid));
            list.sort(Comparator.comparingDouble(b -> d(b, "sort")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : list) {
                out.add(obj("id", s(b, "id"), "imgurl", s(b, "imgurl"), "type", i(b, "type"), "goodsid", s(b, "goodsid"),
                        "hrefurl", s(b, "hrefurl"), "linkremark", s(st.byId("goods", s(b, "goodsid")), "name"), "sort", s(b, "sort")));
            }
            return out;
        });
        srv.route("POST", "app/stores/banneradd", r -> {
            JsonObject b = obj("store_id", s(Sellers.owned(st, r), "id"));
            if (r.b("imgurl").isEmpty()) throw Req.fail("请上传Banner图片");
            banner(st, r, b);
            st.insert("store_banners", b);
            return "添加成功";
        });
        srv.route("PATCH", "app/stores/banneredit/{id}", r -> {
            banner(st, r, own(st, r, "store_banners", r.path("id"), "Banner不存在"));
            return "修改成功";
        });
        srv.route("DELETE", "app/stores/banner/{id}", r -> {
            JsonObject b = own(st, r, "store_banners", r.path("id"), "Banner不存在");
            st.delete("store_banners", x -> x == b);
            return "删除成功";
        });

        srv.route("GET", "app/coupons/list", r -> {
            List<JsonObject> list = Sellers.ofStore(st, "coupons", s(Sellers.owned(st, r), "id"));
            list.removeIf(c -> i(c, "deleted") == 1);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : State.page(list, r.page(), 10)) out.add(coupon(st, c));
            return out;
        });
        srv.route("POST", "app/coupons", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            Sellers.require(r, "name", "请输入优惠券名称", "preferentialamount", "请输入优惠金额", "amount", "请输入使用门槛");
            double off = Catalog.number(r.b("preferentialamount")), min = Catalog.number(r.b("amount"));
            if (!(off > 0) || !(min >= 0)) throw Req.fail("金额不正确");
            if (off >= min) throw Req.fail("使用门槛须大于优惠金额");
            String use = r.b("usetype");
            Set<String> rel = Catalog.ids(r.b("releationid"));
            if (use.equals("1") || use.equals("2")) {
                if (rel.isEmpty()) throw Req.fail("请选择使用条件");
                for (String id : rel) {
                    if (use.equals("1") ? st.byId("prefectures", id) == null : !s(st.byId("goods", id), "store_id").equals(sid))
                        throw Req.fail("使用条件不正确");
                }
            } else if (!use.equals("0")) throw Req.fail("使用范围不正确");
            if (!r.b("sendnums").matches("[1-9]\\d{0,6}")) throw Req.fail("请输入正确的发放数量");
            if (!r.b("receivenums").matches("\\d{1,7}")) throw Req.fail("请输入正确的每人限领数量");
            dates(r);
            st.insert("coupons", obj("store_id", sid, "name", r.b("name"), "preferentialamount", Catalog.money(off),
                    "amount", Catalog.money(min), "usetype", Integer.parseInt(use), "releationid", String.join(",", rel),
                    "sendnums", Integer.parseInt(r.b("sendnums")), "receivenums", Integer.parseInt(r.b("receivenums")),
                    "starttime", r.b("starttime"), "endtime", r.b("endtime"), "remark", r.b("remark"), "deleted", 0, "created", st.now()));
            return "添加成功";
        });
        srv.route("DELETE", "app/coupons/{id}", r -> {
            JsonObject c = own(st, r, "coupons", r.path("id"), "优惠券不存在");
            c.addProperty("deleted", 1);
            return "删除成功";
        });
        srv.route("GET", "app/activity", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : State.page(Sellers.ofStore(st, "activities", s(Sellers.owned(st, r), "id")), r.page(), 10)) {
                out.add(obj("id", s(a, "id"), "title", s(a, "title"), "state", state(st, a), "imageurl", s(a, "image"),
                        "starttime", s(a, "starttime"), "endtime", s(a, "endtime")));
            }
            return out;
        });
        srv.route("POST", "app/activity", r -> {
            String sid = s(Sellers.owned(st, r), "id");
            Sellers.require(r, "name", "请输入活动名称", "gidList", "请选择活动商品", "discount", "请输入商品折扣", "image", "请上传活动图片");
            double discount = Catalog.number(r.b("discount"));
            if (!(discount > 0 && discount < 10) || !r.b("discount").matches("\\d+(\\.\\d{1,2})?")) throw Req.fail("请输入正确的折扣");
            Set<String> gids = Catalog.ids(r.b("gidList"));
            for (String id : gids) Sellers.managedGoods(st, r, id);
            dates(r);
            st.insert("activities", obj("store_id", sid, "title", r.b("name"), "discount", r.b("discount"), "starttime", r.b("starttime"),
                    "endtime", r.b("endtime"), "image", st.url(r.b("image")), "gids", String.join(",", gids), "remark", r.b("remark"),
                    "ended", 0, "created", st.now()));
            return "添加成功";
        });
        srv.route("PATCH", "app/activity/activityend/{id}", r -> {
            JsonObject a = own(st, r, "activities", r.path("id"), "活动不存在");
            if (state(st, a) != 1) throw Req.fail("活动未在进行中");
            a.addProperty("ended", 1);
            return "活动已结束";
        });
        srv.route("DELETE", "app/activity/{id}", r -> {
            JsonObject a = own(st, r, "activities", r.path("id"), "活动不存在");
            if (state(st, a) == 1) throw Req.fail("活动进行中，请先结束活动");
            st.delete("activities", x -> x == a);
            return "删除成功";
        });
    }

    /** A row of the owner's store in the table, or 404 with the message. */
    static JsonObject own(State st, Req r, String table, String id, String missing) {
        JsonObject x = st.byId(table, id);
        if (x == null || i(x, "deleted") == 1 || !s(x, "store_id").equals(s(Sellers.owned(st, r), "id"))) throw new Req.Fail(404, missing);
        return x;
    }

    static void banner(State st, Req r, JsonObject b) {
        if (!r.b("sort").matches("\\d{1,6}")) throw Req.fail("请输入排序");
        String type = r.b("type");
        if (type.equals("1") && r.b("hrefurl").isEmpty()) throw Req.fail("请输入链接地址");
        if (type.equals("2")) {
            JsonObject g = st.byId("goods", r.b("goodsid"));
            if (g == null || i(g, "deleted") == 1 || !s(g, "store_id").equals(s(b, "store_id"))) throw Req.fail("请选择商品");
        } else if (!type.equals("1")) throw Req.fail("Banner类型不正确");
        if (!r.b("imgurl").isEmpty()) b.addProperty("imgurl", st.url(r.b("imgurl")));
        b.addProperty("sort", r.b("sort"));
        b.addProperty("type", Integer.parseInt(type));
        b.addProperty("hrefurl", type.equals("1") ? r.b("hrefurl") : "");
        b.addProperty("goodsid", type.equals("2") ? r.b("goodsid") : "");
    }

    /** Checks starttime and endtime (yyyy-MM-dd, the end after the start). */
    static void dates(Req r) {
        if (!r.b("starttime").matches("\\d{4}-\\d{2}-\\d{2}")) throw Req.fail("请选择开始时间");
        if (!r.b("endtime").matches("\\d{4}-\\d{2}-\\d{2}")) throw Req.fail("请选择结束时间");
        if (r.b("endtime").compareTo(r.b("starttime")) <= 0) throw Req.fail("结束时间须晚于开始时间");
    }

    /** 0 not started, 1 running, 2 ended. */
    static int state(State st, JsonObject a) {
        if (i(a, "ended") == 1 || s(a, "endtime").compareTo(st.today()) < 0) return 2;
        return s(a, "starttime").compareTo(st.today()) > 0 ? 0 : 1;
    }

    static JsonObject coupon(State st, JsonObject c) {
        List<JsonObject> claims = st.where("user_coupons", k -> s(k, "coupon_id").equals(s(c, "id")));
        int state = s(c, "starttime").compareTo(st.today()) > 0 ? 1 : s(c, "endtime").compareTo(st.today()) < 0 ? 3 : 2;
        return obj("id", s(c, "id"), "name", s(c, "name"), "sendnums", i(c, "sendnums"), "leadnums", claims.size(),
                "usenums", claims.stream().filter(k -> Rewards.couponState(st, k).equals("1")).count(), "amount", s(c, "amount"),
                "preferentialamount", s(c, "preferentialamount"), "starttime", s(c, "starttime"), "endtime", s(c, "endtime"),
                "receivenums", i(c, "receivenums"), "state", state, "usetype", i(c, "usetype"), "releationid", s(c, "releationid"),
                "remark", s(c, "remark"), "linkremark", i(c, "usetype") == 0 ? "全部商品" : String.join("、", Catalog.relationNames(st, c)));
    }
}
