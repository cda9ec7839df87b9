// Stand-in for the AMap SDK (com.amap.api, old API): maps keep markers and camera in memory, location gives no fix until one is set, searches find nothing, a reverse geocode names the point by its coordinates.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** No geocoder can be reached: each reverse geocode answers (on the main thread) with the point itself as the address. */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    LatLonPoint p = query.getPoint();
                    listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(
                            String.format("北纬%.4f 东经%.4f", p.getLatitude(), p.getLongitude()))), 0);
                }
            }
        });
    }
}
