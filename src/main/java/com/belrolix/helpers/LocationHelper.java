package com.belrolix.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.belrolix.novotaxi.R;

/**
 * Utilidades de ubicación: texto de una posición, la última posición guardada y la navegación en
 * Google Maps.
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";

    private static final String PREFERENCES_NAME = "location_helper";
    private static final String KEY_UBICACION = "ubicacion";

    /**
     * Texto de la posición para el log. Acepta null.
     */
    public static String getLocationText(Location location) {

        if (location == null) {
            return "Ubicacion desconocida";
        }

        return "(" + location.getLatitude() + ", " + location.getLongitude() + ")";

    }

    /**
     * Guarda la posición para poder recuperarla después de un reinicio.
     */
    public static void saveLocation(Context context, Location location) {

        if (location == null) {
            return;
        }

        // Como texto "lat,lng", para no perder precisión de los double.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UBICACION, location.getLatitude() + "," + location.getLongitude())
                .apply();

    }

    /**
     * @return la última posición guardada con saveLocation, o null si no hay ninguna
     */
    public static LatLng getLatLng(Context context) {

        return getLatLngFromText(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(KEY_UBICACION, null));

    }

    /**
     * @param text posición con el formato "lat,lng"
     * @return la posición, o null si el texto no tiene ese formato
     */
    public static LatLng getLatLngFromText(String text) {

        if (text == null) {
            return null;
        }

        String[] partes = text.split(",");

        if (partes.length != 2) {
            return null;
        }

        try {
            return new LatLng(Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim()));
        } catch (NumberFormatException e) {
            LogHelper.e(TAG, "Ubicacion no valida: " + text);
            return null;
        }

    }

    /**
     * Abre la navegación paso a paso de Google Maps hacia el punto.
     */
    public static void openGMAPNavigation(Activity activity, LatLng latLng) {

        Uri uri = Uri.parse("google.navigation:q=" + latLng.latitude + "," + latLng.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "No se encontro una aplicacion para la navegacion");
            Toast.makeText(activity, activity.getString(R.string.error_navegacion_no_disponible), Toast.LENGTH_LONG).show();
        }

    }

}
