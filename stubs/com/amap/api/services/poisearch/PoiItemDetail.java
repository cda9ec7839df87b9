// Stand-in for the AMap SDK (com.amap.api, old API): maps keep markers and camera in memory, location gives no fix until one is set, searches find nothing.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiItemDetail extends PoiItem {
    public enum DeepType {
        UNKNOWN, DINING, HOTEL, CINEMA, SCENIC
    }

    public static class Groupbuy {
        private final String detail;

        public Groupbuy(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    public static class Discount {
        private final String detail;

        public Discount(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    private final String tel, typeDes;
    private final DeepType deepType;
    private final List<Groupbuy> groupbuys;
    private final List<Discount> discounts;

    /**
     * Every field holds only what the caller passes in; PoiSearch here never builds one, since its
     * detail search answers with null.
     */
    public PoiItemDetail(String poiId, LatLonPoint point, String title, String snippet, String tel, String typeDes,
                         DeepType deepType, List<Groupbuy> groupbuys, List<Discount> discounts) {
        super(poiId, point, title, snippet);
        this.tel = tel;
        this.typeDes = typeDes;
        this.deepType = deepType;
        this.groupbuys = groupbuys;
        this.discounts = discounts;
    }

    public String getTel() {
        return tel;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public DeepType getDeepType() {
        return deepType;
    }

    public List<Groupbuy> getGroupbuys() {
        return groupbuys;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }
}
