// Stand-in for the AMap SDK (served, but the map needs native code, location a device and search AMap's
// servers, none of which is here): a place found by PoiSearch, with its distance in metres from the
// search centre (-1 without one).
package com.amap.api.services.core;

public class PoiItem {
    private final String title, provinceName, cityName, cityCode, adName;
    private final LatLonPoint latLonPoint;
    private final int distance;

    PoiItem(String title, LatLonPoint latLonPoint, String provinceName, String cityName, String cityCode,
            String adName, int distance) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adName = adName;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdName() {
        return adName;
    }

    public int getDistance() {
        return distance;
    }
}
