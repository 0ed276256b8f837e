/*
 * Shows a keyword-filtered, paged list of stores for the city id read from shared preferences, and
 * opens store or commodity detail screens from taps in the list. A refresh resets the page counter
 * to 1 and remembers the keyword. Each load-more raises the counter and reuses that keyword, and
 * both go through the presenter's store list request. Results come back through onSuccess,
 * onFailed and onNetError, which replace or append adapter data and keep the page counter, spinner
 * and load-more state in step.
 */
package com.mirero.store.huixiang.modules.home

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbera.lib.base.BaseFragment
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.StoreAdapter
import com.mirero.store.huixiang.bean.StoreListBean
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import kotlinx.android.synthetic.main.empty_public_view.view.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class StoreFragment : BaseFragment(), HXContract.View {
    /*recycleView数据适配器*/
    private lateinit var mAdapter: StoreAdapter
    private var mOnRefreshGetKeyListener: OnRefreshGetKeyListener? = null
    private var present: HXPresent? = null
    private var cityId = ""
    /**
     * Page number of the last request; it is raised before a load-more and lowered again if that
     * page fails, so a retry asks for the same page.
     */
    private var mPager = 1
    /**
     * Keyword of the last refresh, reused by every load-more so later pages match the first.
     */
    private var keyWords = ""

    override fun beForInitView() {
        present = HXPresent(this)
    }

    override fun initView() {
        cityId = SharedPreferencesUtil.getCommonString(activity, "city_id")
        mAdapter = StoreAdapter()
        rcy_list.layoutManager = LinearLayoutManager(activity)
        // 设置适配器
        rcy_list.adapter = mAdapter
        // 设置空数据页面
        val emptyView = View.inflate(activity, R.layout.empty_public_view, null)
        emptyView.tv_empty_text.text = "没找到相关店铺!"
        mAdapter.emptyView = emptyView
        // Keeps the empty view hidden until a response arrives, so it does not show before the
        // first load; the result handlers turn it on.
        mAdapter.isUseEmpty(false)
        initEvent()
    }

    override fun initData(cityId: String, cityName: String) {
        // The second argument becomes the search keyword for a page-1 load; the city filter still
        // comes from the cityId read in initView.
        getStoreList(true, cityName)
    }

    override fun getLayoutResource(): Int = R.layout.fragment_list

    private fun initEvent() {
        // 下拉刷新
        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pulling does not reload by itself; it only notifies the listener registered
                // through setOnRefreshGetKeyListener.
                mOnRefreshGetKeyListener?.getKey()
            }
        })
        // 设置加载更多的事件
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getStoreList(false, keyWords)
            }
        })

        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.tv_store_in -> {
                        activity?.startActivity<StoreDetailsActivity>(
                            "storeId" to mAdapter.data[position].sid
                        )
                    }
                }
            }

        })
        mAdapter.setOnStoreListCommoditySelectListener(object :
            StoreAdapter.OnStoreListCommoditySelectListener {
            override fun onCommoditySelect(id: String) {
                activity?.startActivity<CommodityDetailsActivity>("id" to id)
            }
        })
    }

    private fun getStoreList(isRefresh: Boolean, keyWords: String) {
        if (isRefresh) {
            mPager = 1
            // Settles any pending load-more and disables it while page 1 loads, so the adapter
            // cannot ask for page 2 against old data; success or failure enables it again.
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
            this.keyWords = keyWords
        } else {
            mPager += 1
            swipe_refresh_layout.isRefreshing = false
        }
        present?.getStoreList(keyWords, cityId, mPager.toString())
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETSTORELIST -> {
                mAdapter.isUseEmpty(true)
                if (data != null) {
                    val list = data as MutableList<StoreListBean>
                    // Page 1 replaces the data; later pages append. An empty later page marks the
                    // end: for example, page 3 with no stores calls loadMoreEnd, so page 4 is
                    // never requested.
                    if (mPager <= 1) {
                        swipe_refresh_layout.isRefreshing = false
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.setNewData(list)
                    } else {
                        if (list.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.addData(data)
                            mAdapter.loadMoreComplete()
                        }
                    }
                }
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        // Paging state is rolled back only when the failure concerns list loading; the message is
        // shown in every case.
        if (isRefreshList) {
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                // For example, a failed page 3 sets the counter back to 2, so the next load-more
                // asks for page 3 again.
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        activity?.toast(message!!)
    }

    override fun onNetError(showToast: Boolean) {
        mAdapter.isUseEmpty(true)
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else {
            // Same rollback as in onFailed, but done for every network error.
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showToast) {
            activity?.toast("请检查网络连接")
        }
    }

    interface OnRefreshGetKeyListener {
        fun getKey()
    }

    fun setOnRefreshGetKeyListener(mOnRefreshGetKeyListener: OnRefreshGetKeyListener) {
        this.mOnRefreshGetKeyListener = mOnRefreshGetKeyListener
    }

    companion object {
        fun newInstance(): StoreFragment {
            val fragment = StoreFragment()
            val bundle = Bundle()
            // The bundle is empty; newInstance passes no arguments.
            fragment.arguments = bundle
            return fragment
        }
    }
}
