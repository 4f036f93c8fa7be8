// Stand-in for the Maps SDK's BitmapDescriptor, written from this app's callers. The real library
// is served only in AndroidX builds, which a support-library app cannot link. It only holds the
// resource id it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
