// Stand-in for the Maps SDK's BitmapDescriptor, written from this app's callers. The real library
// is served only in AndroidX builds, which a support-library app cannot link. Nothing is drawn, so
// it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
