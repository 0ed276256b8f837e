/*
 * Builds a city-specific shop home screen from a single HomeDataBean. getHomeData asks HXPresent
 * for that bean for the current city id, and the presenter answers through onSuccess, onFailed or
 * onNetError. On success, initHomeData fills a banner, two grids, a two-column list and three
 * showcase sections of five fixed slots each. The city comes from the arguments written by
 * newInstance and is replaced through initData, which hides the data-driven sections before
 * fetching again. Pull-to-refresh, the retry text and city changes all go through getHomeData, and
 * a scroll listener cross-fades three title bars.
 */
package com.mirero.store.huixiang.modules.home

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.melbera.lib.base.BaseFragment
import com.melbera.lib.commonutils.DensityUtils
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.HomeFreeAdapter
import com.mirero.store.huixiang.adapter.HomeModuleAdapter
import com.mirero.store.huixiang.adapter.HomeSaleAdapter
import com.mirero.store.huixiang.bean.HomeDataBean
import com.mirero.store.huixiang.modules.market.CommodityActivity
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.modules.mine.WebActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.MyImageLoader
import com.mirero.store.huixiang.view.MyScrollView
import com.mirero.store.huixiang.view.NoScrollGridView
import com.mirero.store.huixiang.zxing.activity.CaptureActivity
import com.xw.banner.Banner
import com.yanzhenjie.permission.AndPermission

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Implements HXContract.View so the presenter built with `this` can report results back through
 * onSuccess, onFailed and onNetError.
 */
class HomeFragment : BaseFragment(), HXContract.View {

    override fun beForInitView() {
        present = HXPresent(this)
        // ImmersionBar switches the status bar to dark icons and uses home_top as the title bar,
        // so that view is kept clear of the status bar; this needs the fragment's view to exist
        // already, or view!! throws.
        ImmersionBar.with(activity!!)
                .statusBarDarkFont(true)
                .titleBar(view!!.findViewById<View>(R.id.home_top))
                .init()
    }

    override fun initView() {
        // Both keys must be in the arguments: the !! calls throw if the fragment was not built
        // with newInstance or an equivalent bundle.
        cityId = arguments!!.getString("cityId")!!
        cityName = arguments!!.getString("cityName")!!
        present = HXPresent(this)
        view!!.findViewById<Banner>(R.id.home_banner_view).setBannerStyle(0)
        // Only the loader and style are set here; the image list and click handling are attached
        // on every successful load in initHomeData.
        view!!.findViewById<Banner>(R.id.home_banner_view).setImageLoader(MyImageLoader())
        moduleAdapter = HomeModuleAdapter(context)
        view!!.findViewById<NoScrollGridView>(R.id.home_module_view).adapter = moduleAdapter
        saleAdapter = HomeSaleAdapter(context)
        view!!.findViewById<NoScrollGridView>(R.id.home_sale_sort).adapter = saleAdapter
        freeAdapter = HomeFreeAdapter()
        // The free-activity goods are laid out two per row.
        view!!.findViewById<RecyclerView>(R.id.rcy_home_free).layoutManager = GridLayoutManager(context, 2)
        view!!.findViewById<RecyclerView>(R.id.rcy_home_free).adapter = freeAdapter
        // Loading starts before the listeners are wired; for an empty or "0" city id getHomeData
        // only shows the empty-city panel and sends no request.
        getHomeData()
        initEvent()
    }

