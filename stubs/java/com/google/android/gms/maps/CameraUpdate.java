// Stand-in for the Maps SDK's CameraUpdate, written from this app's callers. The real library is
// served only in AndroidX builds, which a support-library app cannot link. It holds the camera
// position the map takes when the update is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
