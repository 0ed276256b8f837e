/*
 * Drives the sign-in and account screens through Robolectric the way a user does, against the
 * in-process backend that AppTest starts fresh for each test. It checks both what the screen shows
 * (toasts, texts, finishing) and what the server state or shared preferences now hold. A step that
 * needs a server answer taps and then settles, so the answer arrives and runs on the main looper.
 * A step whose outcome is local uses a wait of 0. Screens reached through a start intent are
 * launched by hand with next, and their results are fed back with receiveResult.
 */
package com.mirero.store.huixiang.jobs

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.modules.login.PasswordForgetActivity
import com.mirero.store.huixiang.modules.login.RegisterActivity
import com.mirero.store.huixiang.modules.mine.AccountActivity
import com.mirero.store.huixiang.modules.mine.AddressUpdateActivity
import com.mirero.store.huixiang.modules.mine.MyAddressActivity
import com.mirero.store.huixiang.modules.mine.MyPhoneActivity
import com.mirero.store.huixiang.modules.mine.PasswordActivity
import com.mirero.store.huixiang.modules.mine.SettingActivity
import com.mirero.store.huixiang.utils.EncryptionUtil
import com.tencent.tauth.IUiListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import shopserver.State.s
import java.io.File
import java.time.Duration
import com.mirero.store.huixiang.modules.login.BindPhoneActivity as LoginBindPhoneActivity
import com.mirero.store.huixiang.modules.mine.BindPhoneActivity as MineBindPhoneActivity

/** Jobs B1–B9: logging in, registering, passwords, phone, profile, addresses, logging out. */
class AccountJobsTest : AppTest() {

