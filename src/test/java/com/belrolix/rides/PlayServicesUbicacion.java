package com.belrolix.rides;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's fused location provider for the map screens (CostorutaActivity, RutasActivity). Google Play services
 * is not on this host, so LocationServices.FusedLocationApi (class zzq in play-services-location 16.0.0) cannot
 * answer getLastLocation; this shadow answers it with the fix the test hands the screen's own onLocationChanged.
 * Use with @Config(shadows = PlayServicesUbicacion.class, instrumentedPackages = PlayServicesUbicacion.PAQUETE).
 */
@Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
public class PlayServicesUbicacion {
    public static final String PAQUETE = "com.google.android.gms.internal.location";

    static Location ultima = null;

    @Implementation
    public Location getLastLocation(GoogleApiClient client) {
        return ultima;
    }
}
