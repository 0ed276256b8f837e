package com.mirero.store.huixiang.modules.seller

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommodityCommentImgAdapter
import com.mirero.store.huixiang.adapter.ReturnOrderDetailsAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.ReturnOrderDetailBean
import com.mirero.store.huixiang.event.OrderListChangeEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.NoScrollLayoutManager
import com.mirero.store.huixiang.view.dialog.DeleteOrderDialog
import com.mirero.store.huixiang.view.dialog.RefuseEditDialog
import com.mirero.store.huixiang.view.dialog.ReturnAgreeOrRefusedDialog
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_refund_details.*

import org.greenrobot.eventbus.EventBus

class RefundDetailsActivity : BaseActivity(),HXContract.View {
    private var orderId = ""
    private var present :HXPresent? = null
    private var order: ReturnOrderDetailBean? = null
    private lateinit var mAdapter :ReturnOrderDetailsAdapter
    private var deleteDialog: DeleteOrderDialog? = null
    private var agreeDialog: ReturnAgreeOrRefusedDialog? = null
    private var refusedDialog: RefuseEditDialog? = null

    override fun getTitleType(): BaseActivity.PublicTitleData {
        return BaseActivity.PublicTitleData(1, "退款详情")
    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_refund_details
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        orderId = intent.getStringExtra("orderId")
        deleteDialog = DeleteOrderDialog(this)
        agreeDialog = ReturnAgreeOrRefusedDialog(this)
        refusedDialog = RefuseEditDialog(this)

        mAdapter = ReturnOrderDetailsAdapter()
        rcy_order_detail.layoutManager = NoScrollLayoutManager(this)
        rcy_order_detail.adapter = mAdapter
        imgAdapter = CommodityCommentImgAdapter(this)
        ng_return_reason.adapter = imgAdapter


        present?.getReturnOrderDetails(orderId)
        initEvent()
    }

    private fun initEvent() {
        tv_order_button_1.setOnClickListener {
            when(order?.returnorder?.returnstate){
                1 ->{
                    refusedDialog?.showNotice(orderId)
                }
                2 ->{
                    if (order?.returnorder?.returnordersubstate == 6){
                        refusedDialog?.showNotice(orderId)
                    }
                }
                3 ,5 ,6->{
                    deleteDialog?.showNotice(orderId)
                }
            }
        }
        tv_order_button_2.setOnClickListener {
            when(order?.returnorder?.returnstate){
                1 ->{
                    agreeDialog?.showNotice(orderId)
                }
                2 ->{
                    if (order?.returnorder?.returnordersubstate == 6){
                        agreeDialog?.showNotice(orderId)
                    }
                }
            }
        }

        ll_return_phone.setOnClickListener {
            if (tv_return_user_phone.text.isNotEmpty()) {
                checkPermission()
            }
        }

        deleteDialog?.setOnNoticeConfirmListener(object :DeleteOrderDialog.OnNoticeConfirmListener{
            override fun onConfirm(id: String) {
                present?.deleteReturnMoney(id,"2")
            }
        })

        agreeDialog?.setOnNoticeConfirmListener(object :ReturnAgreeOrRefusedDialog.OnNoticeConfirmListener{
            override fun onConfirm(id: String) {
                present?.sellerAgreeOrRefused(id,"1","")
            }
        })

        refusedDialog?.setOnNoticeConfirmListener(object :RefuseEditDialog.OnNoticeConfirmListener{
            override fun onConfirm(content: String, id: String) {
                present?.sellerAgreeOrRefused(id,"2",content)
            }
        })
    }

