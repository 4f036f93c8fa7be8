/*
 * Holds the app's custom map-receive permission name as a string constant.
 */
package com.belrolix.novotaxi;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.belrolix.novotaxi.permission.MAPS_RECEIVE";
    }
}
