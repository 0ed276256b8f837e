/*
 * Shows the user's favourited stores as a paged list with pull-to-refresh and load-more, and lets
 * them open a store, tick rows for batch removal, or remove a single row. Every request goes
 * through HXPresent, whose answers come back through onSuccess, onFailed or onNetError, with
 * HXContract flags telling the request types apart. mPager is the shared paging state: a refresh
 * sets it to 1, load-more advances it before asking, and the failure paths step it back. A host
 * drives edit mode, select-all and batch removal through the public methods and is told through
 * OnAllSelectChangeListener whether every row is ticked; a successful removal reloads the list
 * from page 1.
 */
package com.mirero.store.huixiang.modules.mine

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.melbera.lib.base.BaseFragment
import com.tencent.mm.opensdk.utils.Log
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CollectionStoreAdapter
import com.mirero.store.huixiang.bean.CollectionStoreBean
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.SwipeItemLayout

import org.jetbrains.anko.startActivity

class CollectionStoreFragment : BaseFragment(), HXContract.View {

    companion object {
        fun newInstance() = CollectionStoreFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Copied onto each bean as a page arrives, so rows fetched while editing appear already in
     * edit mode.
     */
    private var isEdit = false

    private var mOnAllSelectChangeListener: OnAllSelectChangeListener? = null

    override fun getLayoutResource(): Int =
        R.layout.fragment_list

    private lateinit var mAdapter: CollectionStoreAdapter

    private var present: HXPresent? = null

    /**
     * Number of the page last requested; it starts at 1.
     */
    private var mPager = 1

    override fun beForInitView() {
        // Runs before initView, so the presenter exists when the first load is requested there.
        present = HXPresent(this)
    }

    override fun initView() {
        mAdapter = CollectionStoreAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcy_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rcy_list).adapter = mAdapter

        requireView().findViewById<RecyclerView>(R.id.rcy_list).addOnItemTouchListener(object : SwipeItemLayout.OnSwipeItemTouchListener(activity) {})

        val emptyView = View.inflate(activity, R.layout.empty_public_view, null)
        emptyView.findViewById<TextView>(R.id.tv_empty_text).text = "暂无收藏的店铺!"
        mAdapter.setEmptyView(emptyView)
        // Keeps the empty message hidden until the first answer or failure arrives, so it does not
        // flash during the initial load.
        mAdapter.isUseEmpty(false)

        getCollectionList(true)

        initEvent()
    }

    private fun initEvent() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            getCollectionList(true)
        }

        mAdapter.setOnLoadMoreListener { getCollectionList(false) }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_collection_store -> {
                    activity?.startActivity<StoreDetailsActivity>("storeId" to mAdapter.data[position].id)
                }
                R.id.ll_check -> {
                    Log.e("Test", "------------->$position")
                    // Flips the tapped row, redraws the list, and then recomputes the all-selected
                    // state for the host.
                    mAdapter.data[position].isSelected = !mAdapter.data[position].isSelected
                    mAdapter.notifyDataSetChanged()
                    checkListAll()
                }
                R.id.tv_collect_delete -> {
                    present?.cancelCollection("2", mAdapter.data[position].id)
                }
            }
        }
    }

    /**
     * Reports true only if no row is unticked; with no rows the loop never runs and the listener
     * receives true.
     */
    private fun checkListAll() {
        var allSelect = true
        for (i in 0 until mAdapter.data.size) {
            if (!mAdapter.data[i].isSelected) {
                allSelect = false
            }
        }
        mOnAllSelectChangeListener?.onChange(allSelect)
    }

    fun cancelListCollection() {
        val collectionId = StringBuilder()
        for (bean in mAdapter.data) {
            if (bean.isSelected) {
                // Every selected id is followed by a comma, and the last comma is cut off below;
                // for example, ids 3 and 7 become "3,7," and then "3,7".
                collectionId.append("${bean.id},")
            }
        }
        // With nothing ticked, no request is sent.
        if (collectionId.isNotEmpty()) {
            present?.cancelCollection("2", collectionId.substring(0, collectionId.length - 1))
        }
    }

    fun clearCancelListCollection() {
        if (mAdapter.data.isNotEmpty()) {
            // Sent with an empty id string, and only when the list has rows.
            present?.cancelCollection("2", "")
        }
    }

    /**
     * A refresh resets to page 1, closes any pending load-more and disables it while the refresh
     * runs. Load-more advances the page before asking, so from page 2 it requests page 3.
     */
    fun getCollectionList(isRefresh: Boolean) {
        if (isRefresh) {
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        } else {
            mPager++
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
        present?.getMyCollectionStoreList("${mPager}")
    }

    fun doEdit(isEdit: Boolean) {
        this.isEdit = isEdit
        mAdapter.editItem(isEdit)
    }

    fun checkAll(isSelect: Boolean) {
        mAdapter.checkAll(isSelect)
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETMYCOLLECTIONSTORELIST -> {
                data?.let {
                    // Unchecked cast: for this flag the presenter is expected to deliver a list of
                    // CollectionStoreBean.
                    val list = it as List<CollectionStoreBean>
                    list.forEach { bean ->
                        bean.isEdit = isEdit
                    }
                    // A page number of 1 means this answers a refresh. The data is replaced,
                    // load-more is turned back on, and the host is told that not every row is
                    // selected.
                    if (mPager <= 1) {
                        mAdapter.isUseEmpty(true)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.setNewData(list)
                        mOnAllSelectChangeListener?.onChange(false)
                    } else {
                        if (list.isEmpty()) {
                            // An empty later page ends paging; mPager keeps that page's number,
                            // but no further loads are triggered.
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.addData(list)
                            mAdapter.loadMoreComplete()
                            mOnAllSelectChangeListener?.onChange(false)
                        }
                    }
                }
            }
            HXContract.CANCELCOLLECTION -> {
                data?.let {
                    // After a removal the whole list is reloaded from page 1, which also clears
                    // any ticked rows.
                    getCollectionList(true)
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // Only list requests are rolled back. When page 3 fails, mPager returns to 2, so the next
        // load-more asks for page 3 again.
        if (isRefreshList) {
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        // The message is shown for every failure, list request or not, while the fragment is
        // attached.
        activity?.let { Toast.makeText(it, string!!, Toast.LENGTH_SHORT).show() }
    }

    override fun onNetError(showToast: Boolean) {
        mAdapter.isUseEmpty(true)
        // Removing favourites fails here too; only a page in flight is failed and asked for again.
        if (mPager <= 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else if (mAdapter.isLoading) {
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showToast) {
            activity?.let { Toast.makeText(it, "请检查网络连接", Toast.LENGTH_SHORT).show() }
        }
    }

    fun setOnAllSelectChangeListener(mOnAllSelectChangeListener: OnAllSelectChangeListener) {
        this.mOnAllSelectChangeListener = mOnAllSelectChangeListener
    }

    interface OnAllSelectChangeListener {
        fun onChange(isCheck: Boolean)
    }
}
