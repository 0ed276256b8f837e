// Stand-in for the AMap SDK (served, but the map needs native code, location a device and search AMap's
// servers, none of which is here).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
