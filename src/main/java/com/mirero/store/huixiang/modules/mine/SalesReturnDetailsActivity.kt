/*
 * Shows one refund order, picked by the "orderId" intent extra, and lets the buyer act on it.
 * initView builds the dialogs, the goods list, the photo grid and the phone bottom sheet, then
 * asks the presenter for the details and wires up the clicks. onSuccess fills the screen from
 * ReturnOrderDetailBean by returnstate and, for state 2, by returnordersubstate. It keeps that
 * bean in order, which the three bottom buttons read on each tap to choose a dialog or request.
 * Confirmed actions post OrderListChangeEvent and then either close the screen or reload the
 * details.
 */
package com.mirero.store.huixiang.modules.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommodityCommentImgAdapter
import com.mirero.store.huixiang.adapter.ReturnOrderDetailsAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.ReturnOrderDetailBean
import com.mirero.store.huixiang.event.OrderListChangeEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.NoScrollGridView
import com.mirero.store.huixiang.view.NoScrollLayoutManager
import com.mirero.store.huixiang.view.dialog.ApplyPlatformDialog
import com.mirero.store.huixiang.view.dialog.CancelReturnOrderDialog
import com.mirero.store.huixiang.view.dialog.DeleteOrderDialog
import com.yanzhenjie.permission.AndPermission

import org.greenrobot.eventbus.EventBus

/**
 * Given to HXPresent as its HXContract.View; onSuccess branches on the flag string it receives,
 * and failures arrive through onFailed and onNetError.
 */
class SalesReturnDetailsActivity : BaseActivity(),HXContract.View {

    /**
     * Set in beForSetContentView. Every use goes through ?. so if the presenter were missing,
     * requests would silently do nothing.
     */
    private var present:HXPresent? = null
    /**
     * Read from the intent in initView and reused for every request, every dialog's showNotice and
     * every OrderListChangeEvent on this screen.
     */
    private var orderId = ""
    /**
     * The three dialogs get orderId through showNotice and hand an id back to the confirm
     * listeners registered in initEvent.
     */
    private var cancelDialog :CancelReturnOrderDialog? = null
    private var deleteDialog :DeleteOrderDialog? = null
    private var applyDialog :ApplyPlatformDialog? = null
    private lateinit var mAdapter : ReturnOrderDetailsAdapter
    /**
     * Null until the first detail reply arrives. While it is null, every state check in the button
     * handlers sees null and nothing happens.
     */
    private var order:ReturnOrderDetailBean? = null
    /**
     * Behavior of the bottom_sheet view that serves as the call-the-store panel. Button 1 expands
     * it; the mask and the call row hide it.
     */
    private var phoneDialog :BottomSheetBehavior<View>? = null
    /**
     * Feeds the refund photo grid. It is only given new data when imagelists is not empty.
     */
    private lateinit var imgAdapter:CommodityCommentImgAdapter

    override fun getTitleType(): PublicTitleData? {
        return PublicTitleData(1,"退款详情")
    }

