/*
 * Offers two login forms, switched by switchMode, plus WeChat, QQ and Alipay sign-in. An SMS code
 * request starts the 60-second countdown only after the server confirms it. The QQ and Alipay
 * paths end in otherLogin, which stores the type and openId before asking the server. The server's
 * reply then picks the path. On success the LoginBean is saved and the screen closes. A refusal
 * while openId is set opens BindPhoneActivity with request code 1001, and its RESULT_OK closes
 * this screen as well. Every server answer clears openId, so only the reply to a third-party login
 * can start binding.
 */
package com.mirero.store.huixiang.modules.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.alipay.sdk.app.AuthTask
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.LoginBean
import com.mirero.store.huixiang.bean.PayResult
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.EncryptionUtil
import com.mirero.store.huixiang.utils.RegularUtil
import com.mirero.store.huixiang.utils.TimeCount
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

/**
 * Log in with phone and password, or phone and SMS code. A third-party login (type 1 WeChat,
 * 2 QQ, 3 Alipay) whose account has no phone yet goes on to BindPhoneActivity.
 */
class LoginActivity : BaseActivity(), TimeCount.OnCountDownListener, HXContract.View {
    /**
     * Runs 60000 ms in 1000 ms steps and reports to onTickChange and onFinishChange.
     */
    private var time: TimeCount? = null
    private var present: HXPresent? = null
    /**
     * True shows the password form, which is the starting mode.
     */
    private var isPassword = true
    private lateinit var wxApi: IWXAPI
    private var tencent: Tencent? = null
    // Set while a third-party login is being checked by the server.
    private var otherType = 1
    /**
     * Non-empty only between otherLogin and the server's answer; onFailed relies on that.
     */
    private var openId = ""

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "登录")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        time = TimeCount(60000, 1000)
        time?.setOnCountDownListener(this)
        // wxApi is lateinit and must be created before initEvent wires the WeChat button.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        initEvent()
    }

    private fun initEvent() {
        tv_password_login.setOnClickListener { switchMode(true) }
        tv_code_login.setOnClickListener { switchMode(false) }

        tv_login_code.setOnClickListener {
            if (checkPhone()) {
                // The code request names the "login" case; the countdown waits for SENDCODE to
                // succeed.
                present?.sendCode("login", et_phone.text.toString())
            }
        }

        // The phone number is checked in both modes before anything is sent.
        bt_login.setOnClickListener {
            if (!checkPhone()) {
                return@setOnClickListener
            }
            if (isPassword) {
                if (et_password.text.toString().isEmpty()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The password goes through EncryptionUtil.MD5 while an SMS code is sent as typed,
                // and the last argument tells the server which of the two it received.
                present?.login(et_phone.text.toString(), EncryptionUtil.MD5(et_password.text.toString()), true)
            } else {
                if (et_code.text.toString().isEmpty()) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                present?.login(et_phone.text.toString(), et_code.text.toString(), false)
            }
        }

        tv_register.setOnClickListener {
            startActivity<RegisterActivity>()
        }
        tv_forget_password.setOnClickListener {
            startActivity<PasswordForgetActivity>()
        }

        tv_wx_login.setOnClickListener {
            if (!wxApi.isWXAppInstalled) {
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            } else {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                wxApi.sendReq(req)
            }
        }
        tv_qq_login.setOnClickListener {
            // The result reaches qqLoginListener, also through onActivityResult below.
            tencent?.login(this, "all", qqLoginListener)
        }
        tv_zfb_login.setOnClickListener {
            // Alipay login needs an auth string from the server first, and the GETZFBKEY answer
            // hands it to aliAuth.
            present?.getZFBKey()
        }
    }

    private fun switchMode(password: Boolean) {
        isPassword = password
        ll_password.visibility = if (password) View.VISIBLE else View.GONE
        ll_code.visibility = if (password) View.GONE else View.VISIBLE
        // The active mode's label takes the first colour and the other takes the second.
        tv_password_login.setTextColor(Color.parseColor(if (password) "#E8383D" else "#333333"))
        tv_code_login.setTextColor(Color.parseColor(if (password) "#333333" else "#E8383D"))
    }

    private fun checkPhone(): Boolean {
        if (et_phone.text.toString().isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            return false
        }
        // The format check runs only after the empty check, so each problem gets its own message.
        if (!RegularUtil.isChinaPhoneLegal(et_phone.text.toString())) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun otherLogin(type: Int, id: String) {
        otherType = type
        openId = id
        // The type is sent as "1", "2" or "3".
        present?.otherLogin(type.toString(), id)
    }

    private val qqLoginListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // A response that is not a JSONObject or has no openid gives "", and then nothing
            // happens.
            val id = (response as? JSONObject)?.optString("openid") ?: ""
            if (id.isNotEmpty()) {
                otherLogin(2, id)
            }
        }

        override fun onError(error: UiError?) {
            Toast.makeText(this@LoginActivity, error?.errorMessage ?: "QQ登录失败", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel() {
            Toast.makeText(this@LoginActivity, "取消登录", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * authV2 waits for the Alipay app, so it runs off the main thread. Its result carries the
     * user_id that serves as the Alipay openid.
     */
    private fun aliAuth(authInfo: String) {
        Thread {
            val result = PayResult(AuthTask(this).authV2(authInfo, true))
            runOnUiThread {
                // "a=1&user_id=xyz" gives "xyz", because the text after the first '=' of the
                // user_id pair is taken.
                val userId = result.result?.split("&")?.firstOrNull { it.startsWith("user_id=") }?.substringAfter("=") ?: ""
                // Both the status and a non-empty user id are required before the server is asked.
                if (TextUtils.equals(result.resultStatus, "9000") && userId.isNotEmpty()) {
                    otherLogin(3, userId)
                } else {
                    // A null or empty memo falls back to the fixed message.
                    Toast.makeText(this, result.memo.takeUnless { it.isNullOrEmpty() } ?: "支付宝授权失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The QQ result is forwarded for every request code, before the binding check.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener)
        // BindPhoneActivity has saved the user already.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onTickChange(millisUntilFinished: Long) {
        // For example, 59400 ms left shows "59s".
        tv_login_code.text = (millisUntilFinished / 1000).toString() + "s"
    }

    override fun onFinishChange() {
        tv_login_code.text = "重新发送"
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.SENDCODE -> {
                if (data != null) {
                    // The countdown starts only when the server returned data.
                    time?.start()
                }
            }
            HXContract.LOGIN, HXContract.OTHERLOGIN -> {
                // Cleared on any login answer, so a later failure does not open binding.
                openId = ""
                if (data != null) {
                    val bean = data as LoginBean
                    saveLogin(bean)
                    finish()
                }
            }
            HXContract.GETZFBKEY -> {
                if (data != null) {
                    aliAuth(data as String)
                }
            }
        }
    }

    /**
     * The server refuses a third-party login whose account has no phone yet; the phone is bound
     * on BindPhoneActivity.
     */
    override fun onFailed(message: String?, isRefreshList: Boolean) {
        Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
        if (openId.isNotEmpty()) {
            // The type and openId passed here are the ones stored by the last otherLogin.
            startActivityForResult<BindPhoneActivity>(1001, "type" to otherType, "openId" to openId)
            // Cleared so a further failure does not open the bind screen a second time.
            openId = ""
        }
    }

    override fun onNetError(isNetError: Boolean) {
        // A network error drops the pending third-party login, so no binding screen follows.
        openId = ""
        if (isNetError) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }
}
