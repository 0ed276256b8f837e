/*
 * Binds a phone number to the account identified by the openId passed in, using an SMS code. Each
 * tap is validated in the activity and then handed to HXPresent, and the result comes back through
 * the HXContract.View callbacks, where the flag picks the branch. The 60-second resend countdown
 * starts only after the code request succeeds, and it drives the code button's label through
 * onTickChange and onFinishChange. A successful bind stores the returned login data, reports
 * RESULT_OK to the screen that started this one, and closes.
 */
package com.mirero.store.huixiang.modules.login

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.LoginBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.RegularUtil
import com.mirero.store.huixiang.utils.TimeCount
import kotlinx.android.synthetic.main.activity_bind_phone_login.*

class BindPhoneActivity : BaseActivity(), TimeCount.OnCountDownListener, HXContract.View {
    private var time: TimeCount? = null
    private var present: HXPresent? = null
    // Defaults to 1 when the intent carries no "type" extra, and is sent to bindPhone as its
    // string form.
    private var type: Int = 1
    // Passed to bindPhone unchanged, tying the phone to the account that opened this screen.
    private var openId: String = ""

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "绑定手机号")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_bind_phone_login
    }

    override fun initView() {
        type = intent.getIntExtra("type", 1)
        openId = intent.getStringExtra("openId")
        // Runs 60,000 ms in 1,000 ms steps, so the code button shows a falling seconds count for
        // one minute.
        time = TimeCount(60 * 1000, 1000)
        time?.setOnCountDownListener(this)

        initEvent()
    }

    private fun initEvent() {
        tv_bind_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty number or one that RegularUtil rejects stops here with a toast, so
                // sendCode only gets numbers that pass the format check.
                if (et_user_phone.text.length == 0) {
                    Toast.makeText(this@BindPhoneActivity,"请输入手机号",Toast.LENGTH_SHORT).show()
                    return
                }else{
                    if(!RegularUtil.isChinaPhoneLegal(et_user_phone.text.toString())){
                        Toast.makeText(this@BindPhoneActivity,"手机号不正确",Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // The countdown is not started here but in onSuccess, so a failed request leaves
                // the button as it was and the user can tap again.
                present?.sendCode("bind-phone",et_user_phone.text.toString())
            }
        })

        bt_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (et_user_phone.text.length == 0) {
                    Toast.makeText(this@BindPhoneActivity,"请输入手机号",Toast.LENGTH_SHORT).show()
                    return
                }else{
                    if(!RegularUtil.isChinaPhoneLegal(et_user_phone.text.toString())){
                        Toast.makeText(this@BindPhoneActivity,"手机号不正确",Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // Only phone and code are required; the recommendation field is not checked and
                // goes to bindPhone as it stands, even when empty.
                if (et_code.text.length == 0) {
                    Toast.makeText(this@BindPhoneActivity,"请输入短信验证码",Toast.LENGTH_SHORT).show()
                    return
                }
                present?.bindPhone(type.toString(),openId,et_user_phone.text.toString(),et_code.text.toString(),et_recommend_code.text.toString())
            }
        })
    }

    override fun onTickChange(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 4,999 ms remaining shows "4s".
        tv_bind_code.text = (millisUntilFinished/1000).toString() + "s"
    }

    override fun onFinishChange() {
        tv_bind_code.text = "重新发送"
    }

    // The flag tells which request finished; any other flag, or null data, changes nothing on
    // screen.
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.SENDCODE -> {
                if (data != null) {
                    var bean: String = data as String
                    time?.start()
                }
            }
            HXContract.BINDPHONE -> {
                if (data != null) {
                    var bean: LoginBean = data as LoginBean
                    // The login is written to the user store before the result is set, so the
                    // caller finds it saved when it handles RESULT_OK.
                    saveLogin(bean)

                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        Toast.makeText(this,message!!,Toast.LENGTH_SHORT).show()
    }

    // When show is false, a network error passes silently.
    override fun onNetError(show: Boolean) {
        if(show){
            Toast.makeText(this,"请检查网络连接",Toast.LENGTH_SHORT).show()
        }
    }
}

/** Saves the signed-in user: what every login path keeps in the user store. */
internal fun Context.saveLogin(bean: LoginBean) {
    // These keys are the names later reads must use to get the signed-in user's values back.
    SharedPreferencesUtil.putUserString(this, "token", bean.token.access_token)
    SharedPreferencesUtil.putUserString(this, "unique_key", bean.current_user.unique_key)
    SharedPreferencesUtil.putUserString(this, "username", bean.current_user.username)
    SharedPreferencesUtil.putUserString(this, "nickname", bean.current_user.nickname)
    SharedPreferencesUtil.putUserString(this, "avatar", bean.current_user.avatar)
    SharedPreferencesUtil.putUserString(this, "card", bean.current_user.card)
}
