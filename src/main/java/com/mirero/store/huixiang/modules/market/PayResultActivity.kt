/*
 * Reads the payment outcome from the launching intent and shows a success or failure message. Its
 * button opens that order's details and closes this screen.
 */
package com.mirero.store.huixiang.modules.market

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.modules.mine.OrderDetailsActivity
import kotlinx.android.synthetic.main.activity_pay_result.*
import org.jetbrains.anko.startActivity

/**
 * Extras "resultCode" (1 paid, 0 failed) and "orderId", as OrderPayActivity sends them.
 */
class PayResultActivity : BaseActivity() {
    private var orderId = ""

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "支付结果")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_pay_result
    }

    override fun initView() {
        // A missing orderId becomes an empty string and is still passed on to the details screen.
        orderId = intent.getStringExtra("orderId") ?: ""
        if (intent.getIntExtra("resultCode", 0) == 1) {
            tv_pay_result.text = "支付成功"
        } else {
            tv_pay_result.text = "支付失败"
            tv_pay_tip.text = "订单未支付，可在订单详情中重新支付"
        }
        bt_order_details.setOnClickListener {
            startActivity<OrderDetailsActivity>("orderId" to orderId)
            // Finishing keeps this screen out of the back stack behind the order details.
            finish()
        }
    }
}
