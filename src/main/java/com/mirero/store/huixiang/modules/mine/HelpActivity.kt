/*
 * Shows a paged help list with pull-to-refresh and load-more, fetching 20 items per page through
 * HXPresent and getting the results back through the HXContract.View callbacks. getHelpList sets
 * mPager before each request. onSuccess, onFailed and onNetError read that same field to tell a
 * first-page reply from an appended one. A refresh goes back to page 1 and turns load-more off
 * until page 1 arrives, so the two kinds of request do not overlap.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.HelpListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

class HelpActivity : BaseActivity(), HXContract.View{

    override fun getTitleType(): PublicTitleData? {
        return PublicTitleData(1, "使用帮助")
    }

    private var present: HXPresent? = null

    private lateinit var mAdapter: HelpListAdapter

    private var mPager = 1

    override fun getLayoutResource(): Int {
        return R.layout.activity_help
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        mAdapter = HelpListAdapter()
        findViewById<RecyclerView>(R.id.rcy_help_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_help_list).adapter = mAdapter
        // The first load is a refresh, so it starts on page 1 with the spinner showing.
        getHelpList(true)
        initEvent()
    }

    private fun initEvent() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            getHelpList(true)
        }
        mAdapter.setOnLoadMoreListener {
            getHelpList(false)
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Tapping a row's title view passes that row's position to the adapter's
                // selectItem.
                R.id.ll_title -> {
                    mAdapter.selectItem(position)
                }
            }
        }
    }

    /**
     * 获取使用帮助列表
     * @param isRefresh
     */
    private fun getHelpList(isRefresh: Boolean) {
        if (isRefresh) {
            // For example, after pages 1 to 3 have loaded, mPager is 3; a refresh sets it back to
            // 1 and turns load-more off, so scrolling cannot ask for page 2 before page 1 replaces
            // the list.
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        } else {
            // The page number goes up before the request is sent; the failure handlers lower it
            // again so a retry asks for the same page.
            mPager++
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
        // Page number and page size are both sent as strings; the size is fixed at 20.
        present?.getHelpList(mPager.toString(), "20")
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETHELPLIST -> {
                data?.let {
                    @Suppress("UNCHECKED_CAST")
                    val dataList = data as List<Nothing>
                    // A page 1 reply replaces the whole list and turns load-more back on.
                    if (mPager <= 1) {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.setNewData(dataList)
                    } else {
                        // An empty later page marks the end of the list; a non-empty one is
                        // appended.
                        if (dataList.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.addData(dataList)
                            mAdapter.loadMoreComplete()
                        }
                    }
                }
            }
        }
    }

    override fun onFailed(msg: String?, isRefreshList: Boolean) {
        if (isRefreshList) {
            // Only a page 1 failure stops the spinner and re-enables load-more; a later page shows
            // the load-more failure state, and its retry asks for that page again.
            if (mPager <= 1) {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        // The message toast is shown whether or not the list state was changed.
        Toast.makeText(this, msg!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * A network error recovers the list the same way a failed list request does, whatever the
     * request was; the toast depends only on showTip.
     */
    override fun onNetError(showTip: Boolean) {
        if (mPager <= 1) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else {
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showTip) Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }
}
