// Stand-in for the Maps SDK's Polyline, written from this app's callers. The real library is
// served only in AndroidX builds, which a support-library app cannot link. A polyline sits in the
// list of the map that made it until remove() takes it out.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final Collection<Polyline> owner;

    /** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.points = new ArrayList<>(options.getPoints());
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
