/*
 * Shows one order's details to the seller and offers the action that fits the order's status.
 * initView reads the order id from the intent and asks the presenter for the detail. The answer
 * arrives in onSuccess, which fills the fields, hands the item lines to the adapter and sets the
 * state text, the two buttons and the info rows for that status. The click handlers in initEvent
 * read the stored order, so the buttons act only after a detail has loaded. An unpaid order runs a
 * countdown, a delete goes through the dialog and then the presenter, and any OrderListChangeEvent
 * reloads the detail.
 */
package com.mirero.store.huixiang.modules.seller

import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.OrderDetailsAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.OrderDetailBean
import com.mirero.store.huixiang.event.OrderListChangeEvent
import com.mirero.store.huixiang.modules.mine.LogisticsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.TimeCount
import com.mirero.store.huixiang.view.NoScrollLayoutManager
import com.mirero.store.huixiang.view.dialog.DeleteOrderDialog

import kotlinx.android.synthetic.main.activity_seller_order_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class SellerOrderDetailsActivity : BaseActivity(), HXContract.View, TimeCount.OnCountDownListener {
    /**
     * Created in beForSetContentView, so it exists by the time initView requests the detail; every
     * use goes through a null-safe call.
     */
    private var present: HXPresent? = null

    override fun getLayoutResource(): Int {
        return R.layout.activity_seller_order_details
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "订单详情")
    }

    /**
     * Order id taken from the intent extra; while it is empty, neither initView nor refreshEvent
     * requests a detail.
     */
    private var orderId = ""

    /**
     * Countdown for an unpaid order, kept in a field so that a reload or onDestroy can cancel it.
     */
    private var time: TimeCount? = null

    private lateinit var mAdapter: OrderDetailsAdapter

    private var deleteDialog: DeleteOrderDialog? = null

    /**
     * The last loaded detail. It stays null until the first GETORDERDETAIL answer, and while it is
     * null the button handlers match no status and do nothing.
     */
    private var order : OrderDetailBean? = null

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        orderId = intent.getStringExtra("orderId")
        // Registered here and unregistered in onDestroy, so refreshEvent runs only while this
        // screen exists.
        EventBus.getDefault().register(this)
        // The dialog is created before initEvent runs, so the confirm listener attached there has
        // a dialog to attach to.
        deleteDialog = DeleteOrderDialog(this)
        if (orderId.isNotEmpty()) {
            this.present?.getOrderDetail(orderId)
        }
        mAdapter = OrderDetailsAdapter(false)
        rcy_order_detail.layoutManager = NoScrollLayoutManager(this)
        rcy_order_detail.adapter = mAdapter
        initEvent()
    }

    //初始化事件
    private fun initEvent() {
        // Button one acts by the status that onSuccess labelled it for. Status 4 opens the delete
        // dialog, 2 opens logistics with type 1, 3 only tells the seller that the buyer has not
        // reviewed, and 5 opens the review. Any other status does nothing, and for those statuses
        // the button is hidden.
        tv_order_button_1.setOnClickListener {
            when (order?.model?.orderstatus) {
                4 -> {
                    deleteDialog?.showNotice(orderId)
                }
                2 -> {
                    startActivity<LogisticsActivity>(
                        "orderId" to orderId,
                        "type" to 1
                    )
                }
                3 -> {
                    Toast.makeText(this, "买家未评价", Toast.LENGTH_SHORT).show()
                }
                5 -> {
                    startActivity<CommentCheckActivity>("orderId" to orderId)
                }
            }
        }
        // Only status 7, where onSuccess shows this button as the confirm-shipping action, reacts:
        // it opens LogisticsEditActivity for this order.
        tv_order_button_2.setOnClickListener {
            when (order?.model?.orderstatus) {
                7 -> {
                    startActivity<LogisticsEditActivity>("orderId" to orderId)
                }
            }
        }
        // On confirm the dialog passes back the id that was given to showNotice, which is orderId.
        // The presenter is asked to delete that order with the fixed second argument "2", and the
        // result comes back as DELETEORDER in onSuccess.
        deleteDialog?.setOnNoticeConfirmListener(object : DeleteOrderDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.deleteOrder(id, "2")
            }
        })
    }

    /**
     * Called by TimeCount on each step of the countdown. It splits the remaining milliseconds into
     * whole minutes and leftover seconds: 125000 ms is 125 s, which becomes 2 minutes and 5
     * seconds and is shown as 2分钟5秒后自动关闭.
     */
    override fun onTickChange(millisUntilFinished: Long) {
        val minutes = millisUntilFinished / 1000 / 60
        val seconds = (millisUntilFinished / 1000) % 60
        // Once less than one second is left, this shows the closed state, the same as
        // onFinishChange.
        if (millisUntilFinished / 1000 > 0) {
            tv_order_explain.text = "$minutes" + "分钟" + seconds + "秒后自动关闭"
        } else {
            tv_order_state.text = "已自动关闭"
            tv_order_explain.visibility = View.GONE
        }
    }

    /**
     * Runs when the countdown ends and sets the same closed state as the last-tick branch, so the
     * screen ends closed whichever of the two callbacks fires.
     */
    override fun onFinishChange() {
        tv_order_state.text = "已自动关闭"
        tv_order_explain.visibility = View.GONE
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETORDERDETAIL -> {
                if (data != null) {
                    // The cast relies on the GETORDERDETAIL flag carrying an OrderDetailBean. The
                    // bean is stored so that the click handlers can read its status.
                    val info = (data as OrderDetailBean)
                    order = info
                    tv_user_info.text = "${info.model.receiver} ${info.model.mobile}"
                    tv_user_address.text = info.model.addressinfo
                    tv_order_total.text = info.model.orderamount
                    tv_translate.text = "运费请联系商家"
                    tv_store_notice.text = info.model.ordermessage
                    // A discount row is shown only for a positive amount, written as a minus sign,
                    // ¥ and the amount. Zero hides the row, so a reload that no longer has a
                    // discount hides the row again.
                    if (info.model.voucherprice > 0) {
                        ll_store_discount.visibility = View.VISIBLE
                        tv_store_discount.text = "-¥${info.model.voucherprice}"
                    } else {
                        ll_store_discount.visibility = View.GONE
                    }
                    if (info.model.ordercoupon > 0) {
                        ll_hx_discount.visibility = View.VISIBLE
                        tv_hx_discount.text = "-¥${info.model.ordercoupon}"
                    } else {
                        ll_hx_discount.visibility = View.GONE
                    }
                    tv_pay_money.text = "¥${info.model.finalamount}"
                    tv_order_number.text = info.model.orderno
                    // A null or empty time or payment name becomes an empty string, so a step the
                    // order has not reached shows a blank field.
                    tv_create_time.text = if (info.model.createtime.isNullOrEmpty()) "" else info.model.createtime
                    tv_pay_time.text = if (info.model.paymenttime.isNullOrEmpty()) "" else info.model.paymenttime
                    tv_pay_method.text = if (info.model.paymentname.isNullOrEmpty()) "" else info.model.paymentname
                    tv_send_time.text = if (info.model.shippingtime.isNullOrEmpty()) "" else info.model.shippingtime
                    tv_complete_time.text = if (info.model.acceptdate.isNullOrEmpty()) "" else info.model.acceptdate
                    tv_cancel_time.text = if (info.model.canceldate.isNullOrEmpty()) "" else info.model.canceldate
                    ll_order_bottom.visibility = View.VISIBLE
                    // The adapter receives the status and sid along with the item list, so how it
                    // shows the items can depend on both.
                    mAdapter.setNewTypeList(info.model.orderstatus, info.orderinfo, info.model.sid)
                    // Each branch sets every button and info row explicitly, because a refresh can
                    // change the status shown in the same views. A status not listed here leaves
                    // the views as they were. A reload stops the countdown an earlier answer started.
                    time?.cancel()
                    when (info.model.orderstatus) {
                        1 -> {//待付款
                            tv_order_state.text = "等待买家付款"
                            tv_order_explain.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.GONE
                            tv_order_button_2.visibility = View.GONE
                            ll_info_3.visibility = View.GONE
                            ll_info_4.visibility = View.GONE
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                            // The model's seconds are turned into milliseconds, with a one-second
                            // step. A value of 900 gives a 15-minute countdown that ticks once a
                            // second.
                            time = TimeCount((info.model.seconds) * 1000, 1000)
                            // The listener is set before start, so the first tick already reaches
                            // onTickChange.
                            time?.setOnCountDownListener(this)
                            time?.start()
                        }
                        2 -> {//已发货
                            tv_order_state.text = "卖家已发货"
                            tv_order_button_1.text = "物流信息"
                            tv_order_explain.text = "预计送达时间${info.model.deliverytime}"
                            tv_order_explain.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = View.VISIBLE
                            ll_info_5.visibility = View.VISIBLE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                        }
                        7 -> {//待发货
                            tv_order_state.text = "买家已付款"
                            tv_order_explain.text = "等待卖家发货"
                            tv_order_button_2.text = "确认发货"
                            tv_order_button_2.visibility = View.VISIBLE
                            tv_order_explain.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = View.VISIBLE
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                        }
                        4 -> {//交易关闭
                            tv_order_state.text = "交易关闭"
                            tv_order_button_1.text = "删除订单"
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_explain.visibility = View.GONE
                            ll_info_3.visibility = View.GONE
                            ll_info_4.visibility = View.GONE
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.VISIBLE
                        }
                        9 -> {//退款成功
                            tv_order_state.text = "退款成功"
                            tv_order_button_1.visibility = View.GONE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_explain.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = View.VISIBLE
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                        }
                        8 -> {//退款中
                            tv_order_state.text = "买家申请退款"
                            tv_order_button_1.visibility = View.GONE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_explain.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = View.VISIBLE
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                        }
                        // Received (3) and reviewed (5) orders share this layout and button label;
                        // the click handler in initEvent still treats the two statuses
                        // differently.
                        3,
                        5 -> {//已收货和已评价显示同样
                            tv_order_state.text = "交易成功"
                            tv_order_button_1.text = "查看评价"
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_explain.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = View.VISIBLE
                            ll_info_5.visibility = View.VISIBLE
                            ll_info_6.visibility = View.VISIBLE
                            ll_info_7.visibility = View.VISIBLE
                            ll_info_7.visibility = View.GONE
                        }
                    }
                }
            }
            HXContract.DELETEORDER -> {
                // The cast only checks that the answer is a String; the value itself is not used.
                data as String
                Toast.makeText(this, "订单删除成功", Toast.LENGTH_SHORT).show()
                // List screens that subscribe to this event can reload. This activity is still
                // registered at this point, so its own refreshEvent also receives the event before
                // finish closes the screen.
                EventBus.getDefault().post(OrderListChangeEvent(orderId))
                finish()
            }
        }
    }

    override fun onFailed(failed: String?, isRefreshList: Boolean) {
        // Shows the presenter's failure message as a toast; isRefreshList is not used here.
        Toast.makeText(this, failed!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(showToast: Boolean) {
        // The network hint is shown only when the presenter passes true.
        if (showToast)
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }

    /**
     * MAIN thread mode keeps the reload request and the view updates that follow on the UI thread.
     * An event for any order id reloads this screen's own order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(refresh: OrderListChangeEvent) {
        if (orderId.isNotEmpty()) {
            this.present?.getOrderDetail(orderId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the ticks that would otherwise go on writing to this screen's views
        // after it is destroyed.
        time?.cancel()
        EventBus.getDefault().unregister(this)
    }

}
