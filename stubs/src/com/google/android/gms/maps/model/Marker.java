// Stand-in for the Google Maps SDK (a renderer that needs Google Play services): only what the app calls.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private Object tag;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /** The drawable the icon was made from, 0 for a default pin. */
    public int getIconResource() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }

    public float getIconHue() {
        return options.icon == null ? 0 : options.icon.hue;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Nothing is drawn, so there is no window to show. */
    public void showInfoWindow() {
    }
}
