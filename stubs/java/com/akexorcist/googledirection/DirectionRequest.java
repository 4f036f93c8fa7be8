// Stand-in for the googledirection library's request chain, written from this app's callers. The
// real library asks Google's Directions web service, which cannot be reached here, and is not
// served by any registry. This one asks nothing: execute() makes one route with one leg running
// straight from the origin to the destination, its distance the great-circle distance and its
// duration that distance at a fixed city speed of 30 km/h, and hands it to the callback on the
// main thread with status "OK" (or calls onDirectionFailure if an end is missing). The language
// sets the decimal mark of the distance text; the key, transport mode and unit are not used.
package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Info;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

public final class DirectionRequest {

    private static final double EARTH_RADIUS_M = 6371000d;
    private static final double CITY_SPEED_M_PER_S = 30000d / 3600d;

    private LatLng origin;
    private LatLng destination;
    private String language;

    DirectionRequest() {
    }

    public DirectionRequest from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public DirectionRequest to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public DirectionRequest transportMode(String transportMode) {
        return this;
    }

    public DirectionRequest language(String language) {
        this.language = language;
        return this;
    }

    public DirectionRequest unit(String unit) {
        return this;
    }

    public void execute(final DirectionCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (origin == null || destination == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDirectionFailure(new IllegalArgumentException("origin and destination are required"));
                }
            });
            return;
        }

        long metres = Math.round(distanceMetres(origin, destination));
        long seconds = Math.round(metres / CITY_SPEED_M_PER_S);

        ArrayList<LatLng> points = new ArrayList<>();
        points.add(origin);
        points.add(destination);

        Leg leg = new Leg(new Info(String.valueOf(metres), distanceText(metres)),
                new Info(String.valueOf(seconds), durationText(seconds)), points);
        ArrayList<Leg> legs = new ArrayList<>();
        legs.add(leg);
        ArrayList<Route> routes = new ArrayList<>();
        routes.add(new Route(legs));
        final Direction direction = new Direction("OK", routes);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDirectionSuccess(direction, "");
            }
        });
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distanceMetres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1d, Math.sqrt(h)));
    }

    /** "850 m" below a kilometre, else kilometres with one decimal, e.g. "3,2 km" in Spanish. */
    private String distanceText(long metres) {
        if (metres < 1000) {
            return metres + " m";
        }
        return String.format(locale(), "%.1f km", metres / 1000d);
    }

    /** Whole minutes rounded up, e.g. "6 min", or "1 h 5 min" from an hour on. */
    private static String durationText(long seconds) {
        long minutes = (seconds + 59) / 60;
        if (minutes < 60) {
            return minutes + " min";
        }
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    private Locale locale() {
        return language == null ? Locale.getDefault() : new Locale(language);
    }
}
