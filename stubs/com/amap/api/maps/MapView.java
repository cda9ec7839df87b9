// Stand-in for the AMap SDK (com.amap.api, old API): maps keep markers and camera in memory, location gives no fix until one is set, searches find nothing.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/** A plain view with the map's lifecycle calls; it draws the visible markers' icons around the camera. */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private double scale() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
    }

    /** A tap goes to the marker whose point lies within 24 px of it, else to the map. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.getCameraPosition().target != null) {
            LatLng c = map.getCameraPosition().target;
            LatLng point = new LatLng(c.latitude - (event.getY() - getHeight() / 2) / scale(),
                    c.longitude + (event.getX() - getWidth() / 2) / scale());
            Marker hit = null;
            for (Marker m : map.getMapScreenMarkers()) {
                if (m.isVisible() && m.getPosition() != null
                        && Math.abs(m.getPosition().latitude - point.latitude) * scale() < 24
                        && Math.abs(m.getPosition().longitude - point.longitude) * scale() < 24) {
                    hit = m;
                }
            }
            map.click(point, hit);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(233, 229, 220));
        if (map.getCameraPosition().target == null) {
            return;
        }
        double scale = scale();
        for (Marker m : map.getMapScreenMarkers()) {
            if (!m.isVisible() || m.getIcon() == null || m.getIcon().getBitmap() == null || m.getPosition() == null) {
                continue;
            }
            float x = (float) (getWidth() / 2 + (m.getPosition().longitude - map.getCameraPosition().target.longitude) * scale);
            float y = (float) (getHeight() / 2 - (m.getPosition().latitude - map.getCameraPosition().target.latitude) * scale);
            canvas.drawBitmap(m.getIcon().getBitmap(), x - m.getIcon().getBitmap().getWidth() / 2f,
                    y - m.getIcon().getBitmap().getHeight(), null);
        }
    }
}
