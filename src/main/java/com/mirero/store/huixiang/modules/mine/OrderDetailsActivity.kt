/*
 * Shows one order's details, fetched by the id passed in the launching intent, and offers actions
 * that depend on the order's status. initView reads the id, registers with EventBus and asks the
 * presenter for the detail. The GETORDERDETAIL branch of onSuccess stores the result in order and
 * fills the views, switching button labels and visibilities on orderstatus. Every click handler
 * switches on that same order state, so nothing happens before the detail arrives, and each
 * button's action matches the label set for the current status. Action results come back through
 * onSuccess flags: cancel and delete close the screen, confirm-receipt reloads the detail, and
 * onDestroy unregisters and stops the countdown.
 */
package com.mirero.store.huixiang.modules.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.OrderDetailsAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.OrderDetailBean
import com.mirero.store.huixiang.bean.OrderListBean
import com.mirero.store.huixiang.bean.OrderListInfo
import com.mirero.store.huixiang.event.OrderReturnEvent
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.market.OrderPayActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.TimeCount
import com.mirero.store.huixiang.view.NoScrollLayoutManager
import com.mirero.store.huixiang.view.dialog.DeleteOrderDialog
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_order_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Acts as the presenter's view, receiving results in onSuccess, onFailed and onNetError, and as
 * the countdown listener through onTickChange and onFinishChange; both paths write to the same
 * views.
 */
class OrderDetailsActivity : BaseActivity(), HXContract.View, TimeCount.OnCountDownListener {

    /**
     * Created in beForSetContentView; every request uses a safe call, so while this is null a
     * request silently does nothing.
     */
    private var present: HXPresent? = null
    private lateinit var mAdapter: OrderDetailsAdapter
    /**
     * Filled from the intent extra "orderId"; an empty value means no detail request is sent.
     */
    private var orderId: String = ""
    /**
     * Null until the GETORDERDETAIL result arrives, and replaced on each reload; every click
     * handler reads the status from here.
     */
    private var order: OrderDetailBean? = null
    private var deleteOrderDialog: DeleteOrderDialog? = null
    /**
     * Created only when the loaded order has status 1; onDestroy cancels it.
     */
    private var time: TimeCount? = null
    /**
     * Behaviour of the bs_phone_view sheet: ll_public_right expands it, and tapping the sheet or
     * the call row hides it.
     */
    private var phoneDialog: BottomSheetBehavior<View>? = null

    override fun getLayoutResource(): Int {
        return R.layout.activity_order_details
    }

    override fun getTitleType(): BaseActivity.PublicTitleData {
        return BaseActivity.PublicTitleData(4, "订单详情", "", R.mipmap.ic_service)
    }

    override fun beForSetContentView() {
        // Passes this activity as the view, so request results come back to onSuccess, onFailed
        // and onNetError.
        present = HXPresent(this)
    }

    override fun initView() {
        // The extra key must match the one used by the screen that starts this activity.
        orderId = intent.getStringExtra("orderId")
        // Registration lets refreshEvent receive OrderReturnEvent; onDestroy removes it.
        EventBus.getDefault().register(this)
        deleteOrderDialog = DeleteOrderDialog(this)
        phoneDialog = BottomSheetBehavior.from(bs_phone_view)
        // With an empty id no request is sent, order stays null and all buttons stay inert.
        if (orderId.isNotEmpty()) {
            present?.getOrderDetail(orderId)
        }

        mAdapter = OrderDetailsAdapter(true)
        rcy_order_detail.layoutManager = NoScrollLayoutManager(this)
        rcy_order_detail.adapter = mAdapter

        initEvent()
    }

