// Stand-in for the googledirection library's GoogleDirection, written from this app's callers.
// The real library asks Google's Directions web service and is not served by any registry here;
// this one works out a direct route itself (see DirectionRequest).
package com.akexorcist.googledirection;

public final class GoogleDirection {

    private GoogleDirection() {
    }

    public static DirectionRequest withServerKey(String serverKey) {
        return new DirectionRequest();
    }
}
