/*
 * Keeps the buyer side of orders in the in-memory State. Checkout lists usable coupons and the HX
 * voucher cap, and createorder checks stock and prices, spreads store or platform coupons and
 * vouchers over stores and lines, writes one order per store under a shared pay number, lowers
 * stock and clears the cart rows. Prize orders come from won lotteries or completed free-help
 * goods. The order and return routes find rows through mine, sellers and visible, and many first
 * call expire so that unpaid orders past order_close_minutes close and give back stock, coupons
 * and vouchers. The payment routes only build signed request data; nothing here records a payment.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static shopserver.Catalog.money;
import static shopserver.State.d;
import static shopserver.State.i;
import static shopserver.State.obj;
import static shopserver.State.s;

/**
 * Backend stand-in, the buyer's orders: checkout coupons, orders from the cart and from won prizes, the order list
 * and its actions, payment signatures (the stand-in takes no payment), reviews and returns.
 * Rows the seller side reads and changes (money is text with two decimals):
 * - orders: id, orderno, pay_no (orders made in one checkout are paid together), user_id, store_id ("0" = platform
 *   prize order), city_id, receiver, mobile, addressinfo, message, kind goods/lottery/free, activity_id,
 *   lines [{gid, skuid, goodsname, skuinfo, goodsimage, gcatid (store category), price, num, discount (its share
 *   of coupons and vouchers), refundstatus 0 none/1 applied/2 refunded/3 refused/4 cancelled}], amount (goods
 *   total), coupon (store or platform coupon off), voucher (HX vouchers used), final (to pay), user_coupon_ids,
 *   state "1" unpaid/"7" paid, to ship/"2" shipped/"3" received, to review/"5" reviewed/"4" closed/
 *   "8" refund asked/"9" refunded, prev_state (the state before 8), paystatus 0/1, paytype 0/1 Alipay/2 WeChat,
 *   paymentname, createtime, paymenttime, shippingtime, acceptdate, evaluationtime, canceldate, linkpeople,
 *   linkphone, deliverytime (the seller's delivery), buyer_deleted, seller_deleted 0/1.
 *   Nothing here sets paystatus 1 (orders with nothing to pay go to "7" unpaid): a test marks an order paid by
 *   setting state "7", paystatus 1, paytype, paymentname and paymenttime on its row.
 * - returns: id, returnno, order_id, user_id, store_id, type 1 refund only/2 return and refund, isall 1 whole
 *   order/0 the line gid+skuid, reason_id, reason, goodstate, remark, images, amount, state, substate,
 *   refuse_reason, appeal, addtime, agreetime, backtime, endtime, buyer_deleted, seller_deleted.
 *   state 1 waiting for the seller → agreed: refund only 3 (refunded), return 2/3; refused: refund only 2/1,
 *   return 2/4. state 2 substates: 1, 4, 7 seller refused → the buyer appeals: 2, 5, 8 (at the platform);
 *   3 agreed → the buyer sends the goods back: 6 → the seller agrees: state 3, or refuses: 7.
 *   state 3 refunded, 5 cancelled by the buyer, 6 refused by the platform. After changing a return call
 *   syncReturn(st, ret): it carries the return onto its order and line.
 * listBean, detailBean, returnListBean and returnDetailBean give the app's OrderListBean, OrderDetailBean,
 * ReturnOrderListBean and ReturnOrderDetailBean shapes, for the buyer here and the store in SellerOrders.
 */
public class Orders {
    /** HX vouchers pay for goods of this prefecture (会员专区), as the voucher rules page says. */
    static final String VOUCHER_PREFECTURE = "3";

    /** A posted goods line checked against the catalogue. */
    static class Item {
        JsonObject g, spec;
        int num;

        double total() {
            return d(spec, "store_price") * num;
        }
    }

