/*
 * Drives a two-step phone number change: the user first confirms a code for the current number,
 * then requests and submits a code for a new number. Button clicks check the input and call the
 * presenter. The presenter reports back through onSuccess, onFailed or onNetError, and onSuccess
 * picks its case by a flag string. The isVerify field switches both buttons between the two steps,
 * and oldCode carries the first step's code into the final request. A countdown starts after each
 * send that returns data, and it relabels the resend link.
 */
package com.mirero.store.huixiang.modules.mine

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.event.UserChangeEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.RegularUtil
import com.mirero.store.huixiang.utils.TimeCount

import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.greenrobot.eventbus.EventBus

class BindPhoneActivity : BaseActivity(), TimeCount.OnCountDownListener,HXContract.View {

    private var present: HXPresent?=null
    private var time: TimeCount?=null
    /**
     * Holds the code confirmed in step one, so it can be sent again with the new code in step two.
     */
    private var oldCode = ""
    /**
     * False while the current number is being confirmed; only a MODIFYPHONEVERIFY success sets it
     * true, and nothing here sets it back.
     */
    private var isVerify=false
    override fun getLayoutResource(): Int {
        return R.layout.activity_bind_phone
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1,"验证手机号")
    }

    override fun beForSetContentView() {
        present=HXPresent(this)
    }

    override fun initView() {
        // Runs 60000 ms with 1000 ms ticks, so the resend link shows a seconds countdown for about
        // a minute.
        time= TimeCount(60000,1000)
        time!!.setOnCountDownListener(this)
        val tv_old_phone = findViewById(R.id.tv_old_phone) as TextView
        // The current number is read from the launching intent's "phone" extra and is only
        // displayed.
        tv_old_phone.text = intent.getStringExtra("phone")
        initEvent()
    }

    private fun initEvent() {
        // Before verification the code goes to the old phone; afterwards to the new one
        (findViewById(R.id.tv_register_code) as TextView).setOnClickListener {
            if(isVerify) {
                if (et_new_phone.text.length == 0) {
                    Toast.makeText(this@BindPhoneActivity, "请输入新手机号", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (!RegularUtil.isChinaPhoneLegal(et_new_phone.text.toString())) {
                    Toast.makeText(this@BindPhoneActivity, "新手机号格式不正确", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                present?.sendCode("phone-change",et_new_phone.text.toString())
            }else{
                // The verify request passes an empty number; only the step-two request carries
                // one.
                present?.sendCode("phone-verify","")
            }
        }
        (findViewById(R.id.bt_submit) as Button).setOnClickListener {
            if (et_code.text.length == 0) {
                Toast.makeText(this@BindPhoneActivity, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if(isVerify){
                if (et_new_phone.text.length == 0) {
                    Toast.makeText(this@BindPhoneActivity, "请输入新手机号", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (!RegularUtil.isChinaPhoneLegal(et_new_phone.text.toString())) {
                    Toast.makeText(this@BindPhoneActivity, "新手机号格式不正确", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The final change sends the saved step-one code, the newly entered code and the
                // new number together.
                present?.modifyPhone(oldCode, et_code.text.toString(), et_new_phone.text.toString())
            }else{
                // Saved before the request because step two clears et_code but still needs this
                // code.
                oldCode=et_code.text.toString()
                present?.modifyPhoneVerify(oldCode)
            }
        }
    }

    override fun onTickChange(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 42500 ms shows as "42s".
        tv_register_code.text = (millisUntilFinished / 1000).toString() + "s"
    }

    override fun onFinishChange() {
        tv_register_code.text = "重新发送"
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.SENDCODE -> {
                // The countdown starts only when the send reports non-null data.
                data?.let {
                    time?.start()
                }
            }
            HXContract.MODIFYPHONEVERIFY ->{
                data as String
                // Moves the screen to step two: it stops the running countdown, clears the entered
                // code and shows the new-number row in place of the old one.
                time?.cancel()
                et_code.setText("")
                bt_submit.text="提交"
                tv_register_code.text="获取验证码"
                ll_new_phone.visibility=View.VISIBLE
                ll_old_phone.visibility=View.GONE
                isVerify=true
            }
            HXContract.MODIFYPHONE ->{
                data as String
                Toast.makeText(this@BindPhoneActivity, "修改成功", Toast.LENGTH_SHORT).show()
                // Posts the new number on the default EventBus before this screen closes.
                EventBus.getDefault().post(UserChangeEvent(et_new_phone.text.toString()))
                finish()
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this@BindPhoneActivity, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        // A false flag shows nothing.
        if (isNetError)
            Toast.makeText(this@BindPhoneActivity, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown, so its ticks no longer reach this screen's views once it is gone.
        time?.cancel()
    }
}
