// Stand-in for the AMap SDK (com.amap.api, old API): maps keep markers and camera in memory, location gives no fix until one is set, searches find nothing.
package com.amap.api.maps.model;

public final class Marker {
    /** Called when the marker is removed, by the map that holds it. */
    public interface Owner {
        void onRemove(Marker marker);

        void onInfoWindow(Marker marker, boolean shown);
    }

    private final Owner owner;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private boolean visible, infoWindowShown;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        owner.onInfoWindow(this, true);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        owner.onInfoWindow(this, false);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.onRemove(this);
    }
}
