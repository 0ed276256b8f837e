/*
 * Shows a paged, sortable and filterable list of commodities and loads each page from HXPresent.
 * initView reads the launch extras, sets up the list and filter-drawer adapters, may request the
 * filter parameters, loads page one and then wires the listeners. Refresh, sort, search, filter
 * and load-more actions all go through getCommodityList, which builds its query from the shared
 * fields (page, sort, filters, city, store, category and search text). Replies come back through
 * onSuccess by flag, or through onFailed and onNetError, and mPager decides whether a reply
 * replaces the list or is appended to it.
 */
package com.mirero.store.huixiang.modules.market

import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommodityAdapter
import com.mirero.store.huixiang.adapter.FiltrateListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.bean.FiltrateListBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.KeyboardUtil
import com.mirero.store.huixiang.view.SortSelectTitle
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CommodityActivity : BaseActivity(), HXContract.View {

    /**
     * Comes from the "type" extra. It picks the title, is passed to CommodityAdapter, and is sent
     * in both requests, or as "" when 0.
     */
    private var type: Int = 0
    private lateinit var mAdapter: CommodityAdapter
    private var present: HXPresent? = null
    private lateinit var filtrateAdapter: FiltrateListAdapter
    private var cateIds = 0
    private var sCatId = 0
    /**
     * The page of the latest list request. A refresh sets it to 1, load-more adds one, and a
     * failed load-more takes one back off.
     */
    private var mPager = 1
    private var sortType = 1
    /**
     * Is 1 or 0 and is sent together with sortType. Sort 3 toggles it and sort 4 takes it from the
     * header's mode.
     */
    private var sortMode = 1
    private var paramSift = ""
    private var priceSift = ""
    private var cityId = ""
    private var storeId = ""


    // type 0 shows the input title, the others a centered title
    override fun getTitleType(): BaseActivity.PublicTitleData {
        return when (type) {
            0 -> BaseActivity.PublicTitleData(2, "")
            1 -> BaseActivity.PublicTitleData(1, "精品专区")
            2 -> BaseActivity.PublicTitleData(1, "优惠专区")
            3 -> BaseActivity.PublicTitleData(1, "会员专区")
            else -> BaseActivity.PublicTitleData(1, "")
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_commodity
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // storeId is only overwritten when the extra is present, so otherwise it stays "".
        intent?.let {
            type = it.getIntExtra("type", 0)
            cateIds = it.getIntExtra("cateIds", 0)
            sCatId = it.getIntExtra("sCatId", 0)
            if (it.hasExtra("storeId")) {
                storeId = it.getStringExtra("storeId")
            }
        }
        cityId = SharedPreferencesUtil.getCommonString(this, "city_id")
        mAdapter = CommodityAdapter(type)
        findViewById<RecyclerView>(R.id.rcy_commodity_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_commodity_list).adapter = mAdapter
        val emptyView = View.inflate(this, R.layout.empty_commodity_view, null)
        mAdapter.emptyView = emptyView
        // The empty view stays off until a first-page reply or failure turns it on, so it does not
        // appear while the first load is running.
        mAdapter.isUseEmpty(false)
        filtrateAdapter = FiltrateListAdapter(this)
        findViewById<RecyclerView>(R.id.rcy_filtrate_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_filtrate_list).adapter = filtrateAdapter
        // Filter parameters are fetched only when there is a category or a type. Otherwise the
        // header's filter entry is hidden.
        if (cateIds != 0 || type != 0) {
            getTypeParams()
        } else {
            findViewById<SortSelectTitle>(R.id.sst_sort_title).hideFiltrate()
        }

        getCommodityList(true)
        initEvent()
    }

    private fun initEvent() {
        mAdapter.setOnItemClickListener { _, _, i ->
            startActivity<CommodityDetailsActivity>("id" to mAdapter.data[i].id)
        }

        findViewById<SortSelectTitle>(R.id.sst_sort_title).setOnSortSelectListener(object : SortSelectTitle.OnSortSelectListener {
            override fun onSortSelect(sort: Int, mode: Int) {
                when (sort) {
                    // Sorts 1 and 2 always restart with mode 1.
                    1, 2 -> {
                        sortType = sort
                        sortMode = 1
                        getCommodityList(true)
                    }
                    3 -> {
                        // Tapping sort 3 again flips the mode. For example, with sortType 1, a tap
                        // on 3 gives sortType 3 and mode 1, and a second tap gives mode 0.
                        if (sortType == sort) {
                            sortMode = if (sortMode == 1) 0 else 1
                        } else {
                            sortType = sort
                            sortMode = 1
                        }
                        getCommodityList(true)
                    }
                    4 -> {
                        sortType = sort
                        // Header mode 2 maps to 1, and any other value maps to 0.
                        sortMode = if (mode == 2) 1 else 0
                        getCommodityList(true)
                    }
                    // Sort 5 only opens the filter drawer and sends no request.
                    5 -> findViewById<DrawerLayout>(R.id.dl_commodity_filtrate).openDrawer(Gravity.END)
                }
            }
        })

        findViewById<Button>(R.id.bt_ok).setOnClickListener {
            findViewById<DrawerLayout>(R.id.dl_commodity_filtrate).closeDrawer(Gravity.END)
            KeyboardUtil.hideKeyboard(findViewById<EditText>(R.id.et_search))
            // Confirming picks up only the price result. paramSift keeps the value set by the last
            // onParamChanged.
            priceSift = filtrateAdapter.priceResult
            getCommodityList(true)
        }

        findViewById<Button>(R.id.bt_reset).setOnClickListener {
            // Clears the drawer's selections only. priceSift and paramSift keep their values, and
            // no request is sent.
            filtrateAdapter.reSetList()
            KeyboardUtil.hideKeyboard(findViewById<EditText>(R.id.et_search))
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            getCommodityList(true)
        }

        mAdapter.setOnLoadMoreListener {
            getCommodityList(false)
        }

        filtrateAdapter.setOnRightSelectListener(object : FiltrateListAdapter.OnRightSelectListener {
            override fun onParamChanged() {
                priceSift = filtrateAdapter.priceResult
                paramSift = filtrateAdapter.filtrateResult
                getCommodityList(true)
            }
        })

        findViewById<TextView>(R.id.tv_public_right).setOnClickListener {
            getCommodityList(true)
        }

        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtil.hideKeyboard(findViewById<EditText>(R.id.et_search))
                getCommodityList(true)
            }
            // Returning false leaves the editor's default action handling in place.
            false
        }
    }

    private fun getTypeParams() {
        // Zero ids are sent as empty strings.
        present?.getTypeParams((if (cateIds == 0) "" else cateIds.toString()), if (type == 0) "" else type.toString(), false)
    }

    private fun getCommodityList(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh closes any pending load-more and turns load-more off, so a scroll cannot
            // trigger page 2 while page 1 is reloading. The reply handlers turn it back on.
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        } else {
            mPager++
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
        // The search text is read when the request is sent, so any trigger uses whatever is typed
        // at that moment.
        present?.getCommodityList(mPager.toString(), sortType.toString(), sortMode.toString(), cityId, storeId, if (type == 0) "" else type.toString()
                , if (cateIds == 0) "" else cateIds.toString(), priceSift, paramSift, findViewById<EditText>(R.id.et_search).text.toString()
                , "", if (sCatId == 0) "" else sCatId.toString())

    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETTYPEPARAMS -> data?.let {
                filtrateAdapter.setNewData(data as List<FiltrateListBean>)
            }
            HXContract.GETCOMMODITYLIST -> data?.let {
                val list: List<*> = data as List<*>
                // A page-1 reply replaces the list, stops the spinner and re-enables load-more. On
                // a later page, an empty list ends paging and any other list is appended.
                if (mPager <= 1) {
                    mAdapter.isUseEmpty(true)
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.setNewData(list as MutableList<CommodityBean>?)
                } else {
                    if (list.isEmpty()) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.addData(data as Collection<CommodityBean>)
                        mAdapter.loadMoreComplete()
                    }
                }
            }
        }

    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // State is rolled back only when isRefreshList is true. The toast is shown in every case.
        if (isRefreshList) {
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                // Rolls the page back so the next load-more asks for the same page. For example, a
                // failure on page 3 sets mPager to 2, and the retry requests 3 again.
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        toast(string!!)
    }

    override fun onNetError(showToast: Boolean) {
        mAdapter.isUseEmpty(true)
        // The filter request fails here too; only a page in flight is failed and asked for again.
        if (mPager <= 1) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else if (mAdapter.isLoading) {
            mPager--
            mAdapter.loadMoreFail()
        }
        if (showToast) {
            toast("请检查网络连接")
        }
    }
}
