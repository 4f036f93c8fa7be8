// Stand-in for the Maps SDK's UiSettings, written from this app's callers. The real library is
// served only in AndroidX builds, which a support-library app cannot link. Nothing is drawn, so
// the setting is ignored.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