    /**
     * With ms 0 the loop in settle never runs, so only what the click does synchronously has
     * happened, such as a validation toast or a recorded start intent.
     */
    private fun Activity.click(id: Int, ms: Long = 1500) {
        findViewById<View>(id).performClick()
        settle(ms)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns the code the server recorded for the phone's latest SMS request. The !! throws if no
     * code was sent, so the request must come first.
     */
    private fun sms(phone: String) = synchronized(server.state) { server.state.smsCodes[phone]!! }

    /**
     * Reads under the state's lock, as signIn does; first throws if no user has that phone.
     */
    private fun user(phone: String) = synchronized(server.state) { server.state.rows("users").first { s(it, "phone") == phone } }

    private fun pref(key: String) = SharedPreferencesUtil.getUserString(app, key)

    /** The app from its start on the Mine tab, city 杭州 chosen; signed-in users' data loaded. */
    private fun mine(): MainActivity {
        // The city is stored before launch, so the main screen starts with one already chosen.
        chooseCity("1", "杭州市")
        val main = launch(MainActivity::class.java).get()
        main.click(R.id.ll_mine)
        return main
    }

    /** LoginActivity as the Mine tab opens it for a user not signed in. */
    private fun loginScreen(): LoginActivity = mine().let { it.click(R.id.ll_my_account, 0); next(it, LoginActivity::class.java) }

    @Test
    fun b1LogInWithPasswordOrSmsCode() {
        val login = loginScreen()
        // Ten digits are rejected locally, so the toast is checked without a wait.
        type(login, R.id.et_phone, "1380000000")
        login.click(R.id.bt_login, 0)
        assertEquals("请输入正确的手机号", lastToast())
        type(login, R.id.et_phone, "13800000001")
        // A wrong password for the seeded user, which the server refuses.
        type(login, R.id.et_password, "654321")
        login.click(R.id.bt_login)
        assertEquals("账号或密码错误", lastToast())
        type(login, R.id.et_password, "123456")
        login.click(R.id.bt_login)
        assertTrue(login.isFinishing)
        // The token the app saved maps to user id 1 on the server, which shows the sign-in went
        // through the server.
        assertEquals("1", server.state.tokens[pref("token")])
        assertEquals(listOf("13800000001", "小惠", "HX00001"), listOf(pref("username"), pref("nickname"), pref("card")))

        // Clears the signed-in user's data so a fresh LoginActivity can try the SMS route.
        SharedPreferencesUtil.clearUserData(app)
        val byCode = launch(LoginActivity::class.java).get()
        byCode.click(R.id.tv_code_login, 0)
        assertEquals(View.GONE, byCode.findViewById<View>(R.id.ll_password).visibility)
        type(byCode, R.id.et_phone, "13900000002")
        byCode.click(R.id.tv_login_code)
        // A countdown label ending in s shows that the code request was accepted.
        assertTrue(byCode.text(R.id.tv_login_code).endsWith("s"))
        byCode.click(R.id.bt_login, 0)
        assertEquals("请输入验证码", lastToast())
        // The server is expected to refuse the code "0" with a wrong-code toast.
        type(byCode, R.id.et_code, "0")
        byCode.click(R.id.bt_login)
        assertEquals("验证码错误", lastToast())
        type(byCode, R.id.et_code, sms("13900000002"))
        byCode.click(R.id.bt_login)
        assertTrue(byCode.isFinishing)
        assertEquals(listOf("13900000002", "鲜果园店长"), listOf(pref("username"), pref("nickname")))
    }

    @Test
    fun b1ThirdPartyHostsAreMissingAndAnUnboundOpenidGoesOnToBindAPhone() {
        val login = loginScreen()
        // No WeChat, QQ or Alipay app is installed under Robolectric, so each button only shows a
        // toast and starts nothing.
        login.click(R.id.tv_wx_login, 0)
        assertEquals("未安装微信客户端", lastToast())
        login.click(R.id.tv_qq_login, 100)
        assertEquals("未安装QQ", lastToast())
        login.click(R.id.tv_zfb_login)
        assertEquals("未安装支付宝", lastToast())
        assertEquals(null, nextStarted(login))

        // An openid the server does not know leads to the bind-phone screen, started for result
        // with request 1001, type 2 and the openid in its extras.
        qqAnswers(login, "qq-new")
        assertEquals("请先绑定手机号", lastToast())
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(LoginBindPhoneActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1001, started.requestCode)
        assertEquals(2, started.intent.getIntExtra("type", 0))
        assertEquals("qq-new", started.intent.getStringExtra("openId"))
    }

    /** QQ's answer to a sign-in, as its SDK hands it to the listener the screen gave it. */
    private fun qqAnswers(login: LoginActivity, openid: String) {
        // Reads the private listener by reflection and calls it, standing in for the QQ SDK
        // delivering its answer.
        val field = LoginActivity::class.java.getDeclaredField("qqLoginListener").apply { isAccessible = true }
        (field.get(login) as IUiListener).onComplete(JSONObject().put("openid", openid))
        settle()
    }

    @Test
    fun b2RegisterWithSmsCodeAndInviteCode() {
        val login = loginScreen()
        login.click(R.id.tv_register, 0)
        val reg = next(login, RegisterActivity::class.java)
        type(reg, R.id.et_phone, "13800000001")
        // A phone that already belongs to a seeded user is refused before any code is sent.
        reg.click(R.id.tv_register_code)
        assertEquals("该手机号已注册", lastToast())
        type(reg, R.id.et_phone, "13700000007")
        reg.click(R.id.tv_register_code)
        assertTrue(reg.text(R.id.tv_register_code).endsWith("s"))
        type(reg, R.id.et_code, sms("13700000007"))
        type(reg, R.id.et_password, "abc123")
        // HX00001 is user 1's card number (see b1), which is why the new user's referrer_id must
        // be "1".
        type(reg, R.id.et_invitation, "HX00001")
        // Registering before accepting the agreement shows a toast without waiting for the server.
        reg.click(R.id.bt_register, 0)
        assertEquals("请阅读并同意用户协议", lastToast())
        reg.click(R.id.tb_protocol, 0)
        reg.click(R.id.bt_register)
        assertEquals("注册成功", lastToast())
        assertTrue(reg.isFinishing)
        val u = user("13700000007")
        // The stored password equals the MD5 of the typed one.
        assertEquals(listOf(EncryptionUtil.MD5("abc123"), "1"), listOf(s(u, "password"), s(u, "referrer_id")))
    }

    @Test
    fun b3ResetAForgottenPasswordOnlyWhenTheConfirmationMatches() {
        val login = loginScreen()
        login.click(R.id.tv_forget_password, 0)
        val forget = next(login, PasswordForgetActivity::class.java)
        type(forget, R.id.et_user_phone, "13800000001")
        forget.click(R.id.tv_password_code)
        type(forget, R.id.et_code, sms("13800000001"))
        type(forget, R.id.et_new_password, "654321")
        type(forget, R.id.et_new_password_two, "654320")
        forget.click(R.id.bt_submit)
        assertEquals("密码不一致", lastToast())
        // A mismatched confirmation leaves the seeded password, whose MD5 is of 123456, unchanged.
        assertEquals(EncryptionUtil.MD5("123456"), s(user("13800000001"), "password"))
        type(forget, R.id.et_new_password_two, "654321")
        forget.click(R.id.bt_submit)
        assertEquals("密码修改成功", lastToast())
        assertTrue(forget.isFinishing)
        assertEquals(EncryptionUtil.MD5("654321"), s(user("13800000001"), "password"))
    }

    @Test
    fun b4BindAPhoneAfterThirdPartyLogin() {
        val login = loginScreen()
        qqAnswers(login, "qq-new")
        val bind = next(login, LoginBindPhoneActivity::class.java)
        type(bind, R.id.et_user_phone, "1380000000")
        bind.click(R.id.tv_bind_code, 0)
        assertEquals("手机号不正确", lastToast())
        type(bind, R.id.et_user_phone, "13800000005")
        bind.click(R.id.tv_bind_code)
        type(bind, R.id.et_code, sms("13800000005"))
        bind.click(R.id.bt_submit)
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        assertTrue(bind.isFinishing)
        assertEquals(listOf("13800000005", "小乐"), listOf(pref("username"), pref("nickname")))
        // The bind screen's RESULT_OK is handed back by hand, and the login screen finishes when
        // it gets it.
        shadowOf(login).receiveResult(bind.intent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing)

        // Second half: the same openid is now bound to 13800000005, so a new sign-in with it
        // finishes at once.
        SharedPreferencesUtil.clearUserData(app)
        val again = launch(LoginActivity::class.java).get()
        qqAnswers(again, "qq-new")
        assertTrue(again.isFinishing)
        assertEquals("13800000005", pref("username"))
    }

    /** AccountActivity as the Mine tab opens it once the signed-in user's data has come. */
    private fun account(phone: String): AccountActivity {
        // Signing in before the main screen launches makes the Mine tab load this user's data
        // instead of opening login.
        signIn(phone)
        val main = mine()
        main.click(R.id.ll_my_account, 0)
        return next(main, AccountActivity::class.java)
    }

    @Test
    fun b5ChangeAvatarAndNickname() {
        // One picture in the Pictures folder gives the picker a cell 1 to choose.
        pictures(1)
        val acc = account("13800000001")
        assertEquals("小惠", acc.text(R.id.et_user_name))
        acc.click(R.id.iv_user_head, 0)
        // pick returns the picker's result to the account screen, whose upload the server is
        // expected to store as upload/1.jpg.
        pick(acc, 1)

        type(acc, R.id.et_user_name, "")
        acc.click(R.id.ll_public_right, 0)
        assertEquals("请输入用户昵称", lastToast())
        type(acc, R.id.et_user_name, "惠惠")
        acc.click(R.id.ll_public_right)
        assertEquals("修改成功", lastToast())
        val u = user("13800000001")
        assertEquals("惠惠", s(u, "nick_name"))
        assertTrue(s(u, "avatar_url").endsWith("upload/1.jpg"))
        assertEquals(listOf("惠惠", s(u, "avatar_url")), listOf(pref("nickname"), pref("avatar")))
    }

    @Test
    fun b6ChangeTheBoundPhoneAfterVerifyingTheOldOne() {
        val acc = account("13800000001")
        acc.click(R.id.ll_my_phone, 0)
        val myPhone = next(acc, MyPhoneActivity::class.java)
        assertEquals("13800000001", myPhone.text(R.id.tv_phone))
        myPhone.click(R.id.btn_change_phone, 0)
        val bind = next(myPhone, MineBindPhoneActivity::class.java)
        bind.click(R.id.tv_register_code)
        type(bind, R.id.et_code, "0")
        bind.click(R.id.bt_submit)
        assertEquals("验证码错误", lastToast())
        type(bind, R.id.et_code, sms("13800000001"))
        bind.click(R.id.bt_submit)
        // Once the old phone's code is accepted, the same screen asks for a new phone and its
        // button reads submit.
        assertEquals(View.VISIBLE, bind.findViewById<View>(R.id.ll_new_phone).visibility)
        assertEquals("提交", bind.text(R.id.bt_submit))
        type(bind, R.id.et_new_phone, "13900000002")
        bind.click(R.id.tv_register_code)
        // 13900000002 belongs to another seeded user.
        assertEquals("该手机号已被绑定", lastToast())
        type(bind, R.id.et_new_phone, "13700000008")
        bind.click(R.id.tv_register_code)
        type(bind, R.id.et_code, sms("13700000008"))
        bind.click(R.id.bt_submit)
        assertEquals("修改成功", lastToast())
        assertTrue(bind.isFinishing)
        assertEquals("13700000008", acc.text(R.id.et_user_phone))
        assertEquals("13700000008", pref("username"))
        // The user keeps id 1; only the phone changed.
        assertEquals("1", s(user("13700000008"), "id"))
    }

    /** SettingActivity as the Mine tab opens it for a signed-in user. */
    private fun setting(main: MainActivity): SettingActivity {
        main.click(R.id.ll_my_setting, 0)
        return next(main, SettingActivity::class.java)
    }

    @Test
    fun b7ChangePassword() {
        signIn("13800000001")
        val set = setting(mine())
        set.click(R.id.ll_modify_password, 0)
        val pwd = next(set, PasswordActivity::class.java)
        type(pwd, R.id.et_old_password, "123456")
        type(pwd, R.id.et_new_password, "abc123")
        type(pwd, R.id.et_new_password_two, "abc124")
        pwd.click(R.id.bt_submit, 0)
        assertEquals("新密码不一致", lastToast())
        type(pwd, R.id.et_old_password, "111111")
        type(pwd, R.id.et_new_password_two, "abc123")
        pwd.click(R.id.bt_submit)
        assertEquals("原密码错误", lastToast())
        type(pwd, R.id.et_old_password, "123456")
        pwd.click(R.id.bt_submit)
        assertEquals("密码修改成功", lastToast())
        assertTrue(pwd.isFinishing)
        assertEquals(EncryptionUtil.MD5("abc123"), s(user("13800000001"), "password"))
    }

    /** Taps the LoopView row [index] places below the centre line. */
    private fun tapWheel(wheel: View, index: Int) {
        // Lands index sevenths of the height below the middle; with a 700-pixel wheel, index 1 is
        // at 350 + 100 = 450. index * height is multiplied as Ints before the division by 7f.
        val y = wheel.height / 2f + index * wheel.height / 7f
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    /**
     * For each row, the first three shown texts (name, phone, address) joined by spaces.
     */
    private fun addressTexts(list: MyAddressActivity) =
        (0 until list.findViewById<RecyclerView>(R.id.rcy_address_list).adapter!!.itemCount)
            .map { texts(row(list.findViewById(R.id.rcy_address_list), it)).take(3).joinToString(" ") }

    @Test
    fun b8AddEditDefaultAndDeleteAddresses() {
        val acc = account("13800000001")
        acc.click(R.id.ll_address, 0)
        val list = next(acc, MyAddressActivity::class.java)
        settle()
        // The seeded user starts with one address.
        assertEquals(listOf("王小惠 13800000001 杭州市西湖区文一西路88号1幢101室"), addressTexts(list))

        list.click(R.id.ll_public_right, 0)
        val add = next(list, AddressUpdateActivity::class.java)
        add.click(R.id.bt_save, 0)
        assertEquals("请输入收件人姓名", lastToast())
        type(add, R.id.et_user_name, "王大惠")
        type(add, R.id.et_user_phone, "13700000009")
        type(add, R.id.et_address_detail, "江南大道1号")
        // Opens the district wheel; the tap one row below the centre picks the district after the
        // current one.
        add.click(R.id.ll_city)
        tapWheel(add.findViewById(R.id.lv_list), 1)
        add.click(R.id.bt_ok, 0)
        assertEquals("上城区", add.text(R.id.tv_city_area))
        // Marking the new address as default is expected to put it first in the list.
        add.click(R.id.rb_default_1, 0)
        add.click(R.id.bt_save)
        assertEquals("添加成功", lastToast())
        // The add screen's result is fed to the list by hand, and the list then reloads.
        shadowOf(list).receiveResult(add.intent, shadowOf(add).resultCode, null)
        settle()
        assertEquals(listOf("王大惠 13700000009 杭州市上城区江南大道1号", "王小惠 13800000001 杭州市西湖区文一西路88号1幢101室"),
            addressTexts(list))

        row(list.findViewById(R.id.rcy_address_list), 1).findViewById<View>(R.id.ll_address_edit).performClick()
        val edit = next(list, AddressUpdateActivity::class.java)
        assertTrue(texts(edit).contains("编辑地址"))
        type(edit, R.id.et_address_detail, "文一西路99号")
        edit.click(R.id.bt_save)
        assertEquals("修改成功", lastToast())
        shadowOf(list).receiveResult(edit.intent, shadowOf(edit).resultCode, null)
        settle()
        // Row 1 is the edited seeded address; making it the default moves it to the top.
        row(list.findViewById(R.id.rcy_address_list), 1).findViewById<View>(R.id.ll_set_default).performClick()
        settle()
        assertEquals("王小惠 13800000001 杭州市西湖区文一西路99号", addressTexts(list)[0])
        // Row 1 is now the address added above, which is deleted.
        row(list.findViewById(R.id.rcy_address_list), 1).findViewById<View>(R.id.ll_address_delete).performClick()
        settle()
        assertEquals("删除成功", lastToast())
        assertEquals(listOf("王小惠 13800000001 杭州市西湖区文一西路99号"), addressTexts(list))
    }

    @Test
    fun b9TheNextUserWaitsForTheirOwnAccountAfterALogOut() {
        signIn("13800000001")
        chooseCity("1", "杭州市")
        val screen = launch(MainActivity::class.java)
        val main = screen.get()
        main.click(R.id.ll_mine)
        setting(main).click(R.id.bt_login_exit)
        // Pausing and resuming makes the main screen react to the logout before the next user
        // signs in.
        screen.pause().resume()
        signIn("13800000005")
        // The pause, resume and tap run while the test holds the state's lock, so they come before
        // the new user's account answer. The screen is expected to show a toast instead of opening
        // with the previous user's data.
        synchronized(server.state) { // 小乐's account has not come yet
            screen.pause().resume()
            main.click(R.id.ll_my_account, 0)
            assertEquals("网络不可用,请稍后重试", lastToast())
        }
    }

    @Test
    fun b9ClearCacheAndLogOut() {
        signIn("13800000001")
        // A 4096-byte file makes the cache size read in KB before clearing.
        File(app.cacheDir, "old.bin").writeBytes(ByteArray(4096))
        val main = mine()
        val set = setting(main)
        assertTrue(set.text(R.id.tv_cache_file).endsWith("KB"))
        set.click(R.id.ll_clear_file)
        assertEquals("清理完成", lastToast())
        assertEquals("0B", set.text(R.id.tv_cache_file))

        // Scrolls the Mine page down so the test can check that logging out brings it back to the
        // top.
        val scroll = main.findViewById<ScrollView>(R.id.sv_mine).apply { scrollTo(0, 200) }
        assertEquals(200, scroll.scrollY)
        set.click(R.id.bt_login_exit)
        // One second of looper time lets the smooth scroll run its frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        scroll.computeScroll() // the smooth scroll's last frame
        assertEquals(0, scroll.scrollY)
        assertTrue(set.isFinishing)
        assertEquals("", pref("token"))
        // With the token cleared, the account row opens login instead of the account screen.
        main.click(R.id.ll_my_account, 0)
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)
    }
}