    /**
     * Wires all listeners; each action handler switches on order?.model?.orderstatus, so a status
     * with no branch makes a tap do nothing.
     */
    private fun initEvent() {
        ll_store_name.setOnClickListener {
            // Before the detail loads, sid is null and the extra is passed as null.
            startActivity<StoreDetailsActivity>("storeId" to order?.model?.sid)
        }

        // First button: status 4 or 9 asks to delete, 7 reminds the seller to ship, and 2 opens
        // logistics with the store id and phone.
        tv_order_button_1.setOnClickListener {
            when (order?.model?.orderstatus) {
                4, 9 -> {
                    // Deletion waits for the dialog's confirm callback, registered further down.
                    deleteOrderDialog?.showNotice(orderId)
                }
                7 -> {
                    present?.noticeSend(orderId)
                }
                2 -> {
                    startActivity<LogisticsActivity>("orderId" to orderId,
                            "storeId" to order?.model?.sid,
                            "phone" to order?.model?.storetel)
                }
            }
        }

        // Second button: status 1 cancels the order, 7 opens the refund form with returnType 1,
        // and 2 opens the after-sale type choice.
        tv_order_button_2.setOnClickListener {
            when (order?.model?.orderstatus) {
                1 -> {
                    present?.orderCancel(orderId)
                }
                7 -> {
                    startActivity<SaleServiceActivity>("returnType" to 1,
                            "order" to order)
                }
                2 -> {
                    startActivity<SaleServiceTypeActivity>("order" to order)
                }
            }
        }

        // Third button: status 1 goes to payment, 2 confirms receipt, and 3 opens the review form.
        tv_order_button_3.setOnClickListener {
            when (order?.model?.orderstatus) {
                1 -> {
                    startActivity<OrderPayActivity>("orderId" to orderId,
                            "price" to order?.model?.finalamount)
                    // Finishes this screen so the payment screen replaces it rather than stacking
                    // on top.
                    finish()
                }
                2 -> {
                    present?.userGetOrder(orderId)
                }
                3 -> {
                    // Rebuilds the detail into the list-bean shape that CommentSubmitActivity
                    // receives. Fields the detail lacks are filled with empty strings, and counts
                    // become strings; goodsnum 2, for example, becomes "2".
                    val infos = ArrayList<OrderListInfo>()
                    order?.orderinfo?.forEach {
                        infos.add(OrderListInfo(it.gid,it.goodsname,"",it.skuid,it.skuinfo,it.goodsprice,
                                it.goodsnum.toString(),it.goodsimage))
                    }
                    val bean = order?.model?.let {
                        OrderListBean(it.orderid,it.orderno,it.sid,it.storename,"",it.goodsnums.toString(),
                                it.orderamount,it.finalamount,it.orderstatus,"",it.voucherprice.toString(),it.storetel,infos)
                    }
                    // If model is null, bean is null and no screen is started.
                    bean?.let {
                        startActivity<CommentSubmitActivity>("order" to bean)
                    }
                }
            }
        }
        // Row button tv_order_bottom acts only for status 2 or 7, and only when that row's
        // refundstatus is 0. The row position is passed on so the next screen knows which item was
        // chosen.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_order_bottom) {
                when (order?.model?.orderstatus) {
                    2 -> {
                        if (order!!.orderinfo[position].refundstatus ==0) {
                            startActivity<SaleServiceTypeActivity>("order" to order,
                                    "position" to position)
                        }
                    }
                    7 -> {
                        if (order!!.orderinfo[position].refundstatus ==0) {
                            startActivity<SaleServiceActivity>("returnType" to 1,
                                    "order" to order,"position" to position)
                        }
                    }
                }
            }
        }
        // A row tap opens the product whose gid is at that position in the adapter's data.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<CommodityDetailsActivity>("id" to mAdapter.data[position].gid)
        }

        // Confirming in the dialog sends the delete request with "1" as second argument; the
        // result returns under DELETEORDER.
        deleteOrderDialog?.setOnNoticeConfirmListener(object : DeleteOrderDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.deleteOrder(id,"1")
            }
        })
        ll_public_right.setOnClickListener {
            // The sheet opens only once the detail is loaded, because the number it calls comes
            // from order.
            if (order!=null) phoneDialog?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        bs_phone_view.setOnClickListener { phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN }
        ll_call_phone.setOnClickListener {
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            // A null or empty store phone shows a toast instead of asking for the call permission.
            if (order?.model?.storetel.isNullOrEmpty()) {
                Toast.makeText(this@OrderDetailsActivity, "店铺电话不存在", Toast.LENGTH_SHORT).show()
            } else {
                checkPermission()
            }
        }
    }

    /**
     * Requests CALL_PHONE at runtime through AndPermission; if granted, it dials the store number
     * directly with ACTION_CALL. The denied callback is empty, so a refusal does nothing.
     */
    private fun checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted {
                    val intent = Intent(Intent.ACTION_CALL)
                    // The number is read when permission is granted, from whatever order holds at
                    // that moment.
                    val data = Uri.parse("tel:${order?.model?.storetel}")
                    intent.data = data
                    startActivity(intent)
                }
                .onDenied {
                }
                .start()
    }

    // countdown until an unpaid order closes automatically
    override fun onTickChange(millisUntilFinished: Long) {
        // Splits the remaining time into minutes and seconds. For example, 125000 ms gives seconds
        // 125, minutes 2 and secondsOfMinute 5, shown as "2分钟5秒后自动关闭".
        val seconds = millisUntilFinished / 1000
        val minutes = seconds / 60
        val secondsOfMinute = seconds % 60
        // A last tick under 1000 ms gives seconds 0, so the closed state is shown here as well as
        // in onFinishChange.
        if (seconds > 0) {
            tv_order_explain.text = "$minutes" + "分钟" + "$secondsOfMinute" + "秒后自动关闭"
        } else {
            tv_order_state.text = "已自动关闭"
            tv_order_explain.visibility = View.GONE
        }
    }

    /**
     * Applies the same closed display as a zero-second tick; only the views change, and the order
     * is not reloaded.
     */
    override fun onFinishChange() {
        tv_order_state.text = "已自动关闭"
        tv_order_explain.visibility = View.GONE
    }

    /**
     * Any OrderReturnEvent closes this screen whatever order it shows; delivery runs on the main
     * thread because views may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: OrderReturnEvent) {
        finish()
    }

    /**
     * Dispatches on the request flag; flags without a branch are ignored.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETORDERDETAIL -> {
                data?.let {
                    // For this flag the payload must be an OrderDetailBean, otherwise the cast
                    // throws.
                    val result = data as OrderDetailBean
                    // Copies the order-level iservice onto every item before setNewTypeList hands
                    // the items to the adapter.
                    result.orderinfo.forEach {
                        it.iservice = result.model.iservice
                    }
                    // Stored before the views are filled, so click handlers already see the new
                    // status.
                    order = result
                    tv_user_info.text = result.model.receiver + " " + result.model.mobile
                    tv_user_address.text = result.model.addressinfo
                    tv_store.text = result.model.storename
                    tv_order_total.text = "¥" + result.model.orderamount
                    tv_translate.text = "运费请联系商家"
                    tv_store_notice.text = result.model.ordermessage
                    ll_order_bottom.visibility = View.VISIBLE
                    // Each discount row appears only for a positive amount; zero or negative hides
                    // it.
                    if (result.model.voucherprice > 0) {
                        ll_store_discount.visibility = View.VISIBLE
                        tv_store_discount.text = "-¥" + result.model.voucherprice
                    } else {
                        ll_store_discount.visibility = View.GONE
                    }
                    if (result.model.ordercoupon > 0) {
                        ll_hx_discount.visibility = View.VISIBLE
                        tv_hx_discount.text = "-¥" + result.model.ordercoupon
                    } else {
                        ll_hx_discount.visibility = View.GONE
                    }
                    tv_pay_money.text = "¥" + result.model.finalamount
                    tv_order_number.text = result.model.orderno
                    // Missing timestamps show as empty text, here and for the five fields below.
                    tv_create_time.text = if (result.model.createtime.isNullOrEmpty()) {
                        ""
                    } else {
                        result.model.createtime
                    }
                    tv_pay_time.text = if (result.model.paymenttime.isNullOrEmpty()) {
                        ""
                    } else {
                        result.model.paymenttime
                    }
                    tv_pay_method.text = if (result.model.paymentname.isNullOrEmpty()) {
                        ""
                    } else {
                        result.model.paymentname
                    }
                    tv_send_time.text = if (result.model.shippingtime.isNullOrEmpty()) {
                        ""
                    } else {
                        result.model.shippingtime
                    }
                    tv_complete_time.text = if (result.model.acceptdate.isNullOrEmpty()) {
                        ""
                    } else {
                        result.model.acceptdate
                    }
                    tv_cancel_time.text = if (result.model.canceldate.isNullOrEmpty()) {
                        ""
                    } else {
                        result.model.canceldate
                    }
                    tv_call_phone.text = "呼叫 ${result.model.storetel}"
                    // The adapter gets the status, the items and the store id.
                    mAdapter.setNewTypeList(result.model.orderstatus,result.orderinfo,result.model.sid)
                    // Each status branch sets the full set of buttons and info rows, because a
                    // reload after confirm-receipt reuses the same views. An unlisted status falls
                    // to the empty else branch and leaves them as they were.
                    when (result.model.orderstatus) {
                        1 -> {
                            tv_order_state.text = "等待买家付款"
                            tv_order_button_2.text = "取消订单"
                            tv_order_button_3.text = "去付款"
                            ll_order_remark.visibility = if (result.model.ordermessage.isNullOrEmpty()) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            tv_order_explain.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.GONE
                            tv_order_button_2.visibility = View.VISIBLE
                            tv_order_button_3.visibility = View.VISIBLE
                            ll_info_3.visibility = View.GONE
                            ll_info_4.visibility = View.GONE
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                            // The server gives seconds and the timer takes milliseconds with 1000
                            // ms ticks; seconds 900 becomes 900000 ms.
                            time = TimeCount(result.model.seconds * 1000L, 1000)
                            time?.setOnCountDownListener(this)
                            time?.start()
                        }
                        7 -> {
                            tv_order_state.text = "买家已付款"
                            tv_order_explain.text = "等待卖家发货"
                            tv_order_button_1.text = "提醒发货"
                            tv_order_button_2.text = "申请退款"
                            ll_order_remark.visibility = if (result.model.ordermessage.isNullOrEmpty()) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            tv_order_explain.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.VISIBLE
                            // Set when any item has refundstatus 1, which hides the refund button
                            // below.
                            var hasApply = false
                            result.orderinfo.forEach {
                                if (it.refundstatus == 1) {
                                    hasApply = true
                                }
                            }
                            // A store id of "0" hides the whole bottom bar, the refund button and
                            // the ll_info_4 row.
                            ll_order_bottom.visibility = if (result.model.sid == "0") {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            // Refund is offered only if no item has refundstatus 1, iservice is
                            // not 1, canbackmoney parses above zero and sid is not "0". For
                            // example, canbackmoney "0.00" parses to 0.0 and hides the button.
                            tv_order_button_2.visibility = if (hasApply || (result.model.iservice == 1) || (result.model.canbackmoney.toDouble() <= 0)
                                    || (result.model.sid == "0")) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            tv_order_button_3.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = if (result.model.sid == "0") {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                        }
                        2 -> {
                            tv_order_state.text = "卖家已发货"
                            // The delivery time is appended as received, with no separator.
                            tv_order_explain.text = "预计到达时间" + result.model.deliverytime
                            tv_order_button_1.text = "物流信息"
                            tv_order_button_2.text = "申请售后"
                            tv_order_button_3.text = "确认收货"
                            tv_order_explain.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.VISIBLE
                            // Same refund check as for status 7, but the bottom bar stays visible
                            // here.
                            var hasApply = false
                            result.orderinfo.forEach {
                                if (it.refundstatus == 1) {
                                    hasApply = true
                                }
                            }
                            tv_order_button_2.visibility = if (hasApply || (result.model.iservice == 1) || (result.model.canbackmoney.toDouble() <= 0)
                                    || (result.model.sid == "0")) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            tv_order_button_3.visibility = View.VISIBLE
                            ll_order_remark.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = if (result.model.sid == "0") {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            ll_info_5.visibility = View.VISIBLE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                        }
                        // Statuses 3 and 5 show the same state text; only 3 offers the review
                        // button.
                        3 -> {
                            tv_order_state.text = "交易成功"
                            tv_order_button_3.text = "去评价"
                            tv_order_button_1.visibility = View.GONE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_button_3.visibility = View.VISIBLE
                            tv_order_explain.visibility = View.GONE
                            ll_order_remark.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = if (result.model.sid == "0") {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            ll_info_5.visibility = View.VISIBLE
                            ll_info_6.visibility = View.VISIBLE
                            ll_info_7.visibility = View.GONE
                        }
                        // Status 4 shows only the delete button, and ll_info_7 is the only info
                        // row shown.
                        4 -> {
                            tv_order_state.text = "交易关闭"
                            tv_order_button_1.text = "删除订单"
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_button_3.visibility = View.GONE
                            tv_order_explain.visibility = View.GONE
                            ll_order_remark.visibility = View.GONE
                            ll_info_3.visibility = View.GONE
                            ll_info_4.visibility = View.GONE
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.VISIBLE
                        }
                        5 -> {
                            tv_order_state.text = "交易成功"
                            tv_order_button_1.visibility = View.GONE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_button_3.visibility = View.GONE
                            tv_order_explain.visibility = View.GONE
                            ll_order_remark.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = if (result.model.sid == "0") {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            ll_info_5.visibility = View.VISIBLE
                            ll_info_6.visibility = View.VISIBLE
                            ll_info_7.visibility = View.GONE
                        }
                        // Status 8 shows no action buttons.
                        8 -> {
                            tv_order_state.text = "申请退款中"
                            tv_order_button_1.visibility = View.GONE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_button_3.visibility = View.GONE
                            tv_order_explain.visibility = View.GONE
                            ll_order_remark.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = if (result.model.sid == "0") {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                        }
                        // Like status 4 it offers only deletion, but it shows rows ll_info_3 and
                        // ll_info_4 instead of ll_info_7.
                        9 -> {
                            tv_order_state.text = "退款成功"
                            tv_order_button_1.text = "删除订单"
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.GONE
                            tv_order_button_3.visibility = View.GONE
                            tv_order_explain.visibility = View.GONE
                            ll_order_remark.visibility = View.GONE
                            ll_info_3.visibility = View.VISIBLE
                            ll_info_4.visibility = if (result.model.sid == "0") {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            ll_info_5.visibility = View.GONE
                            ll_info_6.visibility = View.GONE
                            ll_info_7.visibility = View.GONE
                        }
                        else -> {}
                    }
                }
            }
            HXContract.ORDERCANCEL -> {
                // The cast's value is unused; it only checks that the payload is a String,
                // throwing otherwise.
                data as String
                Toast.makeText(this, "订单取消成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            // The screen stays open after the reminder.
            HXContract.NOTICESEND -> {
                data as String
                Toast.makeText(this, "已提醒卖家发货", Toast.LENGTH_SHORT).show()
            }
            HXContract.DELETEORDER -> {
                data as String
                Toast.makeText(this, "订单删除成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            HXContract.USERGETORDER -> {
                data as String
                Toast.makeText(this, "确认收货成功", Toast.LENGTH_SHORT).show()
                // Reloads the detail so the GETORDERDETAIL branch redraws the screen for the new
                // status.
                present?.getOrderDetail(orderId)
            }
        }
    }

    /**
     * Shows the message as a toast; isRefreshList is not used here.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * The network tip appears only when showNetTip is true.
     */
    override fun onNetError(showNetTip: Boolean) {
        if (showNetTip) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unregisters from EventBus and cancels any running countdown, so no tick updates views after
     * this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (time!=null) time?.cancel()
    }
}
