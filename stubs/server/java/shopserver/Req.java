package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the backend stand-in: path parameters, query, JSON body (the app sends @Body maps as JSON
 * objects or arrays), raw bytes (multipart) and the signed-in user from "Authorization: Bearer TOKEN".
 */
public class Req {
    /** A failed call: the envelope's code and the message the app shows. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final State state;
    public final HttpExchange ex;
    public final Map<String, String> path = new HashMap<>();
    public final Map<String, String> query = new HashMap<>();
    public final byte[] bytes;
    private JsonElement body;

    Req(State state, HttpExchange ex) throws Exception {
        this.state = state;
        this.ex = ex;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        bytes = out.toByteArray();
    }

    static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    public static Fail fail(String message) {
        return new Fail(400, message);
    }

    public String path(String name) {
        return path.get(name);
    }

    /** A query parameter, "" when absent. */
    public String q(String name) {
        String v = query.get(name);
        return v == null ? "" : v.trim();
    }

    public int page() {
        String p = query.containsKey("page_index") ? q("page_index") : q("pageIndex");
        try { return p.isEmpty() ? 1 : Integer.parseInt(p); } catch (NumberFormatException e) { return 1; }
    }

    public int pageSize() {
        try { return query.containsKey("pageSize") ? Integer.parseInt(q("pageSize")) : 10; } catch (NumberFormatException e) { return 10; }
    }

    public JsonElement body() {
        if (body == null) {
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            try {
                body = text.isEmpty() ? new JsonObject() : State.GSON.fromJson(text, JsonElement.class);
            } catch (RuntimeException e) {
                throw fail("请求格式错误");
            }
        }
        return body;
    }

    public JsonObject json() {
        return body().isJsonObject() ? body().getAsJsonObject() : new JsonObject();
    }

    /** A body field as text ("" when absent). */
    public String b(String key) {
        return State.s(json(), key).trim();
    }

    public JsonObject userOrNull() {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return null;
        String id = state.tokens.get(auth.replaceFirst("^Bearer\\s+", "").trim());
        return id == null ? null : state.byId("users", id);
    }

    /** The signed-in user; a missing or unknown token answers code 401. */
    public JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw new Fail(401, "登录已失效，请重新登录");
        return u;
    }

    public String uid() {
        return State.s(user(), "id");
    }
}
