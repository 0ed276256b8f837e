/*
 * Shows the state of an application review, chosen by the integer "state" extra, and routes the
 * buttons from it. State 0 shows the pending text and image. State 2 shows the rejection reason
 * from the "description" extra, reveals the home button and relabels the main button. Any other
 * value keeps the layout's defaults. The click handlers read state when clicked, so they follow
 * whatever initView stored.
 */
package com.mirero.store.huixiang.modules.seller

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity

import org.jetbrains.anko.startActivity

class CheckResultActivity : BaseActivity() {

    /**
     * -1 is the fallback when no extra is passed. Like 0, it makes the main button simply close
     * the screen.
     */
    private var state: Int = -1
    override fun getLayoutResource(): Int {
        return R.layout.activity_check_result
    }

    override fun getTitleType(): BaseActivity.PublicTitleData {
        return BaseActivity.PublicTitleData(1, "审核")
    }

    override fun initView() {
        state = intent.getIntExtra("state", -1)

        when (state) {
            0 -> {
                findViewById<TextView>(R.id.tv_title).text = "资料审核中..."
                findViewById<TextView>(R.id.tv_text).text = "我们将在1~2个工作日完成审核工作\n请耐心等待"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.ic_check_result_1)
            }
            2 -> {
                findViewById<Button>(R.id.btn_home).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_know).text = "重新申请"
                findViewById<Button>(R.id.btn_home).text = "返回首页"
                findViewById<TextView>(R.id.tv_title).text = "审核拒绝"
                findViewById<TextView>(R.id.tv_text).text = intent.getStringExtra("description") + "\n您可以重新提交申请"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.ic_check_result_2)
            }
        }

        initEvent()
    }

    private fun initEvent() {
        findViewById<Button>(R.id.btn_know).setOnClickListener {
            // Values other than 0, 2 and -1 match no branch, so for them the button does nothing.
            when (state) {
                0 -> finish()
                2 -> {
                    // The storeInfo extra is passed on unchanged to reopen the application form.
                    // finish() then keeps this result page off the back stack.
                    startActivity<OpenStoreActivity>("storeInfo" to intent.getSerializableExtra("storeInfo"))
                    finish()
                }
                -1 -> finish()
            }
        }
        // Only state 2 makes this button visible, so it is the only case handled here.
        findViewById<Button>(R.id.btn_home).setOnClickListener {
            when (state) {
                2 -> finish()
            }
        }
    }
}
