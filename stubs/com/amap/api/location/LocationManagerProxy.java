// Stand-in for the AMap SDK (com.amap.api, old API): maps keep markers and camera in memory, location gives no fix until one is set, searches find nothing.
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Gives no fix until setLocation is called (by a test or a debug hook); then every listener gets it. */
public final class LocationManagerProxy {
    private static final List<LocationManagerProxy> proxies = new ArrayList<LocationManagerProxy>();
    private static AMapLocation fix;
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

    private LocationManagerProxy() {
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        LocationManagerProxy proxy = new LocationManagerProxy();
        proxies.add(proxy);
        return proxy;
    }

    public static synchronized void setLocation(AMapLocation location) {
        fix = location;
        for (LocationManagerProxy p : new ArrayList<LocationManagerProxy>(proxies)) {
            for (AMapLocationListener l : new ArrayList<AMapLocationListener>(p.listeners)) {
                l.onLocationChanged(location);
            }
        }
    }

    public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance,
                                                    AMapLocationListener listener) {
        listeners.add(listener);
        if (fix != null) {
            listener.onLocationChanged(fix);
        }
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destory() {
        synchronized (LocationManagerProxy.class) {
            proxies.remove(this);
        }
        listeners.clear();
    }
}
