/*
 * Lets the user pick a city from a server list or from the device location, and returns the choice
 * to the caller. The city list request and the location request run at the same time, and either
 * may answer first. headLocation carries the location text into the head row whichever way round
 * they arrive. A tap on a listed city returns at once. A tap on the located city first asks the
 * server for its id by name and returns when GETCITYIDFROMNAME answers.
 */
package com.mirero.store.huixiang.modules.home

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.amap.api.location.AMapLocationClient
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CityListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CityBean
import com.mirero.store.huixiang.bean.CityListBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_city_picker.*

/**
 * Started for result 10001; the chosen city goes back as "city_id" and "city_name".
 */
class CityPickerActivity : BaseActivity(), HXContract.View {
    // The presenter is created in beForSetContentView, before initView makes its first request.
    private var present: HXPresent? = null
    private lateinit var mAdapter: CityListAdapter
    private var locationClient: AMapLocationClient? = null
    // The located city's name, empty until the location has answered.
    private var locationCity = ""
    // Holds the head row's text: "定位中" at first, then the city name or "定位失败".
    private var headLocation = "定位中"

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "选择城市")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_city_picker
    }

    override fun initView() {
        mAdapter = CityListAdapter(this)
        rcy_city_list.layoutManager = LinearLayoutManager(this)
        rcy_city_list.adapter = mAdapter
        // The located city has no id: its id is asked from the server by name.
        mAdapter.setOnItemClickListener { id, name ->
            if (id.isNotEmpty()) {
                backWithCity(id, name)
            } else if (locationCity.isNotEmpty()) {
                // When location has not succeeded, a tap on the head row does nothing.
                present?.getCityIdFromName(locationCity)
            }
        }
        present?.getCityList()
        // Permission and location start right after the list request, so both run at once.
        checkPermission()
    }

    private fun checkPermission() {
        AndPermission.with(this)
            .runtime().permission(
                "android.permission.ACCESS_COARSE_LOCATION"
            ).onGranted {
                startLocation()
            }.onDenied {
                showLocation("定位失败")
            }.start()
    }

    private fun startLocation() {
        AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY")
        val client = AMapLocationClient(applicationContext)
        locationClient = client
        // One answer is enough.
        client.setLocationListener { location ->
            client.stopLocation()
            // Only error code 0 with a non-empty city counts; any other answer shows the failure
            // text.
            if (location != null && location.errorCode == 0 && !location.city.isNullOrEmpty()) {
                locationCity = location.city
                showLocation(locationCity)
            } else {
                showLocation("定位失败")
            }
        }
        client.startLocation()
    }

    // The head row may not be there yet; it takes the text when the list arrives.
    private fun showLocation(text: String) {
        headLocation = text
        // mAdapter is set in initView before checkPermission runs, so both callbacks find it.
        mAdapter.setHeadLocation(text)
    }

    private fun backWithCity(id: String, name: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra("city_id", id).putExtra("city_name", name))
        finish()
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.CITYLIST -> {
                if (data != null) {
                    val city = data as CityBean
                    // The head row (location and hot cities) first, then each initial followed by
                    // its cities.
                    val list = arrayListOf(CityListBean(false, true, "", "", "", "", city.hot))
                    // Groups A with two cities and B with one give 1 + (1 + 2) + (1 + 1) = 6
                    // items.
                    for (group in city.ordinary) {
                        list.add(CityListBean(true, false, group.key, "", "", group.key))
                        for (c in group.list) {
                            list.add(CityListBean(false, false, group.key, c.id, c.name, c.initial))
                        }
                    }
                    // Takes the location text known so far; later changes arrive through
                    // setHeadLocation.
                    list[0].location = headLocation
                    mAdapter.setNewData(list)
                }
            }
            HXContract.GETCITYIDFROMNAME -> {
                if (data != null) {
                    // The server supplies only the id, and the name returned is the located
                    // city's.
                    backWithCity(data as String, locationCity)
                }
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        // A null message throws at the !!.
        Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        // A false flag shows nothing.
        if (isNetError) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // locationClient stays null when permission was denied, so the release is skipped.
        locationClient?.onDestroy()
    }
}
