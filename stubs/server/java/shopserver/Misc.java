/*
 * Serves the shop app's remaining endpoints from the in-memory State. It takes a multipart image
 * upload, keeps the bytes of the first part named "file" under upload/N and serves them back with
 * an image content type taken from the suffix. Placeholder pictures are generated per name. It
 * also answers the service phone, the paged help list, a dotted version check, page content as
 * JSON or a small HTML page, and the user's messages, which are marked read as each page of them
 * is listed.
 */
package shopserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static shopserver.State.obj;
import static shopserver.State.s;

/** Backend stand-in, the rest: picture upload and serving, service phone, help, version check, pages (also as
 * WebActivity's page/content.html?id=N), messages. */
public class Misc {
    static void register(ShopServer srv) {
        State st = srv.state;
        srv.route("POST", "app/upload/image", r -> {
            String type = r.ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("boundary=")) throw Req.fail("请选择图片");
            byte[] b = r.bytes;
            byte[] delim = ("\r\n--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            String name = null;
            byte[] data = null;
            for (int at = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0); at >= 0 && data == null; ) {
                int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                int end = head < 0 ? -1 : indexOf(b, delim, head);
                if (end < 0) break;
                String headers = new String(b, at, head - at, StandardCharsets.UTF_8);
                if (headers.contains("name=\"file\"")) {
                    name = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                    data = Arrays.copyOfRange(b, head + 4, end);
                }
                at = end + 2;
            }
            if (data == null || data.length == 0) throw Req.fail("请选择图片");
            String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "png";
            String id = String.valueOf(st.uploads.size() + 1), path = "upload/" + id + "." + suffix;
            st.uploads.put(path, data);
            return obj("id", id, "name", name, "suffix", suffix, "relative_path", path, "url", st.url(path));
        });
        srv.route("GET", "upload/{name}", r -> {
            byte[] data = st.uploads.get("upload/" + r.path("name"));
            if (data == null) throw new Req.Fail(404, "图片不存在");
            String suffix = r.path("name").replaceFirst(".*\\.", "");
            return new ShopServer.Raw("image/" + (suffix.equals("jpg") ? "jpeg" : suffix), data);
        });
        srv.route("GET", "img/{name}", r -> new ShopServer.Raw("image/png", ShopServer.placeholderPng(r.path("name"))));

        srv.route("GET", "app/main/servertel", r -> s(st.config, "service_tel"));
        srv.route("GET", "app/main/helplist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject h : State.page(st.rows("help"), r.page(), r.pageSize()))
                out.add(obj("id", s(h, "id"), "name", s(h, "name"), "content", s(h, "content"), "isShow", false));
            return out;
        });
        srv.route("GET", "app/main/checkversion", r -> {
            JsonObject v = st.config.getAsJsonObject("version");
            boolean newer = compareVersions(s(v, "name"), r.q("versioncode")) > 0;
            return obj("isupgrade", newer ? 1 : 0, "ismust", newer ? State.i(v, "ismust") : 0,
                    "loadurl", newer ? s(v, "loadurl") : "", "tip", newer ? s(v, "tip") : "");
        });
        srv.route("GET", "app/main/pagecontent/{id}", r -> obj("info", s(page(st, r.path("id")), "info")));
        srv.route("GET", "page/content.html", r -> {
            JsonObject page = page(st, r.q("id"));
            return new ShopServer.Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + s(page, "title") + "</title></head><body><h3>" + s(page, "title") + "</h3><p>" + s(page, "info")
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        srv.route("GET", "app/users/isread", r -> {
            String uid = r.uid();
            return String.valueOf(st.where("messages", m -> s(m, "user_id").equals(uid) && s(m, "state").equals("0")).size());
        });
        srv.route("GET", "app/users/self/messages", r -> {
            String uid = r.uid();
            List<JsonObject> list = st.where("messages", m -> s(m, "user_id").equals(uid));
            Collections.reverse(list);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : State.page(list, r.page(), r.pageSize())) {
                boolean unread = s(m, "state").equals("0");
                out.add(obj("state", unread ? 0 : 1, "state_text", unread ? "未读" : "已读", "title", s(m, "title"),
                        "content", s(m, "content"), "time", s(m, "time"), "sender", s(m, "sender")));
                m.addProperty("state", "1");
            }
            return out;
        });
        srv.route("DELETE", "app/users/emptymessage", r -> {
            String uid = r.uid();
            st.delete("messages", m -> s(m, "user_id").equals(uid));
            return "清空成功";
        });
    }

    static JsonObject page(State st, String id) {
        JsonObject page = st.byId("pages", id);
        if (page == null) throw new Req.Fail(404, "页面不存在");
        return page;
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int n = Math.max(0, from); n <= b.length - what.length; n++) {
            for (int k = 0; k < what.length; k++) if (b[n + k] != what[k]) continue outer;
            return n;
        }
        return -1;
    }

    /** Compares dotted versions ("1.0.10" > "1.0.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int n = 0; n < Math.max(x.length, y.length); n++) {
            int p = n < x.length ? parse(x[n]) : 0, q = n < y.length ? parse(y[n]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static int parse(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }
}
