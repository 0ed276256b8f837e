/*
 * Lets the user pick an address on an AMap map and returns it to the caller as "address",
 * "latitude" and "longitude" extras with RESULT_OK. Once coarse location is granted, each location
 * fix and each finished camera move runs a paged nearby POI search around the map centre into
 * pAdapter, and a reverse geocode of the fix fills cityCode. Tapping the search bar turns isSearch
 * on, which swaps in the search list, blocks nearby searches and sends keyword POI searches to
 * sAdapter; cancel turns it off again. The request methods set currentPage and searchPage, and the
 * two listeners read them to choose between replacing and appending rows. A nearby row returns at
 * once, but a search row is only marked on the map until the confirm view is tapped.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.PoiItemAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.PoiListBean
import com.mirero.store.huixiang.utils.KeyboardUtil
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_map_address.*

class MapAddressActivity : BaseActivity(), GeocodeSearch.OnGeocodeSearchListener {
    // Null until initMap runs; every later use goes through a safe call, so calls before then do
    // nothing.
    private var aMap: AMap? = null

    private var addressBottomSheet: BottomSheetBehavior<View>? = null

    // Set only by the location listener. Before the first fix (or with location refused) the
    // cancel and back-to-location clicks leave the map where it is, and a search has no centre.
    private lateinit var locationLatLonPoint: LatLonPoint

    // Centre of the current nearby list: the latest fix or the latest finished camera target.
    // Load-more pages reuse it so that they extend the same area.
    private lateinit var curLatLonPoint: LatLonPoint

    private lateinit var pAdapter: PoiItemAdapter

    private lateinit var sAdapter: PoiItemAdapter

    // 1-based page of the nearby list. roundPoiListener reads it when a response arrives: 1
    // replaces the rows, anything higher appends them.
    private var currentPage = 1

    // Same role as currentPage, for the keyword search list and searchListener.
    private var searchPage = 1

    // Empty until the first reverse geocode returns; it is passed as the city of every keyword
    // query.
    private var cityCode = ""

    // True while the search panel is shown. initRoundPoi returns early while it is set, so camera
    // moves made by picking a search result do not reload the nearby list.
    private var isSearch = false

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(
            3,
            "选择地址",
            "确定"
        )
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_map_address
    }

    override fun initView() {
        // Adapters are created here before initEvent so that it can attach load-more and click
        // listeners to them. initMap runs before checkPermission because the granted callback
        // works on aMap.
        addressBottomSheet = BottomSheetBehavior.from(bs_address_view)
        pAdapter = PoiItemAdapter(false)
        rcy_address_list.layoutManager = LinearLayoutManager(this)
        rcy_address_list.adapter = pAdapter

        sAdapter = PoiItemAdapter(true)
        rcy_search_address_list.layoutManager = LinearLayoutManager(this)
        rcy_search_address_list.adapter = sAdapter
        ll_public_right.visibility = View.GONE
        initMap()
        checkPermission()
        initEvent()
    }

    private fun initEvent() {
        ll_search_view.setOnClickListener {
            // Entering search mode only once, so repeated taps do not re-expand the sheet or
            // toggle the views again.
            if (!isSearch) {
                isSearch = true
                addressBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                ll_location_list_view.visibility = View.GONE
                iv_cur_position.visibility = View.GONE
                ll_search_list_view.visibility = View.VISIBLE
                ll_public_right.visibility = View.VISIBLE
            }
        }
        tv_cancel_search.setOnClickListener {
            if (isSearch) {
                // isSearch is cleared before the camera is moved. The camera-finish callback can
                // then reach initRoundPoi and refresh the nearby list for the fix instead of being
                // blocked.
                isSearch = false
                aMap?.clear(true)
                if (::locationLatLonPoint.isInitialized) moveMapCenter(
                    locationLatLonPoint.latitude,
                    locationLatLonPoint.longitude
                )
                addressBottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                KeyboardUtil.hideKeyboard(et_search_address)
                // This fires the TextWatcher, but initSearchPoi returns on empty text, so no query
                // is sent.
                et_search_address.setText("")
                ll_location_list_view.visibility = View.VISIBLE
                iv_cur_position.visibility = View.VISIBLE
                ll_search_list_view.visibility = View.GONE
                ll_public_right.visibility = View.GONE

                sAdapter.data.clear()
                sAdapter.notifyDataSetChanged()
                searchPage = 1
            }
        }

        et_search_address.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtil.hideKeyboard(et_search_address)
                initSearchPoi(true)
            }
            // Returning false leaves the IME action unhandled, so the default handling still runs
            // after the search.
            return@setOnEditorActionListener false
        }

        et_search_address.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs a fresh page-1 search on every edit. For example, typing three characters
                // sends three queries, each resetting searchPage to 1.
                initSearchPoi(true)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }


            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        iv_back_location.setOnClickListener {
            if (::locationLatLonPoint.isInitialized) moveMapCenter(
                locationLatLonPoint.latitude,
                locationLatLonPoint.longitude
            )
        }
        pAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // Passes curLatLonPoint so the next page stays centred where the current list was
                // loaded.
                initRoundPoi(false,curLatLonPoint)
            }
        })

        sAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                initSearchPoi(false)
            }
        })

        sAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // clear(true) keeps the my-location layer, so only the earlier search marker goes
                // and at most one pin shows.
                aMap?.clear(true)
                moveMapCenter(
                    (sAdapter.data[position] as PoiListBean).poiData.latLonPoint.latitude,
                    (sAdapter.data[position] as PoiListBean).poiData.latLonPoint.longitude
                )
                initMarkerOption(
                    (sAdapter.data[position] as PoiListBean).poiData.latLonPoint.latitude,
                    (sAdapter.data[position] as PoiListBean).poiData.latLonPoint.longitude
                )
                // Marks the row, which is what the confirm view looks for later.
                sAdapter.selectItem(position)
            }
        })
        pAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                val poi = (pAdapter.data[position] as PoiListBean).poiData
                val address =
                    poi.provinceName + poi.cityName + poi.adName + poi.title
                val intent = Intent()
                intent.putExtra("address", address)
                intent.putExtra(
                    "latitude",
                    (pAdapter.data[position] as PoiListBean).poiData.latLonPoint.latitude
                )
                intent.putExtra(
                    "longitude",
                    (pAdapter.data[position] as PoiListBean).poiData.latLonPoint.longitude
                )
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        ll_public_right.setOnClickListener {
            // Returns the marked row with the same extras as a nearby row. If no row is marked,
            // the tap does nothing.
            for (bean in sAdapter.data as MutableList<PoiListBean>) {
                if (bean.isSelected) {
                    val address =
                        bean.poiData.provinceName + bean.poiData.cityName + bean.poiData.adName + bean.poiData.title
                    val intent = Intent()
                    intent.putExtra("address", address)
                    intent.putExtra(
                        "latitude",
                        bean.poiData.latLonPoint.latitude
                    )
                    intent.putExtra(
                        "longitude",
                        bean.poiData.latLonPoint.longitude
                    )
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun checkPermission() {
        // Every location-driven setup waits for this grant. On refusal, no fix arrives, so the
        // nearby list stays empty, and keyword search runs with no bound and an empty cityCode.
        AndPermission.with(this)
            .runtime().permission(
                "android.permission.ACCESS_COARSE_LOCATION"
            ).onGranted {
                initLocation()
                initLocationListener()
                initCameraChangeListener()
            }.onDenied {
            }.start()
    }

    private fun initMap() {
        AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY")
        aMap = map_address_select.map
        val uiSettings = aMap?.uiSettings
        // Zoom controls are hidden; the camera is set in code at zoom 16.
        uiSettings?.isZoomControlsEnabled = false
    }

    private fun initLocation() {
        val locationStyle = MyLocationStyle()
        locationStyle.myLocationType(1)
        locationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_location
                )
            )
        )
        locationStyle.showMyLocation(true)
        locationStyle.strokeWidth(0f)
        locationStyle.radiusFillColor(Color.TRANSPARENT)
        aMap?.setMyLocationStyle(locationStyle)
        aMap?.isMyLocationEnabled = true
    }

    private fun initLocationListener() {
        aMap?.setOnMyLocationChangeListener {
            // locationLatLonPoint keeps the device fix, while curLatLonPoint starts there and then
            // follows the camera. Each fix zooms the map, reloads page 1 nearby and reverse
            // geocodes again.
            locationLatLonPoint = LatLonPoint(it.latitude, it.longitude)
            curLatLonPoint = LatLonPoint(it.latitude, it.longitude)
            initZoomMap()
            initRoundPoi(true,curLatLonPoint)
            getAddress(locationLatLonPoint)
        }
    }

    private fun initCameraChangeListener() {
        aMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(p0: CameraPosition?) {

            }

            override fun onCameraChangeFinish(result: CameraPosition) {
                // After any pan or camera move, page 1 is reloaded around the new target. During
                // search mode, initRoundPoi drops the call.
                curLatLonPoint = LatLonPoint(result.target.latitude, result.target.longitude)
                initRoundPoi(true,curLatLonPoint)
            }
        })
    }

    private fun initZoomMap() {
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(16f))
    }

    private fun moveMapCenter(latitude: Double, longitude: Double) {
        // The arguments are target, zoom, tilt and bearing, so each move also resets tilt and
        // rotation to 0.
        val cameraPosition =
            CameraPosition(
                LatLng(latitude, longitude),
                16f,
                0f,
                0f
            )
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        aMap?.moveCamera(cameraUpdate)
    }

    private fun initMarkerOption(latitude: Double, longitude: Double) {
        val markerOption = MarkerOptions()
        markerOption.position(LatLng(latitude, longitude))
        markerOption.draggable(false)//设置Marker不可拖动
        markerOption.icon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_cur_search_location
                )
            )
        )
        // 将Marker设置为贴地显示，可以双指下拉看效果
        markerOption.setFlat(true)
        aMap?.addMarker(markerOption)
    }

    private val roundPoiListener = object : PoiSearch.OnPoiSearchListener {
        override fun onPoiItemSearched(poiItem: PoiItem?, rcode: Int) {
        }

        override fun onPoiSearched(result: PoiResult, rcode: Int) {
            val list = arrayListOf<PoiListBean>()
            // Each PoiItem is wrapped as unselected, so a fresh page never carries a selection.
            for(item in result.pois){
                list.add(PoiListBean(item,false))
            }
            // On page 1 load-more is turned back on, after initRoundPoi turned it off. If page 1
            // is empty, only the empty view is shown and the adapter is not reset. On later pages,
            // an empty result calls loadMoreEnd, which stops further requests. For example, if
            // page 3 returns 0 items, the list ends at the 20 rows of pages 1 and 2.
            if(currentPage == 1){
                pAdapter.setEnableLoadMore(true)
                if(list.size>0){
                    ll_empty_view.visibility = View.GONE
                    pAdapter.setNewData(list)
                }else{
                    ll_empty_view.visibility = View.VISIBLE
                }
            }else{
                if(list.size>0){
                    pAdapter.addData(list)
                    pAdapter.loadMoreComplete()
                }else{
                    pAdapter.loadMoreEnd()
                }
            }
        }
    }

    private val searchListener = object : PoiSearch.OnPoiSearchListener {
        override fun onPoiItemSearched(poiItem: PoiItem?, rcode: Int) {
        }

        override fun onPoiSearched(result: PoiResult, rcode: Int) {
            val list = arrayListOf<PoiListBean>()
            for(item in result.pois){
                list.add(PoiListBean(item,false))
            }
            // Same page handling as roundPoiListener, applied to the search list and its empty
            // view.
            if(searchPage == 1){
                sAdapter.setEnableLoadMore(true)
                if(list.size>0){
                    ll_search_empty_view.visibility = View.GONE
                    sAdapter.setNewData(list)
                }else{
                    ll_search_empty_view.visibility = View.VISIBLE
                }
            }else{
                if(list.size>0){
                    sAdapter.addData(list)
                    sAdapter.loadMoreComplete()
                }else{
                    sAdapter.loadMoreEnd()
                }
            }
        }
    }

    private fun getAddress(latLonPoint: LatLonPoint){
        val geocodeSearch = GeocodeSearch(this)
        // Reverse geocodes within 200 of the point, in AMap coordinates. The result comes back on
        // this activity's onRegeocodeSearched.
        val query = RegeocodeQuery(latLonPoint, 200f,
            GeocodeSearch.AMAP)
        geocodeSearch.setOnGeocodeSearchListener(this)
        geocodeSearch.getFromLocationAsyn(query)
    }

    override fun onGeocodeSearched(result: GeocodeResult, p1: Int) {

    }

    override fun onRegeocodeSearched(result: RegeocodeResult, p1: Int) {
        // Only the city code is kept. It scopes the keyword searches made after this point.
        cityCode = result.regeocodeAddress.cityCode
    }

    /**
     * 区域POI
     */
    private fun initRoundPoi(isRefresh:Boolean,latLonPoint: LatLonPoint?) {
        // 尚未定位或处于搜索状态时不查询
        if (!::locationLatLonPoint.isInitialized||isSearch) {
            return
        }
        // A refresh restarts at page 1 and turns load-more off until page 1 arrives, where
        // roundPoiListener turns it back on. Otherwise currentPage is bumped before the request is
        // sent.
        if(isRefresh){
            currentPage = 1
            pAdapter.loadMoreComplete()
            pAdapter.setEnableLoadMore(false)
        }else{
            currentPage++
        }
        // Empty keyword, type and city, so the only limit on results is the circle around
        // latLonPoint. Each page holds up to 10 items. For example, after a refresh, two load-more
        // calls send pageNum 2 and then pageNum 3.
        val query = PoiSearch.Query("", "", "")
        query.pageSize = 10// 设置每页最多返回多少条poiitem
        query.pageNum = currentPage // 设置查第n页
        val poiSearch = PoiSearch(this, query)
        poiSearch.bound = PoiSearch.SearchBound(latLonPoint, 1000)
        poiSearch.setOnPoiSearchListener(roundPoiListener)
        poiSearch.searchPOIAsyn()
    }

    private fun initSearchPoi(isRefresh: Boolean) {
        // Empty text returns without touching the list or searchPage, so the old results stay
        // until a non-empty query replaces them.
        if (et_search_address.text.isEmpty()) {
            return
        }
        if(isRefresh){
            searchPage = 1
            sAdapter.loadMoreComplete()
            sAdapter.setEnableLoadMore(false)
        }else{
            searchPage++
        }
        val query =
            PoiSearch.Query(et_search_address.text.toString(), "", cityCode)
        query.pageSize = 10// 设置每页最多返回多少条poiitem
        query.pageNum = searchPage// 设置查第n页

        val poiSearch = PoiSearch(this, query)
        // The centre is the device fix, not the camera centre. Without a fix, no bound is set, and
        // the query is limited only by keyword and city.
        if (::locationLatLonPoint.isInitialized) poiSearch.bound = PoiSearch.SearchBound(locationLatLonPoint, 0)
        poiSearch.setOnPoiSearchListener(searchListener)
        poiSearch.searchPOIAsyn()
    }

    /**
     * 方法必须重写
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView needs each lifecycle call forwarded to it; here and in the overrides below, the
        // forward runs after the superclass call.
        map_address_select.onCreate(savedInstanceState)
    }

    /**
     * 方法必须重写
     */
    override fun onDestroy() {
        super.onDestroy()
        map_address_select.onDestroy()
    }

    /**
     * 方法必须重写
     */
    override fun onResume() {
        super.onResume()
        map_address_select.onResume()
    }

    /**
     * 方法必须重写
     */
    override fun onPause() {
        super.onPause()
        map_address_select.onPause()
    }

    /**
     * 方法必须重写
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        map_address_select.onSaveInstanceState(outState)
    }
}
