// Stand-in for the AMap SDK (served, but the map needs native code, location a device and search AMap's
// servers, none of which is here): how the map shows the user's location. The stand-in location has no
// accuracy, so no accuracy circle is drawn and its stroke and fill change nothing.
package com.amap.api.maps.model;

public class MyLocationStyle {
    /** The stand-in locates once; type 0 leaves the camera where it is, any other type moves it to the location. */
    private int type = 1;
    private BitmapDescriptor icon;
    private boolean show = true;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.show = show;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public int getMyLocationType() {
        return type;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }

    public boolean isMyLocationShowing() {
        return show;
    }
}
