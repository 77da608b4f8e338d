// Stand-in for the Google Maps SDK (a renderer that needs Google Play services): only what the app calls.
package com.google.android.gms.maps;

/** Keeps the map's control switches. */
public final class UiSettings {
    private boolean tiltGestures = true, zoomControls, compass, mapToolbar, myLocationButton;

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
