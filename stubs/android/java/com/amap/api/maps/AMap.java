// Stand-in for the AMap SDK (served, but the map needs native code, location a device and search AMap's
// servers, none of which is here): the map's state (camera, markers, my location) and its listeners,
// drawn by MapView. Camera moves are reported to the OnCameraChangeListener after the call returns, as
// the real map does. The user's location is a setting, the string resource amap_stub_location
// ("latitude,longitude"); enabling my location reports it once, after the call returns.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<MarkerOptions> markers = new ArrayList<>();
    LatLng target;
    float zoom = 10;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    LatLng myLocation;
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationListener;
    private OnCameraChangeListener cameraListener;

    AMap(MapView view) {
        this.view = view;
        target = configuredLocation(view.getContext());
    }

    private static LatLng configuredLocation(Context context) {
        LatLonPoint p = StandInPlaces.configuredLocation(context);
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) target = update.position.target;
        zoom = Math.max(3, Math.min(20, update.zoom));
        view.invalidate();
        handler.post(() -> {
            cameraChanging();
            cameraChanged();
        });
    }

    void cameraChanging() {
        if (cameraListener != null) cameraListener.onCameraChange(new CameraPosition(target, zoom, 0, 0));
    }

    void cameraChanged() {
        if (cameraListener != null) cameraListener.onCameraChangeFinish(new CameraPosition(target, zoom, 0, 0));
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    /** Removes every marker; the location mark stays (the app always asks to keep it). */
    public void clear(boolean isKeepMyLocationOverlay) {
        markers.clear();
        view.invalidate();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        myLocation = null;
        view.invalidate();
        if (enabled) handler.post(this::locate);
    }

    private void locate() {
        if (!myLocationEnabled) return;
        myLocation = configuredLocation(view.getContext());
        if (myLocationStyle.getMyLocationType() != 0)
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocation, zoom, 0, 0)));
        view.invalidate();
        if (myLocationListener != null) {
            Location location = new Location("amap");
            location.setLatitude(myLocation.latitude);
            location.setLongitude(myLocation.longitude);
            myLocationListener.onMyLocationChange(location);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
