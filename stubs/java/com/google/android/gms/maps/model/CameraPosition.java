// Stand-in for the Maps SDK's CameraPosition, written from this app's callers. The real library is
// served only in AndroidX builds, which a support-library app cannot link. Only the target is
// kept; the app reads nothing else.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
