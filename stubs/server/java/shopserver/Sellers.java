package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import static shopserver.State.d;
import static shopserver.State.i;
import static shopserver.State.obj;
import static shopserver.State.s;

/**
 * Backend stand-in, the seller's store: application (reviewed as the setting shopserver.storeReview says:
 * approve, the default, pending or refuse), dashboard, store info, the employee, store categories and goods.
 * Tables written here besides part 1's: store_staff (store_id, user_id, time).
 */
public class Sellers {
    static void register(ShopServer srv) {
        State st = srv.state;
        srv.route("GET", "app/stores/type", r -> st.rows("sale_types"));
        srv.route("POST", "app/stores/apply", r -> {
            JsonObject u = r.user();
            JsonObject x = st.byId("stores", s(u, "store_id"));
            if (x != null && !s(x, "audit").equals("2")) throw Req.fail(s(x, "audit").equals("1") ? "您的店铺已开通" : "您的申请正在审核中");
            if (!st.where("store_staff", k -> s(k, "user_id").equals(s(u, "id"))).isEmpty()) throw Req.fail("门店员工不能申请开店");
            require(r, "name", "请输入店铺名称", "sale_type", "请选择销售类型", "corp_name", "请输入法人姓名",
                    "corp_phone", "请输入联系电话", "city_id", "请选择城市", "address", "请输入详细地址", "logo", "请上传LOGO",
                    "license", "请上传营业执照");
            if (st.where("sale_types", t -> s(t, "value").equals(r.b("sale_type"))).isEmpty()) throw Req.fail("请选择销售类型");
            JsonObject city = st.byId("cities", r.b("city_id"));
            if (city == null || !city.get("opened").getAsBoolean()) throw Req.fail("该城市暂未开通");
            if (x == null) x = st.insert("stores", obj("owner_id", s(u, "id"), "description", "", "state", 1, "created", st.now()));
            u.addProperty("store_id", s(x, "id"));
            info(st, r, x);
            x.addProperty("city_id", r.b("city_id"));
            x.addProperty("sale_type", r.b("sale_type"));
            x.addProperty("license", st.url(r.b("license")));
            String review = System.getProperty("shopserver.storeReview", "approve");
            x.addProperty("audit", review.equals("pending") ? "0" : review.equals("refuse") ? "2" : "1");
            x.addProperty("refuse_reason", review.equals("refuse") ? "营业执照信息不清晰，请重新上传" : "");
            ShopServer.log("store " + s(x, "id") + " applied, review: " + review);
            return "提交成功";
        });
        srv.route("GET", "app/stores/apply", r -> {
            JsonObject x = st.byId("stores", s(r.user(), "store_id"));
            if (x == null) throw Req.fail("您还没有提交开店申请");
            int state = i(x, "audit");
            return obj("state", state, "message", new String[]{"资料审核中", "审核通过", "审核拒绝"}[state],
                    "description", s(x, "refuse_reason"), "model", Catalog.storeData(st, x));
        });
        srv.route("GET", "app/stores/index", r -> {
            JsonObject x = owned(st, r);
            String id = s(x, "id");
            return obj("name", s(x, "name"), "logo", s(x, "logo"), "fans", Catalog.fans(st, x), "state", i(x, "state"),
                    "paided", SellerOrders.orders(st, id, "7").size(), "traded", SellerOrders.orders(st, id, "3,5").size(),
                    "refunded", st.where("returns", t -> s(t, "store_id").equals(id) && s(t, "state").equals("3")).size());
        });
        srv.route("GET", "app/stores/self", r -> Catalog.storeData(st, owned(st, r)));
        srv.route("PATCH", "app/stores/self", r -> {
            JsonObject x = owned(st, r);
            require(r, "name", "请输入店铺名称", "corp_name", "请输入法人姓名", "corp_phone", "请输入联系电话", "address", "请输入详细地址");
            info(st, r, x);
            return "修改成功";
        });
        srv.route("GET", "app/stores/self/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : st.where("store_staff", k -> s(k, "user_id").equals(r.uid()))) {
                JsonObject x = st.byId("stores", s(k, "store_id"));
                out.add(obj("id", s(x, "id"), "name", s(x, "name"), "logo", s(x, "logo"), "telephone", s(x, "corp_phone")));
            }
            return out;
        });

        srv.route("GET", "app/stores/staff-info", r -> {
            String sid = s(owned(st, r), "id");
            for (JsonObject k : st.where("store_staff", k -> s(k, "store_id").equals(sid))) {
                JsonObject u = st.byId("users", s(k, "user_id"));
                return obj("id", s(u, "id"), "avatar_url", s(u, "avatar_url"), "nick_name", s(u, "nick_name"), "account", s(u, "phone"));
            }
            return null;
        });
        srv.route("POST", "app/stores/staff-info", r -> {
            String sid = s(owned(st, r), "id");
            Accounts.checkPhone(r.b("mobile"));
            JsonObject u = Accounts.byPhone(st, r.b("mobile"));
            if (u == null) throw Req.fail("该手机号未注册");
            if (s(u, "id").equals(r.uid())) throw Req.fail("不能添加自己为员工");
            if (!s(u, "store_id").isEmpty()) throw Req.fail("该用户已申请开店，不能添加为员工");
            if (!st.where("store_staff", k -> s(k, "store_id").equals(sid)).isEmpty()) throw Req.fail("门店只能添加一个员工");
            st.insert("store_staff", obj("store_id", sid, "user_id", s(u, "id"), "time", st.now()));
            u.addProperty("identity", 2);
            return "添加成功";
        });
        srv.route("DELETE", "app/stores/staff-delete/{id}", r -> {
            String sid = s(owned(st, r), "id"), uid = r.path("id");
            if (st.where("store_staff", k -> s(k, "store_id").equals(sid) && s(k, "user_id").equals(uid)).isEmpty())
                throw new Req.Fail(404, "员工不存在");
            st.delete("store_staff", k -> s(k, "store_id").equals(sid) && s(k, "user_id").equals(uid));
            if (st.where("store_staff", k -> s(k, "user_id").equals(uid)).isEmpty()) st.byId("users", uid).addProperty("identity", 1);
            return "删除成功";
        });

        srv.route("GET", "app/stores/good-categories", r -> Catalog.storeCategories(st, storeId(st, r)));
        srv.route("POST", "app/stores/good-categories", r -> {
            String sid = storeId(st, r);
            String parent = parent(st, r, sid, null);
            st.insert("store_categories", obj("store_id", sid, "parent_id", parent, "name", r.b("name")));
            return "添加成功";
        });
        srv.route("PATCH", "app/stores/good-categories/{id}", r -> {
            String sid = storeId(st, r);
            JsonObject c = category(st, sid, r.path("id"));
            String parent = parent(st, r, sid, c);
            if (!s(c, "parent_id").equals("0")) c.addProperty("parent_id", parent);
            c.addProperty("name", r.b("name"));
            return "修改成功";
        });
        srv.route("DELETE", "app/stores/good-categories/{id}", r -> {
            JsonObject c = category(st, storeId(st, r), r.path("id"));
            if (!st.where("store_categories", k -> s(k, "parent_id").equals(s(c, "id"))).isEmpty()) throw Req.fail("请先删除该分类下的子分类");
            if (!st.where("goods", g -> s(g, "store_category_id").equals(s(c, "id")) && i(g, "deleted") == 0).isEmpty())
                throw Req.fail("该分类下还有商品，不能删除");
            st.delete("store_categories", k -> k == c);
            return "删除成功";
        });

        srv.route("POST", "app/goods", r -> {
            JsonObject g = obj("store_id", storeId(st, r), "sales_volume", 0, "sale_status", 1, "audit", 1, "deleted", 0);
            JsonObject p = st.byId("prefectures", r.b("prefecture_id"));
            if (p == null && !r.b("prefecture_id").isEmpty()) throw Req.fail("专区不存在");
            g.addProperty("prefecture_id", s(p, "id"));
            fillGoods(st, r, g);
            st.insert("goods", g);
            return "添加成功";
        });
        srv.route("GET", "app/stores/goods/{id}", r -> {
            JsonObject g = managedGoods(st, r, r.path("id"));
            JsonObject cat = st.byId("categories", s(g, "category_id"));
            List<JsonObject> specs = new ArrayList<>();
            for (JsonElement e : g.getAsJsonArray("specs")) {
                JsonObject sp = e.getAsJsonObject();
                specs.add(obj("id", s(sp, "id"), "good_id", s(g, "id"), "name", s(sp, "name"), "market_price", s(sp, "market_price"),
                        "store_price", s(sp, "store_price"), "stock", s(sp, "stock")));
            }
            List<String> names = new ArrayList<>();
            List<JsonObject> nodes = Catalog.params(st, new HashSet<>(Arrays.asList(s(cat, "id"), s(cat, "parent_id"))),
                    Catalog.arguments(s(g, "arguments")), names);
            return obj("id", s(g, "id"), "category_id", s(g, "category_id"), "category_name", s(cat, "name"),
                    "store_category_id", s(g, "store_category_id"),
                    "store_category_name", s(st.byId("store_categories", s(g, "store_category_id")), "name"),
                    "prefecture_id", s(g, "prefecture_id"), "prefecture_name", s(st.byId("prefectures", s(g, "prefecture_id")), "name"),
                    "name", s(g, "name"), "subtitle", s(g, "subtitle"), "slider_images", g.get("slider"), "body_images", g.get("body"),
                    "spec_title", s(g, "spec_title"), "specs", specs, "arguments", s(g, "arguments"),
                    "attr_text", String.join(",", names), "attr_nodes", nodes);
        });
        srv.route("PATCH", "app/goods/{id}", r -> {
            fillGoods(st, r, managedGoods(st, r, r.path("id")));
            return "修改成功";
        });
        srv.route("PATCH", "app/goods/shelf/batch", r -> {
            String action = r.b("action");
            if (!action.equals("0") && !action.equals("1")) throw Req.fail("操作类型错误");
            for (JsonObject g : batch(st, r)) {
                g.addProperty("sale_status", Integer.parseInt(action));
                g.addProperty("update_time", st.now());
            }
            return action.equals("1") ? "上架成功" : "下架成功";
        });
        srv.route("PUT", "app/goods/batch", r -> {
            for (JsonObject g : batch(st, r)) g.addProperty("deleted", 1);
            return "删除成功";
        });
    }

    /** Fails with the message of the first empty body field among name/message pairs. */
    static void require(Req r, String... pairs) {
        for (int n = 0; n < pairs.length; n += 2) if (r.b(pairs[n]).isEmpty()) throw Req.fail(pairs[n + 1]);
    }

    /** The store details both the application and the store info form send. */
    static void info(State st, Req r, JsonObject x) {
        x.addProperty("name", r.b("name"));
        x.addProperty("corp_contact", r.b("corp_name"));
        x.addProperty("corp_phone", r.b("corp_phone"));
        x.addProperty("address", r.b("address"));
        x.addProperty("latitude", d(r.json(), "latitude"));
        x.addProperty("longitude", d(r.json(), "longitude"));
        if (!r.b("logo").isEmpty()) x.addProperty("logo", st.url(r.b("logo")));
        if (r.json().has("description")) x.addProperty("description", r.b("description"));
    }

    /** The approved store the signed-in user owns. */
    static JsonObject owned(State st, Req r) {
        JsonObject u = r.user();
        JsonObject x = st.byId("stores", s(u, "store_id"));
        if (x == null || !s(x, "owner_id").equals(s(u, "id"))) throw Req.fail("您还没有开通店铺");
        if (!s(x, "audit").equals("1")) throw Req.fail("店铺尚未通过审核");
        return x;
    }

    /** The stores whose goods the signed-in user manages: the own approved store, then those served as employee. */
    static List<String> managed(State st, Req r) {
        List<String> out = new ArrayList<>();
        JsonObject u = r.user(), x = st.byId("stores", s(u, "store_id"));
        if (x != null && s(x, "audit").equals("1")) out.add(s(x, "id"));
        for (JsonObject k : st.where("store_staff", k -> s(k, "user_id").equals(s(u, "id")))) out.add(s(k, "store_id"));
        return out;
    }

    static String storeId(State st, Req r) {
        List<String> ids = managed(st, r);
        if (ids.isEmpty()) throw Req.fail("您还没有开通店铺");
        return ids.get(0);
    }

    static JsonObject managedGoods(State st, Req r, String id) {
        JsonObject g = Catalog.goods(st, id);
        if (!managed(st, r).contains(s(g, "store_id"))) throw new Req.Fail(404, "商品不存在");
        return g;
    }

    static List<JsonObject> batch(State st, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : Catalog.ids(r.b("ids"))) out.add(managedGoods(st, r, id));
        if (out.isEmpty()) throw Req.fail("请选择商品");
        return out;
    }

    static JsonObject category(State st, String storeId, String id) {
        JsonObject c = st.byId("store_categories", id);
        if (c == null || !s(c, "store_id").equals(storeId)) throw new Req.Fail(404, "分类不存在");
        return c;
    }

    /** Checks a category form (name, optional parent_id: a top-level category of the store) and gives the parent id. */
    static String parent(State st, Req r, String storeId, JsonObject self) {
        if (r.b("name").isEmpty()) throw Req.fail("请输入分类名称");
        String parent = r.b("parent_id").isEmpty() ? self == null ? "0" : s(self, "parent_id") : r.b("parent_id");
        if (!parent.equals("0") && (parent.equals(s(self, "id")) || !s(category(st, storeId, parent), "parent_id").equals("0")))
            throw Req.fail("上级分类不正确");
        if (!st.where("store_categories", k -> k != self && s(k, "store_id").equals(storeId) && s(k, "parent_id").equals(parent)
                && s(k, "name").equals(r.b("name"))).isEmpty()) throw Req.fail("分类名称已存在");
        return parent;
    }

    /** Checks the goods form (POST app/goods, PATCH app/goods/{id}) and writes it into the row. */
    static void fillGoods(State st, Req r, JsonObject g) {
        if (st.byId("categories", r.b("category_id")) == null) throw Req.fail("请选择商城分类");
        JsonObject scat = st.byId("store_categories", r.b("store_category_id"));
        if (scat == null || !s(scat, "store_id").equals(s(g, "store_id"))) throw Req.fail("请选择店铺分类");
        require(r, "name", "请输入商品名称", "subtitle", "请输入商品简介", "spec_title", "请输入规格名称");
        JsonArray slider = images(st, r, "slider_images"), body = images(st, r, "body_images");
        if (slider.size() == 0) throw Req.fail("请上传商品图片");
        if (body.size() == 0) throw Req.fail("请上传商品详情图片");
        JsonArray in = r.json().has("specs") && r.json().get("specs").isJsonArray() ? r.json().getAsJsonArray("specs") : new JsonArray();
        if (in.size() == 0) throw Req.fail("请添加商品规格");
        List<String> known = new ArrayList<>();
        if (g.has("specs")) for (JsonElement e : g.getAsJsonArray("specs")) known.add(s(e.getAsJsonObject(), "id"));
        long next = 0;
        for (JsonObject x : st.rows("goods")) {
            for (JsonElement e : x.getAsJsonArray("specs")) next = Math.max(next, (long) d(e.getAsJsonObject(), "id"));
        }
        JsonArray specs = new JsonArray();
        for (JsonElement e : in) {
            JsonObject sp = e.getAsJsonObject();
            double market = Catalog.number(s(sp, "market_price")), price = Catalog.number(s(sp, "store_price"));
            if (s(sp, "name").trim().isEmpty() || !(market >= 0) || !(price >= 0) || !s(sp, "stock").trim().matches("\\d{1,9}"))
                throw Req.fail("规格信息不正确");
            String id = known.contains(s(sp, "id")) ? s(sp, "id") : String.valueOf(++next);
            specs.add(obj("id", id, "name", s(sp, "name").trim(), "market_price", Catalog.money(market),
                    "store_price", Catalog.money(price), "stock", Integer.parseInt(s(sp, "stock").trim())));
        }
        g.addProperty("category_id", r.b("category_id"));
        g.addProperty("store_category_id", r.b("store_category_id"));
        g.addProperty("name", r.b("name"));
        g.addProperty("subtitle", r.b("subtitle"));
        g.addProperty("spec_title", r.b("spec_title"));
        g.addProperty("arguments", r.b("arguments"));
        g.addProperty("cover", slider.get(0).getAsString());
        g.add("slider", slider);
        g.add("body", body);
        g.add("specs", specs);
        g.addProperty("update_time", st.now());
    }

    static JsonArray images(State st, Req r, String key) {
        JsonArray out = new JsonArray();
        for (String p : State.list(r.json(), key)) if (!p.trim().isEmpty()) out.add(st.url(p.trim()));
        return out;
    }

    /** Rows of a table for one store, newest first. */
    static List<JsonObject> ofStore(State st, String table, String storeId) {
        List<JsonObject> list = st.where(table, x -> s(x, "store_id").equals(storeId));
        list.sort(Comparator.comparingLong((JsonObject x) -> (long) d(x, "id")).reversed());
        return list;
    }
}
