/*
 * Stores one destination point, its address and a cost string in the app's default
 * SharedPreferences, so the values outlive this object and any instance built from a context sees
 * them. Each setter writes its own keys and saves them through apply(). Getters read the values
 * back with defaults of 0 for the coordinates and null for the strings. clear removes all four
 * keys in one edit.
 */
package com.belrolix.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

public class DestinoModel {

    public static final String UBICACION_LAT = "COORDENADAS_LAT";
    public static final String UBICACION_LNG = "COORDENADAS_LNG";
    public static final String DIRECCION = "DIRECCION";
    public static final String COSTO = "ZONA";

    private Context context = null;
    private SharedPreferences preferences = null;

    public DestinoModel(Context context){
        this.context = context;
    }

    public void setUbicacion(LatLng latLng){
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();
        // The coordinates are narrowed from double to float before saving, so they come back with
        // float precision only.
        editor.putFloat(UBICACION_LAT, (float) latLng.latitude);
        editor.putFloat(UBICACION_LNG, (float) latLng.longitude);
        editor.apply();
    }

    public void setDireccion(String direccion){
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DIRECCION, direccion);
        editor.apply();
    }

    public void setCosto(String costo){
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(COSTO, costo);
        editor.apply();
    }

    public LatLng getUbicacion(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Missing keys read as 0, so an unset destination comes back as LatLng(0, 0) rather than
        // null.
        float latitude = preferences.getFloat(UBICACION_LAT, 0);
        float longitude = preferences.getFloat(UBICACION_LNG, 0);
        return new LatLng(latitude, longitude);
    }

    public String getUbicacionStr(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        float latitude = preferences.getFloat(UBICACION_LAT, 0);
        float longitude = preferences.getFloat(UBICACION_LNG, 0);
        // Returns "lat,lng"; for example, -17.5 and -63.25 become "-17.5,-63.25", and unset values
        // give "0.0,0.0".
        return Float.toString(latitude) + "," + Float.toString(longitude);
    }

    public String getDireccion(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        return preferences.getString(DIRECCION, null);
    }

    public String getCosto(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        return preferences.getString(COSTO, null);
    }

    public void clear(){
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(UBICACION_LAT);
        editor.remove(UBICACION_LNG);
        editor.remove(DIRECCION);
        editor.remove(COSTO);
        editor.apply();
    }
}
