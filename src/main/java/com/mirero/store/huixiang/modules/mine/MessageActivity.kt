/*
 * Shows the user's messages as a paged list of 20 per page, with pull-to-refresh, load-more and a
 * clear-all title button. `getMessageList` is the single entry for both refresh and load-more: it
 * sets `mPager` and sends the request. `onSuccess`, `onFailed` and `onNetError` read the same
 * `mPager` to tell whether a reply belongs to page 1 or to a later page. Clearing goes through the
 * presenter, and the adapter is emptied locally when it succeeds.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.MessageListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.MessageBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

class MessageActivity : BaseActivity(), HXContract.View {

    private var present: HXPresent? = null

    private lateinit var mAdapter: MessageListAdapter

    /**
     * The 1-based page of the latest request. It is raised before a load-more request and lowered
     * when that page fails, so a retry asks for the same page again.
     */
    private var mPager = 1

    override fun getTitleType(): BaseActivity.PublicTitleData =
            BaseActivity.PublicTitleData(3, "我的消息", "清空")

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        mAdapter = MessageListAdapter()
        findViewById<RecyclerView>(R.id.rcy_message_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_message_list).adapter = mAdapter
        // The first load runs as a refresh, so it requests page 1.
        getMessageList(true)
        initEvent()
    }

    private fun initEvent(){

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                getMessageList(true)
            }
        })

        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getMessageList(false)
            }

        })

        findViewById<LinearLayout>(R.id.ll_public_right).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                present?.clearMessage()
            }
        })
    }

    /**
     * On refresh, any pending load-more is completed and load-more is disabled, so a scroll cannot
     * request page 2 while page 1 is still loading. `onSuccess` or the failure handlers turn it
     * back on.
     */
    private fun getMessageList(isRefresh:Boolean) {
        if (isRefresh) {
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        } else {
            // For example, after page 1 has loaded, the first load-more requests page 2.
            mPager ++
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
        present?.getMessageList(mPager.toString(), "20")
    }

    override fun getLayoutResource(): Int = R.layout.activity_message


    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETMESSAGELIST -> {
                data?.let {
                    val list = data as List<MessageBean>
                    // A page of 1 or less means this reply answers a refresh, so the list is
                    // replaced rather than appended.
                    if (mPager <= 1) {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.setNewData(list)
                    } else {
                        // An empty later page tells the adapter that no more pages exist; `mPager`
                        // keeps that page number.
                        if (list.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.addData(data)
                            mAdapter.loadMoreComplete()
                        }
                    }
                }
            }

            HXContract.CLEARMESSAGE -> {
                data?.let {
                    // This runs only when the clear reply carries data; `mPager` is not reset
                    // here.
                    mAdapter.data.clear()
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The list controls are reset only when the failure belongs to a list request. A page-1
        // failure stops the spinner, and a later page shows the adapter's load-more failure state
        // and is asked for again on retry.
        if (isRefreshList) {
            if (mPager <= 1) {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                // For example, if page 3 fails, `mPager` drops to 2, and the next load-more raises
                // it back to 3.
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        // `string!!` throws when the message is null.
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        // Clearing the messages fails here too; only a page in flight is failed and asked for again.
        if (mPager <= 1) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else if (mAdapter.isLoading) {
            mPager--
            mAdapter.loadMoreFail()
        }
        // The network toast appears only when `isNetError` is true, after the list state has
        // already been restored.
        if (isNetError) Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }

}
