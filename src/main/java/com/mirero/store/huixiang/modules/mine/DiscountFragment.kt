/*
 * Shows a paged, pull-to-refresh list of the user's discounts of one kind, and routes each item's
 * use button to a screen chosen by its store, use type and relation id. newInstance stores the
 * kind in the arguments, and initView reads it back, wires the adapter and requests page 1.
 * getDiscountList sets mPager and the spinner and load-more state before asking the presenter.
 * onSuccess, onFailed and onNetError then use mPager to tell a first-page reply from a later page.
 * present is set in beForInitView, and while it is null the safe call skips the request.
 */
package com.mirero.store.huixiang.modules.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.DiscountAdapter
import com.mirero.store.huixiang.bean.MyDiscountListBean
import com.mirero.store.huixiang.event.ComeHomeEvent
import com.mirero.store.huixiang.modules.market.CommodityActivity
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import kotlinx.android.synthetic.main.fragment_list.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class DiscountFragment : BaseFragment(), HXContract.View {


    private var present: HXPresent? = null
    private lateinit var mAdapter: DiscountAdapter
    /**
     * This is a 1-based page number. It is raised before a load-more request and lowered again on
     * failure, so a retry asks for the same page.
     */
    private var mPager: Int = 1
    /**
     * It is read from the arguments in initView and sent with each request. The use button only
     * navigates when it is 0.
     */
    private var type: Int = 0

    companion object{
        /**
         * The "type" key must match the one read in initView, otherwise getInt yields 0.
         */
        fun newInstance(type:Int): DiscountFragment {
            val fragment:DiscountFragment= DiscountFragment()
            val bundle= Bundle()
            bundle.putInt("type",type)
            fragment.arguments=bundle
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
        // This throws if the fragment was created without arguments, that is, not through
        // newInstance.
        type = arguments!!.getInt("type")
        mAdapter = DiscountAdapter()
        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter
        val empty = View.inflate(activity, R.layout.empty_public_view, null)
        val tv_empty_text = empty.findViewById<TextView>(R.id.tv_empty_text)
        tv_empty_text.text = "暂无数据!"
        mAdapter.setEmptyView(empty)
        // The empty view stays hidden until the first reply, so "no data" does not flash while
        // page 1 loads. Each callback turns it on.
        mAdapter.isUseEmpty(false)
        getDiscountList(true)
        initEvent()
    }

    private fun initEvent(){
        swipe_refresh_layout.setOnRefreshListener {
            getDiscountList(true)
        }
        mAdapter.setOnLoadMoreListener {
            getDiscountList(false)
        }

        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.tv_use) { //使用
                // Items with store_id "0" go to general screens. Any other store id opens that
                // store's details, or a commodity when use_type is 2.
                if (mAdapter.data[i].store_id == "0") {
                    if (type == 0){
                        when(mAdapter.data[i].use_type){
                            0 -> {
                                // This closes the host activity and posts ComeHomeEvent(0) for
                                // whichever subscriber handles it.
                                activity?.finish()
                                EventBus.getDefault().post(ComeHomeEvent(0))
                            }

                            // relation_id "1" to "3" pass the same number as the CommodityActivity
                            // type. Any other value does nothing.
                            1 -> when(mAdapter.data[i].relation_id){
                                "1" -> activity?.startActivity<CommodityActivity>("type" to 1)
                                "2" -> activity?.startActivity<CommodityActivity>("type" to 2)
                                "3" -> activity?.startActivity<CommodityActivity>("type" to 3)
                            }

                            2 -> activity?.startActivity<CommodityDetailsActivity>("id" to mAdapter.data[i].relation_id)
                        }
                    }
                } else {
                    if (type == 0){
                        when(mAdapter.data[i].use_type){
                            0 -> {
                                activity?.startActivity<StoreDetailsActivity>("storeId" to mAdapter.data[i].store_id)
                            }
                            1 -> {
                                activity?.startActivity<StoreDetailsActivity>("storeId" to mAdapter.data[i].store_id)
                            }

                            2 -> activity?.startActivity<CommodityDetailsActivity>("id" to mAdapter.data[i].relation_id)
                        }
                    }
                }
            }
        }
    }

    private fun getDiscountList(is_refresh:Boolean){
        if (is_refresh){
            mPager = 1
            // This clears any load-more footer left from an earlier page request.
            mAdapter.loadMoreComplete()
            // Load-more stays off during a refresh so a later page cannot be requested while page
            // 1 is pending; onSuccess, onFailed or onNetError turn it back on.
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        }else{
            // For example, after page 2 is shown mPager becomes 3, and "3" is requested.
            mPager++
            swipe_refresh_layout.isRefreshing = false
        }
        present?.getMyDiscountList(mPager.toString(),type.toString())
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (flag == HXContract.GETMYDISCOUNTLIST && data != null) {
            // The cast expects the presenter to return a list of MyDiscountListBean for this flag.
            val list = data as List<MyDiscountListBean>
            // A page of 1 means the reply answers a refresh, so the data is replaced rather than
            // appended.
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
                mAdapter.setNewData(list)

            } else {
                if (list.isEmpty()){
                    // An empty later page shows the end footer and stops further load-more calls.
                    mAdapter.loadMoreEnd()
                }else{
                    mAdapter.addData(list)
                    mAdapter.loadMoreComplete()
                }
            }
        }
    }

    override fun onFailed(string: String?, is_refresh_list: Boolean) {
        // When is_refresh_list is false, only the toast is shown and the list state is left
        // unchanged.
        if (is_refresh_list) {//列表数据请求失败执行
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                // This undoes the increment from getDiscountList. A failure on page 3 leaves
                // mPager at 2, so the retry asks for 3 again.
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        activity?.apply {
            // This throws if the message is null.
            Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onNetError(isNetError: Boolean) {
        mAdapter.isUseEmpty(true)
        if (isNetError) {
            activity?.apply {
                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
            }
        }
        // This is the same rollback as in onFailed, but it is applied on every network error with
        // no is_refresh_list check.
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else {
            mPager--
            mAdapter.loadMoreFail()
        }
    }


}
