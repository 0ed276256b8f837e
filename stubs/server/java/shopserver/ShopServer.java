package shopserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the shop's REST backend (net/ApiService.kt), which can't be had: JDK's HttpServer plus Gson,
 * state in memory seeded from stubs/server/data, listening on 127.0.0.1 (port 18080 unless set).
 * Every API answer is the HttpResult envelope {code, message, data}: 200 success, 401 token no longer valid,
 * 400/404 a message the app shows. Pictures are served by the server itself (img/NAME placeholders, upload/N).
 *
 * Extension points:
 * - A domain is one class with static register(ShopServer s) calling s.route(method, pattern, handler);
 *   patterns are ApiService paths, e.g. "app/goods/{id}" (a literal segment wins over a {param}).
 *   Add its register call in the constructor below.
 * - A handler gets a Req (r.path/q/b/json/page, r.user() for the signed-in user or a 401, Req.fail(msg)
 *   for an error) and returns the envelope's data (String, JsonObject, List...). Calls run one at a time
 *   (synchronized on the State), so test code that touches r.state should synchronize on it too.
 * - State tables are the seed files (stubs/server/data/NAME.json → table NAME). Rows the parts share:
 *   users (id, phone, password MD5, nick_name, avatar_url, identity, store_id, point, balance, card_num,
 *   referrer_id, openids), stores (id, owner_id, city_id, audit "0/1/2", state, ...), goods (id, store_id,
 *   category_id, store_category_id, prefecture_id, specs[id, name, market_price, store_price, stock],
 *   sales_volume, sale_status 1/0, audit, deleted, arguments "g:c:c|g:c"), coupons (store_id "0" =
 *   platform; preferentialamount, amount, usetype 0 all/1 prefecture/2 goods, releationid, sendnums,
 *   receivenums = per-user limit, starttime, endtime), user_coupons (user_id, coupon_id, state "0" unused/
 *   "1" used on order_id/"2" expired),
 *   comments (gid, skuid, store_id, user_id, score, content, images, time, reply, reply_time; order_id when
 *   made by a review), orders and returns (one model for buyer and store, with its state machine: Orders.java's
 *   top comment; users/self counts orders in states 1, 7, 2, 3), favorites, carts, addresses, messages,
 *   lotteries (city_id, title, image) and free_goods (city_id, name, title, cover, price) for the home page.
 */
public class ShopServer {
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A handler's answer that is not an envelope (pictures). */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    public final State state;
    public final int port;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    public ShopServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        state = new State(new File(System.getProperty("shopserver.data", "stubs/server/data")),
                "http://127.0.0.1:" + this.port + "/");
        Accounts.register(this);
        Catalog.register(this);
        Carts.register(this);
        Misc.register(this);
        Orders.register(this);
        Rewards.register(this);
        Sellers.register(this);
        Marketing.register(this);
        SellerOrders.register(this);
        http.createContext("/", this::serve);
    }

    /** Starts a server on the port (0 = any free one). */
    public static ShopServer start(int port) throws Exception {
        ShopServer s = new ShopServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public static void log(String line) {
        System.out.println("[shopserver] " + line);
    }

    private void serve(HttpExchange ex) {
        Object out;
        try {
            synchronized (state) {
                out = dispatch(ex);
            }
        } catch (Req.Fail f) {
            out = State.obj("code", f.code, "message", f.getMessage(), "data", null);
        } catch (Throwable t) {
            t.printStackTrace();
            out = State.obj("code", 500, "message", "服务器错误: " + t, "data", null);
        }
        try {
            Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json; charset=utf-8",
                    State.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(200, raw.bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String[] parts = ex.getRequestURI().getPath().replaceFirst("^/+", "").split("/");
        Route best = null;
        int bestLiterals = -1;
        for (Route r : routes) {
            if (!r.method.equals(ex.getRequestMethod()) || r.parts.length != parts.length) continue;
            int literals = 0;
            boolean match = true;
            for (int n = 0; n < parts.length && match; n++) {
                if (r.parts[n].startsWith("{")) continue;
                match = r.parts[n].equals(parts[n]);
                literals++;
            }
            if (match && literals > bestLiterals) {
                best = r;
                bestLiterals = literals;
            }
        }
        if (best == null) {
            log("no route for " + ex.getRequestMethod() + " " + ex.getRequestURI());
            throw new Req.Fail(404, "接口不存在");
        }
        Req req = new Req(state, ex);
        for (int n = 0; n < parts.length; n++) {
            if (best.parts[n].startsWith("{")) req.path.put(best.parts[n].replaceAll("[{}]", ""), Req.decode(parts[n]));
        }
        Object data = best.handler.handle(req);
        return data instanceof Raw ? data : State.obj("code", 200, "message", "成功", "data", data);
    }

    /** A plain one-colour PNG whose colour follows the name: the stand-in for every seeded picture. */
    public static byte[] placeholderPng(String name) throws Exception {
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040, size = 64;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(head);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", head.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Runs the stand-in on its own: port from the first argument or -Dshopserver.port, default 18080. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("shopserver.port", 18080);
        ShopServer s = start(port);
        log("listening on " + s.state.base);
        new CountDownLatch(1).await();
    }
}
