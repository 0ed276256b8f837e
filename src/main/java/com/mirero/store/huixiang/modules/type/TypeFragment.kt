/*
 * Shows a category browser: a vertical menu of top-level categories beside a three-column grid of
 * the selected category's children. A presenter loads the category list, and the results come back
 * through the contract callbacks onSuccess, onFailed and onNetError. On a successful load the menu
 * is replaced, and the grid and title are filled from the category whose id matches selectId, or
 * from the first one. Tapping a menu entry swaps the grid contents and stores its id in selectId,
 * so a refresh or retry keeps that category selected.
 */
package com.mirero.store.huixiang.modules.type

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.TypeItemAdapter
import com.mirero.store.huixiang.adapter.TypeMenuAdapter
import com.mirero.store.huixiang.bean.TypeListBean
import com.mirero.store.huixiang.modules.home.SearchActivity
import com.mirero.store.huixiang.modules.market.CommodityActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.NoScrollGridManager

import org.jetbrains.anko.startActivity

class TypeFragment : BaseFragment(), HXContract.View{

    companion object {
        fun newInstance(): TypeFragment {
            val args = Bundle()

            val fragment = TypeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var present: HXPresent? = null

    override fun getLayoutResource(): Int {
        return R.layout.fragment_type
    }

    override fun beForInitView() {
        present = HXPresent(this)
        ImmersionBar.with(activity!!)
                .statusBarDarkFont(true)
                .titleBar(requireView().findViewById<Toolbar>(R.id.type_title))
                .init()
    }

    private lateinit var menuAdapter:TypeMenuAdapter
    private lateinit var dataAdapter:TypeItemAdapter

    override fun initView() {
        menuAdapter = TypeMenuAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcy_type_menu).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rcy_type_menu).adapter = menuAdapter

        dataAdapter = TypeItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcy_type_data).layoutManager = NoScrollGridManager(activity,3)
        requireView().findViewById<RecyclerView>(R.id.rcy_type_data).adapter = dataAdapter

        // First load of the category list; the result is handled in onSuccess.
        present?.getTypeList()

        initEvent()

    }

    override fun initData(cityId: String, cityName: String) {
       present?.getTypeList()
    }

    private fun initEvent(){
        requireView().findViewById<LinearLayout>(R.id.ll_type_search).setOnClickListener {
            activity?.startActivity<SearchActivity>() }
        // Opens the commodity screen with type 0 and the tapped child's id, converted to Int, as
        // cateIds.
        dataAdapter.setOnItemClickListener { _, _, i ->
            activity?.startActivity<CommodityActivity>("type" to 0,"cateIds" to dataAdapter.data[i].id.toInt())
        }
        menuAdapter.setOnItemClickListener { _, _, i ->
            dataAdapter.setNewData(menuAdapter.data[i].children)
            requireView().findViewById<TextView>(R.id.tv_title).text = menuAdapter.data[i].name
            menuAdapter.select(i)
            // Stored so that the next reload in onSuccess reselects this category instead of the
            // first one.
            selectId = menuAdapter.data[i].id
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            present?.getTypeList()
        }
        requireView().findViewById<TextView>(R.id.tv_loading_more).setOnClickListener {
            // Setting isRefreshing in code does not call the refresh listener, so the reload is
            // requested directly on the next line; every result callback turns the spinner off
            // again.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            present?.getTypeList()
        }
    }

    /**
     * Id of the menu entry to restore after a reload; empty means the first entry is used.
     */
    private var selectId=""

    override fun onSuccess(flag: String?, any: Any?) {
        if (flag!=null){
            if (flag == HXContract.GETTYPELIST){
                var selectPos:Int
                // The spinner is stopped for any payload, including null.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                if (any!=null){
                    val data = any as List<TypeListBean>
                    menuAdapter.setNewData(data)
                    // The grid is cleared before the emptiness check so that an empty result
                    // leaves no old children on screen.
                    dataAdapter.data.clear()
                    if (any.isEmpty()){
                        dataAdapter.notifyDataSetChanged()
                        requireView().findViewById<LinearLayout>(R.id.ll_type_title).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_loading_more).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_loading_more).text = "暂无数据,点击重试!"
                        // With no categories there is nothing to restore, so the stored choice is
                        // dropped and the retry prompt stays until the next load.
                        selectId = ""
                        return
                    }
                    // keep the previously selected category after a reload, otherwise fall back to the first one
                    selectPos = 0
                    if (selectId.isNotEmpty()){
                        // For example, with selectId "7" and reloaded ids ["3","7","9"], selectPos
                        // becomes 1; if "7" is no longer present, indexOfFirst returns -1 and the
                        // first entry is used.
                        selectPos = any.indexOfFirst { it.id == selectId }
                        if (selectPos==-1){
                            selectPos = 0
                        }
                    }
                    requireView().findViewById<LinearLayout>(R.id.ll_type_title).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_loading_more).visibility = View.GONE
                    dataAdapter.setNewData(data[selectPos].children)
                    requireView().findViewById<TextView>(R.id.tv_title).text = data[selectPos].name
                    menuAdapter.select(selectPos)
                    // Position 0 is the default anyway, so the id is cleared. A remembered id that
                    // vanished from the list is therefore not searched for again on later reloads.
                    if (selectPos==0){
                        selectId = ""
                    }
                }
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        activity?.run {
            Toast.makeText(this,message!!,Toast.LENGTH_SHORT).show()
        }
        // The retry prompt appears only when no categories are shown, so a failed refresh keeps
        // the existing list visible.
        if (menuAdapter.data.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.tv_loading_more).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_loading_more).text = "网络错误,点击重试!"
        }
    }

    override fun onNetError(isNetError: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        // Same handling as onFailed, but without a toast.
        if (menuAdapter.data.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.tv_loading_more).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_loading_more).text = "网络错误,点击重试!"
        }
    }

}
