package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static shopserver.State.d;
import static shopserver.State.i;
import static shopserver.State.obj;
import static shopserver.State.s;

/** Backend stand-in, browsing: cities, home page, categories and filters, goods, comments, coupons, favourites, stores. */
public class Catalog {
    static void register(ShopServer srv) {
        State st = srv.state;
        srv.route("GET", "app/cities", r -> {
            List<JsonObject> hot = new ArrayList<>();
            Map<String, List<JsonObject>> byInitial = new TreeMap<>();
            for (JsonObject c : openCities(st)) {
                if (c.get("hot").getAsBoolean()) hot.add(obj("id", s(c, "id"), "name", s(c, "name")));
                byInitial.computeIfAbsent(s(c, "initial"), k -> new ArrayList<>()).add(ordinary(c));
            }
            List<JsonObject> ordinary = new ArrayList<>();
            byInitial.forEach((k, list) -> ordinary.add(obj("key", k, "list", list)));
            return obj("hot", hot, "ordinary", ordinary);
        });
        srv.route("GET", "app/main/cid/{name}", r -> {
            for (JsonObject c : openCities(st)) {
                if (s(c, "name").equals(r.path("name")) || s(c, "name").replaceAll("市$", "").equals(r.path("name").replaceAll("市$", "")))
                    return s(c, "id");
            }
            return "0";
        });
        srv.route("GET", "app/cities/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : openCities(st)) out.add(ordinary(c));
            return out;
        });
        srv.route("GET", "app/main", r -> home(st, r.q("cityId")));
        srv.route("GET", "app/sift/categories", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("categories", c -> s(c, "parent_id").equals("0"))) {
                List<JsonObject> children = new ArrayList<>();
                for (JsonObject k : st.where("categories", k -> s(k, "parent_id").equals(s(c, "id")))) {
                    children.add(obj("id", s(k, "id"), "parent_id", s(k, "parent_id"), "name", s(k, "name"),
                            "img_url", s(k, "img_url"), "title", s(c, "name")));
                }
                out.add(obj("id", s(c, "id"), "parent_id", "0", "name", s(c, "name"), "img_url", s(c, "img_url"), "children", children));
            }
            return out;
        });
        srv.route("GET", "app/sift/params", r -> {
            Set<String> cats = new HashSet<>();
            for (String c : ids(r.q("cateIds"))) {
                cats.add(c);
                cats.add(s(st.byId("categories", c), "parent_id"));
            }
            if (cats.isEmpty()) {
                Set<String> prefectures = ids(r.q("prefecture_id"));
                for (JsonObject g : st.where("goods", g -> onSale(st, g) && prefectures.contains(s(g, "prefecture_id")))) {
                    cats.add(s(g, "category_id"));
                    cats.add(s(st.byId("categories", s(g, "category_id")), "parent_id"));
                }
            }
            return params(st, cats, Collections.emptyMap(), new ArrayList<>());
        });
        srv.route("GET", "app/prefectures", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.rows("prefectures")) out.add(obj("id", s(p, "id"), "name", s(p, "name")));
            return out;
        });
        srv.route("GET", "app/goods", r -> goodsList(st, r));
        srv.route("GET", "app/goods/{id}", r -> details(st, r));
        srv.route("GET", "app/goods/{id}/comments", r -> {
            String state = r.q("state");
            List<JsonObject> list = st.where("comments", c -> s(c, "gid").equals(r.path("id"))
                    && (state.isEmpty() || state.equals("1") && d(c, "score") >= 4 || state.equals("2") && d(c, "score") <= 2));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : State.newest(list, r.page())) out.add(comment(st, c));
            return out;
        });
        srv.route("GET", "app/goods/{id}/coupons", r -> {
            JsonObject g = goods(st, r.path("id"));
            JsonObject u = r.userOrNull();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.rows("coupons")) {
                if ((s(c, "store_id").equals("0") || s(c, "store_id").equals(s(g, "store_id"))) && active(st, c) && appliesTo(c, g))
                    out.add(coupon(st, c, u));
            }
            return out;
        });
        srv.route("GET", "app/stores/{id}/coupons", r -> {
            JsonObject u = r.userOrNull();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("coupons", c -> s(c, "store_id").equals(r.path("id")) && active(st, c))) out.add(coupon(st, c, u));
            return out;
        });
        srv.route("POST", "app/goods/coupons/{id}", r -> {
            String uid = r.uid();
            JsonObject c = st.byId("coupons", r.path("id"));
            if (c == null || !active(st, c)) throw Req.fail("优惠券已失效");
            if (st.where("user_coupons", k -> s(k, "coupon_id").equals(s(c, "id"))).size() >= i(c, "sendnums"))
                throw Req.fail("优惠券已领完");
            if (claimed(st, c, uid) >= limit(c)) throw Req.fail("您已领取过该优惠券");
            st.insert("user_coupons", obj("user_id", uid, "coupon_id", s(c, "id"), "state", "0", "time", st.now()));
            return "领取成功";
        });
        srv.route("PATCH", "app/goods/{id}/favorite", r -> favorite(st, r, "1", goods(st, r.path("id"))));
        srv.route("PATCH", "app/stores/{id}/favorite", r -> favorite(st, r, "2", store(st, r.path("id"))));
        srv.route("PATCH", "app/users/canceloperation", r -> {
            String uid = r.uid();
            Set<String> idList = ids(r.b("idlist"));
            st.delete("favorites", f -> s(f, "user_id").equals(uid) && s(f, "type").equals(r.b("favtype"))
                    && (idList.isEmpty() || idList.contains(s(f, "target_id"))));
            return "取消成功";
        });
        srv.route("GET", "app/goods/favorites", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : State.newest(favorites(st, r.uid(), "1"), r.page())) {
                JsonObject g = st.byId("goods", s(f, "target_id"));
                JsonObject spec = cheapest(g);
                out.add(obj("id", s(g, "id"), "name", s(g, "name"), "subtitle", s(g, "subtitle"), "cover", s(g, "cover"),
                        "spec_name", s(spec, "name"), "market_price", s(spec, "market_price"), "store_price", money(price(g))));
            }
            return out;
        });
        srv.route("GET", "app/stores/favorites", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : State.newest(favorites(st, r.uid(), "2"), r.page())) {
                JsonObject store = st.byId("stores", s(f, "target_id"));
                out.add(obj("id", s(store, "id"), "name", s(store, "name"), "logo", s(store, "logo"), "fans", String.valueOf(fans(st, store))));
            }
            return out;
        });
        srv.route("GET", "app/stores/storelist", r -> {
            List<JsonObject> stores = st.where("stores", x -> s(x, "audit").equals("1")
                    && (r.q("cityId").isEmpty() || s(x, "city_id").equals(r.q("cityId"))) && s(x, "name").contains(r.q("keywords")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : State.page(stores, r.page(), 10)) {
                List<JsonObject> goods = st.where("goods", g -> s(g, "store_id").equals(s(x, "id")) && onSale(st, g));
                List<JsonObject> shown = new ArrayList<>();
                for (JsonObject g : goods.subList(0, Math.min(4, goods.size())))
                    shown.add(obj("gid", s(g, "id"), "goods_name", s(g, "name"), "goods_cover", s(g, "cover")));
                out.add(obj("sid", s(x, "id"), "logo", s(x, "logo"), "name", s(x, "name"), "nums", String.valueOf(fans(st, x)), "goods", shown));
            }
            return out;
        });
        srv.route("GET", "app/stores/storeinfo/{id}", r -> {
            JsonObject x = store(st, r.path("id"));
            List<JsonObject> banners = st.where("store_banners", b -> s(b, "store_id").equals(s(x, "id")));
            banners.sort(Comparator.comparingDouble(b -> d(b, "sort")));
            List<JsonObject> bannerList = new ArrayList<>();
            for (JsonObject b : banners)
                bannerList.add(obj("imgurl", s(b, "imgurl"), "type", i(b, "type"), "goodsid", s(b, "goodsid"), "hrefurl", s(b, "hrefurl")));
            JsonObject u = r.userOrNull();
            return obj("store", obj("id", s(x, "id"), "name", s(x, "name"), "logo", s(x, "logo"), "fans", fans(st, x),
                            "state", i(x, "state"), "storetel", s(x, "corp_phone"),
                            "count", st.where("goods", g -> s(g, "store_id").equals(s(x, "id")) && onSale(st, g)).size()),
                    "bannerlist", bannerList, "iscollect", u != null && isFavorite(st, s(u, "id"), "2", s(x, "id")) ? 1 : 0);
        });
        srv.route("GET", "app/stores/otherstore/{id}", r -> storeData(st, store(st, r.path("id"))));
        srv.route("GET", "app/stores/othercate/{id}", r -> storeCategories(st, r.path("id")));
    }

    static List<JsonObject> openCities(State st) {
        return st.where("cities", c -> c.get("opened").getAsBoolean());
    }

    static JsonObject ordinary(JsonObject c) {
        return obj("id", s(c, "id"), "name", s(c, "name"), "initial", s(c, "initial"));
    }

    /** A comma list as a set ("" gives an empty set). */
    static Set<String> ids(String list) {
        Set<String> out = new HashSet<>(Arrays.asList(list.split(",")));
        out.remove("");
        return out;
    }

    public static JsonObject goods(State st, String id) {
        JsonObject g = st.byId("goods", id);
        if (g == null || i(g, "deleted") == 1) throw new Req.Fail(404, "商品不存在");
        return g;
    }

    public static JsonObject store(State st, String id) {
        JsonObject x = st.byId("stores", id);
        if (x == null) throw new Req.Fail(404, "店铺不存在");
        return x;
    }

    public static String cityOf(State st, JsonObject g) {
        return s(st.byId("stores", s(g, "store_id")), "city_id");
    }

    /** On the shelf, audited, not deleted, in an open store: what buyers see. */
    public static boolean onSale(State st, JsonObject g) {
        return i(g, "sale_status") == 1 && i(g, "audit") == 1 && i(g, "deleted") == 0
                && s(st.byId("stores", s(g, "store_id")), "audit").equals("1");
    }

    public static JsonObject spec(JsonObject g, String id) {
        for (JsonElement e : g.getAsJsonArray("specs")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject cheapest(JsonObject g) {
        JsonObject best = null;
        for (JsonElement e : g.getAsJsonArray("specs")) {
            if (best == null || d(e.getAsJsonObject(), "store_price") < d(best, "store_price")) best = e.getAsJsonObject();
        }
        return best;
    }

    public static double price(JsonObject g) {
        return d(cheapest(g), "store_price");
    }

    public static int stock(JsonObject g) {
        int n = 0;
        for (JsonElement e : g.getAsJsonArray("specs")) n += i(e.getAsJsonObject(), "stock");
        return n;
    }

    public static String money(double v) {
        return String.format("%.2f", v);
    }

    /** Goods arguments "g:c:c|g:c" as group → chosen children. */
    static Map<String, Set<String>> arguments(String text) {
        Map<String, Set<String>> out = new HashMap<>();
        for (String group : text.split("\\|")) {
            String[] p = group.split(":");
            if (p.length > 1) out.put(p[0], new HashSet<>(Arrays.asList(p).subList(1, p.length)));
        }
        return out;
    }

    /**
     * The filter parameters (params) of any of the categories, as the app's attribute tree: a parameter's children
     * in chosen (parameter id → child ids) are selected and their names added to names.
     */
    static List<JsonObject> params(State st, Set<String> cats, Map<String, Set<String>> chosen, List<String> names) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.rows("params")) {
            if (Collections.disjoint(cats, State.list(p, "category_ids"))) continue;
            Set<String> on = chosen.getOrDefault(s(p, "id"), Collections.emptySet());
            List<JsonObject> children = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("children")) {
                JsonObject k = e.getAsJsonObject();
                children.add(obj("id", s(k, "id"), "name", s(k, "name"), "selected", on.contains(s(k, "id"))));
                if (on.contains(s(k, "id"))) names.add(s(k, "name"));
            }
            out.add(obj("id", s(p, "id"), "name", s(p, "name"), "value", "", "children", children));
        }
        return out;
    }

    /** A price bound; NaN (never compared true) when empty or not a number. */
    static double number(String text) {
        try { return Double.parseDouble(text.trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }

    static List<JsonObject> goodsList(State st, Req r) {
        boolean seller = !r.q("shelf").isEmpty();
        String storeId = r.q("store_id");
        if (seller && storeId.isEmpty()) storeId = s(r.user(), "store_id");
        String store = storeId;
        Set<String> prefectures = ids(r.q("prefecture_id")), cats = ids(r.q("cate_id"));
        Map<String, Set<String>> wanted = arguments(r.q("param_sift"));
        String[] price = (r.q("price_sift") + "-").split("-");
        double low = number(price.length > 0 ? price[0] : ""), high = number(price.length > 1 ? price[1] : "");
        String keywords = r.q("keywords");
        List<JsonObject> list = st.where("goods", g -> {
            if (seller ? i(g, "deleted") == 1 || !r.q("shelf").equals(s(g, "sale_status")) : !onSale(st, g)) return false;
            if (!store.isEmpty() && !s(g, "store_id").equals(store)) return false;
            if (!r.q("city_id").isEmpty() && !seller && !cityOf(st, g).equals(r.q("city_id"))) return false;
            if (!prefectures.isEmpty() && !prefectures.contains(s(g, "prefecture_id"))) return false;
            String cat = s(g, "category_id");
            if (!cats.isEmpty() && !cats.contains(cat) && !cats.contains(s(st.byId("categories", cat), "parent_id"))) return false;
            String scat = s(g, "store_category_id");
            if (!r.q("scatid").isEmpty() && !r.q("scatid").equals(scat)
                    && !r.q("scatid").equals(s(st.byId("store_categories", scat), "parent_id"))) return false;
            if (!keywords.isEmpty() && !s(g, "name").contains(keywords) && !s(g, "subtitle").contains(keywords)) return false;
            double p = price(g);
            if (p < low || p > high) return false;
            Map<String, Set<String>> has = arguments(s(g, "arguments"));
            for (Map.Entry<String, Set<String>> w : wanted.entrySet()) {
                if (Collections.disjoint(w.getValue(), has.getOrDefault(w.getKey(), Collections.emptySet()))) return false;
            }
            return true;
        });
        Comparator<JsonObject> order;
        boolean desc = !r.q("order_mode").equals("0");
        switch (r.q("sort_type")) {
            case "2": order = Comparator.comparing(g -> s(g, "update_time")); desc = true; break;
            case "3": order = Comparator.comparingDouble(g -> d(g, "sales_volume")); break;
            case "4": order = Comparator.comparingDouble(Catalog::price); break;
            default: order = Comparator.comparingLong(g -> Long.parseLong(s(g, "id"))); desc = false;
        }
        list.sort(desc ? order.reversed() : order);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : State.page(list, r.page(), 10)) {
            JsonObject p = st.byId("prefectures", s(g, "prefecture_id"));
            out.add(obj("id", s(g, "id"), "name", s(g, "name"), "cover_url", s(g, "cover"), "price", money(price(g)),
                    "sales_volume", s(g, "sales_volume"), "stock", String.valueOf(stock(g)), "update_time", s(g, "update_time"),
                    "prefecturediscounttext", s(p, "discounttext"), "isShow", false, "isEdit", false, "isSelect", false));
        }
        return out;
    }

    static JsonObject details(State st, Req r) {
        JsonObject g = goods(st, r.path("id"));
        JsonObject u = r.userOrNull();
        JsonObject x = st.byId("stores", s(g, "store_id"));
        List<JsonObject> comments = st.where("comments", c -> s(c, "gid").equals(s(g, "id")));
        boolean open = onSale(st, g);
        JsonObject good = obj("id", s(g, "id"), "city_id", s(x, "city_id"), "name", s(g, "name"), "subtitle", s(g, "subtitle"),
                "sale_price", price(g), "spec_title", s(g, "spec_title"), "cover", s(g, "cover"),
                "sales_volume", i(g, "sales_volume"), "stock_volume", stock(g), "slider", g.get("slider"), "body", g.get("body"),
                "sale_status", open ? 1 : 0, "sale_status_text", open ? "在售" : "已下架",
                "comment_volume", comments.size(),
                "iscollect", u != null && isFavorite(st, s(u, "id"), "1", s(g, "id")) ? "1" : "0",
                "goodnums", String.valueOf(comments.stream().filter(c -> d(c, "score") >= 4).count()),
                "badnums", String.valueOf(comments.stream().filter(c -> d(c, "score") <= 2).count()),
                "own", u != null && s(u, "store_id").equals(s(g, "store_id")) ? 1 : 0);
        List<JsonObject> specs = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("specs")) {
            JsonObject sp = e.getAsJsonObject();
            specs.add(obj("id", s(sp, "id"), "title", s(g, "spec_title"), "name", s(sp, "name"),
                    "price", d(sp, "store_price"), "stock", i(sp, "stock"), "isSelected", false));
        }
        return obj("good", good, "specs", specs,
                "comment", comments.isEmpty() ? null : comment(st, comments.get(comments.size() - 1)),
                "store", obj("id", s(x, "id"), "name", s(x, "name"), "logo", s(x, "logo"), "fans", String.valueOf(fans(st, x)),
                        "state", i(x, "state"), "storetel", s(x, "corp_phone")));
    }

    static JsonObject comment(State st, JsonObject c) {
        JsonObject u = st.byId("users", s(c, "user_id"));
        return obj("id", s(c, "id"), "user_id", s(c, "user_id"), "user_name", s(u, "nick_name"), "user_avatar", s(u, "avatar_url"),
                "score", d(c, "score"), "comment", s(c, "content"), "comment_time", s(c, "time"),
                "answer", s(c, "reply"), "answer_time", s(c, "reply_time"), "images", c.has("images") ? c.get("images") : new JsonArray());
    }

    static JsonObject home(State st, String cityId) {
        JsonObject city = st.byId("cities", cityId);
        if (city == null || !city.get("opened").getAsBoolean()) throw Req.fail("很抱歉，当前城市暂未开通");
        List<JsonObject> goods = st.where("goods", g -> onSale(st, g) && cityOf(st, g).equals(cityId));
        goods.sort(Comparator.comparingDouble((JsonObject g) -> d(g, "sales_volume")).reversed());
        List<JsonObject> channels = new ArrayList<>(), ranking = new ArrayList<>(), free = new ArrayList<>();
        for (JsonObject c : st.where("categories", c -> s(c, "parent_id").equals("0")))
            channels.add(obj("id", s(c, "id"), "name", s(c, "name"), "img_url", s(c, "img_url")));
        for (JsonObject g : goods.subList(0, Math.min(6, goods.size())))
            ranking.add(obj("id", s(g, "id"), "name", s(g, "name"), "cover_url", s(g, "cover"), "price", money(price(g))));
        for (JsonObject f : st.where("free_goods", f -> s(f, "city_id").equals(cityId)))
            free.add(obj("id", s(f, "id"), "title", s(f, "title"), "name", s(f, "name"), "cover_url", s(f, "cover"), "price", s(f, "price")));
        List<JsonObject> lotteries = st.where("lotteries", l -> s(l, "city_id").equals(cityId));
        JsonObject lotter = lotteries.isEmpty() ? null
                : obj("id", s(lotteries.get(0), "id"), "title", s(lotteries.get(0), "title"), "img_url", s(lotteries.get(0), "image"));
        JsonObject power = st.config.getAsJsonObject("power_activity").deepCopy();
        power.add("goods", State.GSON.toJsonTree(free));
        JsonObject home = obj("city", obj("id", cityId, "name", s(city, "name")), "banners", city.get("banners"),
                "channels", channels, "sales_ranking", ranking, "lotter", lotter, "power_activity", power);
        String[] areas = {"boutique_area", "integral_area", "discount_area"};
        for (int n = 0; n < 3; n++) {
            JsonObject p = st.byId("prefectures", String.valueOf(n + 1));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : goods) {
                if (s(g, "prefecture_id").equals(s(p, "id")) && list.size() < 5)
                    list.add(obj("id", s(g, "id"), "name", s(g, "name"), "cover_url", s(g, "cover"), "price", money(price(g)), "title", s(g, "subtitle")));
            }
            home.add(areas[n], obj("name", s(p, "name"), "title", s(p, "title"), "list", list));
        }
        return home;
    }

    static boolean active(State st, JsonObject c) {
        return s(c, "starttime").compareTo(st.today()) <= 0 && s(c, "endtime").compareTo(st.today()) >= 0 && i(c, "deleted") == 0;
    }

    public static boolean appliesTo(JsonObject c, JsonObject g) {
        Set<String> rel = ids(s(c, "releationid"));
        switch (i(c, "usetype")) {
            case 1: return rel.contains(s(g, "prefecture_id"));
            case 2: return rel.contains(s(g, "id"));
            default: return true;
        }
    }

    static int limit(JsonObject c) {
        return Math.max(1, i(c, "receivenums"));
    }

    static int claimed(State st, JsonObject c, String uid) {
        return st.where("user_coupons", k -> s(k, "coupon_id").equals(s(c, "id")) && s(k, "user_id").equals(uid)).size();
    }

    /** The names of what the coupon's releationid names: prefectures (usetype 1) or goods. */
    static List<String> relationNames(State st, JsonObject c) {
        List<String> names = new ArrayList<>();
        for (String id : ids(s(c, "releationid"))) names.add(s(st.byId(i(c, "usetype") == 1 ? "prefectures" : "goods", id), "name"));
        return names;
    }

    /** Where the coupon can be used, as the buyer reads it. */
    static String typeText(State st, JsonObject c) {
        switch (i(c, "usetype")) {
            case 1: return String.join("、", relationNames(st, c)) + "可用";
            case 2: return "指定商品可用";
            default: return s(c, "store_id").equals("0") ? "全场通用" : "全店通用";
        }
    }

    static JsonObject coupon(State st, JsonObject c, JsonObject u) {
        return obj("id", s(c, "id"), "name", s(c, "name"), "coupon_amount", s(c, "preferentialamount"), "meet_amount", s(c, "amount"),
                "begin_date", s(c, "starttime"), "end_date", s(c, "endtime"),
                "collected", u != null && claimed(st, c, s(u, "id")) >= limit(c) ? 1 : 0, "type_text", typeText(st, c));
    }

    static boolean isFavorite(State st, String uid, String type, String target) {
        return !st.where("favorites", f -> s(f, "user_id").equals(uid) && s(f, "type").equals(type) && s(f, "target_id").equals(target)).isEmpty();
    }

    static String favorite(State st, Req r, String type, JsonObject target) {
        String uid = r.uid(), id = s(target, "id");
        st.delete("favorites", f -> s(f, "user_id").equals(uid) && s(f, "type").equals(type) && s(f, "target_id").equals(id));
        if (r.b("action").equals("0")) return "取消收藏";
        st.insert("favorites", obj("user_id", uid, "type", type, "target_id", id, "time", st.now()));
        return "收藏成功";
    }

    static List<JsonObject> favorites(State st, String uid, String type) {
        return st.where("favorites", f -> s(f, "user_id").equals(uid) && s(f, "type").equals(type)
                && st.byId(type.equals("1") ? "goods" : "stores", s(f, "target_id")) != null);
    }

    public static int fans(State st, JsonObject store) {
        return st.where("favorites", f -> s(f, "type").equals("2") && s(f, "target_id").equals(s(store, "id"))).size();
    }

    public static JsonObject storeData(State st, JsonObject x) {
        String saleType = "";
        for (JsonObject t : st.rows("sale_types")) if (s(t, "value").equals(s(x, "sale_type"))) saleType = s(t, "label");
        return obj("name", s(x, "name"), "corp_contact", s(x, "corp_contact"), "corp_phone", s(x, "corp_phone"),
                "city_id", s(x, "city_id"), "city_name", s(st.byId("cities", s(x, "city_id")), "name"), "address", s(x, "address"),
                "sale_type_name", saleType, "sale_type", s(x, "sale_type"), "logo", s(x, "logo"), "license", s(x, "license"),
                "description", s(x, "description"),
                "bank_card_total", st.where("bank_cards", b -> s(b, "store_id").equals(s(x, "id"))).size(),
                "latitude", d(x, "latitude"), "longitude", d(x, "longitude"));
    }

    /** The store's own goods categories as a two-level tree (TypeManageBean). */
    public static List<JsonObject> storeCategories(State st, String storeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.where("store_categories", c -> s(c, "store_id").equals(storeId) && s(c, "parent_id").equals("0"))) {
            List<JsonObject> children = new ArrayList<>();
            for (JsonObject k : st.where("store_categories", k -> s(k, "parent_id").equals(s(c, "id"))))
                children.add(obj("id", s(k, "id"), "parent_id", s(c, "id"), "name", s(k, "name")));
            out.add(obj("id", s(c, "id"), "parent_id", "0", "name", s(c, "name"), "children", children));
        }
        return out;
    }
}
