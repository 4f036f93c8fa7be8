package com.belrolix.helpers;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lectura de las respuestas de la API de Geocoding de Google: se usa el primer elemento de
 * "results".
 */
public class GoogleMapsHelper {

    private static final String TAG = "GoogleMapsHelper";

    public GoogleMapsHelper(Context context) {

    }

    /**
     * @param ubicacion posición con el formato "lat,lng"
     * @return la posición, o null si el texto no tiene ese formato
     */
    public LatLng getLatLngFromString(String ubicacion) {

        return LocationHelper.getLatLngFromText(ubicacion);

    }

    /**
     * @return formatted_address del primer resultado, o null si no hay resultados
     */
    public String getAddress(JSONObject json) {

        JSONObject resultado = getPrimerResultado(json);

        if (resultado == null) {
            return null;
        }

        return resultado.optString("formatted_address", null);

    }

    /**
     * @return el nombre del primer componente de tipo sublocality, neighborhood o locality del
     * primer resultado, o null si no hay ninguno
     */
    public String getZone(JSONObject json) {

        JSONObject resultado = getPrimerResultado(json);

        if (resultado == null) {
            return null;
        }

        JSONArray componentes = resultado.optJSONArray("address_components");

        if (componentes == null) {
            return null;
        }

        for (int i = 0; i < componentes.length(); i++) {

            JSONObject componente = componentes.optJSONObject(i);
            if (componente == null) continue;

            JSONArray tipos = componente.optJSONArray("types");
            if (tipos == null) continue;

            for (int j = 0; j < tipos.length(); j++) {

                String tipo = tipos.optString(j);

                if ("sublocality".equals(tipo) || "neighborhood".equals(tipo) || "locality".equals(tipo)) {
                    return componente.optString("long_name", null);
                }

            }

        }

        return null;

    }

    /**
     * @return geometry.location del primer resultado, o null si no hay resultados
     */
    public LatLng getLatLng(JSONObject json) {

        JSONObject resultado = getPrimerResultado(json);

        if (resultado == null) {
            return null;
        }

        JSONObject geometry = resultado.optJSONObject("geometry");
        JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;

        if (location == null || !location.has("lat") || !location.has("lng")) {
            return null;
        }

        return new LatLng(location.optDouble("lat"), location.optDouble("lng"));

    }

    private JSONObject getPrimerResultado(JSONObject json) {

        if (json == null) {
            return null;
        }

        JSONArray resultados = json.optJSONArray("results");

        if (resultados == null || resultados.length() == 0) {
            LogHelper.i(TAG, "Sin resultados: " + json.optString("status"));
            return null;
        }

        return resultados.optJSONObject(0);

    }

}
