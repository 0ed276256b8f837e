/*
 * Shows the seller's coupons as a paged list with pull-to-refresh and load-more, requesting pages
 * through HXPresent and receiving the answers in the HXContract.View callbacks.
 * getSellerCouponList moves mPager before each request: it resets to 1 on refresh and goes up by
 * one on load-more. onSuccess, onFailed and onNetError then read mPager to tell a first-page
 * answer from a later page. present is created in beForInitView, and while it is null the `?.`
 * call skips a request without any error.
 */
package com.mirero.store.huixiang.modules.seller

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.SellerDiscountAdapter
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import org.jetbrains.anko.startActivityForResult

import kotlinx.android.synthetic.main.fragment_list.*

class DiscountFragment : BaseFragment(), HXContract.View {


    private var present: HXPresent? = null
    private lateinit var mAdapter:SellerDiscountAdapter



    override fun beForInitView(){
        present = HXPresent(this)
    }

    override fun initView() {
        mAdapter = SellerDiscountAdapter()
        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter
        val emptyView: View = View.inflate(activity, R.layout.empty_public_view, null)
        val tv_empty_text: TextView = emptyView.findViewById(R.id.tv_empty_text)
        tv_empty_text.text = "暂无优惠券!"
        mAdapter.emptyView = emptyView
        // The empty view is attached but kept off until page 1 answers, so an empty list does not
        // show the no-coupon text while the first load is running.
        mAdapter.isUseEmpty(false)
        getSellerCouponList(true)
        initEvent()
    }

    private fun initEvent() {
        mAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.let {
                // Anko's Activity extension launches from the host activity, so the result for
                // request code 1008 goes to DiscountManageActivity.onActivityResult, which reloads
                // this list.
                it.startActivityForResult<DiscountDetailsActivity>(1008, "coupon" to mAdapter.data[position])
            }
        }
        swipe_refresh_layout.setOnRefreshListener {
            getSellerCouponList(true)
        }
        mAdapter.setOnLoadMoreListener {
            getSellerCouponList(false)
        }
    }

    // Holds the page number of the most recent request, not the last page that loaded.
    private var mPager = 1

    private fun getSellerCouponList(isRefresh: Boolean) {
        if (isRefresh) {
            mPager = 1
            mAdapter.loadMoreComplete()
            // Load-more stays off while page 1 is pending, so reaching the bottom cannot raise
            // mPager mid-refresh; the first-page branches of the response callbacks turn it back
            // on.
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        } else {
            // For example, with pages 1 and 2 loaded, mPager becomes 3 and "3" is requested; on
            // failure it drops back to 2, so a retry asks for 3 again.
            mPager++
            swipe_refresh_layout.isRefreshing = false
        }
        present?.getSellerCouponList(mPager.toString())
    }

    // Called by the host activity after a coupon is added, edited or viewed; the city arguments
    // are ignored and the list restarts at page 1.
    override fun initData(cityId: String, cityName: String) {
        getSellerCouponList(true)
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (null != flag) {
            when (flag) {
                HXContract.GETSELLERCOUPONLIST -> {
                    data?.let { it->
                        val list: MutableList<Any> = it as MutableList<Any>
                        // A value of 1 or less means this answers a refresh, so the list is
                        // replaced instead of appended to.
                        if (mPager <= 1) {
                            mAdapter.isUseEmpty(true)
                            swipe_refresh_layout.isRefreshing = false
                            mAdapter.setEnableLoadMore(true)
                            mAdapter.setNewData(list)
                        } else {
                            // An empty later page means there is no more data, so load-more is
                            // ended instead of completed.
                            if (list.isEmpty()) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.addData(list)
                                mAdapter.loadMoreComplete()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The list state changes only when the failure belongs to this list load. A failed page 1
        // restores the empty view, and a failed later page shows the load-more retry state and is
        // asked for again on retry.
        if (isRefreshList) {
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        activity?.let {
            Toast.makeText(it, string!!, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onNetError(showToast: Boolean) {
        // Unlike onFailed, this rolls back paging whatever the request was, and it turns the empty
        // view on in both cases.
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else {
            mPager--
            mAdapter.loadMoreFail()
        }
        mAdapter.isUseEmpty(true)
        if (showToast)
            activity?.let {
                Toast.makeText(it, "请检查网络连接", Toast.LENGTH_SHORT).show()
            }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_list
    }

    companion object {
        fun newInstance(): DiscountFragment {
            val fragment = DiscountFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
