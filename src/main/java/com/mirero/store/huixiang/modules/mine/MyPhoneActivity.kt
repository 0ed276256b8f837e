/*
 * Shows the phone number passed in the "phone" extra. The change button opens BindPhoneActivity
 * with that number and finishes this screen, so pressing back later skips it.
 */
package com.mirero.store.huixiang.modules.mine

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity

import kotlinx.android.synthetic.main.activity_my_phone.*

import org.jetbrains.anko.startActivity

class MyPhoneActivity : BaseActivity() {
    override fun getTitleType() = PublicTitleData(1, "绑定手机号")
    override fun getLayoutResource() = R.layout.activity_my_phone

    override fun initView() {
        tv_phone.text = intent.getStringExtra("phone")
        initEvent()
    }

    private fun initEvent() {
        btn_change_phone.setOnClickListener {
            startActivity<BindPhoneActivity>("phone" to tv_phone.text.toString())
            finish()
        }
    }
}
