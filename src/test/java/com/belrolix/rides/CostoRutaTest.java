/*
 * Follows a ride priced by its route through CostorutaActivity: a ride in state 2 reaches the map
 * screen from Carreras, the PlayServicesUbicacion shadow lets the screen see the test's fix, and
 * the address label follows first the map centre and then a search. Calcular prices the route and
 * Iniciar, once confirmed, opens CarrerapactadaActivity and stores the shown cost locally and on
 * the server. A ride that already holds a destination and a cost is routed from the first fix
 * alone and keeps that cost. The helpers find the action bar's search box and recompute the
 * expected distance.
 */
package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrolix.core.CarrerapactadaActivity;
import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.CostorutaActivity;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.DestinoModel;
import com.belrolix.novotaxi.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** J13: a ride priced by its route, from the map screen to the agreed-fare ride. */
@Config(shadows = PlayServicesUbicacion.class, instrumentedPackages = PlayServicesUbicacion.PAQUETE)
public class CostoRutaTest extends Base {

    /** The map centre's and the searched address show; Calcular prices the route; Iniciar starts at that cost. */
    @Test
    public void rutaBuscadaSeCalculaEIniciaPactada() throws Exception {
        int id = carreraEnEstado(2, 0);
        servicioTaximetro();
        CarrerasActivity carreras = abrir(CarrerasActivity.class);
        pulsar(carreras, "Carrera por ruta");
        CostorutaActivity ruta = siguiente(CostorutaActivity.class);
        Button calcular = ruta.findViewById(R.id.btn_calcular);
        Button iniciar = ruta.findViewById(R.id.btn_iniciar);

        // Google Play services' part: the first fix, at Plaza Foch.
        fijar(ruta, -0.2029, -78.4907);
        // The address shows only after the screen handles the fix, so the test polls for it
        // instead of asserting at once.
        esperar("dirección del centro del mapa",
                () -> texto(ruta, R.id.text_direccion).equals("Dirección: Plaza Foch, La Mariscal, Quito, Ecuador"));

        // The driver pans the map to the stadium, then searches another place.
        mapa(ruta).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-0.1771, -78.4763), 16f));
        esperar("dirección del estadio", () -> texto(ruta, R.id.text_direccion)
                .equals("Dirección: Estadio Olímpico Atahualpa, La Carolina, Quito, Ecuador"));
        // The search box lives in the action bar rather than in the screen's layout, so it is
        // found by walking the window's decor view.
        SearchView buscar = buscador(ruta.getWindow().getDecorView());
        buscar.setQuery("Parque de Cumbayá", true);
        // Calcular turns on only with a searched destination, while Iniciar stays off until a
        // route has been priced.
        esperar("dirección buscada", () -> calcular.isEnabled() && texto(ruta, R.id.text_direccion)
                .equals("Dirección: Parque de Cumbayá, Cumbayá, Quito, Ecuador"));
        assertFalse(iniciar.isEnabled());

        calcular.performClick();
        esperar("ruta calculada", iniciar::isEnabled);
        // The directions stand-in: a straight route at 30 km/h; fare = km x 0.45 + min x 0.10 (minimum 1.50).
        double metros = Math.round(haversine(-0.2029, -78.4907, -0.2016, -78.4311));
        double costo = metros / 1000 * 0.45 + Math.round(metros / (30000d / 3600)) / 60d * 0.10;
        String costoVisto = texto(ruta, R.id.text_cost);
        // The 0.011 tolerance absorbs the screen rounding the fare to cents.
        assertEquals(costo, Double.parseDouble(costoVisto), 0.011);
        // One decimal with a comma separator: 6600 m gives "6,6 km".
        assertEquals(String.format("%.1f km", metros / 1000).replace('.', ','), texto(ruta, R.id.text_distance));
        assertEquals("Destino: Parque de Cumbayá, Cumbayá, Quito, Ecuador", texto(ruta, R.id.text_destino));
        assertEquals(1, mapa(ruta).getPolylines().size());

        iniciar.performClick();
        pulsar(dialogo(s(R.string.dialog_question_carrera_ruta, "Parque de Cumbayá, Cumbayá, Quito, Ecuador")),
                AlertDialog.BUTTON_POSITIVE);
        siguiente(CarrerapactadaActivity.class);
        // The ride keeps exactly the cost string the screen showed.
        assertEquals(costoVisto, carreraLocal(id).getAsString("costo_tmp"));
        // Measurement 4 is the kind that ReanudarCarreraTest sends back to CarrerapactadaActivity.
        assertEquals(4, (int) carreraLocal(id).getAsInteger("medicion_carrera"));
        // The server is updated asynchronously, so the test waits until state, cost and
        // destination all match at once.
        esperar("destino en el servidor", () -> {
            JSONObject c = carreraServidor(id);
            return "en_curso_destino".equals(c.optString("estado")) && costoVisto.equals(c.optString("costo_tmp"))
                    && "Parque de Cumbayá, Cumbayá, Quito, Ecuador".equals(c.optString("direccion_destino"));
        });
    }

    /** A dispatched ride with a destination and a cost: the first fix routes to it and keeps the ride's cost. */
    @Test
    public void destinoDeLaCarreraConSuCosto() throws Exception {
        int id = carreraEnEstado(2, 0);
        // The destination is stored as a "lat,lng" string, together with its address and a fixed
        // cost, before the screen opens.
        ContentValues destino = new ContentValues();
        destino.put("destino", "-0.2016,-78.4311");
        destino.put("direccion_destino", "Parque de Cumbayá");
        destino.put("costo_tmp", "5.00");
        new CarrerasModel(app).actualizarDatosDeCarrera(id, destino);
        CostorutaActivity ruta = abrir(CostorutaActivity.class);

        // No search is made here: this fix alone must trigger the route to the stored destination.
        fijar(ruta, -0.2029, -78.4907);
        esperar("ruta al destino de la carrera", () -> ruta.findViewById(R.id.btn_iniciar).isEnabled());
        // The stored "5.00" is shown as it is, not recomputed from the route.
        assertEquals("5.00", texto(ruta, R.id.text_cost));
        assertEquals("Destino: Parque de Cumbayá", texto(ruta, R.id.text_destino));
        assertEquals("5.00", new DestinoModel(app).getCosto());
    }

    /** The search box of the screen's action bar (menu item action_search). */
    private static SearchView buscador(View v) {
        if (v instanceof SearchView) {
            return (SearchView) v;
        }
        // The instanceof test in the condition makes a leaf view skip the loop; the search is
        // depth-first and returns the first match in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView encontrado = buscador(((ViewGroup) v).getChildAt(i));
            if (encontrado != null) {
                return encontrado;
            }
        }
        // Null when this branch holds no SearchView, which lets the caller try the next child.
        return null;
    }

    /**
     * Great-circle distance in metres on a sphere of radius 6371 km.
     */
    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // Clamping to 1 keeps rounding error from pushing asin out of its domain and returning
        // NaN.
        return 2 * 6371000d * Math.asin(Math.min(1d, Math.sqrt(h)));
    }
}
