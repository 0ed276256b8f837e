// Stand-in for the AMap SDK (served, but the map needs native code, location a device and search AMap's
// servers, none of which is here): reverse geocode over the stand-in's own list of places
// (StandInPlaces): the point is taken to lie in the city of the nearest place. The answer reaches the
// listener after the call returns, as the real search's does.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInPlaces;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
                StandInPlaces.nearest(query.point).getCityCode()));
        OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(result, 1000));
    }
}
