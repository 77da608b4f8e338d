// Stand-in for the Google Maps SDK (a renderer that needs Google Play services): only what the app calls.
// Nothing is drawn, so the map's control switches change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
