// Stand-in for the Maps SDK's CameraPosition, written from this app's callers. The real library is
// served only in AndroidX builds, which a support-library app cannot link.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
