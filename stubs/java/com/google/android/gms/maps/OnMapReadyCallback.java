// Stand-in for the Maps SDK's OnMapReadyCallback, written from this app's callers. The real
// library is served only in AndroidX builds, which a support-library app cannot link.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
