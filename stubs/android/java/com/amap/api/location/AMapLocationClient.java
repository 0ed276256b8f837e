// Stand-in for the AMap SDK (served, but the map needs native code, location a device and search AMap's
// servers, none of which is here): the map and search stand-ins call no service, so no key is needed.
package com.amap.api.location;

public class AMapLocationClient {
    public static void setApiKey(String apiKey) {
    }
}
