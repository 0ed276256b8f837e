/*
 * Shows a titled block of text, used for lottery rules, activity notes or usage rules, with a
 * close icon as its only control and no callback.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_lottery_ruler.*

/**
 *  lottery ruler dialog
 * */
class LotteryRulerDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_lottery_ruler)
        initEvent()
    }

    fun showContent(type: Int, content: String) {
        show()
        // Types 1, 2 and 3 choose the title; other values keep the previous title, while the
        // content below is still replaced.
        when (type) {
            1 -> {
                tv_title.text = "抽奖规则"
            }
            2 -> {
                tv_title.text = "活动说明"
            }
            3 -> {
                tv_title.text = "使用规则"
            }
        }
        tv_lottery_content.text = content
    }

    private fun initEvent() {
        iv_close.setOnClickListener {
            dismiss()
        }
    }
}
