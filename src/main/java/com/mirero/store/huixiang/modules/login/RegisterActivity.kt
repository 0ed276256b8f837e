/*
 * Drives a phone-number registration screen: click handlers check input before calling HXPresent,
 * and the results come back through onSuccess, onFailed and onNetError. A code request that the
 * server confirms starts a TimeCount, whose tick and finish callbacks rewrite the code button's
 * label. A registration reply with data shows a toast and closes the screen. The presenter and
 * timer are nullable fields set in setup hooks, and every use goes through ?., so a null one skips
 * the call silently.
 */
package com.mirero.store.huixiang.modules.login

import com.gyf.immersionbar.ImmersionBar
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.modules.mine.WebActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.EncryptionUtil
import com.mirero.store.huixiang.utils.RegularUtil
import com.mirero.store.huixiang.utils.TimeCount
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity(), TimeCount.OnCountDownListener,HXContract.View{
    private var time:TimeCount?=null
    private var present:HXPresent?=null

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(0, "")
    }

    override fun beForSetContentView() {
        present=HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // The countdown runs for 60000 ms and reports every 1000 ms through the listener
        // registered on the next line.
        time= TimeCount(60000,1000)
        time?.setOnCountDownListener(this)
        initEvent()
    }

    private fun initEvent(){
        tv_register_code.setOnClickListener {
            // The empty check comes before the format check, so a blank field gets its own message
            // instead of the invalid-number one.
            if (et_phone.text.toString().isEmpty()){
                Toast.makeText(this,"请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!RegularUtil.isChinaPhoneLegal(et_phone.text.toString())){
                Toast.makeText(this,"请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            present?.sendCode("register",et_phone.text.toString())

        }

        bt_register.setOnClickListener {
            if (et_phone.text.toString().isEmpty()){
                Toast.makeText(this,"请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!RegularUtil.isChinaPhoneLegal(et_phone.text.toString())){
                Toast.makeText(this,"请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_code.text.toString().isEmpty()){
                Toast.makeText(this,"请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_password.text.toString().isEmpty()){
                Toast.makeText(this,"请输入密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_password.text.toString().isEmpty()){
                Toast.makeText(this,"请输入密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!tb_protocol.isChecked){
                Toast.makeText(this,"请阅读并同意用户协议", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The password is hashed with EncryptionUtil.MD5 before it is sent; the invitation
            // field is passed as typed, even when empty.
            present?.register(et_phone.text.toString(),et_code.text.toString(), EncryptionUtil.MD5(et_password.text.toString()),et_invitation.text.toString())

        }

        tv_user_ruler.setOnClickListener {
            // Uses Anko to start WebActivity with title and id as intent extras.
            startActivity<WebActivity>("title" to "用户协议","id" to "3")
        }

        tv_login.setOnClickListener {
            finish()
        }
    }
    override fun onTickChange(millisUntilFinished: Long) {
        // Integer division truncates, so 59400 ms left shows as 59s.
        tv_register_code.text =(millisUntilFinished/1000).toString()+"s"
    }

    override fun onFinishChange() {
        tv_register_code.text ="重新发送"
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when(flag){
            HXContract.SENDCODE->{
                // The timer starts only when the data is exactly this string; the cast throws if
                // non-null data is not a String.
                if (data != null && data as String =="已发送"){
                    time?.start()
                }
            }
            HXContract.REGISTER->{
                // Any non-null data counts as success here, whatever its content.
                if (data != null) {
                    data as String
                    Toast.makeText(this,"注册成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }


    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The !! throws if the failure message is null.
        Toast.makeText(this,string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(net_work: Boolean) {
        // Only a true flag shows the network toast; false gives no feedback.
        if (net_work){
            Toast.makeText(this,"请检查网络连接", Toast.LENGTH_SHORT).show()
        }

    }

}
