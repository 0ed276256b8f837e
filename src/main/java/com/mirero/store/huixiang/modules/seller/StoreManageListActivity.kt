/*
 * Shows the stores returned by the presenter's getEmployeeStoreList in a pull-to-refresh list, and
 * opens CommodityManageActivity for the store the user taps. The presenter is built in
 * beForSetContentView and used in initView, which also starts the first load with the spinner on.
 * Answers come back through the HXContract.View callbacks, which match on the flag, fill the
 * adapter and turn the spinner off.
 */
package com.mirero.store.huixiang.modules.seller

import android.support.v7.widget.LinearLayoutManager

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.StoreManageAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.EmployeeStoreBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import kotlinx.android.synthetic.main.activity_store_manage_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class StoreManageListActivity : BaseActivity(), HXContract.View {

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "店铺列表")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_store_manage_list
    }

    private var present: HXPresent ?= null
    private lateinit var mAdapter: StoreManageAdapter

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        mAdapter = StoreManageAdapter()
        rcy_store_list.layoutManager = LinearLayoutManager(this)
        rcy_store_list.adapter = mAdapter
        getEmployeeStoreList()
        // A pull already shows the spinner, so the listener calls the presenter directly instead
        // of going through getEmployeeStoreList.
        swipe_refresh_layout.setOnRefreshListener {
            present?.getEmployeeStoreList()
        }

        // position indexes the adapter's current data, so the id sent as storeId belongs to the
        // row that was tapped.
        mAdapter.setOnItemClickListener { _, _, position ->
            startActivity<CommodityManageActivity>("storeId" to (mAdapter.data[position] as EmployeeStoreBean).id)
        }

    }

    private fun getEmployeeStoreList() {
        swipe_refresh_layout.isRefreshing = true
        present?.getEmployeeStoreList()
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (flag == null) return
        when(flag) {
            HXContract.GETEMPLOYEESTORELIST -> {
                // The spinner is cleared before the null check, so a null payload still ends the
                // refresh and leaves the old list on screen.
                swipe_refresh_layout.isRefreshing = false
                data ?: return
                mAdapter.setNewData(data as List<EmployeeStoreBean>)
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        toast(string!!)
    }

    override fun onNetError(isRefreshList: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        if (isRefreshList) toast("请检查网络连接")
    }
}
