// Stand-in for the googledirection library's Direction, written from this app's callers. The real
// library asks Google's Directions web service and is not served by any registry here.
package com.akexorcist.googledirection.model;

import java.util.List;

public final class Direction {

    private final String status;
    private final List<Route> routeList;

    public Direction(String status, List<Route> routeList) {
        this.status = status;
        this.routeList = routeList;
    }

    public String getStatus() {
        return status;
    }

    public List<Route> getRouteList() {
        return routeList;
    }
}
