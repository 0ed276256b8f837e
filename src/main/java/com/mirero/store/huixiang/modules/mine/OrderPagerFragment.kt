/*
 * Shows one tab of the user's orders, filtered by the type argument, fetching pages through
 * HXPresent and receiving results through the HXContract.View callbacks onSuccess, onFailed and
 * onNetError. Loading is gated: getOrderList does nothing until initView has run, so a host that
 * calls setIsFirstShow(true) earlier has that load started from initView instead. mPager is shared
 * between the request side and the callbacks: a refresh resets it to 1, load-more increments it,
 * and a failed later page steps it back so the retry asks for the same page. Item buttons map
 * order status codes to actions, and most order actions that succeed reload the first page.
 */
package com.mirero.store.huixiang.modules.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.MyOrderAdapter
import com.mirero.store.huixiang.bean.OrderListBean
import com.mirero.store.huixiang.modules.market.OrderPayActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.DeleteOrderDialog
import kotlinx.android.synthetic.main.fragment_list.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class OrderPagerFragment : BaseFragment(), HXContract.View {

    companion object {
        /**
         * The type goes into the fragment arguments rather than a field, so it survives the
         * fragment being recreated; initView reads it back with a default of 0.
         */
        fun newInstance(type: Int):OrderPagerFragment{

            val fragment = OrderPagerFragment()
            val argument = Bundle()
            argument.putInt("type",type)
            fragment.arguments = argument
            return fragment
        }
    }
    private var type = 0
    /**
     * Stays false until initView has built the adapter; getOrderList returns early while it is
     * false, because touching the lateinit mAdapter before then would throw.
     */
    private var isInitView:Boolean = false
    /**
     * Records a load that was asked for before the views existed; initView consumes it and clears
     * it, so it runs once.
     */
    private var isFirstShow:Boolean = false
    private lateinit var mAdapter : MyOrderAdapter
    /**
     * One-based number of the page last requested, sent to the server as a string.
     */
    private var mPager:Int = 1
    private var deleteOrderDialog:DeleteOrderDialog ?= null
    private var mOnCallPhoneListener:OnCallPhoneListener ?= null
    private var present:HXPresent ?= null

    override fun beForInitView() {
        // Creates the presenter that every order request goes through, with this fragment as the
        // view that receives its results.
        present = HXPresent(this)
    }

    override fun initView() {
        type = arguments!!.getInt("type",0)
        isInitView = true
        deleteOrderDialog = DeleteOrderDialog(activity!!)
        mAdapter = MyOrderAdapter()
        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter
        val emptyView = View.inflate(activity, R.layout.empty_order_view, null)
        mAdapter.emptyView = emptyView
        // The empty layout stays off until a first-page result or failure arrives, so it is not
        // shown while the first page is still loading.
        mAdapter.isUseEmpty(false)
        if (isFirstShow){
            isFirstShow = false
            getOrderList(true)
        }
        initEvent()
    }

    private fun initEvent(){
        mAdapter.setOnItemClickListener { _, _, position ->
            activity?.startActivity<OrderDetailsActivity>("orderId" to mAdapter.data[position].orderid)
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.tv_shop_modify ->{
                    activity?.startActivity<StoreDetailsActivity>("storeId" to mAdapter.data[position].storeid)
                }
                R.id.tv_order_button_1 ->{
                    val orderStatus = mAdapter.data[position].orderstatus
                    when(orderStatus){
                        // Every listed status calls the store phone through the host listener;
                        // other statuses such as 6 do nothing, and so does a missing listener.
                        1,2,3,4,5,7,8,9 ->{mOnCallPhoneListener?.onCallPhone(mAdapter.data[position].storetel)}
                    }
                }
                R.id.tv_order_button_2 -> {
                    val orderStatus = mAdapter.data[position].orderstatus
                    when(orderStatus){
                        1 -> {
                            //取消订单
                            present?.orderCancel(mAdapter.data[position].orderid)
                        }
                        2 -> {
                            //物流详情
                            activity?.startActivity<LogisticsActivity>(
                                    "orderId" to mAdapter.data[position].orderid,
                                    "storeId" to mAdapter.data[position].storeid,
                                    "phone" to mAdapter.data[position].storetel
                            )
                        }
                        // Deleting only opens the confirmation dialog; the request itself is sent
                        // from the dialog's confirm listener set up in initEvent.
                        4 -> {
                            //删除订单
                            deleteOrderDialog?.showNotice(mAdapter.data[position].orderid)
                        }
                        5 ->{
                            //删除订单
                            deleteOrderDialog?.showNotice(mAdapter.data[position].orderid)
                        }
                        7 ->{
                            //提醒商家发货
                            present?.noticeSend(mAdapter.data[position].orderid)
                        }
                        9 ->{
                            //删除订单
                            deleteOrderDialog?.showNotice(mAdapter.data[position].orderid)
                        }
                    }
                }
                R.id.tv_order_button_3 ->{
                    val orderStatus = mAdapter.data[position].orderstatus
                    when(orderStatus){
                        // Opens payment with the order id and its final amount.
                        1 -> activity?.startActivity<OrderPayActivity>("orderId" to mAdapter.data[position].orderid,"price" to mAdapter.data[position].finalamount)
                        2 -> {
                            //确认收货
                            present?.userGetOrder(mAdapter.data[position].orderid)
                        }
                        3 -> {
                            //写评价
                            activity?.startActivity<CommentSubmitActivity>("order" to mAdapter.data[position])
                        }
                    }

                }
            }
        }

        // Pull-to-refresh always reloads from page 1.
        swipe_refresh_layout.setOnRefreshListener { getOrderList(true) }

        mAdapter.setOnLoadMoreListener {
            getOrderList(false)
        }

        // The dialog hands back the order id it was shown with; the delete request is sent with
        // the fixed argument "1".
        deleteOrderDialog?.setOnNoticeConfirmListener(object : DeleteOrderDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.deleteOrder(id,"1")
            }
        })
    }

    fun setIsFirstShow(isFirstShow:Boolean){
        this.isFirstShow = isFirstShow
    }

    /**
     * A refresh restarts at page 1, and a load-more asks for the next page: with pages 1 and 2
     * loaded, load-more requests page 3, and a refresh requests page 1 again.
     */
    fun getOrderList(isRefresh: Boolean){
        if (!isInitView){
            return
        }
        if (isRefresh){
            mPager = 1
            // Ends any load-more in progress and disables it for the refresh, so scrolling cannot
            // request page 2 while page 1 is being reloaded; it is enabled again when the first
            // page returns or fails.
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        }else{
            mPager++
            swipe_refresh_layout.isRefreshing = false
        }
        present?.getUserOrderList(mPager.toString(),type.toString())
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_list
    }

    /**
     * The flag names which request finished; a null flag is ignored.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        if (flag == null){
            return
        }
        when(flag){
            HXContract.GETUSERORDERLIST -> {
                if (data != null){
                    val resultList = data as MutableList<OrderListBean>
                    // A first-page result replaces the list and turns on the empty view; a later
                    // page is appended, and an empty later page marks the end so load-more stops
                    // asking.
                    if (mPager <= 1){
                        mAdapter.isUseEmpty(true)
                        swipe_refresh_layout.isRefreshing = false
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.setNewData(resultList)
                    }else{
                        if (resultList.isEmpty()){
                            mAdapter.loadMoreEnd()
                        }else{
                            mAdapter.addData(resultList)
                            mAdapter.loadMoreComplete()
                        }
                    }
                }
            }
            HXContract.ORDERCANCEL -> {
                if (data != null){
                    activity?.toast("订单取消成功")
                    getOrderList(true)
                }
            }
            HXContract.NOTICESEND -> {
                if (data != null){
                    activity?.toast("已提醒商家发货")
                }
            }
            HXContract.DELETEORDER -> {
                if (data != null){
                    activity?.toast("订单删除成功")
                    getOrderList(true)
                }
            }
            HXContract.USERGETORDER -> {
                if (data != null){
                    activity?.toast("确认收货成功")
                    getOrderList(true)
                }
            }
            // After a refund request is cancelled, the list is reloaded from page 1 to show the
            // new order state.
            HXContract.CANCELRETURNMONEY -> {
                data as String
                activity?.toast("取消申请退款成功")
                getOrderList(true)
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        if (isRefreshList){
            // A failed first page still stops the spinner and re-enables load-more, like a
            // successful one; a failed later page marks load-more as failed, and its retry asks
            // for that page again.
            if (mPager <= 1){
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            }else{
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        // The failure message is shown for every failed request, whether or not it was a page
        // load.
        activity?.toast(string!!)
    }

    override fun onNetError(showToast: Boolean) {
        mAdapter.isUseEmpty(true)
        // The order actions fail here too; only a page in flight is failed and asked for again.
        if (mPager <= 1){
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        }else if (mAdapter.isLoading){
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showToast){
            activity?.toast("请检查网络连接")
        }
    }

    /**
     * The fragment does not dial itself; the host decides what calling the store phone does.
     */
    fun setOnCallPhoneListener(mOnCallPhoneListener: OnCallPhoneListener){
        this.mOnCallPhoneListener = mOnCallPhoneListener
    }

    interface OnCallPhoneListener{
        fun onCallPhone(phone:String)
    }
}
