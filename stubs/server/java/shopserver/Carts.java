package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static shopserver.State.i;
import static shopserver.State.obj;
import static shopserver.State.s;

/** Backend stand-in, the buyer's cart and shipping addresses (with the cities' district list). */
public class Carts {
    static void register(ShopServer srv) {
        State st = srv.state;
        srv.route("POST", "app/carts/cartadd", r -> {
            JsonObject u = r.user();
            String uid = s(u, "id");
            JsonObject g = Catalog.goods(st, r.b("gid"));
            if (!Catalog.onSale(st, g)) throw Req.fail("该商品已下架");
            if (s(u, "store_id").equals(s(g, "store_id"))) throw Req.fail("不能购买自己门店的商品");
            JsonObject spec = Catalog.spec(g, r.b("skuid"));
            if (spec == null) throw Req.fail("请选择商品规格");
            int count = count(r.b("count"));
            String city = Catalog.cityOf(st, g);
            if (!r.b("cid").isEmpty() && !r.b("cid").equals(city)) throw Req.fail("该商品不在当前城市");
            List<JsonObject> same = st.where("carts", c -> s(c, "user_id").equals(uid) && s(c, "gid").equals(r.b("gid"))
                    && s(c, "skuid").equals(r.b("skuid")));
            int total = count + (same.isEmpty() ? 0 : i(same.get(0), "count"));
            if (total > i(spec, "stock")) throw Req.fail("库存不足");
            if (same.isEmpty()) {
                st.insert("carts", obj("user_id", uid, "gid", r.b("gid"), "skuid", r.b("skuid"), "count", total, "cid", city, "time", st.now()));
            } else {
                same.get(0).addProperty("count", total);
            }
            return "添加成功";
        });
        srv.route("GET", "app/carts", r -> {
            String uid = r.uid();
            Map<String, JsonObject> stores = new LinkedHashMap<>();
            for (JsonObject c : st.where("carts", c -> s(c, "user_id").equals(uid))) {
                JsonObject g = st.byId("goods", s(c, "gid"));
                if (g == null || !r.q("cid").isEmpty() && !Catalog.cityOf(st, g).equals(r.q("cid"))) continue;
                JsonObject store = st.byId("stores", s(g, "store_id"));
                JsonObject spec = Catalog.spec(g, s(c, "skuid"));
                JsonObject row = stores.computeIfAbsent(s(store, "id"), k -> obj("sid", k, "storename", s(store, "name"),
                        "goods", new ArrayList<>(), "isSelected", false));
                row.getAsJsonArray("goods").add(obj("scid", s(c, "id"), "gid", s(g, "id"), "goodsname", s(g, "name"),
                        "goodsshow", Catalog.onSale(st, g) ? 1 : 0, "goodsaudit", i(g, "audit"),
                        "deleted", i(g, "deleted") == 1 || spec == null ? 1 : 0, "skuid", s(c, "skuid"), "skuname", s(spec, "name"),
                        "price", State.d(spec, "store_price"), "image", s(g, "cover"), "goodsnum", i(c, "count"), "isSelected", false));
            }
            return new ArrayList<>(stores.values());
        });
        srv.route("PATCH", "app/carts/cartedit/{id}", r -> {
            String uid = r.uid();
            JsonObject c = st.byId("carts", r.path("id"));
            if (c == null || !s(c, "user_id").equals(uid)) throw new Req.Fail(404, "购物车商品不存在");
            int count = count(r.b("count"));
            JsonObject g = st.byId("goods", s(c, "gid"));
            JsonObject spec = g == null ? null : Catalog.spec(g, s(c, "skuid"));
            if (spec == null || i(g, "deleted") == 1 || !Catalog.onSale(st, g)) throw Req.fail("该商品已失效");
            if (count > i(spec, "stock")) throw Req.fail("库存不足");
            c.addProperty("count", count);
            return "修改成功";
        });
        srv.route("PUT", "app/carts/cartdelete", r -> {
            String uid = r.uid();
            Set<String> ids = Catalog.ids(r.b("ids"));
            st.delete("carts", c -> s(c, "user_id").equals(uid) && ids.contains(s(c, "id")));
            return "删除成功";
        });

        srv.route("GET", "app/address/addresslist", r -> {
            String uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.where("addresses", a -> s(a, "user_id").equals(uid) && (r.q("cid").isEmpty() || s(a, "cid").equals(r.q("cid"))))) {
                JsonObject bean = address(st, a);
                if (s(a, "isdefault").equals("1")) out.add(0, bean); else out.add(bean);
            }
            return out;
        });
        srv.route("POST", "app/address/addressadd", r -> {
            String uid = r.uid();
            JsonObject a = st.insert("addresses", obj("user_id", uid));
            try {
                fill(st, r, a);
            } catch (Req.Fail f) {
                st.delete("addresses", x -> x == a);
                throw f;
            }
            return "添加成功";
        });
        srv.route("PATCH", "app/address/addressedit/{aid}", r -> {
            fill(st, r, own(st, r, r.path("aid")));
            return "修改成功";
        });
        srv.route("DELETE", "app/address/{id}", r -> {
            JsonObject a = own(st, r, r.path("id"));
            st.delete("addresses", x -> x == a);
            keepDefault(st, a);
            return "删除成功";
        });
        srv.route("PATCH", "app/address/addressisdefault", r -> {
            JsonObject a = own(st, r, r.b("aid"));
            a.addProperty("isdefault", "1");
            keepDefault(st, a);
            return "设置成功";
        });
        srv.route("GET", "app/address/citylist", r -> {
            List<JsonObject> out = new ArrayList<>();
            JsonObject only = st.byId("cities", r.q("id"));
            for (JsonObject c : only != null ? Collections.singletonList(only) : Catalog.openCities(st)) {
                for (JsonElement e : c.getAsJsonArray("areas")) {
                    JsonObject area = e.getAsJsonObject();
                    out.add(obj("id", s(area, "id"), "name", (only != null ? "" : s(c, "name") + " ") + s(area, "name")));
                }
            }
            return out;
        });
    }

    static int count(String text) {
        try {
            int n = Integer.parseInt(text);
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) { }
        throw Req.fail("商品数量不正确");
    }

    /** The city and the district of an area id, or null. */
    static JsonObject[] area(State st, String areaId) {
        for (JsonObject c : st.rows("cities")) {
            for (JsonElement e : c.getAsJsonArray("areas")) {
                if (s(e.getAsJsonObject(), "id").equals(areaId)) return new JsonObject[]{c, e.getAsJsonObject()};
            }
        }
        return null;
    }

    static JsonObject own(State st, Req r, String id) {
        JsonObject a = st.byId("addresses", id);
        if (a == null || !s(a, "user_id").equals(r.uid())) throw new Req.Fail(404, "地址不存在");
        return a;
    }

    static void fill(State st, Req r, JsonObject a) {
        if (r.b("name").isEmpty()) throw Req.fail("请输入收件人姓名");
        Accounts.checkPhone(r.b("mobile"));
        JsonObject[] area = area(st, r.b("areaid"));
        if (area == null) throw Req.fail("请选择市区");
        if (r.b("addressinfo").isEmpty()) throw Req.fail("请输入详细地址");
        a.addProperty("cid", s(area[0], "id"));
        a.addProperty("areaid", r.b("areaid"));
        a.addProperty("name", r.b("name"));
        a.addProperty("mobile", r.b("mobile"));
        a.addProperty("address", r.b("addressinfo"));
        a.addProperty("isdefault", r.b("isdefault").equals("1") ? "1" : "0");
        keepDefault(st, a);
    }

    /** One default address per user and city: the given one if it is default, else the first one left. */
    static void keepDefault(State st, JsonObject a) {
        List<JsonObject> same = st.where("addresses", x -> s(x, "user_id").equals(s(a, "user_id")) && s(x, "cid").equals(s(a, "cid")));
        JsonObject def = s(a, "isdefault").equals("1") && same.contains(a) ? a : null;
        for (JsonObject x : same) if (def == null && s(x, "isdefault").equals("1")) def = x;
        if (def == null && !same.isEmpty()) def = same.get(0);
        for (JsonObject x : same) x.addProperty("isdefault", x == def ? "1" : "0");
    }

    public static JsonObject address(State st, JsonObject a) {
        JsonObject[] area = area(st, s(a, "areaid"));
        String areaName = area == null ? "" : s(area[0], "name") + s(area[1], "name");
        return obj("id", s(a, "id"), "name", s(a, "name"), "mobile", s(a, "mobile"), "address", s(a, "address"),
                "areaid", s(a, "areaid"), "areaname", areaName, "isdefaul", s(a, "isdefault"),
                "addressinfo", areaName + s(a, "address"), "isSelect", false);
    }
}