    static void register(ShopServer srv) {
        State st = srv.state;
        for (JsonObject o : st.rows("orders")) {
            if (s(o, "createtime").isEmpty()) o.addProperty("createtime", st.now());
            if (s(o, "orderno").isEmpty()) o.addProperty("orderno", number(st, o));
        }
        srv.route("PUT", "app/order/preferentialList", r -> {
            JsonObject u = r.user();
            if (!r.body().isJsonArray()) throw Req.fail("请选择商品");
            List<JsonObject> stores = new ArrayList<>();
            List<Item> all = new ArrayList<>();
            for (JsonElement e : r.body().getAsJsonArray()) {
                List<Item> items = items(st, u, e.getAsJsonObject(), "");
                all.addAll(items);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : usable(st, s(u, "id"), s(e.getAsJsonObject(), "sid"), items)) list.add(couponBean(c));
                stores.add(obj("sid", s(e.getAsJsonObject(), "sid"), "couponlist", list));
            }
            List<JsonObject> platform = new ArrayList<>();
            for (JsonObject c : usable(st, s(u, "id"), "0", all)) platform.add(couponBean(c));
            return obj("coupon", round(voucherLimit(u, all)), "platform_coupon", platform, "store_coupon", stores);
        });
        srv.route("POST", "app/order/createorder", r -> {
            expire(st);
            JsonObject u = r.user();
            String uid = s(u, "id"), cid = r.b("cid");
            JsonObject address = address(st, uid, r.b("addressid"), cid);
            JsonArray stores = r.json().has("stores") && r.json().get("stores").isJsonArray() ? r.json().getAsJsonArray("stores") : new JsonArray();
            if (stores.size() == 0) throw Req.fail("请选择商品");
            int n = stores.size();
            List<List<Item>> groups = new ArrayList<>();
            List<Item> all = new ArrayList<>();
            Map<JsonObject, Integer> need = new IdentityHashMap<>();
            for (JsonElement e : stores) {
                List<Item> items = items(st, u, e.getAsJsonObject(), cid);
                groups.add(items);
                all.addAll(items);
                for (Item it : items) need.merge(it.spec, it.num, Integer::sum);
            }
            for (Item it : all) if (need.get(it.spec) > i(it.spec, "stock")) throw Req.fail(s(it.g, "name") + "库存不足");
            double[] totals = new double[n], off = new double[n], vouchers = new double[n];
            List<List<JsonObject>> used = new ArrayList<>();
            for (int k = 0; k < n; k++) {
                for (Item it : groups.get(k)) totals[k] += it.total();
                used.add(new ArrayList<>());
                String couponId = s(stores.get(k).getAsJsonObject(), "storecouponid");
                if (couponId.isEmpty()) continue;
                if (!r.b("platformid").isEmpty()) throw Req.fail("店铺优惠券与平台优惠券不能同时使用");
                JsonObject[] c = pick(st, uid, s(stores.get(k).getAsJsonObject(), "sid"), couponId, groups.get(k));
                off[k] = Math.min(d(c[0], "preferentialamount"), totals[k]);
                used.get(k).add(c[1]);
            }
            if (!r.b("platformid").isEmpty()) {
                JsonObject[] c = pick(st, uid, "0", r.b("platformid"), all);
                double left = Math.min(d(c[0], "preferentialamount"), sum(totals)), base = base(c[0], all);
                for (int k = 0; k < n; k++) {
                    double share = base(c[0], groups.get(k));
                    if (share <= 0) continue;
                    off[k] = Math.min(totals[k], base - share < 0.005 ? left : round(left * share / base));
                    base -= share;
                    left -= off[k];
                }
                used.get(0).add(c[1]);
            }
            double hx = d(r.json(), "couponmoney");
            if (hx < 0 || hx > round(voucherLimit(u, all)) + 0.005) throw Req.fail("惠享券抵扣金额有误");
            if (Math.abs(d(r.json(), "money") - (sum(totals) - sum(off) - hx)) > 0.015) throw Req.fail("订单金额已变化，请重新下单");
            for (int k = 0; k < n; k++) {
                vouchers[k] = round(Math.max(0, Math.min(hx - sum(vouchers), Math.min(memberTotal(groups.get(k)), totals[k] - off[k]))));
            }
            String payNo = "P" + st.now().replaceAll("\\D", "") + String.format("%04d", st.rows("orders").size() + 1);
            String first = null;
            for (int k = 0; k < n; k++) {
                JsonObject sj = stores.get(k).getAsJsonObject();
                List<JsonObject> lines = new ArrayList<>();
                double rest = off[k] + vouchers[k];
                for (int x = 0; x < groups.get(k).size(); x++) {
                    Item it = groups.get(k).get(x);
                    double share = x == groups.get(k).size() - 1 ? rest : round((off[k] + vouchers[k]) * it.total() / totals[k]);
                    rest -= share;
                    lines.add(obj("gid", s(it.g, "id"), "skuid", s(it.spec, "id"), "goodsname", s(it.g, "name"),
                            "skuinfo", s(it.spec, "name"), "goodsimage", s(it.g, "cover"), "gcatid", s(it.g, "store_category_id"),
                            "price", money(d(it.spec, "store_price")), "num", it.num, "discount", money(share), "refundstatus", 0));
                    it.spec.addProperty("stock", i(it.spec, "stock") - it.num);
                }
                double fin = round(totals[k] - off[k] - vouchers[k]);
                List<String> couponIds = new ArrayList<>();
                for (JsonObject c : used.get(k)) couponIds.add(s(c, "id"));
                JsonObject o = insertOrder(st, payNo, uid, s(sj, "sid"), cid, address, s(sj, "buyerMessage"), "goods", "", lines,
                        money(totals[k]), money(off[k]), money(vouchers[k]), money(fin), couponIds);
                if (fin > 0) setState(o, "1", "paymentname", "");
                else setState(o, "7", "paymentname", "无需支付", "paymenttime", st.now());
                for (JsonObject c : used.get(k)) {
                    c.addProperty("state", "1");
                    c.addProperty("order_id", s(o, "id"));
                }
                if (vouchers[k] > 0) Rewards.points(st, u, -vouchers[k], "订单抵扣 " + s(o, "orderno"));
                if (first == null) first = s(o, "id");
            }
            for (JsonElement e : stores) {
                for (JsonElement g : e.getAsJsonObject().getAsJsonArray("goods")) {
                    String scid = s(g.getAsJsonObject(), "scid");
                    st.delete("carts", c -> s(c, "user_id").equals(uid) && s(c, "id").equals(scid));
                }
            }
            return first;
        });
        srv.route("POST", "app/order/createactivityorder", r -> {
            JsonObject u = r.user();
            String uid = s(u, "id"), gid = r.b("gid");
            JsonObject address = address(st, uid, r.b("addressid"), r.b("cid"));
            Rewards.draw(st);
            JsonObject prize = null, help = null;
            for (JsonObject l : st.where("lotteries", l -> s(l, "id").equals(gid) && s(l, "win_user").equals(uid) && s(l, "order_id").isEmpty())) prize = l;
            if (prize == null) {
                for (JsonObject h : st.where("free_helps", h -> s(h, "free_id").equals(gid) && s(h, "user_id").equals(uid) && i(h, "received") == 0)) help = h;
                JsonObject f = help == null ? null : st.byId("free_goods", gid);
                if (f == null || help.getAsJsonArray("helpers").size() < i(f, "limitnums")) throw Req.fail("暂无可领取的奖品");
                if (i(f, "goodsnums") <= 0) throw Req.fail("商品已领完");
                f.addProperty("goodsnums", i(f, "goodsnums") - 1);
                prize = f;
            }
            String name = help == null ? s(prize, "goodsname") : s(prize, "name");
            JsonObject line = obj("gid", s(prize, "goods_id").isEmpty() ? gid : s(prize, "goods_id"), "skuid", "0", "goodsname", name,
                    "skuinfo", help == null ? "实物抽奖" : "0元助力", "goodsimage", s(prize, help == null ? "image" : "cover"),
                    "gcatid", "", "price", "0.00", "num", 1, "discount", "0.00", "refundstatus", 0);
            JsonObject o = insertOrder(st, "", uid, "0", r.b("cid"), address, r.b("buyermessage"), help == null ? "lottery" : "free", gid,
                    Collections.singletonList(line), "0.00", "0.00", "0.00", "0.00", new ArrayList<>());
            o.addProperty("pay_no", "P" + s(o, "orderno"));
            setState(o, "7", "paymentname", "免费领取", "paymenttime", st.now());
            if (help == null) prize.addProperty("order_id", s(o, "id"));
            else {
                help.addProperty("received", 1);
                help.addProperty("order_id", s(o, "id"));
            }
            return s(o, "id");
        });
        srv.route("GET", "app/order/orderlist", r -> {
            expire(st);
            String uid = r.uid();
            Set<String> states = Catalog.ids(r.q("state"));
            List<JsonObject> list = st.where("orders", o -> s(o, "user_id").equals(uid) && i(o, "buyer_deleted") == 0
                    && (states.isEmpty() || states.contains(s(o, "state"))));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : State.newest(list, r.page())) out.add(listBean(st, o));
            return out;
        });
        srv.route("GET", "app/order/orderinfo", r -> {
            expire(st);
            return detailBean(st, visible(st, r, r.q("oid")));
        });
        srv.route("PATCH", "app/order/cancelorder/{oid}", r -> {
            expire(st);
            JsonObject o = mine(st, r, r.path("oid"));
            need(o, "1");
            close(st, o);
            return "订单取消成功";
        });
        srv.route("DELETE", "app/order/deleteorder", r -> {
            JsonObject o = r.q("type").equals("2") ? sellers(st, r, r.q("oid")) : mine(st, r, r.q("oid"));
            need(o, "4", "5", "9");
            o.addProperty(r.q("type").equals("2") ? "seller_deleted" : "buyer_deleted", 1);
            return "订单删除成功";
        });
        srv.route("PUT", "app/order/remind/{id}", r -> {
            JsonObject o = mine(st, r, r.path("id"));
            need(o, "7");
            JsonObject store = st.byId("stores", s(o, "store_id"));
            if (store != null) st.insert("messages", obj("user_id", s(store, "owner_id"), "state", "0", "title", "提醒发货",
                    "content", "买家提醒您尽快发货，订单号" + s(o, "orderno"), "time", st.now(), "sender", "惠享"));
            o.addProperty("remindtime", st.now());
            return "已提醒卖家发货";
        });
        srv.route("GET", "app/order/logistics/{id}", r -> {
            JsonObject o = visible(st, r, r.path("id"));
            if (s(o, "linkpeople").isEmpty()) throw Req.fail("暂无物流信息");
            return obj("name", s(o, "linkpeople"), "tel", s(o, "linkphone"), "time", s(o, "deliverytime"));
        });
        srv.route("PATCH", "app/order/sureorder/{id}", r -> {
            JsonObject o = mine(st, r, r.path("id"));
            need(o, "2");
            setState(o, "3", "acceptdate", st.now());
            JsonObject u = r.user();
            double fin = d(o, "final");
            if (Math.floor(fin) > 0) Rewards.points(st, u, Math.floor(fin), "购物奖励 " + s(o, "orderno"));
            JsonObject referrer = st.byId("users", s(u, "referrer_id"));
            double bonus = round(fin * d(st.config, "spread_rate"));
            if (referrer != null && bonus > 0) Rewards.balance(st, referrer, bonus, "推广收益：" + s(u, "nick_name"));
            return "确认收货成功";
        });

        srv.route("POST", "app/order/alipaysignture", r -> {
            List<JsonObject> group = payable(st, r, r.b("oid"));
            String no = s(group.get(0), "pay_no"), total = money(total(group));
            String biz = State.GSON.toJson(obj("out_trade_no", no, "total_amount", total, "subject", "惠享订单" + no,
                    "product_code", "QUICK_MSECURITY_PAY", "timeout_express", Math.max(1, left(st, group.get(0)) / 60) + "m"));
            // The app_id here and the app and partner ids in the WeChat route are fixed strings,
            // not ids registered with either payment service.
            String[][] kv = {{"app_id", "YOUR_ALIPAY_APP_ID"}, {"biz_content", biz}, {"charset", "utf-8"},
                    {"method", "alipay.trade.app.pay"}, {"sign_type", "RSA2"}, {"timestamp", st.now()}, {"version", "1.0"}};
            StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
            for (String[] p : kv) {
                plain.append(plain.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
                encoded.append(p[0]).append('=').append(URLEncoder.encode(p[1], "UTF-8")).append('&');
            }
            // sign_type says RSA2, which Alipay defines as an RSA signature over SHA-256 made with
            // the merchant's private key; here sign is only the Base64 of an unkeyed SHA-256
            // digest of the unencoded key=value string, so Alipay could not verify it.
            String sign = Base64.getEncoder().encodeToString(hash("SHA-256", plain.toString()));
            ShopServer.log("Alipay order string for " + no + " (" + total + "); the stand-in takes no payment");
            return encoded + "sign=" + URLEncoder.encode(sign, "UTF-8");
        });
        srv.route("POST", "app/order/wechatsignture", r -> {
            List<JsonObject> group = payable(st, r, r.b("oid"));
            String no = s(group.get(0), "pay_no");
            // WeChat Pay issues prepay_id from its unified order call; here it is made locally as
            // "wx" plus the first 28 hex digits of an MD5 of the pay number and total, so no
            // WeChat order stands behind it.
            String prepay = "wx" + hex(hash("MD5", no + total(group))).substring(0, 28);
            String nonce = UUID.randomUUID().toString().replace("-", ""), time = String.valueOf(System.currentTimeMillis() / 1000);
            String appId = "WX_APP_ID_PLACEHOLDER", partner = "1900000109";
            // WeChat Pay's MD5 app signature appends "&key=" and the merchant API key to the
            // sorted fields before hashing; this one hashes the fields alone, so WeChat would not
            // accept it.
            String sign = hex(hash("MD5", "appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + time)).toUpperCase();
            ShopServer.log("WeChat PayReq for " + no + " (" + money(total(group)) + "); the stand-in takes no payment");
            return obj("app_id", appId, "partner_id", partner, "prepay_id", prepay, "package_value", "Sign=WXPay",
                    "nonce_str", nonce, "time_stamp", time, "sign", sign);
        });
        srv.route("GET", "app/order/orderpaycheck/{oid}", r -> {
            expire(st);
            JsonObject o = visible(st, r, r.path("oid"));
            return obj("paystate", i(o, "paystatus"), "paymoney", money(total(group(st, o))), "paysuccessdate", i(o, "paystatus") == 1 ? s(o, "paymenttime") : "");
        });

        srv.route("POST", "app/order/evaluate", r -> {
            JsonObject o = mine(st, r, r.b("oid"));
            need(o, "3");
            if (!r.b("sid").equals(s(o, "store_id"))) throw Req.fail("店铺与订单不符");
            int service = score(r.b("serverstart"), "请为服务态度打分"), logistics = score(r.b("logisticsstart"), "请为物流速度打分");
            JsonArray goods = r.json().has("goods") && r.json().get("goods").isJsonArray() ? r.json().getAsJsonArray("goods") : new JsonArray();
            if (goods.size() == 0) throw Req.fail("请评价商品");
            List<JsonObject> comments = new ArrayList<>();
            for (JsonElement e : goods) {
                JsonObject x = e.getAsJsonObject();
                if (line(o, s(x, "gid"), s(x, "skuid")) == null) throw Req.fail("商品与订单不符");
                int score = score(s(x, "goodsstart"), "请为商品打分");
                List<String> images = new ArrayList<>();
                for (String p : State.list(x, "imagesList")) images.add(st.url(p));
                comments.add(obj("gid", s(x, "gid"), "skuid", s(x, "skuid"), "store_id", s(o, "store_id"), "order_id", s(o, "id"),
                        "user_id", s(o, "user_id"), "score", score, "content", s(x, "content"), "images", images,
                        "time", st.now(), "reply", "", "reply_time", ""));
            }
            for (JsonObject c : comments) st.insert("comments", c);
            setState(o, "5", "evaluationtime", st.now());
            o.addProperty("service_score", service);
            o.addProperty("logistics_score", logistics);
            return "评价成功";
        });
        srv.route("GET", "app/users/self/evaluates", r -> {
            String uid = r.uid();
            List<JsonObject> list = st.where("comments", c -> s(c, "user_id").equals(uid));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : State.newest(list, r.page())) {
                JsonObject g = st.byId("goods", s(c, "gid")), x = st.byId("stores", s(g, "store_id"));
                out.add(obj("store_id", s(x, "id"), "store_name", s(x, "name"), "goods_id", s(g, "id"), "goods_name", s(g, "name"),
                        "goods_cover", s(g, "cover"), "score", d(c, "score"), "comment", s(c, "content"), "comment_time", s(c, "time"),
                        "answer", s(c, "reply"), "answer_time", s(c, "reply_time"), "images", c.has("images") ? c.get("images") : new JsonArray()));
            }
            return out;
        });

        srv.route("GET", "app/returnorder/reason", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : st.rows("return_reasons")) out.add(obj("id", s(x, "id"), "content", s(x, "content")));
            return out;
        });
        srv.route("POST", "app/returnorder/applyreturn", r -> {
            JsonObject o = mine(st, r, r.b("oid"));
            need(o, "7", "2");
            if (s(o, "store_id").equals("0") || !r.b("sid").equals(s(o, "store_id"))) throw Req.fail("该订单不支持售后");
            String type = r.b("type");
            if (!type.equals("1") && !type.equals("2")) throw Req.fail("请选择服务类型");
            if (type.equals("2") && !s(o, "state").equals("2")) throw Req.fail("商品未发货，请申请仅退款");
            if (type.equals("1") && r.b("goodstate").isEmpty()) throw Req.fail("请选择货物状态");
            JsonObject reason = st.byId("return_reasons", r.b("reasonid"));
            if (reason == null) throw Req.fail("请选择退款原因");
            JsonObject line = null;
            double can;
            if (r.b("gid").isEmpty()) {
                JsonObject model = detailBean(st, o).getAsJsonObject("model");
                for (JsonObject l : lines(o)) if (i(l, "refundstatus") == 1) throw Req.fail("该订单已申请售后");
                if (i(model, "iservice") == 1) throw Req.fail("该订单已申请售后");
                can = d(model, "canbackmoney");
            } else {
                line = line(o, r.b("gid"), r.b("skuid"));
                if (line == null) throw Req.fail("商品与订单不符");
                if (i(line, "refundstatus") == 1 || i(line, "refundstatus") == 2) throw Req.fail("该商品已申请售后");
                can = paid(line);
            }
            if (can <= 0) throw Req.fail("没有可退金额");
            if (Math.abs(d(r.json(), "backmoney") - can) > 0.005) throw Req.fail("退款金额有误");
            List<String> images = new ArrayList<>();
            for (String p : r.b("imageList").split("\\|")) if (!p.isEmpty()) images.add(st.url(p));
            JsonObject ret = st.insert("returns", obj("order_id", s(o, "id"), "user_id", s(o, "user_id"), "store_id", s(o, "store_id"),
                    "type", Integer.parseInt(type), "isall", line == null ? 1 : 0, "gid", s(line, "gid"), "skuid", s(line, "skuid"),
                    "reason_id", s(reason, "id"), "reason", s(reason, "content"), "goodstate", r.b("goodstate"), "remark", r.b("returnmessage"),
                    "images", images, "amount", money(can), "state", 1, "substate", 0, "refuse_reason", "", "appeal", "",
                    "addtime", st.now(), "agreetime", "", "backtime", "", "endtime", "", "buyer_deleted", 0, "seller_deleted", 0));
            ret.addProperty("returnno", "R" + st.today().replace("-", "") + String.format("%04d", Integer.parseInt(s(ret, "id"))));
            if (line == null) o.addProperty("prev_state", s(o, "state"));
            syncReturn(st, ret);
            return "申请成功";
        });
        srv.route("GET", "app/returnorder/myreturnlist", r -> {
            String uid = r.uid();
            List<JsonObject> list = st.where("returns", x -> s(x, "user_id").equals(uid) && i(x, "buyer_deleted") == 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : State.newest(list, r.page())) out.add(returnListBean(st, x));
            return out;
        });
        srv.route("GET", "app/returnorder/returninfo/{rid}", r -> {
            JsonObject u = r.user(), ret = st.byId("returns", r.path("rid"));
            if (ret == null || !(s(ret, "user_id").equals(s(u, "id")) || !s(u, "store_id").isEmpty() && s(u, "store_id").equals(s(ret, "store_id"))))
                throw new Req.Fail(404, "售后单不存在");
            return returnDetailBean(st, ret);
        });
        srv.route("PATCH", "app/returnorder/cancelreturn/{id}", r -> {
            JsonObject ret = myReturn(st, r, r.path("id"));
            if (!(i(ret, "state") == 1 || i(ret, "state") == 2 && Arrays.asList(2, 5, 8).contains(i(ret, "substate"))))
                throw Req.fail("售后单状态已变更");
            endReturn(st, ret, 5);
            return "取消成功";
        });
        srv.route("PATCH", "app/returnorder/apply/{rid}", r -> {
            JsonObject ret = myReturn(st, r, r.path("rid"));
            if (r.b("content").isEmpty()) throw Req.fail("请填写申诉原因");
            if (!(i(ret, "state") == 2 && Arrays.asList(1, 4, 7).contains(i(ret, "substate")))) throw Req.fail("售后单状态已变更");
            ret.addProperty("substate", i(ret, "substate") + 1);
            ret.addProperty("appeal", r.b("content"));
            syncReturn(st, ret);
            return "申请成功";
        });
        srv.route("PATCH", "app/returnorder/sureback/{rid}", r -> {
            JsonObject ret = myReturn(st, r, r.path("rid"));
            if (!(i(ret, "state") == 2 && i(ret, "substate") == 3)) throw Req.fail("售后单状态已变更");
            ret.addProperty("substate", 6);
            ret.addProperty("backtime", st.now());
            syncReturn(st, ret);
            return "确认退货成功";
        });
        srv.route("DELETE", "app/returnorder/deletereturn", r -> {
            JsonObject u = r.user(), ret = st.byId("returns", r.q("id"));
            boolean seller = r.q("type").equals("2");
            if (ret == null || (seller ? s(u, "store_id").isEmpty() || !s(u, "store_id").equals(s(ret, "store_id"))
                    : !s(ret, "user_id").equals(s(u, "id")))) throw new Req.Fail(404, "售后单不存在");
            boolean refused = i(ret, "state") == 2 && Arrays.asList(1, 4, 7).contains(i(ret, "substate"));
            if (!(Arrays.asList(3, 5, 6).contains(i(ret, "state")) || refused && !seller)) throw Req.fail("售后单处理中，不能删除");
            if (refused) endReturn(st, ret, 5);
            ret.addProperty(seller ? "seller_deleted" : "buyer_deleted", 1);
            return "删除成功";
        });
    }

    static int score(String v, String message) {
        try {
            int n = Integer.parseInt(v);
            if (n >= 1 && n <= 5) return n;
        } catch (NumberFormatException ignored) { }
        throw Req.fail(message);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double sum(double[] v) {
        double t = 0;
        for (double x : v) t += x;
        return t;
    }

    /** Adds an order row (paystatus 0; the caller sets its state) and gives it its order number. */
    static JsonObject insertOrder(State st, String payNo, String uid, String storeId, String cid, JsonObject address, String message,
            String kind, String activityId, List<JsonObject> lines, String amount, String coupon, String voucher, String fin,
            List<String> couponIds) {
        JsonObject o = st.insert("orders", obj("pay_no", payNo, "user_id", uid, "store_id", storeId, "city_id", cid,
                "receiver", s(address, "name"), "mobile", s(address, "mobile"), "addressinfo", s(Carts.address(st, address), "addressinfo"),
                "message", message, "kind", kind, "activity_id", activityId, "lines", lines, "amount", amount, "coupon", coupon,
                "voucher", voucher, "final", fin, "user_coupon_ids", couponIds,
                "createtime", st.now(), "paystatus", 0, "paytype", 0, "buyer_deleted", 0, "seller_deleted", 0));
        o.addProperty("orderno", number(st, o));
        return o;
    }

    static String number(State st, JsonObject o) {
        return s(o, "createtime").replaceAll("\\D", "") + String.format("%04d", Integer.parseInt(s(o, "id")));
    }

    static void setState(JsonObject o, String state, String... kv) {
        o.addProperty("state", state);
        for (int n = 0; n < kv.length; n += 2) o.addProperty(kv[n], kv[n + 1]);
    }

    static void need(JsonObject o, String... states) {
        if (!Arrays.asList(states).contains(s(o, "state"))) throw Req.fail("订单状态已变更，请刷新");
    }

    public static List<JsonObject> lines(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("lines")) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject line(JsonObject o, String gid, String skuid) {
        for (JsonObject l : lines(o)) if (s(l, "gid").equals(gid) && s(l, "skuid").equals(skuid)) return l;
        return null;
    }

    /** What a line cost after its share of coupons and vouchers. */
    static double paid(JsonObject l) {
        return round(d(l, "price") * i(l, "num") - d(l, "discount"));
    }

    /** The buyer's own order. */
    static JsonObject mine(State st, Req r, String id) {
        JsonObject o = st.byId("orders", id);
        if (o == null || !s(o, "user_id").equals(r.uid()) || i(o, "buyer_deleted") == 1) throw new Req.Fail(404, "订单不存在");
        return o;
    }

    /** An order of the signed-in user's store. */
    static JsonObject sellers(State st, Req r, String id) {
        JsonObject o = st.byId("orders", id);
        String store = s(r.user(), "store_id");
        if (o == null || store.isEmpty() || !store.equals(s(o, "store_id")) || i(o, "seller_deleted") == 1) throw new Req.Fail(404, "订单不存在");
        return o;
    }

    /** An order the signed-in user may see: the buyer's own or one of the user's store. */
    public static JsonObject visible(State st, Req r, String id) {
        JsonObject o = st.byId("orders", id);
        return o != null && s(o, "user_id").equals(r.uid()) ? mine(st, r, id) : sellers(st, r, id);
    }

    static JsonObject address(State st, String uid, String id, String cid) {
        JsonObject a = st.byId("addresses", id);
        if (a == null || !s(a, "user_id").equals(uid)) throw Req.fail("请添加收货地址");
        if (!cid.isEmpty() && !s(a, "cid").equals(cid)) throw Req.fail("收货地址不在当前城市");
        return a;
    }

    static List<Item> items(State st, JsonObject u, JsonObject sj, String cid) {
        String sid = s(sj, "sid");
        Catalog.store(st, sid);
        if (s(u, "store_id").equals(sid)) throw Req.fail("不能购买自己门店的商品");
        List<Item> out = new ArrayList<>();
        if (sj.has("goods") && sj.get("goods").isJsonArray()) for (JsonElement e : sj.getAsJsonArray("goods")) {
            JsonObject x = e.getAsJsonObject();
            Item it = new Item();
            it.g = Catalog.goods(st, s(x, "gid"));
            it.spec = Catalog.spec(it.g, s(x, "skuid"));
            it.num = Carts.count(s(x, "goodsnum"));
            if (!Catalog.onSale(st, it.g) || it.spec == null) throw Req.fail(s(it.g, "name") + "已失效");
            if (!s(it.g, "store_id").equals(sid)) throw Req.fail("商品与店铺不符");
            if (!cid.isEmpty() && !Catalog.cityOf(st, it.g).equals(cid)) throw Req.fail("该商品不在当前城市");
            if (Math.abs(d(x, "goodsprice") - d(it.spec, "store_price")) > 0.005) throw Req.fail(s(it.g, "name") + "价格已变化，请重新下单");
            out.add(it);
        }
        if (out.isEmpty()) throw Req.fail("请选择商品");
        return out;
    }

    /** The total of the items a coupon applies to. */
    static double base(JsonObject c, List<Item> items) {
        double t = 0;
        for (Item it : items) if (Catalog.appliesTo(c, it.g)) t += it.total();
        return t;
    }

    /** Coupons of the store ("0" platform) the user holds unused whose goods among the items reach the threshold. */
    static List<JsonObject> usable(State st, String uid, String storeId, List<Item> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : st.where("user_coupons", k -> s(k, "user_id").equals(uid) && s(k, "state").equals("0"))) {
            JsonObject c = st.byId("coupons", s(k, "coupon_id"));
            if (c == null || out.contains(c) || !s(c, "store_id").equals(storeId) || !Catalog.active(st, c)) continue;
            double base = base(c, items);
            if (base > 0 && base >= d(c, "amount")) out.add(c);
        }
        return out;
    }

    /** The usable coupon and the user's unused copy of it. */
    static JsonObject[] pick(State st, String uid, String storeId, String couponId, List<Item> items) {
        for (JsonObject c : usable(st, uid, storeId, items)) {
            if (!s(c, "id").equals(couponId)) continue;
            for (JsonObject k : st.where("user_coupons", k -> s(k, "user_id").equals(uid) && s(k, "state").equals("0") && s(k, "coupon_id").equals(couponId)))
                return new JsonObject[]{c, k};
        }
        throw Req.fail("优惠券不可用");
    }

    static JsonObject couponBean(JsonObject c) {
        return obj("id", s(c, "id"), "preferentialmoney", d(c, "preferentialamount"), "limitmoney", d(c, "amount"),
                "st", s(c, "starttime"), "et", s(c, "endtime"), "isChecked", false, "isSelected", false);
    }

    /** HX vouchers usable on the items: the balance, up to the member-area goods. */
    static double voucherLimit(JsonObject u, List<Item> items) {
        return Math.max(0, Math.min(d(u, "point"), memberTotal(items)));
    }

    /** The total of the member-area goods among the items. */
    static double memberTotal(List<Item> items) {
        double member = 0;
        for (Item it : items) if (s(it.g, "prefecture_id").equals(VOUCHER_PREFECTURE)) member += it.total();
        return member;
    }

    /** Seconds before an unpaid order closes by itself. */
    static long left(State st, JsonObject o) {
        try {
            long created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(o, "createtime")).getTime();
            return Math.max(0, (created - System.currentTimeMillis()) / 1000 + i(st.config, "order_close_minutes") * 60L);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Closes the unpaid orders whose time ran out. */
    static void expire(State st) {
        for (JsonObject o : st.where("orders", o -> s(o, "state").equals("1"))) if (left(st, o) <= 0) close(st, o);
    }

    /** Closes an unpaid order: stock, coupons and vouchers go back. */
    static void close(State st, JsonObject o) {
        setState(o, "4", "canceldate", st.now());
        for (JsonObject l : lines(o)) {
            JsonObject g = st.byId("goods", s(l, "gid")), spec = g == null ? null : Catalog.spec(g, s(l, "skuid"));
            if (spec != null && s(o, "kind").equals("goods")) spec.addProperty("stock", i(spec, "stock") + i(l, "num"));
        }
        for (String id : State.list(o, "user_coupon_ids")) {
            JsonObject k = st.byId("user_coupons", id);
            if (k != null) {
                k.addProperty("state", "0");
                k.addProperty("order_id", "");
            }
        }
        if (d(o, "voucher") > 0) Rewards.points(st, st.byId("users", s(o, "user_id")), d(o, "voucher"), "订单取消退回 " + s(o, "orderno"));
    }

    /** The unpaid orders paid together with this one (the buyer's). */
    static List<JsonObject> payable(State st, Req r, String id) {
        expire(st);
        JsonObject o = mine(st, r, id);
        if (!s(o, "state").equals("1")) throw Req.fail(s(o, "state").equals("4") ? "订单已关闭" : "订单无需支付");
        return group(st, o);
    }

    static List<JsonObject> group(State st, JsonObject o) {
        List<JsonObject> out = st.where("orders", x -> s(x, "pay_no").equals(s(o, "pay_no")) && s(x, "state").equals(s(o, "state")));
        return out.isEmpty() ? Collections.singletonList(o) : out;
    }

    static double total(List<JsonObject> orders) {
        double t = 0;
        for (JsonObject o : orders) t += d(o, "final");
        return round(t);
    }

    static byte[] hash(String algorithm, String text) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] b) {
        StringBuilder out = new StringBuilder();
        for (byte x : b) out.append(String.format("%02x", x));
        return out.toString();
    }

    static String storeName(State st, JsonObject o) {
        return s(o, "store_id").equals("0") ? "惠享平台" : s(st.byId("stores", s(o, "store_id")), "name");
    }

    static String storeTel(State st, JsonObject o) {
        return s(o, "store_id").equals("0") ? s(st.config, "service_tel") : s(st.byId("stores", s(o, "store_id")), "corp_phone");
    }

    /** 1 while a whole-order return is open or was refused by the platform: no further after-sales. */
    static int service(State st, JsonObject o) {
        return st.where("returns", x -> s(x, "order_id").equals(s(o, "id")) && i(x, "isall") == 1 && i(x, "state") != 5).isEmpty() ? 0 : 1;
    }

    public static JsonObject listBean(State st, JsonObject o) {
        List<JsonObject> infos = new ArrayList<>();
        int count = 0;
        for (JsonObject l : lines(o)) {
            count += i(l, "num");
            infos.add(obj("gid", s(l, "gid"), "goodsname", s(l, "goodsname"), "gcatid", s(l, "gcatid"), "skuid", s(l, "skuid"),
                    "skuinfo", s(l, "skuinfo"), "finalprice", s(l, "price"), "goodsnum", s(l, "num"), "goodsimage", s(l, "goodsimage")));
        }
        return obj("orderid", s(o, "id"), "orderno", s(o, "orderno"), "storeid", s(o, "store_id"), "storename", storeName(st, o),
                "buyerid", s(o, "user_id"), "goodsnums", String.valueOf(count), "orderamount", s(o, "amount"), "finalamount", s(o, "final"),
                "orderstatus", i(o, "state"), "ordercoupon", s(o, "voucher"), "voucherprice", s(o, "coupon"),
                "storetel", storeTel(st, o), "infos", infos);
    }

    public static JsonObject detailBean(State st, JsonObject o) {
        int service = service(st, o), count = 0;
        boolean refundable = !s(o, "store_id").equals("0") && (s(o, "state").equals("7") || s(o, "state").equals("2"));
        double back = 0;
        List<JsonObject> info = new ArrayList<>();
        for (JsonObject l : lines(o)) {
            int rs = i(l, "refundstatus");
            double can = refundable && rs != 1 && rs != 2 ? paid(l) : 0;
            back += can;
            count += i(l, "num");
            info.add(obj("gid", s(l, "gid"), "goodsname", s(l, "goodsname"), "skuid", s(l, "skuid"), "skuinfo", s(l, "skuinfo"),
                    "goodsprice", s(l, "price"), "goodsimage", s(l, "goodsimage"), "goodsnum", i(l, "num"), "refundstatus", rs,
                    "totalcoupon", s(l, "discount"), "canbackmoney", money(can), "iservice", service));
        }
        JsonObject model = obj("orderid", s(o, "id"), "sid", s(o, "store_id"), "storename", storeName(st, o), "orderno", s(o, "orderno"),
                "receiver", s(o, "receiver"), "mobile", s(o, "mobile"), "addressinfo", s(o, "addressinfo"), "goodsnums", count,
                "orderamount", s(o, "amount"), "finalamount", s(o, "final"), "orderstatus", i(o, "state"),
                "ordercoupon", d(o, "voucher"), "voucherprice", d(o, "coupon"), "paystatus", i(o, "paystatus"),
                "paymentname", s(o, "paymentname"), "createtime", s(o, "createtime"), "paymenttime", s(o, "paymenttime"),
                "shippingtime", s(o, "shippingtime"), "acceptdate", s(o, "acceptdate"), "evaluationtime", s(o, "evaluationtime"),
                "canceldate", s(o, "canceldate"), "canbackmoney", money(back), "linkpeople", s(o, "linkpeople"),
                "linkphone", s(o, "linkphone"), "deliverytime", s(o, "deliverytime"),
                "seconds", s(o, "state").equals("1") ? left(st, o) : 0, "ordermessage", s(o, "message"),
                "storetel", storeTel(st, o), "iservice", service);
        return obj("model", model, "orderinfo", info);
    }

    static JsonObject myReturn(State st, Req r, String id) {
        JsonObject ret = st.byId("returns", id);
        if (ret == null || !s(ret, "user_id").equals(r.uid()) || i(ret, "buyer_deleted") == 1) throw new Req.Fail(404, "售后单不存在");
        return ret;
    }

    static void endReturn(State st, JsonObject ret, int state) {
        ret.addProperty("state", state);
        ret.addProperty("endtime", st.now());
        syncReturn(st, ret);
    }

    /** Carries a return's state onto its order (whole-order returns) or its line. */
    public static void syncReturn(State st, JsonObject ret) {
        JsonObject o = st.byId("orders", s(ret, "order_id"));
        if (o == null) return;
        int state = i(ret, "state"), sub = i(ret, "substate");
        if (i(ret, "isall") == 1) {
            if (state == 1 || state == 2) o.addProperty("state", "8");
            else if (state == 3) {
                o.addProperty("state", "9");
                for (JsonObject l : lines(o)) l.addProperty("refundstatus", 2);
            } else if (s(o, "state").equals("8")) o.addProperty("state", s(o, "prev_state"));
            return;
        }
        JsonObject l = line(o, s(ret, "gid"), s(ret, "skuid"));
        if (l == null) return;
        boolean refused = state == 6 || state == 2 && sub != 3 && sub != 6;
        l.addProperty("refundstatus", state == 3 ? 2 : state == 5 ? 4 : refused ? 3 : 1);
        boolean all = true;
        for (JsonObject x : lines(o)) all &= i(x, "refundstatus") == 2;
        if (all && !s(o, "state").equals("9")) {
            o.addProperty("prev_state", s(o, "state"));
            o.addProperty("state", "9");
        }
    }

    /** The order lines a return covers. */
    static List<JsonObject> returnLines(State st, JsonObject ret) {
        JsonObject o = st.byId("orders", s(ret, "order_id"));
        List<JsonObject> out = new ArrayList<>();
        if (o != null) for (JsonObject l : lines(o)) {
            if (i(ret, "isall") == 1 || s(l, "gid").equals(s(ret, "gid")) && s(l, "skuid").equals(s(ret, "skuid"))) out.add(l);
        }
        return out;
    }

    public static JsonObject returnListBean(State st, JsonObject ret) {
        List<JsonObject> infos = new ArrayList<>();
        for (JsonObject l : returnLines(st, ret)) {
            infos.add(obj("gid", s(l, "gid"), "goodsname", s(l, "goodsname"), "skuid", s(l, "skuid"), "skuinfo", s(l, "skuinfo"),
                    "finalprice", s(l, "price"), "goodsnum", s(l, "num"), "goodsimage", s(l, "goodsimage")));
        }
        return obj("id", s(ret, "id"), "returnno", s(ret, "returnno"), "storeid", s(ret, "store_id"), "storename", storeName(st, ret),
                "amountapplication", s(ret, "amount"), "returnstate", i(ret, "state"), "returnordertype", i(ret, "type"),
                "returnordersubstate", i(ret, "substate"), "storetel", storeTel(st, ret), "order_infos", infos);
    }

    public static JsonObject returnDetailBean(State st, JsonObject ret) {
        JsonObject o = st.byId("orders", s(ret, "order_id")), u = st.byId("users", s(ret, "user_id"));
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject l : returnLines(st, ret)) {
            goods.add(obj("gid", s(l, "gid"), "goodsname", s(l, "goodsname"), "skuid", s(l, "skuid"), "skuname", s(l, "skuinfo"),
                    "goodsimage", s(l, "goodsimage")));
        }
        JsonObject info = obj("seconds", 0, "orderid", s(ret, "order_id"), "isall", i(ret, "isall"), "gid", s(ret, "gid"),
                "skuid", s(ret, "skuid"), "returnordertype", i(ret, "type"), "amountapplication", s(ret, "amount"),
                "returnstate", i(ret, "state"), "returnordersubstate", i(ret, "substate"), "reasons", s(ret, "refuse_reason"),
                "returnno", s(ret, "returnno"), "addtime", s(ret, "addtime"), "buyermessage", s(ret, "reason"),
                "returnmessage", s(ret, "remark"), "paymentname", "原路退回" + s(o, "paymentname"),
                "selleragreedtime", s(ret, "agreetime"), "imagelists", ret.has("images") ? ret.get("images") : new JsonArray(),
                "orderno", s(o, "orderno"), "createtime", s(o, "createtime"), "paymenttime", s(o, "paymenttime"),
                "username", s(u, "nick_name"), "usertel", s(u, "phone"), "storetel", s(st.byId("stores", s(ret, "store_id")), "corp_phone"));
        return obj("returnorder", info, "goods", goods);
    }
}
