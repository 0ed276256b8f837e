/*
 * Resets a forgotten password with an SMS code sent to the user's phone. The code button checks
 * the phone number and asks HXPresent for a "retrieve" code. A successful send starts a 60-second
 * countdown that relabels the button each second. Submit checks the phone, the code and two
 * matching new-password entries, then sends the phone, the code and an MD5 digest of the new
 * password. Results return through the HXContract.View callbacks: a successful reset shows a toast
 * and closes the screen, and a failure shows the returned message.
 */
package com.mirero.store.huixiang.modules.login

import android.view.View
import android.widget.Toast
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.EncryptionUtil
import com.mirero.store.huixiang.utils.RegularUtil
import com.mirero.store.huixiang.utils.TimeCount
import kotlinx.android.synthetic.main.activity_password_forget.*

class PasswordForgetActivity : BaseActivity(), TimeCount.OnCountDownListener, HXContract.View {
    // Set up in initView, but started only in onSuccess once a code has actually been sent.
    private var time: TimeCount? = null
    private var present: HXPresent? = null

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "忘记密码")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_password_forget
    }

    override fun initView() {
        // 60,000 ms total with a tick every 1,000 ms.
        time = TimeCount(60 * 1000, 1000)
        time?.setOnCountDownListener(this)

        initEvent()
    }

    private fun initEvent() {
        tv_password_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (et_user_phone.text.length == 0) {
                    Toast.makeText(this@PasswordForgetActivity, "请输入手机号", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    if (!RegularUtil.isChinaPhoneLegal(et_user_phone.text.toString())) {
                        Toast.makeText(this@PasswordForgetActivity, "手机号不正确", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // Asks for a code with purpose "retrieve", so the server can tell it from a
                // phone-binding code.
                present?.sendCode("retrieve", et_user_phone.text.toString())
            }
        })

        bt_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (et_user_phone.text.length == 0) {
                    Toast.makeText(this@PasswordForgetActivity, "请输入手机号", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    if (!RegularUtil.isChinaPhoneLegal(et_user_phone.text.toString())) {
                        Toast.makeText(this@PasswordForgetActivity, "手机号不正确", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // The checks run in order and the first one that fails shows its toast and
                // returns, so each tap shows at most one message.
                if (et_code.text.length == 0) {
                    Toast.makeText(this@PasswordForgetActivity, "请输入短信验证码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (et_new_password.text.length == 0) {
                    Toast.makeText(this@PasswordForgetActivity, "请输入新密码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (et_new_password_two.text.length == 0) {
                    Toast.makeText(this@PasswordForgetActivity, "请再次输入新密码", Toast.LENGTH_SHORT).show()
                    return
                }
                // The plain texts are compared exactly, so "abc" and "abc " count as different and
                // the request is not sent.
                if (et_new_password.text.toString() != et_new_password_two.text.toString()) {
                    Toast.makeText(this@PasswordForgetActivity, "密码不一致", Toast.LENGTH_SHORT).show()
                    return
                }

                // Only the MD5 digest of the new password is sent; the confirmation field is used
                // just for the match check above.
                present?.forgetPassword(et_user_phone.text.toString(), et_code.text.toString(), EncryptionUtil.MD5(et_new_password.text.toString()))
            }
        })
    }

    override fun onTickChange(millisUntilFinished: Long) {
        // For example, 30,400 ms remaining shows "30s".
        tv_password_code.text = (millisUntilFinished / 1000).toString() + "s"
    }

    // The click listener stays attached, so a tap after this requests a fresh code and restarts
    // the countdown on success.
    override fun onFinishChange() {
        tv_password_code.text = "重新发送"
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            // The screen closes without setting a result code; with null data it stays open and
            // shows nothing.
            HXContract.FORGETPASSWORD -> {
                if (data != null) {
                    var bean: String = data as String
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            HXContract.SENDCODE -> {
                if (data != null) {
                    var bean: String = data as String
                    time?.start()
                }
            }
        }
    }

    // The server's message is shown as given, with no fallback text.
    override fun onFailed(message: String?, isRefreshList: Boolean) {
        Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
    }

    // When show is false, the error produces no feedback.
    override fun onNetError(show: Boolean) {
        if (show) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }
}
