/*
 * Shows a paged commodity list filtered by the prefectureId given to newInstance, and opens the
 * details screen for a tapped item. It loads page 1 itself in initView and again on each swipe
 * refresh, and load-more asks for the following pages. Requests go through HXPresent and come back
 * through the HXContract.View callbacks. Those callbacks share mPager with getCommodityList to
 * decide whether a response replaces or extends the list.
 */
package com.mirero.store.huixiang.modules.home

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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

class CommodityRankFragment : BaseFragment(), HXContract.View {

    private var mAdapter: CommodityAdapter? = null
    private var present: HXPresent? = null
    private var cityId = ""
    private var mPager = 1 //当前请求页
    /**
     * Defaults to 1, both here and in initView when the arguments lack the key.
     */
    private var prefectureId = 1

    companion object {
        /**
         * Both values go into the arguments, which initView reads back.
         */
        fun newInstance(type: Int, prefectureId: Int): CommodityRankFragment {
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("prefectureId", prefectureId)
            val fragment = CommodityRankFragment()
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
        prefectureId = arguments!!.getInt("prefectureId", 1)
        cityId = SharedPreferencesUtil.getCommonString(activity, "city_id")
        val type = arguments!!.getInt("type")
        mAdapter = CommodityAdapter(type)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rcy_list)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        // The first request goes out before initEvent attaches the refresh, load-more and click
        // listeners.
        getCommodityList(true)
        initEvent()
    }


    private fun initEvent() {
        val swipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // A swipe reloads page 1 directly; this fragment has no key listener.
        swipeRefreshLayout.setOnRefreshListener {
            getCommodityList(true)
        }
        mAdapter!!.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { getCommodityList(false) })
        mAdapter!!.setOnItemClickListener { _, _, position ->
            activity?.let { it.startActivity<CommodityDetailsActivity>("id" to mAdapter!!.data[position].id) }
        }
    }

    /**
     * A refresh resets mPager to 1 and turns load-more off until page 1 answers. A load-more
     * raises it by one, for example from 2 to 3.
     */
    private fun getCommodityList(isRefresh: Boolean) {
        if (isRefresh) {
            mPager = 1
            mAdapter!!.loadMoreComplete()
            mAdapter!!.setEnableLoadMore(false)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        } else {
            mPager++//加载更多时页码加一
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
        // Sends the page, the cityId read in initView and prefectureId; no keywords are sent.
        present?.getCommodityList(mPager.toString(), "3", "1",  cityId, "", prefectureId.toString(), "", "", "", "", "", "")
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (flag != null && flag == HXContract.GETCOMMODITYLIST && data != null) {
            // mPager still holds the requested page, so values up to 1 replace the list and larger
            // ones append.
            val collection = data as List<CommodityBean>
            //第一页时替换整个列表
            if (mPager <= 1) {
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter!!.setEnableLoadMore(true)
                mAdapter!!.setNewData(collection)
            } else {
                // An empty later page puts the footer in its end state, as nothing is left to
                // append.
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
        // The list state changes only when isRefreshList is set; the toast shows either way.
        if (isRefreshList) {
            if (mPager <= 1) {
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter!!.setEnableLoadMore(true)
            } else {
                // For example, a failed page 4 leaves mPager at 3, so the retried load-more asks
                // for 4 again.
                mPager--
                mAdapter!!.loadMoreFail()
            }
        }
        if (activity != null) {
            Toast.makeText(activity, message!!, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops the refresh indicator, or fails the load-more so its retry asks for that page again.
     */
    override fun onNetError(showToast: Boolean) {
        if (mPager <= 1) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            mAdapter!!.setEnableLoadMore(true)
        } else {
            // For example, a failed page 4 leaves mPager at 3.
            mPager--
            mAdapter!!.loadMoreFail()
        }
        if (showToast) {
            if (activity != null) {
                Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
