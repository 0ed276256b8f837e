// Stand-in for the AMap location SDK: see AMapLocationClient. Error code 0 means located.
package com.amap.api.location;

public class AMapLocation {
    private final String city;

    AMapLocation(String city) {
        this.city = city;
    }

    public int getErrorCode() {
        return 0;
    }

    public String getCity() {
        return city;
    }
}
