/*
 * Shows a paged, pull-to-refresh list of discount items for one type, which HXPresent fetches and
 * reports back through onSuccess, onFailed and onNetError. The shared state is the page counter
 * mPager. A refresh resets it to 1, and a load-more raises it before the request. A failed
 * load-more lowers it again, so the same page is asked for next time. Load-more is switched off
 * while page 1 loads and switched back on once a first-page result arrives. present must be set
 * before getDiscountList runs, since the safe call on a null present sends no request.
 */
package com.mirero.store.huixiang.modules.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.SpecialDiscountAdapter
import com.mirero.store.huixiang.bean.HXDiscountBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import kotlinx.android.synthetic.main.empty_public_view.view.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.toast

class SpecialDiscountFragment : BaseFragment() , HXContract.View{

    private var present: HXPresent?=null
    /**
     * Empty until initView reads it from the arguments; it is sent unchanged with every page
     * request.
     */
    private var type = ""

    companion object {
        /**
         * Stores type under the key "type", which initView reads back with a non-null assertion,
         * so fragments must be created through this method.
         */
        fun newInstance(type: String) : SpecialDiscountFragment {
            var fragment = SpecialDiscountFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun beForInitView() {
        present = HXPresent(this)
    }

    private lateinit var mAdapter: SpecialDiscountAdapter

    override fun initView() {
        type = arguments!!.getString("type")

        mAdapter = SpecialDiscountAdapter()
        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter
        val emptyView = View.inflate(activity, R.layout.empty_public_view, null)
        emptyView.tv_empty_text.text = "暂无数据!"
        mAdapter.setEmptyView(emptyView)
        // Keeps the "no data" view hidden while page 1 is still loading; the first-page result
        // paths turn it on.
        mAdapter.isUseEmpty(false)
        getDiscountList(true)
        initEvent()
    }

    private fun initEvent() {
        swipe_refresh_layout.setOnRefreshListener {
            getDiscountList(true)
        }

        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            getDiscountList(false)
        })
    }

    /**
     * Page last requested. Example: a refresh sets 1 and two scrolls give 2, then 3. If page 3
     * fails, the counter drops back to 2, so the next scroll asks for 3 again.
     */
    private var mPager = 1

    //获取特惠列表数据
    private fun getDiscountList(isRefresh: Boolean) {
        if (isRefresh) {
            mPager = 1
            // Ends any pending load-more and disables it, so a scroll cannot request page 2 while
            // page 1 is still loading.
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        } else {
            mPager++
            swipe_refresh_layout.isRefreshing = false
        }
        present?.getHXDiscount(mPager.toString(), type)
    }


    override fun onSuccess(flag: String?, data: Any?) {
        if (flag != null){
            if (flag == HXContract.GETHXDISCOUNT && data != null){
                val result = data as MutableList<HXDiscountBean>
                if (mPager <=1){
                    mAdapter.isUseEmpty(true)
                    swipe_refresh_layout.isRefreshing = false
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.setNewData(result)
                }else{
                    // An empty later page means the list has no more items, so the footer shows
                    // its end state and no further pages are requested.
                    if (result.isEmpty()){
                        mAdapter.loadMoreEnd()
                    }else{
                        mAdapter.addData(data)
                        mAdapter.loadMoreComplete()
                    }
                }
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        if (isRefreshList){
            if (mPager <= 1){
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            }else{
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        activity?.toast(message!!)
    }

    override fun onNetError(showToast: Boolean) {
        mAdapter.isUseEmpty(true)
        if (mPager <= 1){
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        }else{
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showToast){
            activity?.toast("请检查网络连接")
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_list
    }

}
