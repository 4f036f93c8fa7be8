// Stand-in for the googledirection library's Route, written from this app's callers. The real
// library asks Google's Directions web service and is not served by any registry here.
package com.akexorcist.googledirection.model;

import java.util.List;

public final class Route {

    private final List<Leg> legList;

    public Route(List<Leg> legList) {
        this.legList = legList;
    }

    public List<Leg> getLegList() {
        return legList;
    }
}
