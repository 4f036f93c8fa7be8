// Stand-in for the Maps SDK's CameraUpdateFactory, written from this app's callers. The real
// library is served only in AndroidX builds, which a support-library app cannot link. Nothing is
// drawn, so the zoom is not kept.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng));
    }
}
