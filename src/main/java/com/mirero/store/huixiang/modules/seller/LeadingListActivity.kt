/*
 * Lists the claim records of one coupon page by page, with couponId and the used filter taken from
 * the launching intent. Pull-to-refresh resets mPager to 1, and load-more increments it before
 * asking the presenter for that page. Callbacks read the same mPager: page 1 replaces the list,
 * and later pages append or end paging. On failure, mPager is stepped back so the next load-more
 * asks for the same page again.
 */
package com.mirero.store.huixiang.modules.seller

import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.LeadingListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CouponLeadingBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import kotlinx.android.synthetic.main.activity_leading_list.*

class LeadingListActivity : BaseActivity(), HXContract.View {

    private lateinit var mAdapter: LeadingListAdapter
    private var present: HXPresent? = null // 接口管理类
    // The request and all three callbacks share this counter; a value of 1 or less marks the
    // current response as a refresh.
    private var mPager: Int = 1 // 默认加载页
    private var couponId = "" // 优惠券id
    private var isUsed = false

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1,"领取记录")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_leading_list
    }

    override fun initView() {
        couponId = intent!!.getStringExtra("couponId")
        isUsed = intent!!.getBooleanExtra("isUsed",false)
        mAdapter = LeadingListAdapter()
        rcy_leading_list.layoutManager = LinearLayoutManager(this)
        rcy_leading_list.adapter = mAdapter
        getCouponLeadingList(true)
        initEvent()
    }

    private fun initEvent() {
        swipe_refresh_layout.setOnRefreshListener {
            // 刷新领取记录
            getCouponLeadingList(true)
        }
        mAdapter.setOnLoadMoreListener({
            // 加载下一页领取记录
            getCouponLeadingList(false)
        })
    }

    private fun getCouponLeadingList(isRefresh: Boolean) {
        if (isRefresh){
            mPager = 1
            // Ending and turning off load-more during a refresh stops a scroll from raising mPager
            // while page 1 is still loading. onSuccess or the failure callbacks turn it on again.
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        }else{
            // For example, after page 1 has loaded, a load-more sets mPager to 2 and then requests
            // page "2".
            mPager++
            swipe_refresh_layout.isRefreshing = false
        }
        // The used filter goes to the request as "1" when true and "0" when false.
        present?.getCouponLeadingList(couponId,mPager.toString(),if (isUsed) "1" else "0")
    }

    override fun onSuccess(flag : String?,data: Any?) {
        flag?:return
        when(flag){
            HXContract.GETCOUPONLEADINGLIST->{
                data?:return
                data as List<CouponLeadingBean>
                // Page 1 replaces the adapter data. On later pages, an empty result calls
                // loadMoreEnd to stop further loads, and a non-empty one is appended.
                if (mPager<=1){
                    swipe_refresh_layout.isRefreshing = false
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.setNewData(data)
                }else{
                    if (data.isEmpty()){
                        mAdapter.loadMoreEnd()
                    }else{
                        mAdapter.addData(data)
                        mAdapter.loadMoreComplete()
                    }
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList : Boolean) {
        // Paging state is rolled back only when isRefreshList is true; otherwise the failure just
        // shows the message.
        if (isRefreshList){
            if (mPager<=1){
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            }else{
                // If page 3 fails, mPager goes back to 2, so the retry after loadMoreFail asks for
                // page 3 again.
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        Toast.makeText(this,string!!,Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(flag: Boolean) {
        // Network errors roll back in the same way as onFailed, without checking any flag first.
        if (mPager<=1){
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        }else{
            mPager--
            mAdapter.loadMoreFail()
        }
        if (flag) Toast.makeText(this,"请检查网络连接",Toast.LENGTH_SHORT).show()
    }

}
