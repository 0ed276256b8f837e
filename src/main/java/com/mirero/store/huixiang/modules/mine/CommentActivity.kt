/*
 * Shows the user's own reviews as a paged list with pull-to-refresh and load-more. initView sets
 * up the adapter and requests page 1 through HXPresent, which answers through onSuccess, onFailed
 * or onNetError. These callbacks share mPager to tell a first-page answer from a later page.
 * mPager is reset to 1 on refresh, raised before each load-more request and lowered again when a
 * later page fails. present must exist from beForSetContentView before initView sends the first
 * request.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.MyCommentAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.MyCommentListBean
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import kotlinx.android.synthetic.main.activity_comment.*

import org.jetbrains.anko.startActivity

//我的评价
class CommentActivity : BaseActivity(), HXContract.View {
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "我的评价")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_comment
    }

    /**
     * Page number of the latest request; a value of 1 marks a refresh.
     */
    private var mPager = 1
    private lateinit var mAdapter: MyCommentAdapter
    /**
     * Every call goes through ?., so a null presenter silently sends no request.
     */
    private var present: HXPresent? = null

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        mAdapter = MyCommentAdapter()
        rcy_comment_list.layoutManager = LinearLayoutManager(this)
        rcy_comment_list.adapter = mAdapter

        val emptyView: View = View.inflate(this, R.layout.empty_public_view, null)
        val tv: TextView = emptyView.findViewById(R.id.tv_empty_text)
        tv.text = "暂无评价!"
        mAdapter.setEmptyView(emptyView)
        // Hidden until the first answer arrives, so "暂无评价!" does not flash during the initial
        // load; each callback turns it back on.
        mAdapter.isUseEmpty(false)
        getMyCommentList(true)
        initEvent()
    }

    private fun initEvent() {
        swipe_refresh_layout.setOnRefreshListener { getMyCommentList(true) }
        // Fires when the list reaches its end while load-more is enabled.
        mAdapter.setOnLoadMoreListener({ getMyCommentList(false) })
        mAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_look -> {
                    // The id comes from the adapter row at the clicked position, so it matches
                    // what is currently displayed.
                    startActivity<CommodityDetailsActivity>(Pair("id", mAdapter.data[position].goods_id))
                }
                R.id.ll_edit -> {
                    startActivity<StoreDetailsActivity>(Pair("storeId", mAdapter.data[position].store_id))
                }
            }
        })
    }

    private fun getMyCommentList(isRefresh: Boolean) {
        when (isRefresh) {
            true -> {
                mPager = 1
                // Disabling load-more during a refresh keeps a load-more from raising mPager while
                // page 1 is still pending; onSuccess, onFailed or onNetError enables it again.
                mAdapter.loadMoreComplete()
                mAdapter.setEnableLoadMore(false)
                swipe_refresh_layout.isRefreshing = true
            }
            false -> {
                // For example, after page 1 has loaded, the first load-more sends "2".
                mPager++
                swipe_refresh_layout.isRefreshing = false
            }
        }
        present?.getMyCommentList(mPager.toString())
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (flag != null) {
            when (flag) {
                HXContract.GETMYCOMMENTLIST -> {
                    if (data != null) {
                        // The cast is unchecked and relies on the presenter returning this list
                        // type for this flag.
                        data as List<MyCommentListBean>
                        // When this answers a refresh, the data replaces the list; an empty page-1
                        // list leaves the empty view showing.
                        if (mPager <= 1) {
                            mAdapter.isUseEmpty(true)
                            swipe_refresh_layout.isRefreshing = false
                            mAdapter.setEnableLoadMore(true)
                            mAdapter.setNewData(data)
                        } else {
                            // An empty later page means there is nothing more to load, so the
                            // footer stops asking for further pages.
                            if (data.isEmpty()) {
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
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // When isRefreshList is false, the list and mPager are left as they are and only the toast
        // is shown.
        if (isRefreshList) {
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                // A failed later page shows the load-more retry footer and is asked for again on
                // retry, while a failed refresh only stops the spinner.
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(showToast: Boolean) {
        // Unlike onFailed, this enables the empty view on every path and does not depend on
        // isRefreshList.
        mAdapter.isUseEmpty(true)
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else {
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showToast) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }
}