    /**
     * Creates the presenter with this activity as its view. initView needs it to exist, because
     * that is where the detail request is sent.
     */
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_sales_return_details
    }

    override fun initView() {
        // The starting intent must supply the "orderId" extra; every later request on this screen
        // uses it.
        orderId = intent.getStringExtra("orderId")
        deleteDialog = DeleteOrderDialog(this)
        applyDialog = ApplyPlatformDialog(this)
        cancelDialog = CancelReturnOrderDialog(this)
        // The phone panel is a bottom sheet driven by its behavior's state rather than a dialog,
        // so opening and closing it means setting STATE_EXPANDED or STATE_HIDDEN.
        val phoneView = findViewById<View>(R.id.bottom_sheet)
        phoneDialog = BottomSheetBehavior.from(phoneView)
        mAdapter = ReturnOrderDetailsAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.rcy_order_detail)
        recyclerView.layoutManager = NoScrollLayoutManager(this)
        recyclerView.adapter = mAdapter
        imgAdapter = CommodityCommentImgAdapter(this)
        findViewById<NoScrollGridView>(R.id.ng_return_reason).adapter = imgAdapter
        // The request is sent before any click handler exists. Taps made before the reply do
        // nothing, since the handlers read order and it is still null.
        present?.getReturnOrderDetails(orderId)
        // Must run after the three dialogs are created above. Their confirm listeners are attached
        // through ?. and would be skipped silently on a null dialog.
        initEvent()
    }

    private fun initEvent() {
        // Opens the phone sheet only after details have loaded, because the call row needs
        // order.returnorder.storetel.
        findViewById<TextView>(R.id.tv_order_button_1).setOnClickListener {
            if (order != null) {
                phoneDialog?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Kept in step with the labels set in onSuccess: where button 2 reads 删除订单 (delete) it
        // opens deleteDialog, and where it reads 取消申请 (cancel application) it opens cancelDialog.
        // For example, returnstate 2 with substate 5 is labelled 取消申请, so a tap opens
        // cancelDialog. A state with no branch, or a null order, does nothing.
        findViewById<TextView>(R.id.tv_order_button_2).setOnClickListener {
            val state = order?.returnorder?.returnstate
            when{
                //3:退款成功,5:已取消,6:平台拒绝
                state == 3 || state == 5 || state == 6 -> {
                    deleteDialog?.showNotice(orderId)
                }
                // Substates 3 and 6 have no branch here; onSuccess hides button 2 for both of
                // them.
                state == 2 ->{
                    val subState = order?.returnorder?.returnordersubstate
                    when {
                        subState == 1 ->{
                            deleteDialog?.showNotice(orderId)
                        }
                        subState == 2 ->{
                            cancelDialog?.showNotice(orderId)
                        }
                        subState == 4 ->{
                            //商家已拒绝
                            deleteDialog?.showNotice(orderId)
                        }
                        subState == 5 ->{
                            cancelDialog?.showNotice(orderId)
                        }
                        subState == 7 ->{
                            deleteDialog?.showNotice(orderId)
                        }
                        subState == 8 ->{
                            cancelDialog?.showNotice(orderId)
                        }
                    }
                }
            }
        }
        // Returnstate 1 labels this button 取消申请 and cancels. In state 2, substates 1, 4 and 7
        // label it 平台申请 (platform application) and open applyDialog. Substate 3 labels it 确认退货
        // (confirm return) and sends the request at once, with no dialog.
        findViewById<TextView>(R.id.tv_order_button_3).setOnClickListener {
            val state = order?.returnorder?.returnstate
            when{
                //1:等待商家处理
                state == 1 ->{
                    cancelDialog?.showNotice(orderId)
                }
                state == 2 ->{
                    val subState = order?.returnorder?.returnordersubstate
                    when {
                        subState == 1 ->{
                            applyDialog?.showNotice(orderId)
                        }
                        subState == 3 ->{
                            //用户发货
                            present?.userSendCommodity(orderId)
                        }
                        subState == 4 ->{
                            //商家已拒绝
                            applyDialog?.showNotice(orderId)
                        }
                        subState == 7 ->{
                            applyDialog?.showNotice(orderId)
                        }
                    }
                }
            }
        }

        // Forwards the id from the dialog to deleteReturnMoney, together with the fixed second
        // argument "1".
        deleteDialog?.setOnNoticeConfirmListener(object :DeleteOrderDialog.OnNoticeConfirmListener{
            override fun onConfirm(id: String) {
                present?.deleteReturnMoney(id,"1")
            }
        })

        // Sends the id and the content string the dialog supplies as the platform application.
        applyDialog?.setOnNoticeConfirmListener(object :ApplyPlatformDialog.OnNoticeConfirmListener{
            override fun onConfirm(content: String, id: String) {
                present?.applyPlatform(id,content)
            }
        })

        // Cancelling the refund needs only the id; the success branch then closes the screen.
        cancelDialog?.setOnNoticeConfirmListener(object :CancelReturnOrderDialog.OnNoticeConfirmListener{
            override fun onConfirm(id: String) {
                present?.cancelReturnMoney(id)
            }
        })
        //遮罩层点击事件
        findViewById<LinearLayout>(R.id.bs_phone_view).setOnClickListener {
            // A tap on the mask around the sheet only hides it; nothing else changes.
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Hides the sheet before checking the number, so the panel closes whether or not a call
        // follows.
        findViewById<LinearLayout>(R.id.ll_call_phone).setOnClickListener{
            //关闭弹窗
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            // isNullOrEmpty also covers a missing order or returnorder, because the safe-call
            // chain yields null. In that case only the toast shows.
            if(order?.returnorder?.storetel.isNullOrEmpty()){
                Toast.makeText(this,"店铺电话不存在", Toast.LENGTH_SHORT).show()
            }else{
                checkPermission()
            }
        }
    }

    /**
     *  权限检查
     */
    private fun checkPermission(){
        // Asks for CALL_PHONE at runtime. ACTION_CALL dials straight away and needs that
        // permission, so the intent is started only inside onGranted. A denial gives no feedback.
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.CALL_PHONE)
            .onGranted {
                //点击拨打电话
                val uri = "tel:${order?.returnorder?.storetel}"
                // The number is read from order when permission is granted, not when the request
                // began. For example, storetel "12345" gives the URI "tel:12345".
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = Uri.parse(uri)
                startActivity(intent)

            }
            .onDenied {
            }
            .start()
    }


    /**
     * Branches on flag. The detail branch rebinds the whole screen. The four action branches each
     * post OrderListChangeEvent(orderId): cancel and delete then finish the activity, while
     * platform application and return confirmation reload the details.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when(flag){
            HXContract.GETRETURNORDERDETAILS->{
                // Null data is ignored, which leaves order and the screen unchanged.
                data?.let {
                    // Stored before the state switch, so the button handlers act on the same data
                    // the labels were built from.
                    val returnBean = it as ReturnOrderDetailBean
                    order = returnBean
                    // Each branch sets its own texts and shows or hides the tips, refund info,
                    // refusal reason and the three buttons. A view a branch does not touch keeps
                    // its earlier value. For example, substate 2 hides button 3 without
                    // relabelling it, so every branch must set each section's visibility for
                    // reloads to look right.
                    when(returnBean.returnorder.returnstate){
                        //1:等待商家处理
                        1->{
                            // State 1 fills no amount or payment fields; it hides ll_return_info
                            // instead.
                            findViewById<TextView>(R.id.tv_order_state).text = "等待商家处理"
                            findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                            findViewById<TextView>(R.id.tv_order_button_3).text = "取消申请"

                            findViewById<TextView>(R.id.tv_tips_1).text = "您已成功发起退款申请，请耐心等待商家处理。"
                            findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_order_button_2).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_order_button_3).visibility = View.VISIBLE
                        }
                        // State 2 is split by returnordersubstate. A value outside 1 to 8 leaves
                        // the state text and the buttons as they were.
                        2->{
                            when(returnBean.returnorder.returnordersubstate){
                                //商家拒绝
                                1->{
                                    // Substates 1, 4 and 7 render the same way: refusal reason
                                    // shown, with contact, delete and platform application
                                    // buttons.
                                    findViewById<TextView>(R.id.tv_order_state).text = "商家已拒绝"
                                    // amountapplication is shown with a yen sign in front; for
                                    // example, 12.5 becomes ¥12.5.
                                    findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                                    findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname
                                    findViewById<TextView>(R.id.tv_refuse_reason).text = returnBean.returnorder.reasons
                                    findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                                    findViewById<TextView>(R.id.tv_order_button_2).text = "删除订单"
                                    findViewById<TextView>(R.id.tv_order_button_3).text = "平台申请"
                                    findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_3).visibility = View.VISIBLE
                                }
                                //申请仲裁，联系客服
                                2->{
                                    // Substates 2, 5 and 8 render the same way and hide button 3,
                                    // which leaves only contact and cancel application.
                                    findViewById<TextView>(R.id.tv_order_state).text = "已向平台申请"
                                    findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                                    findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname
                                    findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                                    findViewById<TextView>(R.id.tv_order_button_2).text = "取消申请"
                                    findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                                }
                                //商家同意，确认退货
                                3->{
                                    // The only substate where button 3 reads 确认退货 and runs
                                    // userSendCommodity.
                                    findViewById<TextView>(R.id.tv_order_state).text = "商家已同意"
                                    findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                                    findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname

                                    findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                                    findViewById<TextView>(R.id.tv_order_button_3).text = "确认退货"

                                    findViewById<TextView>(R.id.tv_tips_1).text = "商家已同意退货退款，请与商家联系并退货。"
                                    findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_2).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_order_button_3).visibility = View.VISIBLE
                                }
                                //商家拒绝
                                4->{
                                    findViewById<TextView>(R.id.tv_order_state).text = "商家已拒绝"
                                    findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                                    findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname
                                    findViewById<TextView>(R.id.tv_refuse_reason).text = returnBean.returnorder.reasons
                                    findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                                    findViewById<TextView>(R.id.tv_order_button_2).text = "删除订单"
                                    findViewById<TextView>(R.id.tv_order_button_3).text = "平台申请"
                                    findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_3).visibility = View.VISIBLE
                                }
                                5->{
                                    findViewById<TextView>(R.id.tv_order_state).text = "已向平台申请"
                                    findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                                    findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname
                                    findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                                    findViewById<TextView>(R.id.tv_order_button_2).text = "取消申请"
                                    findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                                }
                                6->{
                                    // Only contact support stays visible. Button 3 keeps whatever
                                    // text it had but is hidden.
                                    findViewById<TextView>(R.id.tv_order_state).text = "买家已退货"
                                    findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                                    findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname
                                    findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"

                                    findViewById<TextView>(R.id.tv_tips_1).text = "您已成功确认退货，请耐心等待商家处理。"
                                    findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_2).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                                }
                                7->{
                                    findViewById<TextView>(R.id.tv_order_state).text = "商家已拒绝"
                                    findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                                    findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname
                                    findViewById<TextView>(R.id.tv_refuse_reason).text = returnBean.returnorder.reasons
                                    findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                                    findViewById<TextView>(R.id.tv_order_button_2).text = "删除订单"
                                    findViewById<TextView>(R.id.tv_order_button_3).text = "平台申请"
                                    findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_3).visibility = View.VISIBLE
                                }
                                8->{
                                    findViewById<TextView>(R.id.tv_order_state).text = "已向平台申请"
                                    findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                                    findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname
                                    findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                                    findViewById<TextView>(R.id.tv_order_button_2).text = "取消申请"
                                    findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                                }
                            }
                        }
                        //3:退款成功
                        3->{
                            // The only state that shows tv_order_explain, and it fills that view
                            // with selleragreedtime.
                            findViewById<TextView>(R.id.tv_order_state).text = "退款成功"
                            findViewById<TextView>(R.id.tv_back_money).text = "¥${returnBean.returnorder.amountapplication}"
                            findViewById<TextView>(R.id.tv_back_way).text = returnBean.returnorder.paymentname
                            findViewById<TextView>(R.id.tv_order_explain).text = returnBean.returnorder.selleragreedtime
                            findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                            findViewById<TextView>(R.id.tv_order_button_2).text = "删除订单"
                            findViewById<TextView>(R.id.tv_order_explain).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                        }
                        //5:已取消
                        5->{
                            // States 5 and 6 hide ll_return_info, so the amount and payment fields
                            // are not refreshed for them.
                            findViewById<TextView>(R.id.tv_order_state).text = "已取消"
                            findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                            findViewById<TextView>(R.id.tv_order_button_2).text = "删除订单"
                            findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                        }
                        //6:平台拒绝
                        6->{
                            findViewById<TextView>(R.id.tv_order_state).text = "平台已拒绝"
                            findViewById<TextView>(R.id.tv_order_button_1).text = "联系客服"
                            findViewById<TextView>(R.id.tv_order_button_2).text = "删除订单"
                            findViewById<TextView>(R.id.tv_order_explain).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_return_tips).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_return_info).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_refuse_reason).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                        }
                    }
                    // These shared fields are filled after the switch for every returnstate,
                    // including values that no branch handles.
                    mAdapter.setNewData(returnBean.goods)
                    // The bottom button bar is made visible only here, once a detail reply has
                    // arrived.
                    findViewById<LinearLayout>(R.id.ll_order_bottom).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_return_reason).text = returnBean.returnorder.buyermessage
                    findViewById<TextView>(R.id.tv_return_money).text = "¥${returnBean.returnorder.amountapplication}"
                    findViewById<TextView>(R.id.tv_add_time).text = returnBean.returnorder.addtime
                    findViewById<TextView>(R.id.tv_return_no).text = returnBean.returnorder.returnno
                    // Shown in the phone sheet. The dial intent reads order, not this view.
                    findViewById<TextView>(R.id.tv_call_phone).text = returnBean.returnorder.storetel
                    //退款图片预览
                    if(returnBean.returnorder.imagelists.isNotEmpty()){
                        imgAdapter.setNewData(returnBean.returnorder.imagelists)
                        findViewById<LinearLayout>(R.id.ll_return_img).visibility = View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.ll_return_img).visibility = View.GONE
                    }
                }
            }
            // The reply is cast to String but not otherwise used. After the toast and the change
            // event, the activity finishes.
            HXContract.CANCELRETURNMONEY->{
                data as String
                Toast.makeText(this,"取消退款成功", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(OrderListChangeEvent(orderId))
                finish()
            }
            HXContract.DELETERETURNMONEY->{
                data as String
                Toast.makeText(this,"删除成功", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(OrderListChangeEvent(orderId))
                finish()
            }
            // Unlike cancel and delete, the screen stays open and asks for the details again, so
            // the next detail reply replaces the labels and button actions.
            HXContract.APPLYPLATFORM->{
                data as String
                Toast.makeText(this,"平台申请成功,请耐心等待", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(OrderListChangeEvent(orderId))
                present?.getReturnOrderDetails(orderId)
            }
            HXContract.USERSENDCOMMODITY->{
                data as String
                Toast.makeText(this,"确认退货成功", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(OrderListChangeEvent(orderId))
                present?.getReturnOrderDetails(orderId)
            }
        }
    }

    /**
     * Shows the message as a short toast; isRefreshList is not used here.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this,string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only net == true shows the connection toast; false is ignored here.
     */
    override fun onNetError(net: Boolean) {
        if(net){
            Toast.makeText(this,"请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }
}
