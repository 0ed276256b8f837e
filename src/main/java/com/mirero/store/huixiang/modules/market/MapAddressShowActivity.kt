/*
 * Shows one fixed location on an AMap map. initView reads latitude and longitude from the intent
 * and takes the map from the MapView. It then zooms, centres the camera on the point and adds a
 * marker that cannot be dragged. All map calls go through the nullable aMap, so they do nothing if
 * the MapView returns no map. The lifecycle overrides pass onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy on to the MapView, which the AMap SDK needs in order to
 * create, draw and release the map.
 */
package com.mirero.store.huixiang.modules.market

import android.graphics.BitmapFactory
import android.os.Bundle

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity

class MapAddressShowActivity : BaseActivity() {
    override fun getTitleType(): BaseActivity.PublicTitleData {
        return BaseActivity.PublicTitleData(1,"店铺地址")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_map_address_show
    }
    private var aMap:AMap?=null
    override fun initView() {
        if (intent!=null)
        {
            // If the extras are missing, both values fall back to 0.0, so the map centres on
            // latitude 0, longitude 0.
            val latitude=intent!!.getDoubleExtra("latitude",0.0)
            val longitude=intent!!.getDoubleExtra("longitude",0.0)
            // initMap must run first, because it sets the aMap that the three later steps use.
            initMap()
            initZoomMap()
            //移动地图到中心点
            moveMapCenter(latitude,longitude)
            initMarkerOption(latitude,longitude)
        }
    }
    private fun initMap() {
        //初始化地图控制器对象
        AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY")
        findViewById<MapView>(R.id.map_address_select).map?.let {
            aMap = it
            // The zoom buttons are hidden, since the screen only shows one fixed point.
            it.uiSettings?.isZoomControlsEnabled=false
        }
    }

    private fun initZoomMap() {
        //地图放大 移动地图
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(16f))
    }

    /*
    移动地图中心点
 */
    private fun moveMapCenter(latitude: Double, longitude: Double) {
        // This position sets zoom 16 again, with tilt 0 and bearing 0, so this call alone fixes
        // the final view on the point.
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition(LatLng(latitude, longitude), 16f, 0f, 0f))
        aMap?.moveCamera(cameraUpdate)
    }/*
    处理markerOption
 */

    private fun initMarkerOption(latitude:Double,longitude:Double) {
        val markerOption = MarkerOptions()
        markerOption.apply {
            position(LatLng(latitude,longitude))
            draggable(false)
            icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_cur_search_location)
            ))
            // A flat marker lies on the map surface, so it turns and tilts with the map instead of
            // always facing the screen.
            isFlat = true
        }
        aMap?.addMarker(markerOption)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView receives the saved bundle here, matching what onSaveInstanceState below
        // writes into it.
        findViewById<MapView>(R.id.map_address_select).onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        findViewById<MapView>(R.id.map_address_select).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_address_select).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_address_select).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map_address_select).onSaveInstanceState(outState)
    }
}
