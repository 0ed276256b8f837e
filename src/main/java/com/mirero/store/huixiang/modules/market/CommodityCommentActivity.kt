/*
 * Shows a paged, filterable list of reviews for one item, with the all, good and bad counts from
 * the intent shown on three radio buttons. Every load goes through getGoodCommentList, which sets
 * the page number and spinner state before asking HXPresent for that page with the item id and
 * current filter. The presenter answers through onSuccess, onFailed or onNetError, and these share
 * mPager with the request path. Page 1 replaces the adapter data and turns load-more back on,
 * while later pages are appended or end the list. Refresh, a filter change and the first load all
 * restart at page 1, and load-more moves forward one page.
 */
package com.mirero.store.huixiang.modules.market

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.StoreCommentAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

class CommodityCommentActivity : BaseActivity(), HXContract.View {
    private var present:HXPresent?=null
    /**
     * Item id sent with every request, read once from the "id" extra in initView.
     */
    private var id:String=""
    /**
     * Filter sent with each request: empty for all reviews, "1" after the good-review button is
     * checked and "2" after the bad-review button; it keeps its value across refresh and
     * load-more.
     */
    private var state:String=""
    /**
     * 1-based page number of the last request (back by one once a later page fails); the response
     * handlers compare it with 1 to choose between replacing and appending the list.
     */
    private var mPager:Int=1
    override fun getTitleType(): BaseActivity.PublicTitleData {
        return BaseActivity.PublicTitleData(1,"商品评价")
    }

    override fun beForSetContentView() {
        present=HXPresent(this)
    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_commodity_comment
    }
    /**
     * Must be created in initView before getGoodCommentList or initEvent use it.
     */
    private lateinit var mAdapter:StoreCommentAdapter
    override fun initView() {
        id=intent.getStringExtra("id")
        val total=intent.getStringExtra("total")
        val good=intent.getStringExtra("good")
        val bad=intent.getStringExtra("bad")
        findViewById<RadioButton>(R.id.rb_all).text="全部($total)"
        findViewById<RadioButton>(R.id.rb_good).text="好评($good)"
        findViewById<RadioButton>(R.id.rb_bad).text="差评($bad)"
        mAdapter= StoreCommentAdapter()
        findViewById<RecyclerView>(R.id.rcy_comment_list).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_comment_list).adapter=mAdapter
        // The first load runs before the listeners are attached, with state empty, so it asks for
        // all reviews.
        getGoodCommentList(true)
        initEvent()
    }

    private fun initEvent()
    {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            getGoodCommentList(true)
        }
        mAdapter.setOnLoadMoreListener{
            getGoodCommentList(false)
        }
        findViewById<RadioGroup>(R.id.rg_comment_select).setOnCheckedChangeListener { group, checkedId ->
            when(checkedId)
            {
                R.id.rb_all->{
                    state=""
                    getGoodCommentList(true)
                }
                R.id.rb_good-> {
                    state="1"
                    getGoodCommentList(true)
                }
                R.id.rb_bad->{
                    state="2"
                    getGoodCommentList(true)
                }
            }
        }
    }
    /**
     * A refresh resets to page 1 and turns load-more off while the spinner shows, so reaching the
     * bottom cannot ask for page 2 while page 1 is still loading; onSuccess turns it back on.
     * Load-more raises the page first, for example from 1 to 2, so the request carries the new
     * page.
     */
    private fun  getGoodCommentList(isRefresh:Boolean)
    {
        if (isRefresh)
        {
           mPager=1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing=true
        }else
        {
            mPager+=1
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing=false
        }
        present?.getGoodCommentList(id,mPager.toString(),state)
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if(flag == HXContract.GETGOODCOMMENTLIST && data != null){
            // A page-1 reply, from a refresh, a filter change or the first load, replaces whatever
            // the last filter showed. Later pages are appended, and an empty later page ends the
            // list so load-more stops.
            val list=data as List<GoodCommentBean>
            if (mPager<=1)
            {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing=false
                mAdapter.setEnableLoadMore(true)
                mAdapter.setNewData(list)
            }else{
                if (list.isEmpty())
                {
                    mAdapter.loadMoreEnd()
                }else{
                    mAdapter.addData(list)
                    mAdapter.loadMoreComplete()
                }
            }
        }
    }

    /**
     * Only failures with isRefreshList touch paging. A failed later page rolls mPager back, for
     * example from 3 to 2, so the next load-more asks for page 3 again. The toast shows in every
     * case.
     */
    override fun onFailed(message: String?, isRefreshList: Boolean) {
        if (isRefreshList)
        {
            if (mPager<=1)
            {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing=false
                mAdapter.setEnableLoadMore(true)

            }
            else{
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        Toast.makeText(this,message!!, Toast.LENGTH_SHORT).show()

    }

    /**
     * Same rollback as onFailed but without a condition; the toast shows only when showToast is
     * set.
     */
    override fun onNetError(showToast: Boolean) {
        if (mPager<=1)
        {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing=false
            mAdapter.setEnableLoadMore(true)
        }
        else{
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showToast)   Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }

}
