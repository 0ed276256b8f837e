/*
 * Shows the user's favourite goods as a paged, swipeable list with row selection, and removes
 * favourites one row at a time, by selection, or with no ids listed. Every request goes through
 * the HXPresent made in beForInitView, and answers come back through onSuccess, onFailed and
 * onNetError, which branch on the request flag and on mPager. mPager is the shared page counter:
 * getCollectionList sets or advances it before each list request, and the callbacks read it to
 * tell the first page from a later one. After a removal succeeds, the list reloads from page 1. A
 * host screen drives edit mode and select-all through the public methods and hears the
 * all-selected state through OnAllSelectChangeListener.
 */
package com.mirero.store.huixiang.modules.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CollectionCommodityAdapter
import com.mirero.store.huixiang.bean.CollectionCommodityBean
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.SwipeItemLayout

import kotlinx.android.synthetic.main.fragment_list.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CollectionCommodityFragment : BaseFragment(), HXContract.View {

    /**
     * Kept so that rows arriving in later responses get the same edit mode as the rows already
     * shown.
     */
    private var isEdit = false
    private lateinit var mAdapter: CollectionCommodityAdapter
    private var mOnAllSelectChangeListener: OnAllSelectChangeListener? = null

    private var present: HXPresent? = null

    /**
     * One-based number of the page last requested; a failed later page steps it back.
     */
    private var mPager = 1

    override fun beForInitView() {

        present = HXPresent(this)
    }

    override fun initView() {

        mAdapter = CollectionCommodityAdapter()
        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter
        rcy_list.addOnItemTouchListener(object : SwipeItemLayout.OnSwipeItemTouchListener(activity) {})
        val emptyView = View.inflate(activity, R.layout.empty_public_view, null)
        val emptyTextView = emptyView.findViewById<TextView>(R.id.tv_empty_text)
        emptyTextView.text = "暂无收藏的商品!"
        mAdapter.emptyView = emptyView
        // The empty view stays off until the first answer or failure turns it on, so the empty
        // message does not show while the first page loads.
        mAdapter.isUseEmpty(false)
        getCollectionList(true)
        initEvent()
    }

    private fun initEvent() {


        swipe_refresh_layout.setOnRefreshListener { this@CollectionCommodityFragment.getCollectionList(true) }
        mAdapter.setOnLoadMoreListener {
            getCollectionList(false)
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ll_check -> {
                    // After each toggle the whole list is checked again, so the host's select-all
                    // state follows single-row changes.
                    mAdapter.data[position].isSelected = !mAdapter.data[position].isSelected
                    mAdapter.notifyDataSetChanged()
                    checkListAll()
                }

                // Removes this row's favourite; a successful answer reloads the list from page 1.
                R.id.tv_collect_delete -> this@CollectionCommodityFragment.present?.cancelCollection("1", mAdapter.data[position].id)

                R.id.ll_collection_commodity -> activity?.startActivity<CommodityDetailsActivity>("id" to mAdapter.data[position].id)
            }
        }
    }

    private fun checkListAll() {

        var isAll = true
        for (i in mAdapter.data.indices) {

            // An empty list leaves isAll true, so the host is told every row is selected when
            // there are no rows.
            if (!mAdapter.data[i].isSelected) isAll = false
        }
        mOnAllSelectChangeListener?.onChange(isAll)
    }

    fun cancelListCollection() {

        val idBuilder = StringBuilder()
        mAdapter.data.forEach {

            if (it.isSelected) {

                // Selected ids 7 and 9 build "7,9,", and the substring below drops the last comma
                // to send "7,9"; with nothing selected no request is made.
                idBuilder.append(it.id + ",")
            }
        }

        if (idBuilder.isNotEmpty()) present?.cancelCollection("1", idBuilder.substring(0, idBuilder.length - 1))
    }

    fun clearCancelListCollection() {


        // The request lists no ids and is sent only while rows are loaded.
        if (mAdapter.data.isNotEmpty()) present?.cancelCollection("1", "")
    }

    fun getCollectionList(isRefresh: Boolean) {

        if (isRefresh) {
            // A refresh restarts at page 1 and turns load-more off, so a scroll to the bottom
            // cannot request a later page mid-refresh. onSuccess, onFailed and onNetError turn it
            // back on.
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        } else {
            // The page moves forward before the request, so onFailed and onNetError must step it
            // back for a retry to ask for the same page.
            mPager += 1
            swipe_refresh_layout.isRefreshing = false
        }

        present?.getMyCollectionCommodityList(mPager.toString())
    }

    fun doEdit(isEdit: Boolean) {
        this.isEdit = isEdit
        mAdapter.editItem(isEdit)
    }

    fun checkAll(isSelect: Boolean) {

        mAdapter.checkAll(isSelect)
    }

    override fun getLayoutResource(): Int {

        return R.layout.fragment_list
    }

    override fun onSuccess(flag: String?, data: Any?) {

        when (flag) {

            HXContract.GETMYCOLLECTIONCOMMODITYLIST -> {


                data?.let { data ->


                    (data as List<CollectionCommodityBean>).forEach {

                        // Copies the current edit mode onto each new row before it is shown.
                        it.isEdit = isEdit
                    }

                    // Page 1 replaces all rows and turns load-more back on; a later page appends
                    // rows, and an empty later page ends load-more without stepping mPager back.
                    if (mPager <= 1) {

                        mAdapter.isUseEmpty(true)
                        swipe_refresh_layout.isRefreshing = false
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.setNewData(data)
                        // The host is told not all rows are selected whenever rows are replaced or
                        // added.
                        mOnAllSelectChangeListener?.onChange(false)
                    } else {

                        if (data.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {

                            mAdapter.addData(data)
                            mAdapter.loadMoreComplete()
                            mOnAllSelectChangeListener?.onChange(false)
                        }
                    }
                }
            }


            HXContract.CANCELCOLLECTION -> {

                data?.let {

                    // Reloading from page 1 drops removed rows and resets paging and selection.
                    getCollectionList(true)
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {

        if (isRefreshList) {

            // A failed refresh stops the spinner and keeps the old rows. A failed later page marks
            // load-more as failed, and its retry asks for that page again.
            if (mPager <= 1) {

                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {

                mPager--
                mAdapter.loadMoreFail()
            }
        }

        activity?.toast(string!!)
    }

    override fun onNetError(isNetError: Boolean) {

        mAdapter.isUseEmpty(true)
        // Removing favourites fails here too; only a page in flight is failed and asked for again.
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else if (mAdapter.isLoading) {
            mPager--
            mAdapter.loadMoreFail()
        }
        if (isNetError) activity?.toast("请检查网络连接")
    }

    interface OnAllSelectChangeListener {

        fun onChange(isCheck: Boolean)
    }

    fun setOnAllSelectChangeListener(mOnAllSelectChangeListener: OnAllSelectChangeListener) {

        this.mOnAllSelectChangeListener = mOnAllSelectChangeListener
    }

    companion object {

        /**
         * Arguments are an empty Bundle, and the fragment reads no arguments.
         */
        fun newInstance(): CollectionCommodityFragment {

            val args = Bundle()
            val fragment = CollectionCommodityFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
