// Stand-in for the AMap SDK (served, but the map needs native code, location a device and search AMap's
// servers, none of which is here): where the map looks. The stand-in map is flat: tilt and bearing are
// taken but neither kept nor drawn.
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
