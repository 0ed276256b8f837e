/*
 * Lets the user pick one of two zones and returns the choice to the caller. initView checks the
 * toggle that matches the incoming linkId, and each row click sends back a fixed linkId and
 * linkName pair with RESULT_OK before closing.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity

import kotlinx.android.synthetic.main.activity_special_area.*

class SpecialAreaActivity : BaseActivity() {
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "选择专区")
    }

    override fun initView() {
        var linkId: String = intent.getStringExtra("linkId")
        // An empty id falls back to "1", so the first zone starts checked.
        if (linkId.isEmpty()) {
            linkId = "1"
        }
        // Only "1" and "3" are matched, so any other id leaves both toggles as the layout set
        // them.
        when (linkId) {
            "1" -> {
                tb_checked_1.isChecked = true
                tb_checked_2.isChecked = false
            }
            "3" -> {
                tb_checked_1.isChecked = false
                tb_checked_2.isChecked = true
            }
        }
        ll_area_1.setOnClickListener {
            val data = Intent()
            data.putExtra("linkId", "1")
            data.putExtra("linkName", "精品专区")
            setResult(Activity.RESULT_OK,data)
            finish()
        }
        ll_area_2.setOnClickListener {
            val data = Intent()
            data.putExtra("linkId", "3")
            data.putExtra("linkName", "会员专区")
            setResult(Activity.RESULT_OK,data)
            finish()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_special_area
    }
}