    private fun checkPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.CALL_PHONE)
            .onGranted {
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = Uri.parse("tel:" + tv_return_user_phone.text.toString())
                startActivity(intent)
            }
            .onDenied {
            }
            .start()
    }

    private lateinit var imgAdapter :CommodityCommentImgAdapter
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETRETURNORDERDETAILS -> {
                data?.let {
                    val detail = it as ReturnOrderDetailBean
                    order = detail
                    when(detail.returnorder.returnstate){
                        1 ->{
                            tv_order_state.text = "等待商家处理"
                            tv_order_button_1.text = "拒绝"
                            tv_order_button_2.text = "同意"
                            tv_order_explain.visibility = View.GONE
                            ll_refund_reason.visibility = View.GONE
                            ll_order_bottom.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.VISIBLE
                            if (detail.returnorder.imagelists.isNotEmpty()){
                                imgAdapter.setNewData(detail.returnorder.imagelists)
                                ll_return_img.visibility = View.VISIBLE
                            }else{
                                ll_return_img.visibility = View.GONE
                            }
                        }
                        2 ->{
                            when(detail.returnorder.returnordersubstate){
                                1 ->{
                                    tv_order_state.text = "已拒绝"
                                    tv_refund_reason.text = detail.returnorder.reasons
                                    tv_order_explain.visibility = View.GONE
                                    ll_refund_reason.visibility = View.VISIBLE
                                    ll_order_bottom.visibility = View.GONE
                                    ll_return_img.visibility = View.GONE
                                }
                                2 ->{
                                    tv_order_state.text = "买家已向平台申请"
                                    tv_refund_reason.text = detail.returnorder.reasons
                                    tv_order_explain.visibility = View.GONE
                                    ll_refund_reason.visibility = View.VISIBLE
                                    ll_order_bottom.visibility = View.GONE
                                    ll_return_img.visibility = View.GONE
                                }
                                3 ->{
                                    tv_order_state.text = "已同意"
                                    tv_order_explain.text = "等待买家退货"
                                    tv_order_explain.visibility = View.VISIBLE
                                    ll_refund_reason.visibility = View.GONE
                                    ll_order_bottom.visibility = View.GONE
                                    ll_return_img.visibility = View.GONE
                                }
                                4 ->{
                                    tv_order_state.text = "已拒绝"
                                    tv_refund_reason.text = detail.returnorder.reasons
                                    tv_order_explain.visibility = View.GONE
                                    ll_refund_reason.visibility = View.VISIBLE
                                    ll_order_bottom.visibility = View.GONE
                                    ll_return_img.visibility = View.GONE
                                }
                                5 ->{
                                    tv_order_state.text = "买家已向平台申请"
                                    tv_refund_reason.text = detail.returnorder.reasons
                                    tv_order_explain.visibility = View.GONE
                                    ll_refund_reason.visibility = View.VISIBLE
                                    ll_order_bottom.visibility = View.GONE
                                    ll_return_img.visibility = View.GONE
                                }
                                6 ->{
                                    tv_order_state.text = "买家已退货"
                                    tv_order_button_1.text = "拒绝"
                                    tv_order_button_2.text = "同意"
                                    tv_order_explain.visibility = View.GONE
                                    ll_refund_reason.visibility = View.GONE
                                    ll_order_bottom.visibility = View.VISIBLE
                                    tv_order_button_1.visibility = View.VISIBLE
                                    tv_order_button_2.visibility = View.VISIBLE
                                    ll_return_img.visibility = View.GONE
                                }
                                7 ->{
                                    tv_order_state.text = "已拒绝"
                                    tv_refund_reason.text = detail.returnorder.reasons
                                    tv_order_explain.visibility = View.GONE
                                    ll_refund_reason.visibility = View.VISIBLE
                                    ll_order_bottom.visibility = View.GONE
                                    ll_return_img.visibility = View.GONE
                                }
                                8 ->{
                                    tv_order_state.text = "买家已向平台申请"
                                    tv_refund_reason.text = detail.returnorder.reasons
                                    tv_order_explain.visibility = View.GONE
                                    ll_refund_reason.visibility = View.VISIBLE
                                    ll_order_bottom.visibility = View.GONE
                                    ll_return_img.visibility = View.GONE
                                }
                            }
                        }
                        3 ->{
                            tv_order_state.text = "退款成功"
                            tv_order_button_1.text = "删除"
                            tv_order_explain.text = detail.returnorder.selleragreedtime
                            tv_order_explain.visibility = View.VISIBLE
                            ll_refund_reason.visibility = View.GONE
                            ll_return_img.visibility = View.GONE
                            ll_order_bottom.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.GONE
                        }
                        5 ->{
                            tv_order_state.text = "买家已取消"
                            tv_order_button_1.text = "删除"
                            tv_order_explain.visibility = View.GONE
                            ll_refund_reason.visibility = View.GONE
                            ll_order_bottom.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.GONE
                            if (detail.returnorder.imagelists.isNotEmpty()){
                                imgAdapter.setNewData(detail.returnorder.imagelists)
                                ll_return_img.visibility = View.VISIBLE
                            }else{
                                ll_return_img.visibility = View.GONE
                            }
                        }
                        6 ->{
                            tv_order_state.text = "平台已拒绝"
                            tv_order_button_1.text = "删除"
                            tv_order_explain.visibility = View.GONE
                            ll_refund_reason.visibility = View.GONE
                            ll_order_bottom.visibility = View.VISIBLE
                            tv_order_button_1.visibility = View.VISIBLE
                            tv_order_button_2.visibility = View.GONE
                            if (detail.returnorder.imagelists.isNotEmpty()){
                                imgAdapter.setNewData(detail.returnorder.imagelists)
                                ll_return_img.visibility = View.VISIBLE
                            }else{
                                ll_return_img.visibility = View.GONE
                            }
                        }
                    }
                    mAdapter.setNewData(detail.goods)
                    tv_return_reason.text = detail.returnorder.buyermessage
                    tv_return_money.text = "¥" + detail.returnorder.amountapplication
                    tv_add_time.text = detail.returnorder.addtime
                    tv_return_no.text = detail.returnorder.returnno
                    tv_order_no.text = detail.returnorder.orderno
                    tv_create_time.text = detail.returnorder.createtime
                    tv_pay_time.text = detail.returnorder.paymenttime
                    tv_pay_method.text = detail.returnorder.paymentname
                    tv_return_user_name.text = detail.returnorder.username
                    tv_return_user_phone.text = detail.returnorder.usertel



                }
            }
            HXContract.DELETERETURNMONEY -> {
                data as String
                Toast.makeText(this@RefundDetailsActivity, "删除成功", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(OrderListChangeEvent(orderId))
                finish()
            }
            HXContract.SELLERAGREEORREFUSED -> {
                data as String
                Toast.makeText(this@RefundDetailsActivity, "操作成功", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(OrderListChangeEvent(orderId))
                present?.getReturnOrderDetails(orderId)
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this@RefundDetailsActivity, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(netError: Boolean) {
        when (netError) {
            true -> {
                Toast.makeText(this@RefundDetailsActivity, "请检查网络连接", Toast.LENGTH_SHORT).show()
            }
            false -> {
            }
        }
    }
}
