// Stand-in for the AMap SDK (com.amap.api, old API): maps keep markers and camera in memory, location gives no fix until one is set, searches find nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return newLatLngZoom(target, Float.NaN);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    /** Centres on the bounds at the largest zoom (of 3..20) whose 256-px world still holds them. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = 20;
        while (zoom > 3 && span * Math.pow(2, zoom) / 360 > 1) {
            zoom--;
        }
        return newLatLngZoom(bounds.getCenter(), zoom);
    }
}
