/*
 * Shows a paged, keyword-searched list of commodities and opens the details screen for a tapped
 * item. Requests go out through HXPresent, which answers through onSuccess, onFailed or
 * onNetError. mPager is the page shared between the request and those callbacks. keyWords keeps
 * the search text so later pages reuse it. The first page comes from initData, while a swipe
 * refresh only notifies the OnRefreshGetKeyListener and sends no request itself.
 */
package com.mirero.store.huixiang.modules.home

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbera.lib.base.BaseFragment
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommodityAdapter
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import org.jetbrains.anko.startActivity

class CommodityFragment : BaseFragment(), HXContract.View {

    /**
     * Set by the host through setOnRefreshGetKeyListener; while null, a swipe refresh sends no
     * request.
     */
    private var mOnRefreshGetKeyListener: OnRefreshGetKeyListener? = null
    private var mAdapter: CommodityAdapter? = null
    private var present: HXPresent? = null
    private var cityId = ""
    private var mPager = 1 //当前请求页

    companion object {
        /**
         * The type goes into the arguments, and initView reads it back to build CommodityAdapter.
         */
        fun newInstance(type: Int): CommodityFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = CommodityFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_list
    }

    override fun beForInitView() {
        present = HXPresent(this)
    }

    override fun initView() {
        cityId = SharedPreferencesUtil.getCommonString(activity, "city_id")
        val type = arguments!!.getInt("type")
        mAdapter = CommodityAdapter(type)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rcy_list)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        val emptyView = View.inflate(activity, R.layout.empty_public_view, null)
        val tvEmptyText = emptyView.findViewById<TextView>(R.id.tv_empty_text)
        tvEmptyText.text = "没找到相关商品!"
        mAdapter!!.emptyView = emptyView
        // The empty view stays off until the first page answers, so the empty message does not
        // show while that request is still out.
        mAdapter!!.isUseEmpty(false)
        initEvent()
    }

    /**
     * Always loads page 1 and passes cityName as the search keywords; the request itself uses the
     * cityId field read in initView.
     */
    override fun initData(cityId: String, cityName: String) {
        getCommodityList(true, cityName)
    }

    private fun initEvent() {
        val swipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            if (mOnRefreshGetKeyListener != null) {
                mOnRefreshGetKeyListener!!.getKey()
            }
        }
        // Load-more reuses the keywords saved by the last refresh, so every page of one search
        // uses the same text.
        mAdapter!!.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { getCommodityList(false, keyWords) })
        mAdapter!!.setOnItemClickListener { _, _, position ->
            activity?.let { it.startActivity<CommodityDetailsActivity>("id" to mAdapter!!.data[position].id) }
        }
    }

    private var keyWords = ""

    /**
     * For example, after pages 1 to 3 mPager is 3; a refresh sets it back to 1 and saves keyWords,
     * and the next load-more asks for page 2.
     */
    private fun getCommodityList(isRefresh: Boolean, keyWords: String) {
        if (isRefresh) {
            mPager = 1
            mAdapter!!.loadMoreComplete()
            // Load-more stays off while page 1 loads, so it cannot raise mPager first; the page-1
            // branches of the callbacks turn it back on.
            mAdapter!!.setEnableLoadMore(false)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            this.keyWords = keyWords
        } else {
            mPager++//加载更多时页码加一
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
        // If present is still null because beForInitView has not run, nothing is sent.
        present?.getCommodityList(mPager.toString(), "1", "1",  cityId, "", "", "", "", "", keyWords, "", "")
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (flag != null && flag == HXContract.GETCOMMODITYLIST && data != null) {
            // mPager still holds the requested page, so it decides between replacing and
            // appending.
            val collection = data as List<CommodityBean>
            //第一页时替换整个列表
            if (mPager <= 1) {
                mAdapter!!.isUseEmpty(true)
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter!!.setEnableLoadMore(true)
                mAdapter!!.setNewData(collection)
            } else {
                // An empty later page means nothing is left to append, so the footer shows its end
                // state.
                if (collection.isEmpty()) {
                    mAdapter!!.loadMoreEnd()
                } else {
                    mAdapter!!.addData(collection)
                    mAdapter!!.loadMoreComplete()
                }
            }
        }

    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        // When isRefreshList is false, only the toast shows and the list state is left alone.
        if (isRefreshList) {
            if (mPager <= 1) {
                mAdapter!!.isUseEmpty(true)
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter!!.setEnableLoadMore(true)
            } else {
                // A failed later page marks the load-more footer as failed rather than ended, and its
                // retry asks for that page again.
                mPager--
                mAdapter!!.loadMoreFail()
            }
        }
        if (activity != null) {
            Toast.makeText(activity, message!!, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onNetError(showToast: Boolean) {
        // Unlike onFailed, this turns the empty view on in both branches.
        mAdapter!!.isUseEmpty(true)
        if (mPager <= 1) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            mAdapter!!.setEnableLoadMore(true)
        } else {
            // Undoes the increment from getCommodityList: a failed page 3 sets mPager back to 2,
            // so the retry asks for 3 again.
            mPager--
            mAdapter!!.loadMoreFail()
        }
        if (showToast) {
            if (activity != null) {
                Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * The host implements this to hear when the user swipes to refresh.
     */
    interface OnRefreshGetKeyListener {
        fun getKey()
    }

    fun setOnRefreshGetKeyListener(mOnRefreshGetKeyListener: OnRefreshGetKeyListener) {
        this.mOnRefreshGetKeyListener = mOnRefreshGetKeyListener
    }

}