    /**
     * Called with a newly chosen city; it only resets and reloads when the id differs from the
     * current one.
     */
    override fun initData(cityId: String, cityName: String) {
        // Choosing the same city again does nothing, so no request is repeated and the content on
        // screen stays as it is.
        if (this.cityId != cityId) {
            this.cityId = cityId
            this.cityName = cityName
            // Only the module adapter is emptied; the sale and free adapters keep their old items,
            // but their containers are hidden below until the next onSuccess decides again what is
            // visible.
            moduleAdapter.clear()
            view!!.findViewById<ImageView>(R.id.iv_home_lottery).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_rank_list).visibility = View.GONE
            view!!.findViewById<NoScrollGridView>(R.id.home_sale_sort).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rl_home_free).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_content).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_discount_content).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_member_content).visibility = View.GONE
            // Uses the new cityId and cityName just stored, so the address labels show the new
            // name before the response arrives.
            getHomeData()
        }
    }

    /**
     * Wires every tap, scroll and refresh handler once; the showcase slot and banner handlers are
     * set later in initHomeData because they need the loaded data.
     */
    private fun initEvent() {
        view!!.findViewById<LinearLayout>(R.id.ll_home_search_1).setOnClickListener {
            activity?.let { it1 -> it1.startActivity<SearchActivity>() }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_home_rank).setOnClickListener {
            activity?.let { it1 -> it1.startActivity<RankActivity>() }
        }
        view!!.findViewById<ImageView>(R.id.iv_home_lottery).setOnClickListener {
            // The lottery image passes lotteryType "0" as a string; the free panel and every
            // free-list item pass "1".
            activity?.let { it1 -> it1.startActivity<LotteryActivity>("lotteryType" to "0") }
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_home_free).setOnClickListener {
            activity?.let { it1 -> it1.startActivity<LotteryActivity>("lotteryType" to "1") }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_home_boutique).setOnClickListener {
            // The three area headers open CommodityActivity with type 1, 2 and 3; banners of type
            // 3 with id "1", "2" or "3" open the same three screens.
            activity?.let { it1 -> it1.startActivity<CommodityActivity>("type" to 1) }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_home_discount).setOnClickListener {
            activity?.let { it1 -> it1.startActivity<CommodityActivity>("type" to 2) }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_home_member).setOnClickListener {
            activity?.let { it1 -> it1.startActivity<CommodityActivity>("type" to 3) }
        }
        view!!.findViewById<LinearLayout>(R.id.tv_address_select).setOnClickListener {
            // The request is started on the host activity, so the result with request code 10001
            // goes to the activity's onActivityResult, not to this fragment; the tv_select_city
            // label below does the same.
            activity?.let { it1 -> it1.startActivityForResult<CityPickerActivity>(10001) }
        }
        view!!.findViewById<TextView>(R.id.tv_select_city).setOnClickListener {
            activity?.let { it1 -> it1.startActivityForResult<CityPickerActivity>(10001) }
        }
        view!!.findViewById<TextView>(R.id.tv_loading_more).setOnClickListener {
            // A tap is not a swipe gesture, so the spinner is turned on by hand; every path out of
            // getHomeData or the presenter callbacks turns it off again.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            getHomeData()
        }
        // Every item opens the same lottery screen; the tapped position is ignored.
        freeAdapter.setOnItemClickListener { _, _, _ ->
            activity?.let { it1 -> it1.startActivity<LotteryActivity>("lotteryType" to "1") }
        }
        // Fade between the three title bars depending on the scroll offset
        view!!.findViewById<MyScrollView>(R.id.sv_home_view).setOnScrollListener {
            // The fade range is 180 dp in pixels; for example, at a density of 2 the offset is 360
            // px and the halfway point is 180 px.
            val offset = DensityUtils.dp2px(activity, 180f)
            when {
                // At the top (offset 0 or less) only the third title bar is visible.
                it <= 0 -> {
                    view!!.findViewById<LinearLayout>(R.id.home_title_1).alpha = 0f
                    view!!.findViewById<LinearLayout>(R.id.home_title_2).alpha = 0f
                    view!!.findViewById<LinearLayout>(R.id.home_title_3).alpha = 1f
                }
                // Past the full range, for example a scroll of 400 against an offset of 360, only
                // the second title bar is visible.
                offset - it < 0 -> {
                    view!!.findViewById<LinearLayout>(R.id.home_title_1).alpha = 0f
                    view!!.findViewById<LinearLayout>(R.id.home_title_2).alpha = 1f
                    view!!.findViewById<LinearLayout>(R.id.home_title_3).alpha = 0f
                }
                else -> {
                    // Within the range, the first half fades out bar 1 and the second half fades
                    // in bar 2; bar 3 is always hidden here.
                    val halfOffset = offset / 2
                    if (it - halfOffset <= 0) {
                        // With a half offset of 180, a scroll of 90 gives rate 0.5, so bar 1 is at
                        // 0.5 and bar 2 at 0; a scroll of 150 gives about 0.17, so bar 2 shows at
                        // 0.3.
                        val rate = (halfOffset - it) / halfOffset.toFloat()
                        view!!.findViewById<LinearLayout>(R.id.home_title_1).alpha = rate
                        view!!.findViewById<LinearLayout>(R.id.home_title_2).alpha = if (rate < 0.3) 0.3f else 0f
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.home_title_1).alpha = 0f
                        // A scroll of 270 with a half offset of 180 gives 0.3 + 90/180 = 0.8 for
                        // bar 2.
                        view!!.findViewById<LinearLayout>(R.id.home_title_2).alpha = 0.3f + (it - halfOffset) / halfOffset.toFloat()
                    }
                    view!!.findViewById<LinearLayout>(R.id.home_title_3).alpha = 0f
                }
            }
        }
        // Reloads for the current cityId; if that id is empty or "0", getHomeData clears the
        // spinner itself, because no presenter callback will follow.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener { getHomeData() }
        // The tapped position indexes the sale adapter's current list, so the grid and the adapter
        // must keep the same item order.
        view!!.findViewById<NoScrollGridView>(R.id.home_sale_sort).setOnItemClickListener { _, _, position, _ ->
            activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to saleAdapter.getDataList()[position].id) }
        }
        // Channel taps open CommodityActivity with type 0 and the channel id as cateIds, converted
        // with toInt.
        view!!.findViewById<NoScrollGridView>(R.id.home_module_view).setOnItemClickListener { _, _, position, _ ->
            activity?.let { it1 -> it1.startActivity<CommodityActivity>("type" to 0, "cateIds" to moduleAdapter.getDataList()[position].id.toInt()) }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_scanner_code).setOnClickListener {
            checkPermission()
        }
    }

    /**
     * Public so the host can return the scroll view to the top.
     */
    fun backToHead() {
        view!!.findViewById<MyScrollView>(R.id.sv_home_view).scrollTo(0, 0)
    }

    /**
     * Asks for the camera permission at runtime before the scanner is opened; if it is denied,
     * nothing happens.
     */
    private fun checkPermission() {
        AndPermission.with(activity as Context?)
                .runtime()
                .permission("android.permission.CAMERA")
                .onGranted {
                    // As with the city picker, the request is started on the activity, so the
                    // result with code 10002 is delivered to the activity.
                    activity?.let { it1 -> it1.startActivityForResult<CaptureActivity>(10002) }
                }
                .onDenied {
                }
                .start()
    }

    /**
     * The only place a home-data request is sent; it first checks the city id and shows the
     * empty-city panel instead when there is nothing to load.
     */
    private fun getHomeData() {
        // An empty id hides the three address labels, shows the empty-city panel with a
        // city-selection prompt and stops the spinner, because this may have been called from a
        // refresh.
        if (cityId.isEmpty()) {
            view!!.findViewById<TextView>(R.id.tv_address_1).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_address_2).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_address_3).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_empty_city).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_city_info).text = "请选择开通城市"
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            return
        }
        // The id "0" gets the same panel with a different message, and no request is sent.
        if (cityId == "0") {
            view!!.findViewById<TextView>(R.id.tv_address_1).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_address_2).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_address_3).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_empty_city).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_city_info).text = "很抱歉，当前城市暂未开通"
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            return
        }
        // A loadable city: the name is shown in all three address labels and the empty panel is
        // hidden before the request goes out.
        view!!.findViewById<TextView>(R.id.tv_address_1).text = cityName
        view!!.findViewById<TextView>(R.id.tv_address_2).text = cityName
        view!!.findViewById<TextView>(R.id.tv_address_3).text = cityName
        view!!.findViewById<TextView>(R.id.tv_address_1).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_address_2).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_address_3).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_empty_city).visibility = View.GONE
        // present is null only before beForInitView or initView has assigned it; in that case the
        // call is skipped and no callback follows.
        present?.getHomeData(cityId)
    }

    /**
     * Applies one response to every section, choosing visibility from the data, so a section with
     * no items stays hidden.
     */
    private fun initHomeData(homeData: HomeDataBean) {
        // The banner only needs image URLs; the full banner objects are kept in homeData for the
        // click handler.
        val bannerList = ArrayList<String>()
        homeData.banners.forEach {
            bannerList.add(it.img_url)
        }
        view!!.findViewById<Banner>(R.id.home_banner_view).setImages(bannerList)
        view!!.findViewById<Banner>(R.id.home_banner_view).start()
        // The listener captures this homeData and is replaced on every load, so the tapped index
        // always refers to the latest banner list. Type 1 opens a commodity, type 2 a web page,
        // type 3 one of three commodity lists by id, and type 0 a store; any other type, or a type
        // 3 id outside "1"–"3", does nothing.
        view!!.findViewById<Banner>(R.id.home_banner_view).setOnBannerListener {
            when (homeData.banners[it].type) {
                1 -> {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.banners[it].id) }
                }
                2 -> {
                    // The ad page is opened with a fixed id "0", a fixed title and the banner's
                    // ad_url.
                    activity?.let { it1 -> it1.startActivity<WebActivity>("id" to "0", "title" to "广告","url" to homeData.banners[it].ad_url) }
                }
                3 -> {
                    when (homeData.banners[it].id) {
                        "1" -> {
                            activity?.let { it1 -> it1.startActivity<CommodityActivity>("type" to 1) }
                        }
                        "2" -> {
                            activity?.let { it1 -> it1.startActivity<CommodityActivity>("type" to 2) }
                        }
                        "3" -> {
                            activity?.let { it1 -> it1.startActivity<CommodityActivity>("type" to 3) }
                        }
                    }
                }
                0 -> {
                    activity?.let { it1 -> it1.startActivity<StoreDetailsActivity>("storeId" to homeData.banners[it].id) }
                }
            }
        }
        moduleAdapter.setNewData(homeData.channels)
        // The lottery image is shown only when lotter is non-null, and it is loaded only in that
        // case.
        view!!.findViewById<ImageView>(R.id.iv_home_lottery).visibility = if (homeData.lotter != null) View.VISIBLE else View.GONE
        homeData.lotter?.let {
            GlideImageLoader().displayImage(activity, it.img_url, view!!.findViewById<ImageView>(R.id.iv_home_lottery))
        }
        // The ranking header and the grid share one emptiness test, so they appear and disappear
        // together.
        view!!.findViewById<LinearLayout>(R.id.ll_rank_list).visibility = if (homeData.sales_ranking.isNotEmpty()) View.VISIBLE else View.GONE
        view!!.findViewById<NoScrollGridView>(R.id.home_sale_sort).visibility = if (homeData.sales_ranking.isNotEmpty()) View.VISIBLE else View.GONE
        saleAdapter.setNewData(homeData.sales_ranking)
        // The free panel depends on the goods list, not on the panel image; with no goods the
        // panel is hidden and the previous goods stay in the adapter.
        if (homeData.power_activity.goods.isNotEmpty()) {
            view!!.findViewById<RelativeLayout>(R.id.rl_home_free).visibility = View.VISIBLE
            GlideImageLoader().displayImage(activity, homeData.power_activity.img_url, view!!.findViewById<ImageView>(R.id.iv_buy_free))
            freeAdapter.setNewData(homeData.power_activity.goods)
        } else {
            view!!.findViewById<RelativeLayout>(R.id.rl_home_free).visibility = View.GONE
        }
        // Each showcase area has five fixed slots. Slot n is filled when the list has more than
        // n-1 items, so a list of 3 shows slots 1–3 and leaves 4 and 5 hidden, and items after the
        // fifth are not shown.
        if (homeData.boutique_area.list.isEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_content).visibility = View.GONE
        } else {
            // All five slots are hidden first, because an earlier load may have shown more slots
            // than this one needs.
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_1).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_2).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_3).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_4).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_5).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_content).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_home_boutique).text = homeData.boutique_area.name
            view!!.findViewById<TextView>(R.id.tv_boutique_info).text = homeData.boutique_area.title
            // Slot 1 needs no size check: this branch runs only when the list is not empty.
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_1).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_boutique_title_1).text = homeData.boutique_area.list[0].name
            view!!.findViewById<TextView>(R.id.tv_boutique_info_1).text = homeData.boutique_area.list[0].title
            GlideImageLoader().displayImage(activity, homeData.boutique_area.list[0].cover_url, view!!.findViewById<ImageView>(R.id.iv_boutique_1))
            // Each load installs a new listener that captures the current homeData, so a tap opens
            // the item now shown in that slot.
            view!!.findViewById<LinearLayout>(R.id.ll_boutique_1).setOnClickListener {
                activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.boutique_area.list[0].id) }
            }
            // Each later slot follows the same pattern as slot 1, shifted by one index and guarded
            // by a size check.
            if (homeData.boutique_area.list.size > 1) {
                view!!.findViewById<LinearLayout>(R.id.ll_boutique_2).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_boutique_title_2).text = homeData.boutique_area.list[1].name
                view!!.findViewById<TextView>(R.id.tv_boutique_info_2).text = homeData.boutique_area.list[1].title
                GlideImageLoader().displayImage(activity, homeData.boutique_area.list[1].cover_url, view!!.findViewById<ImageView>(R.id.iv_boutique_2))
                view!!.findViewById<LinearLayout>(R.id.ll_boutique_2).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.boutique_area.list[1].id) }
                }
            }
            if (homeData.boutique_area.list.size > 2) {
                view!!.findViewById<LinearLayout>(R.id.ll_boutique_3).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_boutique_title_3).text = homeData.boutique_area.list[2].name
                view!!.findViewById<TextView>(R.id.tv_boutique_info_3).text = homeData.boutique_area.list[2].title
                GlideImageLoader().displayImage(activity, homeData.boutique_area.list[2].cover_url, view!!.findViewById<ImageView>(R.id.iv_boutique_3))
                view!!.findViewById<LinearLayout>(R.id.ll_boutique_3).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.boutique_area.list[2].id) }
                }
            }
            if (homeData.boutique_area.list.size > 3) {
                view!!.findViewById<LinearLayout>(R.id.ll_boutique_4).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_boutique_title_4).text = homeData.boutique_area.list[3].name
                view!!.findViewById<TextView>(R.id.tv_boutique_info_4).text = homeData.boutique_area.list[3].title
                GlideImageLoader().displayImage(activity, homeData.boutique_area.list[3].cover_url, view!!.findViewById<ImageView>(R.id.iv_boutique_4))
                view!!.findViewById<LinearLayout>(R.id.ll_boutique_4).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.boutique_area.list[3].id) }
                }
            }
            if (homeData.boutique_area.list.size > 4) {
                view!!.findViewById<LinearLayout>(R.id.ll_boutique_5).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_boutique_title_5).text = homeData.boutique_area.list[4].name
                view!!.findViewById<TextView>(R.id.tv_boutique_info_5).text = homeData.boutique_area.list[4].title
                GlideImageLoader().displayImage(activity, homeData.boutique_area.list[4].cover_url, view!!.findViewById<ImageView>(R.id.iv_boutique_5))
                view!!.findViewById<LinearLayout>(R.id.ll_boutique_5).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.boutique_area.list[4].id) }
                }
            }
        }
        // integral_area fills the views whose ids start with ll_discount, using the same five-slot
        // scheme as the boutique area.
        if (homeData.integral_area.list.isEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.ll_discount_content).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_discount_1).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_discount_2).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_discount_3).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_discount_4).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_discount_5).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_discount_content).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_discount_title).text = homeData.integral_area.name
            view!!.findViewById<TextView>(R.id.tv_discount_info).text = homeData.integral_area.title
            view!!.findViewById<LinearLayout>(R.id.ll_discount_1).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_discount_title_1).text = homeData.integral_area.list[0].name
            view!!.findViewById<TextView>(R.id.tv_discount_info_1).text = homeData.integral_area.list[0].title
            GlideImageLoader().displayImage(activity, homeData.integral_area.list[0].cover_url, view!!.findViewById<ImageView>(R.id.iv_discount_1))
            view!!.findViewById<LinearLayout>(R.id.ll_discount_1).setOnClickListener {
                activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.integral_area.list[0].id) }
            }
            if (homeData.integral_area.list.size > 1) {
                view!!.findViewById<LinearLayout>(R.id.ll_discount_2).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_discount_title_2).text = homeData.integral_area.list[1].name
                view!!.findViewById<TextView>(R.id.tv_discount_info_2).text = homeData.integral_area.list[1].title
                GlideImageLoader().displayImage(activity, homeData.integral_area.list[1].cover_url, view!!.findViewById<ImageView>(R.id.iv_discount_2))
                view!!.findViewById<LinearLayout>(R.id.ll_discount_2).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.integral_area.list[1].id) }
                }
            }
            if (homeData.integral_area.list.size > 2) {
                view!!.findViewById<LinearLayout>(R.id.ll_discount_3).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_discount_title_3).text = homeData.integral_area.list[2].name
                view!!.findViewById<TextView>(R.id.tv_discount_info_3).text = homeData.integral_area.list[2].title
                GlideImageLoader().displayImage(activity, homeData.integral_area.list[2].cover_url, view!!.findViewById<ImageView>(R.id.iv_discount_3))
                view!!.findViewById<LinearLayout>(R.id.ll_discount_3).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.integral_area.list[2].id) }
                }
            }
            if (homeData.integral_area.list.size > 3) {
                view!!.findViewById<LinearLayout>(R.id.ll_discount_4).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_discount_title_4).text = homeData.integral_area.list[3].name
                view!!.findViewById<TextView>(R.id.tv_discount_info_4).text = homeData.integral_area.list[3].title
                GlideImageLoader().displayImage(activity, homeData.integral_area.list[3].cover_url, view!!.findViewById<ImageView>(R.id.iv_discount_4))
                view!!.findViewById<LinearLayout>(R.id.ll_discount_4).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.integral_area.list[3].id) }
                }
            }
            if (homeData.integral_area.list.size > 4) {
                view!!.findViewById<LinearLayout>(R.id.ll_discount_5).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_discount_title_5).text = homeData.integral_area.list[4].name
                view!!.findViewById<TextView>(R.id.tv_discount_info_5).text = homeData.integral_area.list[4].title
                GlideImageLoader().displayImage(activity, homeData.integral_area.list[4].cover_url, view!!.findViewById<ImageView>(R.id.iv_discount_5))
                view!!.findViewById<LinearLayout>(R.id.ll_discount_5).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.integral_area.list[4].id) }
                }
            }
        }
        // discount_area fills the views whose ids start with ll_member, again with the five-slot
        // scheme.
        if (homeData.discount_area.list.isEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.ll_member_content).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_member_1).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_member_2).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_member_3).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_member_4).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_member_5).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_member_content).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_member_title).text = homeData.discount_area.name
            view!!.findViewById<TextView>(R.id.tv_member_info).text = homeData.discount_area.title
            view!!.findViewById<LinearLayout>(R.id.ll_member_1).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_member_title_1).text = homeData.discount_area.list[0].name
            view!!.findViewById<TextView>(R.id.tv_member_info_1).text = homeData.discount_area.list[0].title
            GlideImageLoader().displayImage(activity, homeData.discount_area.list[0].cover_url, view!!.findViewById<ImageView>(R.id.iv_member_1))
            view!!.findViewById<LinearLayout>(R.id.ll_member_1).setOnClickListener {
                activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.discount_area.list[0].id) }
            }
            if (homeData.discount_area.list.size > 1) {
                view!!.findViewById<LinearLayout>(R.id.ll_member_2).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_member_title_2).text = homeData.discount_area.list[1].name
                view!!.findViewById<TextView>(R.id.tv_member_info_2).text = homeData.discount_area.list[1].title
                GlideImageLoader().displayImage(activity, homeData.discount_area.list[1].cover_url, view!!.findViewById<ImageView>(R.id.iv_member_2))
                view!!.findViewById<LinearLayout>(R.id.ll_member_2).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.discount_area.list[1].id) }
                }
            }
            if (homeData.discount_area.list.size > 2) {
                view!!.findViewById<LinearLayout>(R.id.ll_member_3).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_member_title_3).text = homeData.discount_area.list[2].name
                view!!.findViewById<TextView>(R.id.tv_member_info_3).text = homeData.discount_area.list[2].title
                GlideImageLoader().displayImage(activity, homeData.discount_area.list[2].cover_url, view!!.findViewById<ImageView>(R.id.iv_member_3))
                view!!.findViewById<LinearLayout>(R.id.ll_member_3).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.discount_area.list[2].id) }
                }
            }
            if (homeData.discount_area.list.size > 3) {
                view!!.findViewById<LinearLayout>(R.id.ll_member_4).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_member_title_4).text = homeData.discount_area.list[3].name
                view!!.findViewById<TextView>(R.id.tv_member_info_4).text = homeData.discount_area.list[3].title
                GlideImageLoader().displayImage(activity, homeData.discount_area.list[3].cover_url, view!!.findViewById<ImageView>(R.id.iv_member_4))
                view!!.findViewById<LinearLayout>(R.id.ll_member_4).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.discount_area.list[3].id) }
                }
            }
            if (homeData.discount_area.list.size > 4) {
                view!!.findViewById<LinearLayout>(R.id.ll_member_5).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_member_title_5).text = homeData.discount_area.list[4].name
                view!!.findViewById<TextView>(R.id.tv_member_info_5).text = homeData.discount_area.list[4].title
                GlideImageLoader().displayImage(activity, homeData.discount_area.list[4].cover_url, view!!.findViewById<ImageView>(R.id.iv_member_5))
                view!!.findViewById<LinearLayout>(R.id.ll_member_5).setOnClickListener {
                    activity?.let { it1 -> it1.startActivity<CommodityDetailsActivity>("id" to homeData.discount_area.list[4].id) }
                }
            }
        }
    }

    /**
     * Only a GETHOMEDATA result with non-null data is handled; any other flag or null data is
     * ignored and leaves the spinner unchanged.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when {
            flag == HXContract.GETHOMEDATA && data != null -> {
                // The cast relies on the presenter returning a HomeDataBean for this flag.
                val homeData = data as HomeDataBean
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                // On success the retry text shown by an earlier failure is hidden again.
                view!!.findViewById<TextView>(R.id.tv_loading_more).visibility = View.GONE
                initHomeData(homeData)
            }
        }
    }

    /**
     * A failed request stops the spinner, shows the retry text (whose tap calls getHomeData again)
     * and, while attached to an activity, shows the message in a toast.
     */
    override fun onFailed(message: String?, isRefreshList: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        view!!.findViewById<TextView>(R.id.tv_loading_more).visibility = View.VISIBLE
        activity?.let {
            Toast.makeText(it, message!!, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Network errors show the same retry state as onFailed, without a toast.
     */
    override fun onNetError(isNetError: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        view!!.findViewById<TextView>(R.id.tv_loading_more).visibility = View.VISIBLE
    }

    /**
     * The empty default leads getHomeData to the empty-city prompt; initView replaces it with the
     * argument value.
     */
    private var cityId = ""
    private var cityName = ""
    /**
     * The adapters are created in initView; initData and initEvent use them, so calling either
     * before initView throws UninitializedPropertyAccessException.
     */
    private lateinit var moduleAdapter: HomeModuleAdapter
    private lateinit var saleAdapter: HomeSaleAdapter
    private lateinit var freeAdapter: HomeFreeAdapter
    /**
     * Nullable so getHomeData can skip the request safely before the presenter is created.
     */
    private var present: HXPresent? = null

    override fun getLayoutResource() = R.layout.fragment_home

    companion object {
        /**
         * Stores the city under the keys that initView reads with !!, so this is the way to create
         * the fragment with the arguments it requires.
         */
        fun newInstance(cityId: String,cityName: String): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putString("cityId", cityId)
            bundle.putString("cityName", cityName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
