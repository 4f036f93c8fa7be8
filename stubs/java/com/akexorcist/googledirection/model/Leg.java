// Stand-in for the googledirection library's Leg, written from this app's callers. The real
// library asks Google's Directions web service and is not served by any registry here.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class Leg {

    private final Info distance;
    private final Info duration;
    private final ArrayList<LatLng> directionPoint;

    public Leg(Info distance, Info duration, ArrayList<LatLng> directionPoint) {
        this.distance = distance;
        this.duration = duration;
        this.directionPoint = directionPoint;
    }

    public Info getDistance() {
        return distance;
    }

    public Info getDuration() {
        return duration;
    }

    public ArrayList<LatLng> getDirectionPoint() {
        return directionPoint;
    }
}
