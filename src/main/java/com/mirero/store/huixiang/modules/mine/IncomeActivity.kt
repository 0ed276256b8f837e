/*
 * Shows a paged list of balance entries with pull-to-refresh and load-more. Each page is requested
 * through HXPresent.getSellerBalancesList with the page number and the launching intent's "type"
 * int extra. getIncomeList sets mPager before each request, and the three callbacks read it to
 * tell a first-page reply from an appended one. The empty view is attached at start but held off
 * until a first-page reply or an error arrives, so it cannot appear while the first load is still
 * running.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.IncomeAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

class IncomeActivity : BaseActivity(), HXContract.View {

    override fun getTitleType(): PublicTitleData? {
        return PublicTitleData(1, "收支明细")
    }

    private var present: HXPresent? = null

    private lateinit var mAdapter: IncomeAdapter

    private var type = 0
    private var mPager = 1

    override fun getLayoutResource(): Int {
        return R.layout.activity_income
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        mAdapter = IncomeAdapter()
        findViewById<RecyclerView>(R.id.rcy_income_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_income_list).adapter = mAdapter
        // The placeholder text is set on a separately inflated layout and given to the adapter as
        // its empty view.
        val emptyView = View.inflate(this, R.layout.empty_public_view, null)
        (emptyView.findViewById<TextView>(R.id.tv_empty_text)).text = "暂无数据!"
        mAdapter.emptyView = emptyView
        // Until some reply arrives, an empty adapter shows nothing rather than the placeholder.
        mAdapter.isUseEmpty(false)
        // The first load is a refresh, so it starts on page 1 with the spinner showing.
        getIncomeList(true)
        initEvent()
    }

    private fun initEvent() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            getIncomeList(true)
        }
        mAdapter.setOnLoadMoreListener {
            getIncomeList(false)
        }
    }

    private fun getIncomeList(isRefresh: Boolean) {
        if (isRefresh){
            // A refresh goes back to page 1 and turns load-more off, so no later page can be
            // requested until page 1 has replaced the list.
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        }else{
            // The page number goes up before the request is sent; the failure handlers lower it so
            // a retry asks for the same page.
            mPager++
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
        // The type is read from the intent on every request and is 0 when the extra is missing.
        present?.getSellerBalancesList(mPager.toString(), intent.getIntExtra("type", 0))
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETSELLERBALANCESLIST -> {
                data?.let {
                    @Suppress("UNCHECKED_CAST")
                    val dataList = it as List<Nothing>
                    if (mPager <= 1) {
                        // From the first page reply on, an empty result shows the placeholder
                        // text.
                        mAdapter.isUseEmpty(true)
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.setNewData(dataList)
                    } else {
                        // An empty later page marks the end of the list; a non-empty one is
                        // appended, for example page 3 after pages 1 and 2.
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
        if (isRefreshList){
            // A page 1 failure also allows the empty view; a later page shows the load-more
            // failure state and is asked for again on retry.
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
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

    override fun onNetError(showTip: Boolean) {
        // Any network error stops the spinner and allows the empty view, even when no tip is
        // shown; a later page shows the load-more failure state and is asked for again on retry.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        mAdapter.isUseEmpty(true)
        if (mPager <= 1) {
            mAdapter.setEnableLoadMore(true)
        } else {
            mPager--
            mAdapter.loadMoreFail()
        }
        // The network toast depends only on showTip.
        if (showTip) Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }
}
