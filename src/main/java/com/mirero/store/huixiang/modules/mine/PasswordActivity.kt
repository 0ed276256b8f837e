/*
 * Lets the user change their password. The submit click checks the three fields, passes each value
 * through EncryptionUtil.MD5 and hands all three to HXPresent.modifyPassword. The presenter is
 * built with this activity as its HXContract.View, so results come back through onSuccess,
 * onFailed and onNetError. Only a MODIFYPASSWORD success that carries non-null data closes the
 * screen.
 */
package com.mirero.store.huixiang.modules.mine

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.EncryptionUtil
import kotlinx.android.synthetic.main.activity_password.*
import org.jetbrains.anko.toast

class PasswordActivity : BaseActivity(), HXContract.View {

    /**
     * Nullable and always called with ?., so a submit made while it is still unassigned sends
     * nothing.
     */
    private var present : HXPresent? = null

    override fun getLayoutResource(): Int = R.layout.activity_password

    override fun getTitleType(): BaseActivity.PublicTitleData = BaseActivity.PublicTitleData(1,"修改密码")

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        bt_submit.setOnClickListener {
            // The checks run in order, and the first one that fails shows its toast and ends the
            // click. For example, an empty old password is reported even when the two new fields
            // also differ.
            if (et_old_password.text.isEmpty()){
                toast("请输入原密码")
                return@setOnClickListener
            }
            if (et_new_password.text.isEmpty()){
                toast("请输入新密码")
                return@setOnClickListener
            }
            if (et_new_password_two.text.isEmpty()){
                toast("请确认新密码")
                return@setOnClickListener
            }
            // Compared as plain text before hashing. After a match, the confirmation copy is still
            // sent as the third argument.
            if (et_new_password.text.toString() != et_new_password_two.text.toString()){
                toast("新密码不一致")
                return@setOnClickListener
            }
            present?.modifyPassword(
                    EncryptionUtil.MD5(et_old_password.text.toString()),
                    EncryptionUtil.MD5(et_new_password.text.toString()),
                    EncryptionUtil.MD5(et_new_password_two.text.toString()))
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when(flag){
            HXContract.MODIFYPASSWORD -> {
                // A null payload under this flag is ignored, so no toast is shown and the screen
                // stays open.
                data?.let {
                    toast("密码修改成功")
                    finish()
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        toast(string!!)
    }

    override fun onNetError(isError: Boolean) {
        if (isError){
            toast("请检查网络连接")
        }
    }
}
