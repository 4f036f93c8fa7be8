/*
 * Stores the driver's assigned turno and zona in a private SharedPreferences file whose name, like
 * each key, comes from string resources; setData writes both values and getData reads them back
 * into a new ZonaAsignada.
 */
package com.belrolix.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.belrolix.novotaxi.R;

public class ZonaAsignadaModel {

    /**
     * Simple segmento utilizado para guardar en las preferencias
     * la zona y el turno asignados al conductor
     */
    private Context context;
    private Resources resources;
    private SharedPreferences preferences;

    public ZonaAsignadaModel(Context context){
        this.context = context;
        this.resources = context.getResources();
        this.preferences = context.getSharedPreferences(resources.getString(R.string.tag_preferences_zone),Context.MODE_PRIVATE);
    }

    public void setData(ZonaAsignada zonaAsignada){
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(resources.getString(R.string.tab_name_turno),zonaAsignada.getTurno());
        editor.putString(resources.getString(R.string.tab_name_zona),zonaAsignada.getZona());
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values, so an immediate getData sees them.
        editor.apply();
    }

    public ZonaAsignada getData(){
        ZonaAsignada zonaAsignada = new ZonaAsignada();
        // Before anything is saved, turno defaults to 0 and zona to "No asignada".
        zonaAsignada.setTurno(preferences.getInt(resources.getString(R.string.tab_name_turno),0));
        zonaAsignada.setZona(preferences.getString(resources.getString(R.string.tab_name_zona),"No asignada"));
        return zonaAsignada;
    }

}
