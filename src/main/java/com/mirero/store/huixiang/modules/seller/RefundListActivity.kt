/*
 * Lists the store's return requests page by page in a swipe-to-refresh RecyclerView and lets the
 * seller reject, agree to or delete them through confirmation dialogs. Loading goes through
 * getRefundList, which sets mPager and the adapter's load-more state before asking HXPresent. The
 * answer comes back in onSuccess, onFailed or onNetError, which replace or append rows and step
 * mPager back when a page fails. A successful delete, agree or reject, and any
 * OrderListChangeEvent on EventBus, reloads from page 1. The dialogs must exist before initEvent,
 * which attaches their listeners.
 */
package com.mirero.store.huixiang.modules.seller

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.RefundListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.ReturnOrderListBean
import com.mirero.store.huixiang.event.OrderListChangeEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.DeleteOrderDialog
import com.mirero.store.huixiang.view.dialog.RefuseEditDialog
import com.mirero.store.huixiang.view.dialog.ReturnAgreeOrRefusedDialog

import kotlinx.android.synthetic.main.activity_refund_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * The store's refund and return requests. The row buttons act as RefundDetailsActivity's do for
 * the same state.
 */
class RefundListActivity : BaseActivity(), HXContract.View {

    /**
     * Page last requested; starts at 1, is stepped up before a load-more request and is stepped
     * back down when that page fails.
     */
    private var mPager = 1
    private lateinit var mAdapter: RefundListAdapter
    private var present: HXPresent? = null
    private var deleteDialog: DeleteOrderDialog? = null
    private var agreeDialog: ReturnAgreeOrRefusedDialog? = null
    private var refusedDialog: RefuseEditDialog? = null

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "退款/售后")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_refund_list
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // Registered here and unregistered in onDestroy, so refreshEvent only fires while the
        // activity exists.
        EventBus.getDefault().register(this)
        deleteDialog = DeleteOrderDialog(this)
        agreeDialog = ReturnAgreeOrRefusedDialog(this)
        refusedDialog = RefuseEditDialog(this)
        mAdapter = RefundListAdapter()
        rcy_list.layoutManager = LinearLayoutManager(this)
        rcy_list.adapter = mAdapter
        mAdapter.emptyView = View.inflate(this, R.layout.empty_order_view, null)
        // The empty view stays off until the first answer, so the placeholder does not flash while
        // page 1 loads.
        mAdapter.isUseEmpty(false)
        getRefundList(true)
        initEvent()
    }

    private fun initEvent() {
        swipe_refresh_layout.setOnRefreshListener {
            getRefundList(true)
        }

        mAdapter.setOnLoadMoreListener({
            getRefundList(false)
        })

        mAdapter.setOnItemClickListener { _, _, position ->
            startActivity<RefundDetailsActivity>("orderId" to mAdapter.data[position].id)
        }

        mAdapter.setOnItemChildClickListener({ _, view, position ->
            val item = mAdapter.data[position]
            // Reject and agree are offered at state 1 and at state 2 once the buyer has sent the
            // goods back (sub-state 6); delete at states 3, 5 and 6.
            val waiting = item.returnstate == 1 || (item.returnstate == 2 && item.returnordersubstate == 6)
            // Example: returnstate 2 with returnordersubstate 6 makes button 1 reject and button 2
            // agree. Returnstate 2 with any other sub-state makes neither button act, and
            // returnstate 5 only lets button 1 delete.
            when (view.id) {
                R.id.tv_order_button_1 -> {
                    if (waiting) {
                        refusedDialog?.showNotice(item.id)
                    } else if (item.returnstate == 3 || item.returnstate == 5 || item.returnstate == 6) {
                        deleteDialog?.showNotice(item.id)
                    }
                }
                R.id.tv_order_button_2 -> {
                    if (waiting) {
                        agreeDialog?.showNotice(item.id)
                    }
                }
            }
        })

        deleteDialog?.setOnNoticeConfirmListener(object : DeleteOrderDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                // The type argument "2" is sent for every delete from this list.
                present?.deleteReturnMoney(id, "2")
            }
        })
        agreeDialog?.setOnNoticeConfirmListener(object : ReturnAgreeOrRefusedDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                // Agreeing sends state "1" with no text; refusing below sends "2" with what was
                // typed into RefuseEditDialog.
                present?.sellerAgreeOrRefused(id, "1", "")
            }
        })
        refusedDialog?.setOnNoticeConfirmListener(object : RefuseEditDialog.OnNoticeConfirmListener {
            override fun onConfirm(content: String, id: String) {
                present?.sellerAgreeOrRefused(id, "2", content)
            }
        })
    }

    /**
     * A refresh goes back to page 1 with load-more off until that page has answered; load-more
     * asks for the next page.
     */
    private fun getRefundList(isRefresh: Boolean) {
        if (isRefresh) {
            mPager = 1
            mAdapter.loadMoreComplete()
            // Load-more is off while page 1 reloads, so a scroll cannot step mPager during the
            // refresh; onSuccess or the failure handlers turn it back on.
            mAdapter.isEnableLoadMore = false
            swipe_refresh_layout.isRefreshing = true
        } else {
            // For example, with pages 1 and 2 shown, mPager becomes 3 before the request, and a
            // failure steps it back to 2.
            ++mPager
            swipe_refresh_layout.isRefreshing = false
        }
        present?.getSellerReturnOrderList(mPager.toString())
    }

    /**
     * Delivered on the main thread because getRefundList touches the swipe layout and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: OrderListChangeEvent) {
        getRefundList(true)
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETSELLERRETURNORDERLIST -> {
                if (data != null) {
                    data as List<ReturnOrderListBean>
                    // mPager > 1 means a load-more page: an empty page marks the end of the list,
                    // otherwise its rows are appended. Page 1 replaces all rows and re-enables
                    // load-more.
                    if (mPager > 1) {
                        if (data.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.addData(data)
                            mAdapter.loadMoreComplete()
                        }
                    } else {
                        mAdapter.isUseEmpty(true)
                        swipe_refresh_layout.isRefreshing = false
                        mAdapter.isEnableLoadMore = true
                        mAdapter.setNewData(data)
                    }
                }
            }
            HXContract.DELETERETURNMONEY -> {
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                // Reloading from page 1 shows the changed state of the request instead of patching
                // the row.
                getRefundList(true)
            }
            HXContract.SELLERAGREEORREFUSED -> {
                Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show()
                getRefundList(true)
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        if (isRefreshList) {
            // A failed later page steps mPager back so the retry asks for the same page.
            if (mPager > 1) {
                mPager--
                mAdapter.loadMoreFail()
            } else {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.isEnableLoadMore = true
            }
        }
        Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isShow: Boolean) {
        // Deletes and answers to a request fail here too; only a page in flight is failed and asked for again.
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.isEnableLoadMore = true
        } else if (mAdapter.isLoading) {
            mPager--
            mAdapter.loadMoreFail()
        }
        // The empty view is enabled on every network failure, so an empty list now shows the
        // placeholder.
        mAdapter.isUseEmpty(true)
        if (isShow) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
