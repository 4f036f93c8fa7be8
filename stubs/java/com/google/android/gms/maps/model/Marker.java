// Stand-in for the Maps SDK's Marker, written from this app's callers. The real library is served
// only in AndroidX builds, which a support-library app cannot link. A marker sits in the list of
// the map that made it until remove() takes it out.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final Collection<Marker> owner;
    private boolean infoWindowShown = false;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
