// Stand-in for the AMap SDK (served, but the map needs native code, location a device and search AMap's
// servers, none of which is here): a plain View, no tiles, that paints a background, the markers (their
// icon, or a dot) and the location mark in Web Mercator around the camera, and pans when dragged
// (reporting the camera move when the finger lifts).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends View {
    private static final String CAMERA_KEY = "amap_stub_camera";

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private float lastX, lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (camera != null) {
            map.target = new LatLng(camera[0], camera[1]);
            map.zoom = (float) camera[2];
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(CAMERA_KEY, new double[]{map.target.latitude, map.target.longitude, map.zoom});
    }

    /** Nothing runs in the background while the map is shown, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    /** Web Mercator pixel coordinates of a point at the current zoom: {x, y, size of the world}. */
    private double[] world(LatLng p) {
        double size = 256 * density * Math.pow(2, map.zoom), s = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size, size};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        double[] c = world(map.target);
        for (MarkerOptions m : map.markers) draw(canvas, c, m.getPosition(), m.getIcon(), 0xFFE53935, 1f);
        if (map.myLocation != null && map.myLocationStyle.isMyLocationShowing())
            draw(canvas, c, map.myLocation, map.myLocationStyle.getMyLocationIcon(), 0xFF1E88E5, 0.5f);
    }

    /**
     * Draws the icon (anchored at its bottom, or centre) or, without one, a dot at the point; c is the world
     * position of the camera target.
     */
    private void draw(Canvas canvas, double[] c, LatLng p, BitmapDescriptor icon, int dotColor, float anchorY) {
        double[] w = world(p);
        float x = (float) (getWidth() / 2f + w[0] - c[0]), y = (float) (getHeight() / 2f + w[1] - c[1]);
        Bitmap b = icon == null ? null : icon.getBitmap();
        if (b != null) {
            float left = x - b.getWidth() / 2f, top = y - b.getHeight() * anchorY;
            RectF dst = new RectF(left, top, left + b.getWidth(), top + b.getHeight());
            if (dst.intersect(0, 0, getWidth(), getHeight())) // only the part on the view
                canvas.drawBitmap(b, new Rect((int) (dst.left - left), (int) (dst.top - top), (int) (dst.right - left),
                        (int) (dst.bottom - top)), dst, null);
        } else {
            paint.setColor(dotColor);
            canvas.drawCircle(x, y, 6 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                double[] c = world(map.target);
                double x = c[0] - (event.getX() - lastX), y = c[1] - (event.getY() - lastY);
                map.target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / c[2])))), x / c[2] * 360 - 180);
                dragged = true;
                invalidate();
                map.cameraChanging();
                break;
            default:
                if (dragged) map.cameraChanged();
                dragged = false;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
