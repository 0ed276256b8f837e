package shopserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

import static shopserver.State.obj;
import static shopserver.State.s;

/** Backend stand-in, accounts: SMS codes, register, the logins, find/change password, phone, profile. */
public class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ShopServer srv) {
        State st = srv.state;
        srv.route("POST", "app/sms/{path}", r -> {
            String path = r.path("path");
            String phone = path.equals("phone-verify") ? s(r.user(), "phone") : r.b("phone");
            checkPhone(phone);
            JsonObject owner = byPhone(st, phone);
            if (path.equals("register") && owner != null) throw Req.fail("该手机号已注册");
            if (path.equals("retrieve") && owner == null) throw Req.fail("该手机号未注册");
            if (path.equals("phone-change") && owner != null) throw Req.fail("该手机号已被绑定");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.smsCodes.put(phone, code);
            ShopServer.log("SMS code " + code + " for " + phone + " (" + path + ")");
            return "已发送";
        });
        srv.route("POST", "app/users/register", r -> {
            String phone = r.b("phone");
            checkPhone(phone);
            if (byPhone(st, phone) != null) throw Req.fail("该手机号已注册");
            checkCode(st, phone, r.b("code"));
            if (r.b("password").isEmpty()) throw Req.fail("请输入密码");
            newUser(st, phone, r.b("password"), r.b("invite_code"));
            return "注册成功";
        });
        srv.route("POST", "app/users/login", r -> {
            JsonObject u = byPhone(st, r.b("username"));
            if (u == null || s(u, "password").isEmpty() || !s(u, "password").equalsIgnoreCase(r.b("password")))
                throw Req.fail("账号或密码错误");
            return loginBean(st, u);
        });
        srv.route("GET", "app/users/codelogin", r -> {
            JsonObject u = byPhone(st, r.q("phone"));
            if (u == null) throw Req.fail("该手机号未注册");
            checkCode(st, r.q("phone"), r.q("code"));
            return loginBean(st, u);
        });
        srv.route("PATCH", "app/users/jointlogin", r -> {
            if (r.b("openid").isEmpty()) throw Req.fail("授权失败");
            for (JsonObject u : st.rows("users")) {
                if (r.b("openid").equals(s(u.getAsJsonObject("openids"), r.b("type")))) return loginBean(st, u);
            }
            throw new Req.Fail(1001, "请先绑定手机号");
        });
        srv.route("PATCH", "app/users/bindphone", r -> {
            String phone = r.b("phone");
            checkPhone(phone);
            if (r.b("openid").isEmpty()) throw Req.fail("授权失败");
            checkCode(st, phone, r.b("code"));
            JsonObject u = byPhone(st, phone);
            if (u == null) u = newUser(st, phone, "", r.b("inviteCode"));
            if (!u.has("openids")) u.add("openids", new JsonObject());
            u.getAsJsonObject("openids").addProperty(r.b("type"), r.b("openid"));
            return loginBean(st, u);
        });
        srv.route("PATCH", "app/users/findpwd", r -> {
            JsonObject u = byPhone(st, r.b("phone"));
            if (u == null) throw Req.fail("该手机号未注册");
            checkCode(st, r.b("phone"), r.b("code"));
            if (r.b("password").isEmpty()) throw Req.fail("请输入新密码");
            u.addProperty("password", r.b("password"));
            return "修改成功";
        });
        srv.route("GET", "app/users/self", r -> account(st, r.user()));
        srv.route("GET", "app/users/phone/verify", r -> {
            checkCode(st, s(r.user(), "phone"), r.q("code"));
            return "验证成功";
        });
        srv.route("PATCH", "app/users/phone", r -> {
            JsonObject u = r.user();
            String phone = r.b("new_phone");
            checkCode(st, s(u, "phone"), r.b("verify_code"));
            checkPhone(phone);
            if (byPhone(st, phone) != null) throw Req.fail("该手机号已被绑定");
            checkCode(st, phone, r.b("modify_code"));
            st.smsCodes.remove(s(u, "phone"));
            st.smsCodes.remove(phone);
            u.addProperty("phone", phone);
            return "修改成功";
        });
        srv.route("PATCH", "app/users/password", r -> {
            JsonObject u = r.user();
            if (!s(u, "password").equalsIgnoreCase(r.b("original_password"))) throw Req.fail("原密码错误");
            if (r.b("new_password").isEmpty()) throw Req.fail("请输入新密码");
            if (!r.b("new_password").equals(r.b("confirm_password"))) throw Req.fail("两次输入的密码不一致");
            u.addProperty("password", r.b("new_password"));
            return "修改成功";
        });
        srv.route("PATCH", "app/users/chanageinfo", r -> {
            JsonObject u = r.user();
            if (r.b("name").isEmpty()) throw Req.fail("请输入昵称");
            u.addProperty("nick_name", r.b("name"));
            if (!r.b("image").isEmpty()) u.addProperty("avatar_url", st.url(r.b("image")));
            return "修改成功";
        });
        srv.route("GET", "app/users/alipayinfo", r -> s(st.config, "alipay_auth_info"));
    }

    static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw Req.fail("手机号码不正确");
    }

    static void checkCode(State st, String phone, String code) {
        if (code.isEmpty()) throw Req.fail("请输入验证码");
        if (!code.equals(st.smsCodes.get(phone))) throw Req.fail("验证码错误");
    }

    public static JsonObject byPhone(State st, String phone) {
        for (JsonObject u : st.rows("users")) if (s(u, "phone").equals(phone)) return u;
        return null;
    }

    static JsonObject newUser(State st, String phone, String password, String invite) {
        String referrer = "";
        if (!invite.isEmpty()) {
            for (JsonObject u : st.rows("users")) if (s(u, "card_num").equalsIgnoreCase(invite)) referrer = s(u, "id");
            if (referrer.isEmpty()) throw Req.fail("推荐码不存在");
        }
        st.smsCodes.remove(phone);
        JsonObject u = st.insert("users", obj("phone", phone, "password", password,
                "nick_name", "用户" + phone.substring(7), "real_name", "", "identity", 1, "store_id", "",
                "point", "0", "balance", "0.00", "referrer_id", referrer, "openids", new JsonObject(),
                "created", st.now()));
        u.addProperty("avatar_url", st.url("img/avatar" + s(u, "id") + ".png"));
        u.addProperty("card_num", String.format("HX%05d", Integer.parseInt(s(u, "id"))));
        return u;
    }

    /** Signs the user in: a new token for the Authorization header, in the app's LoginBean shape. */
    public static JsonObject loginBean(State st, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, s(u, "id"));
        st.smsCodes.remove(s(u, "phone"));
        long time = System.currentTimeMillis() / 1000;
        u.addProperty("login_timestamp", time);
        return obj("current_user", obj("unique_key", s(u, "id"), "username", s(u, "phone"),
                        "nickname", s(u, "nick_name"), "avatar", s(u, "avatar_url"), "card", s(u, "card_num")),
                "token", obj("access_token", token, "login_time", time));
    }

    static JsonObject account(State st, JsonObject u) {
        String id = s(u, "id");
        JsonObject store = st.byId("stores", s(u, "store_id"));
        JsonObject a = obj("id", id, "login_timestamp", (long) State.d(u, "login_timestamp"),
                "point", s(u, "point"), "balance", s(u, "balance"), "account", s(u, "phone"), "phone", s(u, "phone"),
                "nick_name", s(u, "nick_name"), "real_name", s(u, "real_name"), "store_id", s(u, "store_id"),
                "avatar_url", s(u, "avatar_url"),
                "favorite_num", st.where("favorites", f -> s(f, "user_id").equals(id)).size(),
                "coupon_num", st.where("user_coupons", c -> s(c, "user_id").equals(id) && s(c, "state").equals("0")).size(),
                "store_state", store == null ? null : s(store, "audit"),
                "identity", State.i(u, "identity"), "identity_text", State.i(u, "identity") == 2 ? "员工" : "顾客",
                "card_num", s(u, "card_num"), "card_qr_code", st.url("img/qr_" + s(u, "card_num") + ".png"));
        String[] states = {"1", "7", "2", "3"};
        for (int n = 0; n < 4; n++) {
            String state = states[n];
            a.addProperty("num" + (n + 1), st.where("orders", o -> s(o, "user_id").equals(id) && s(o, "state").equals(state)).size());
        }
        return a;
    }
}
