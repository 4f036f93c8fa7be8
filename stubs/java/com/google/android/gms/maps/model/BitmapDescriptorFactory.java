// Stand-in for the Maps SDK's BitmapDescriptorFactory, written from this app's callers. The real
// library is served only in AndroidX builds, which a support-library app cannot link.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
