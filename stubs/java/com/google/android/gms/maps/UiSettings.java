// Stand-in for the Maps SDK's UiSettings, written from this app's callers. The real library is
// served only in AndroidX builds, which a support-library app cannot link. It only keeps the value.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled = false;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
