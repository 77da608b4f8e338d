// Stand-in for the Google Maps SDK (a renderer that needs Google Play services): only what the app calls.
package com.google.android.gms.maps.model;

/** A marker icon: a drawable resource, or the default pin in a hue when the resource is 0. */
public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
