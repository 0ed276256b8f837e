/*
 * Shows the seller's discount activity list with pull-to-refresh and paged load-more, and lets the
 * user delete or stop an activity after confirming in a dialog. getSellerActivityList sets the
 * page counter mPager and asks HXPresent for that page. Results come back through onSuccess,
 * onFailed or onNetError, and mPager tells whether the reply belongs to a refresh or to a later
 * page. A successful delete or stop starts a refresh from page 1. present is only used through
 * safe calls, so it must be set in beForInitView before initView's first load, or that request is
 * skipped.
 */
package com.mirero.store.huixiang.modules.seller

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.ReducedListAdapter
import com.mirero.store.huixiang.bean.SellerActivityListBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.DeleteDiscountDialog
import kotlinx.android.synthetic.main.empty_public_view.view.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.toast

class ReducedFragment : BaseFragment(), HXContract.View {

    companion object {
        fun newInstance(): ReducedFragment {
            val args = Bundle()
            val fragment = ReducedFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mAdapter: ReducedListAdapter
    private var deleteDialog: DeleteDiscountDialog? = null
    private var stopDialog: DeleteDiscountDialog? = null
    override fun getLayoutResource(): Int {
        return R.layout.fragment_list
    }

    override fun beForInitView() {
        present = HXPresent(this)
    }


    override fun initView() {
        deleteDialog = DeleteDiscountDialog(activity!!)
        stopDialog = DeleteDiscountDialog(activity!!)
        mAdapter = ReducedListAdapter()
        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter
        val emptyView: View = View.inflate(activity, R.layout.empty_public_view, null)
        emptyView.tv_empty_text.text = "暂无打折活动!"
        mAdapter.setEmptyView(emptyView)
        // The empty placeholder stays off until the first reply arrives, so it does not flash
        // while page 1 is still loading.
        mAdapter.isUseEmpty(false)
        getSellerActivityList(true)
        initEvent()
    }

    /**
     * 初始化事件
     */
    private fun initEvent() {
        swipe_refresh_layout.setOnRefreshListener { getSellerActivityList(true) }
        // Load-more asks for the next page by raising mPager, while a swipe resets to page 1.
        mAdapter.setOnLoadMoreListener {
            getSellerActivityList(false)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_activity_finish -> {
                    // state 1 means the activity is running: offer to stop it, otherwise offer to delete it
                    if (mAdapter.data[position].state != 1) {
                        deleteDialog?.showNotice(mAdapter.data[position].id, 1)
                    } else {
                        stopDialog?.showNotice(mAdapter.data[position].id, 2)
                    }
                }
            }
        }
        // Each dialog hands back the confirmed activity id, and its listener picks the matching
        // presenter call, delete for one dialog and stop for the other.
        deleteDialog?.setOnNoticeConfirmListener(object : DeleteDiscountDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.deleteActivity(id)
            }

        })
        stopDialog?.setOnNoticeConfirmListener(object : DeleteDiscountDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.stopActivity(id)
            }

        })
    }

    override fun initData(cityId: String?, cityName: String?) {
        getSellerActivityList(true)
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETSELLERACTIVITYLIST -> {
                data?.let {
                    val list = it as MutableList<SellerActivityListBean>
                    // mPager at 1 means this reply answers a refresh, so it replaces all rows and
                    // turns load-more back on, since getSellerActivityList turned it off.
                    if (mPager <= 1) {
                        mAdapter.isUseEmpty(true)
                        swipe_refresh_layout.isRefreshing = false
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.setNewData(list)
                    } else {
                        // An empty later page ends paging, and mPager keeps the number of that
                        // empty page.
                        if (list.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.addData(list)
                            mAdapter.loadMoreComplete()
                        }
                    }
                }
            }
            HXContract.DELETEACTIVITY -> {
                data?.let {
                    // The reply only has to be a String; any other type makes the cast throw.
                    it as String
                    activity?.toast("活动删除成功")
                    // The list is reloaded from page 1 so the deleted row disappears, and the stop
                    // case below does the same so a stopped row shows its new state.
                    getSellerActivityList(true)
                }
            }
            HXContract.STOPACTIVITY -> {
                data?.let {
                    it as String
                    activity?.toast("活动已结束")
                    getSellerActivityList(true)
                }
            }

        }
    }

    /**
     * List state changes only when isRefreshList is set. A failed later page calls loadMoreFail so
     * the user can retry, and the retry asks for that page again.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        if (isRefreshList) {
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                // This undoes the raise made when the page was requested: a request for page 3
                // sets mPager to 3, the failure puts it back to 2, and a retry raises it to 3
                // again.
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        activity?.toast(string!!)
    }

    override fun onNetError(showToast: Boolean) {
        // Deleting or stopping an activity fails here too; only a page in flight is failed and asked for again.
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else if (mAdapter.isLoading) {
            mPager--
            mAdapter.loadMoreFail()
        }
        // After a network error the placeholder is allowed, so an empty list shows the empty text
        // rather than a blank screen.
        mAdapter.isUseEmpty(true)
        if (showToast) {
            activity?.toast("请检查网络连接")
        }
    }

    private var present: HXPresent? = null
    /**
     * Holds the page number last requested, starting at 1, and is sent to the presenter as a
     * string.
     */
    private var mPager = 1
    /**
     * 获取卖家活动列表
     */
    private fun getSellerActivityList(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh closes any pending load-more and disables it, so no later page can be
            // asked for while page 1 is loading. The reply handlers turn it back on.
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        } else {
            // Clearing the refresh spinner keeps only the load-more footer visible while a later
            // page loads.
            mPager++
            swipe_refresh_layout.isRefreshing = false
        }
        present?.getSellerActivityList(mPager.toString())
    }
}
