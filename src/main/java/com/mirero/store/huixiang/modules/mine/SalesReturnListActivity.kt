/*
 * Shows a paged list of return and refund orders and sends each row's actions to confirmation
 * dialogs, the customer-service bottom sheet or the detail screen. initView builds the dialogs,
 * adapter and sheet, asks for page 1 and then wires the listeners. Every list request goes through
 * getReturnOrderList, which sets mPager before calling HXPresent. Results return through
 * onSuccess, onFailed and onNetError, which use mPager to decide between replacing and appending.
 * Each successful action, and each OrderListChangeEvent received while registered, reloads the
 * list from page 1.
 */
package com.mirero.store.huixiang.modules.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.MyReturnOrderAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.ReturnOrderListBean
import com.mirero.store.huixiang.event.OrderListChangeEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.ApplyPlatformDialog
import com.mirero.store.huixiang.view.dialog.CancelReturnOrderDialog
import com.mirero.store.huixiang.view.dialog.DeleteOrderDialog
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_sales_return_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class SalesReturnListActivity : BaseActivity() ,HXContract.View{

    /**
     * Page of the latest list request, starting at 1. The result callbacks read it to choose
     * between replace and append, so it must be set before the presenter call and stepped back
     * when a later page fails.
     */
    private var mPager = 1
    private lateinit var mAdapter: MyReturnOrderAdapter
    /**
     * Built in beForSetContentView. All calls use safe calls, so while it is null every request is
     * skipped without error.
     */
    private var present: HXPresent?=null
    /**
     * Behaviour of the bs_customer_service sheet. The contact button expands it, and tapping
     * bs_phone_view or ll_call_phone hides it.
     */
    private var phoneDialog: BottomSheetBehavior<View>?=null
    private var deleteDialog: DeleteOrderDialog?=null

    private var cancelDialog:CancelReturnOrderDialog?=null
    private var applyDialog:ApplyPlatformDialog?=null


    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "退货退款订单")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_sales_return_list
    }

    override fun beForSetContentView() {
        present= HXPresent(this)
    }

    override fun initView() {
        // Paired with the unregister in onDestroy; refreshEvent is only delivered between the two.
        EventBus.getDefault().register(this)
        deleteDialog= DeleteOrderDialog(this)
        cancelDialog= CancelReturnOrderDialog(this)
        applyDialog= ApplyPlatformDialog(this)
        phoneDialog= BottomSheetBehavior.from<View>(bs_customer_service)
        mAdapter= MyReturnOrderAdapter()
        rcy_return_list.layoutManager= LinearLayoutManager(this)
        rcy_return_list.adapter=mAdapter
        var emptyView= View.inflate(this, R.layout.empty_order_view,null)
        mAdapter.emptyView=emptyView
        // The empty view stays off until the first answer arrives, and onSuccess, onFailed or
        // onNetError turn it on. This keeps the placeholder from showing during the first load.
        mAdapter.isUseEmpty(false)
        getReturnOrderList(true)
        initEvent()
    }

    private fun initEvent(){
        swipe_refresh_layout.setOnRefreshListener {
            getReturnOrderList(true)
        }

        mAdapter.setOnLoadMoreListener({
            getReturnOrderList(false)
        })

        // tv_cancel_return does different things depending on returnstate and, for state 2, on
        // returnordersubstate. For example, state 2 with substate 3 calls userSendCommodity at
        // once with no dialog. Substates 1, 4 and 7 open applyDialog, and 2, 5, 6 and 8 open
        // cancelDialog. Any combination not listed does nothing.
        mAdapter.setOnItemChildClickListener({ _, view, position ->
            when(view.id){
                R.id.tv_cancel_return ->{
                    when(mAdapter.data[position].returnstate){
                        1->{
                            cancelDialog?.showNotice(mAdapter.data[position].id)
                        }
                        2->{
                            when(mAdapter.data[position].returnordersubstate){
                                1->{
                                    applyDialog?.showNotice(mAdapter.data[position].id)
                                }
                                2->{
                                    cancelDialog?.showNotice(mAdapter.data[position].id)
                                }
                                3->{
                                    present?.userSendCommodity(mAdapter.data[position].id)
                                }
                                4->{
                                    applyDialog?.showNotice(mAdapter.data[position].id)
                                }
                                5->{
                                    cancelDialog?.showNotice(mAdapter.data[position].id)
                                }
                                6->{
                                    cancelDialog?.showNotice(mAdapter.data[position].id)
                                }
                                7->{
                                    applyDialog?.showNotice(mAdapter.data[position].id)
                                }
                                8->{
                                    cancelDialog?.showNotice(mAdapter.data[position].id)
                                }
                            }
                        }
                        // Return states 3, 5 and 6 offer deletion through deleteDialog.
                        3->{
                            deleteDialog?.showNotice(mAdapter.data[position].id)
                        }
                        5->{
                            deleteDialog?.showNotice(mAdapter.data[position].id)
                        }
                        6->{
                            deleteDialog?.showNotice(mAdapter.data[position].id)
                        }
                    }
                }
                // This button opens the contact sheet and copies the row's storetel into
                // tv_call_phone, which ll_call_phone later dials.
                R.id.tv_delete_return->{//联系客服
                    phoneDialog?.state= BottomSheetBehavior.STATE_EXPANDED
                    tv_call_phone.text=mAdapter.data[position].storetel
                }
                // The row body and the view button both open the detail screen, passing the order
                // id under the key "orderId".
                R.id.ll_content, R.id.tv_look_return->{
                    startActivity<SalesReturnDetailsActivity>("orderId" to mAdapter.data[position].id)
                }
            }
        })


        // Each dialog hands back the id it was given in showNotice, so the confirmed request
        // targets the tapped row.
        deleteDialog?.setOnNoticeConfirmListener(object : DeleteOrderDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.deleteReturnMoney(id,"1")
            }
        })
        cancelDialog?.setOnNoticeConfirmListener(object : CancelReturnOrderDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.cancelReturnMoney(id)
            }
        })
        applyDialog?.setOnNoticeConfirmListener(object : ApplyPlatformDialog.OnNoticeConfirmListener {
            // The callback gives the typed content first, but applyPlatform takes the id first, so
            // the arguments are swapped here on purpose.
            override fun onConfirm(content: String, id: String) {
                present?.applyPlatform(id,content)
            }
        })


        bs_phone_view.setOnClickListener({
            phoneDialog?.state= BottomSheetBehavior.STATE_HIDDEN
        })
        ll_call_phone.setOnClickListener({
            phoneDialog?.state= BottomSheetBehavior.STATE_HIDDEN
            // If no store number was filled in, a toast is shown and no permission request is
            // made.
            if (tv_call_phone.text==null || tv_call_phone.text!!.isEmpty()){
                val toast= Toast.makeText(this,"店铺电话不存在",Toast.LENGTH_SHORT)
                toast.show()
            }else{
                checkPermission()
            }
        })
    }


    /**
     * Asks for CALL_PHONE at runtime. Once granted, it dials at once with ACTION_CALL, reading
     * tv_call_phone when the grant arrives. A denial does nothing.
     */
    private fun checkPermission(){
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted {
                    val intent= Intent(Intent.ACTION_CALL)
                    val data = Uri.parse("tel:" + tv_call_phone.text.toString())
                    intent.data=data
                    startActivity(intent)
                }
                .onDenied{
                }
                .start()
    }



    /**
     * A refresh resets to page 1, closes any pending load-more and disables load-more so it cannot
     * overlap the refresh; the page-1 answer turns it back on. Load-more increments first, so
     * after page 2 the next request sends "3".
     */
    private fun getReturnOrderList(isRefresh: Boolean){
        if (isRefresh){
            mPager=1
            mAdapter.loadMoreComplete()
            mAdapter.isEnableLoadMore=false
            swipe_refresh_layout.isRefreshing=true
        }else{
            ++mPager
            swipe_refresh_layout.isRefreshing=false
        }
        present?.getReturnOrderList(mPager.toString())
    }


    /**
     * Runs on the main thread because the reload touches the adapter and the refresh view.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    fun refreshEvent(event: OrderListChangeEvent){
        getReturnOrderList(true)
    }


    override fun onSuccess(flag: String?, data: Any?) {
            when(flag){
                HXContract.GETRETURNORDERLIST->{
                    if (data != null) {
                        // The cast lets data be used as a list for the rest of this branch.
                        data as List<ReturnOrderListBean>
                        // For a later page, an empty result ends load-more and a non-empty one is
                        // appended. For page 1, the data replaces the list, the spinner stops, and
                        // load-more and the empty view are turned on.
                        if (mPager>1){
                            if (data.isEmpty()){
                                mAdapter.loadMoreEnd()
                            }else{
                                mAdapter.addData(data)
                                mAdapter.loadMoreComplete()
                            }
                        }else{
                            mAdapter.isUseEmpty(true)
                            swipe_refresh_layout.isRefreshing=false
                            mAdapter.isEnableLoadMore=true
                            mAdapter.setNewData(data)
                        }
                    }
                }
                // Each action result shows a toast and reloads from page 1, so the row shows its
                // new state.
                HXContract.CANCELRETURNMONEY->{
                    data as String
                    val toast= Toast.makeText(this,"取消申请退款成功",Toast.LENGTH_SHORT)
                    toast.show()
                    getReturnOrderList(true)
                }
                HXContract.DELETERETURNMONEY->{
                    data as String
                    val toast= Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT)
                    toast.show()
                    getReturnOrderList(true)
                }
                HXContract.APPLYPLATFORM->{
                    data as String
                    val toast= Toast.makeText(this,"平台申请成功,请耐心等待",Toast.LENGTH_SHORT)
                    toast.show()
                    getReturnOrderList(true)
                }
                HXContract.USERSENDCOMMODITY->{
                    data as String
                    val toast= Toast.makeText(this,"确认退货成功",Toast.LENGTH_SHORT)
                    toast.show()
                    getReturnOrderList(true)
                }
            }
    }

    /**
     * The list state is only changed when isRefreshList is set. A failed later page steps mPager
     * back so the retry asks for the same page. For example, if page 3 fails, mPager returns to 2
     * and the next load-more sends "3" again.
     */
    override fun onFailed(message: String?, isRefreshList: Boolean) {
        if (isRefreshList){
            if (mPager>1){
                mPager--
                mAdapter.loadMoreFail()
            }else{
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing=false
                mAdapter.isEnableLoadMore=true
            }
        }
        val toast= Toast.makeText(this,message!!,Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * A network error clears the spinner and allows the empty view, so the screen does not stay
     * stuck loading; a later page in flight fails its load-more row and is asked for again.
     */
    override fun onNetError(isShow: Boolean) {
        // The return actions fail here too; only a page in flight is failed and asked for again.
        if (mPager<=1){
            // A failed first page or refresh stops the spinner and turns load-more back on,
            // mirroring a page-1 success.
            swipe_refresh_layout.isRefreshing=false
            mAdapter.isEnableLoadMore=true
        }else if (mAdapter.isLoading){
            mPager--
            mAdapter.loadMoreFail()
        }
        mAdapter.isUseEmpty(true)
        if (isShow){
            val toast= Toast.makeText(this,"请检查网络连接",Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    /**
     * Unregistering here stops refresh events from reaching the activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
