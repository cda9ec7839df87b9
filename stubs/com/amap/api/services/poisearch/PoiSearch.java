// Stand-in for the AMap SDK (com.amap.api, old API): maps keep markers and camera in memory, location gives no fix until one is set, searches find nothing.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;

/** No POI service can be reached: each search answers (on the main thread) with no results. */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String query, category, city;
        private int pageSize = 20;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return eq(query, q.query) && eq(category, q.category) && eq(city, q.city) && pageSize == q.pageSize;
        }

        @Override
        public int hashCode() {
            return (query + "|" + category + "|" + city).hashCode() * 31 + pageSize;
        }

        private static boolean eq(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radius;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /**
     * The bound is kept, but no search here reads it.
     */
    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The AMap service searches over the network; here each call instead posts one empty result
     * with code 0 to the main thread.
     */
    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>(), new ArrayList<SuggestionCity>()), 0);
                }
            }
        });
    }

    /**
     * The detail callback always gets null here, never a PoiItemDetail.
     */
    public void searchPOIDetailAsyn(String poiId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiItemDetailSearched(null, 0);
                }
            }
        });
    }
}
