// Stand-in for the AMap SDK (com.amap.api, old API): maps keep markers and camera in memory, location gives no fix until one is set, searches find nothing.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
