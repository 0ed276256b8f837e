/*
 * Loads one tab's list page by page, for the type taken from its arguments. A pull-to-refresh
 * resets to page 1, and load-more asks for the next page. mPager is shared between the request and
 * the callbacks. onSuccess, onFailed and onNetError read it to tell a first-page response from a
 * later page, and they roll it back when a later page fails. The empty view stays switched off
 * until the first response, so "no data" isn't shown while loading.
 */
package com.mirero.store.huixiang.modules.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.GeneralizeAdapter
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import kotlinx.android.synthetic.main.empty_public_view.view.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.toast

class GeneralizeFragment : BaseFragment(), HXContract.View {

    private lateinit var mAdapter: GeneralizeAdapter

    private var present: HXPresent? = null

    private var type = 0

    /**
     * The page number of the most recent request.
     */
    private var mPager = 1

    companion object {
        /**
         * Stores type in the arguments Bundle, which the system keeps when it re-creates the
         * fragment.
         */
        fun newInstance(type: Int): GeneralizeFragment {
            val fragment = GeneralizeFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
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
        // Needs the arguments set by newInstance; otherwise this throws.
        type = arguments!!.getInt("type")
        mAdapter = GeneralizeAdapter()
        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter

        val emptyView = View.inflate(activity, R.layout.empty_public_view, null)
        emptyView.tv_empty_text.text = "暂无数据!"
        mAdapter.emptyView = emptyView
        // Hidden until a first response or an error turns it on.
        mAdapter.isUseEmpty(false)

        getGeneralizeList(true)
        initEvent()
    }

    private fun initEvent() {
        swipe_refresh_layout.setOnRefreshListener {
            getGeneralizeList(true)
        }
        mAdapter.setOnLoadMoreListener {
            getGeneralizeList(false)
        }
    }

    private fun getGeneralizeList(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh resets to page 1 and turns off load-more, so scrolling during the refresh
            // cannot request page 2 over it.
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.setRefreshing(true)
        } else {
            // For example, after page 1 has loaded, load-more requests page 2.
            mPager++
            swipe_refresh_layout.setRefreshing(false)
        }
        present?.getGeneralizeList(mPager.toString(), type.toString())
    }

    override fun onSuccess(flag: String?, data: Any?) {
        data ?: return
        if (flag == HXContract.GETGENERALIZELIST) {
            val list = data as List<Any>
            // A first page replaces the data and turns load-more back on.
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.setRefreshing(false)
                mAdapter.setEnableLoadMore(true)
                mAdapter.setNewData(list)
            } else {
                // An empty later page ends paging; for example, an empty page 3 stops further
                // requests.
                if (list.isEmpty()) {
                    mAdapter.loadMoreEnd()
                } else {
                    mAdapter.addData(list)
                    mAdapter.loadMoreComplete()
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The refresh or load-more state is reset only when isRefreshList is set; the toast always
        // shows. A failed later page is asked for again on retry.
        if (isRefreshList) {
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.setRefreshing(false)
                mAdapter.setEnableLoadMore(true)
            } else {
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        activity?.toast(string!!)
    }

    override fun onNetError(showToast: Boolean) {
        // Unlike onFailed, this turns on the empty view even when a later page fails.
        mAdapter.isUseEmpty(true)
        if (mPager <= 1) {
            swipe_refresh_layout.setRefreshing(false)
            mAdapter.setEnableLoadMore(true)
        } else {
            // For example, a failed page 3 leaves mPager at 2, so the next load-more asks for page
            // 3 again.
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showToast) {
            activity?.toast("请检查网络连接")
        }
    }
}
