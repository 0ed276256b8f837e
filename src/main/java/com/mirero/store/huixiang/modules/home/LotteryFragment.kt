/*
 * Shows a paged lottery list in a RecyclerView, with swipe-to-refresh and load-more. The `state`
 * and `lotteryType` arguments, set through `newInstance`, choose which list the presenter requests
 * and which details screen a tap opens. `mPager` is the shared paging state: refresh resets it to
 * 1, load-more raises it before the request, and the failure callbacks lower it again. The
 * presenter answers through `onSuccess`, `onFailed` and `onNetError`, which treat `mPager <= 1` as
 * a refresh response and anything higher as a load-more response.
 */
package com.mirero.store.huixiang.modules.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.LotteryAdapter
import com.mirero.store.huixiang.bean.LotteryListBean
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.LoginUserUtil
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.startActivity

/**
 * 抽奖 fragment
 * */
class LotteryFragment : BaseFragment(), HXContract.View {
    private lateinit var mAdapter: LotteryAdapter
    private var present: HXPresent? = null

    private var mPager: Int = 1
    private var state: Int = 1
    private var lotteryType: String = "0"

    override fun beForInitView() {
        // The presenter is created here, before `initView`, so the first `getLotteryList` call in
        // `initView` already has one.
        present = HXPresent(this)

    }

    override fun initView() {
        // Both values are read from the bundle written by `newInstance`; without arguments the
        // `!!` throws.
        state = arguments!!.getInt("state")
        lotteryType = arguments!!.getString("lotteryType")
        mAdapter = LotteryAdapter(state, lotteryType)

        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter

        // The first page is requested before `initEvent` attaches the refresh and load-more
        // listeners.
        getLotteryList(true)

        initEvent()
    }

    private fun initEvent() {
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (!LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<LoginActivity>()
                return@setOnItemClickListener
            }

            // "0" opens `LotteryDetailsActivity` and "1" opens `FreeDetailsActivity`; any other
            // type does nothing on tap.
            when (lotteryType) {
                "0" -> {//开奖
                    activity?.startActivity<LotteryDetailsActivity>(
                        "gid" to mAdapter.data[position].gid
                    )
                }
                "1" -> {//0元抽奖
                    activity?.startActivity<FreeDetailsActivity>(
                        "gid" to mAdapter.data[position].gid
                    )
                }
            }

        }

        swipe_refresh_layout.setOnRefreshListener {
            getLotteryList(true)
        }

        mAdapter.setOnLoadMoreListener({
            getLotteryList(false)
        })
    }

    /**
     * 获取抽奖数据
     * */
    private fun getLotteryList(isRefresh: Boolean) {
        if (isRefresh) {
            this.mPager = 1
            // Load-more is closed off and disabled while a refresh runs. `onSuccess`, `onFailed`
            // or `onNetError` turns it back on for a first-page response.
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        } else {
            // The page number goes up before the request. If page 3 fails, `onFailed` or
            // `onNetError` sets it back to 2, so the next load-more asks for page 3 again.
            this.mPager++
            swipe_refresh_layout.isRefreshing = false
        }

        // The type picks the list name sent to the presenter; any other type sends no request.
        when (lotteryType) {
            "0" -> {//开奖
                present?.getLotteryList("objectlist", mPager.toString(), state.toString())
            }

            "1" -> {//0元抽奖
                present?.getLotteryList("zerolist", mPager.toString(), state.toString())
            }
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (flag != null && flag == HXContract.GETLOTTERYLIST && data != null) {
            val list = data as List<LotteryListBean>

            // A page of 1 means this is a refresh response, so the list is replaced instead of
            // appended.
            if (mPager <= 1) {
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
                mAdapter.setNewData(list)
            } else {
                // An empty later page marks the end of the list.
                if (list.isEmpty()) mAdapter.loadMoreEnd()
                else {
                    mAdapter.addData(list)
                    mAdapter.loadMoreComplete()
                }
            }

        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        // Paging is only rolled back when the presenter flags the failure as a list request; the
        // toast is shown either way.
        if (isRefreshList) {
            if (mPager <= 1) {
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                mPager--
                mAdapter.loadMoreFail()
            }
        }

        activity?.let {
            Toast.makeText(it, message!!, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onNetError(showToast: Boolean) {
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else {
            mPager--
            mAdapter.loadMoreFail()
        }

        if (showToast)
            activity?.let {
                Toast.makeText(it, "请检查网络连接", Toast.LENGTH_SHORT).show()
            }
    }

    override fun getLayoutResource() = R.layout.fragment_list

    companion object {
        /**
         * The bundle keys here must match the ones read in `initView`.
         */
        fun newInstance(state: Int, lotteryType: String): LotteryFragment {
            val fragment = LotteryFragment()
            val bundle = Bundle().apply {
                putInt("state", state)
                putString("lotteryType", lotteryType)
            }
            fragment.arguments = bundle

            return fragment
        }
    }
}
