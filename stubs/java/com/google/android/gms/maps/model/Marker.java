// Stand-in for the Maps SDK's Marker, written from this app's callers. The real library is served
// only in AndroidX builds, which a support-library app cannot link. A marker sits in the list of
// the map that made it until remove() takes it out.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final MarkerOptions options;
    private final Collection<Marker> owner;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.options = options;
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    /** Nothing is drawn, so there is no info window to open. */
    public void showInfoWindow() {
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
