/*
 * Callbacks through which the presenter sends zone and active-ride data to the view.
 */
package com.belrolix.core.Home.views;

import com.belrolix.models.Carrera;
import com.belrolix.models.ZonaAsignada;

public interface HomeInterface {
    public void showZoneInfo(ZonaAsignada zonaAsignada);
    public void showCarreraActiva(Carrera carrera);
}
