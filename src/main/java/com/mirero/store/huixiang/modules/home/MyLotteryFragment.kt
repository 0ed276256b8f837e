/*
 * Shows a paged list of the user's lottery entries, either prize draws or free draws, chosen by
 * the "lotteryType" argument. initView reads that argument, wires the adapter and asks for page 1.
 * Pull-to-refresh resets mPager to 1, while load-more raises it, before HXPresent is asked for
 * that page. Replies arrive through onSuccess, onFailed and onNetError, which use mPager to tell a
 * refresh from a load-more: page 1 replaces the list, and later pages append to it, end it or roll
 * the page number back. Tapping an item opens a detail screen by gid, or the login screen when the
 * user is logged out.
 */
package com.mirero.store.huixiang.modules.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.MyLotteryAdapter
import com.mirero.store.huixiang.bean.MyLotteryListBean
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.LoginUserUtil

import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MyLotteryFragment : BaseFragment(), HXContract.View {

    private lateinit var mAdapter: MyLotteryAdapter
    private var present: HXPresent?=null

    /**
     * Page of the latest request, changed before the request is sent because the callbacks read it
     * to tell a refresh (1) from a load-more (above 1).
     */
    private var mPager: Int = 1
    private var lotteryType: String = "0"  //标记中签类型  0奖品中签  1免费抽奖

    companion object {
        /**
         * The type travels in the arguments Bundle, and initView reads it back with !!, so a
         * fragment built without this factory fails there.
         */
        fun newInstance(lotteryType: String): MyLotteryFragment {
            val fragment = MyLotteryFragment()
            // 设置参数
            val args = Bundle()
            args.putString("lotteryType", lotteryType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun beForInitView() {
        // Runs before initView, whose first call to getLotteryList needs the presenter; while
        // present is null the ?. calls send nothing.
        present = HXPresent(this)
    }

    override fun initView() {
        lotteryType = arguments!!.getString("lotteryType")
        mAdapter = MyLotteryAdapter(lotteryType)
        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter
        getLotteryList(true)
        initEvent()
    }

    private fun initEvent() {
        mAdapter.setOnItemClickListener { _, _, position ->
            // 未登录时先跳转登录
            if(!LoginUserUtil.isLogin(activity)){
                activity?.startActivity<LoginActivity>()
                return@setOnItemClickListener
            }
            // Only "0" and "1" open a screen; any other type ignores the tap.
            when (lotteryType) {
                "0" ->{   //奖品中签
                    activity?.startActivity<LotteryDetailsActivity>(Pair("gid", mAdapter.data[position].gid))
                }
                "1" ->{  //免费抽奖
                    activity?.startActivity<FreeDetailsActivity>(Pair("gid", mAdapter.data[position].gid))
                }
            }
        }
        swipe_refresh_layout.setOnRefreshListener { getLotteryList(true) }
        mAdapter.setOnLoadMoreListener {
            getLotteryList(false)
        }
    }

    /**
     * @param isRefresh true下拉刷新  false 加载更多
     */
    private fun getLotteryList(isRefresh: Boolean) {
        // Without a login no request is sent, and a pull's refresh spinner is stopped.
        if(!LoginUserUtil.isLogin(activity)){
            swipe_refresh_layout.isRefreshing = false
            return
        }
        if (isRefresh) {
            mPager = 1
            // Ending and disabling load-more during a refresh keeps a page-2 request from mixing
            // with page 1; the callbacks turn it back on once page 1 settles.
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        } else {
            // For example, after page 1 a load-more asks for page 2; if it fails, the callbacks
            // step back to 1, so the next attempt asks for page 2 again.
            mPager++
            swipe_refresh_layout.isRefreshing = false
        }

        // Type "0" asks for "objectpartlist" and "1" for "zeropartlist"; other values send no
        // request.
        when(lotteryType){
            "0" ->{   //奖品中签
                present?.getMyLotteryList("objectpartlist",mPager.toString())

            }
            "1" ->{  //免费抽奖
                present?.getMyLotteryList("zeropartlist",mPager.toString())
            }
        }

    }

    override fun onSuccess(flag: String?, data: Any?) {
        when(flag){
            HXContract.GETMYLOTTERYLIST ->{
                data?: return
                val list = (data as List<*>)
                // 列表刷新
                if (mPager <= 1) {
                    swipe_refresh_layout.isRefreshing = false
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.setNewData(list as MutableList<MyLotteryListBean>?)

                } else {  // 加载更多
                    // An empty later page marks the end of the list, so the adapter stops asking
                    // for more.
                    if (list.isEmpty()) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.addData(data as MutableList<MyLotteryListBean>)
                        mAdapter.loadMoreComplete()
                    }
                }
            }
        }

    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The list state is rolled back only when the failure concerns a list request; otherwise
        // only the toast is shown.
        if (isRefreshList) {
            if (mPager <= 1) {
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        activity?.toast(string!!)
    }

    override fun onNetError(showToast: Boolean) {
        // Same rollback as onFailed, but it always runs, and the toast appears only when showToast
        // is true.
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else {
            mPager--
            mAdapter.loadMoreFail()
        }

        if (showToast)
            activity?.toast("请检查网络连接")

    }

    override fun getLayoutResource(): Int = R.layout.fragment_list
}
