/*
 * Checks RutasActivity's route button. With no ride on its way to the client it shows a dialog and
 * draws nothing; with a state-2 ride it draws one line from the fix to the client, marks the
 * client and shows the authorisation. Once the ride moves to state 3, the button refuses again.
 */
package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.belrolix.core.RutasActivity;
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J27: the route from the unit to the client of the ride on its way. */
@Config(shadows = PlayServicesUbicacion.class, instrumentedPackages = PlayServicesUbicacion.PAQUETE)
public class RutasTest extends Base {

    @Test
    public void sinCarreraLoDiceYConCarreraTrazaLaRuta() throws Exception {
        RutasActivity rutas = abrir(RutasActivity.class);
        // The route's origin is this fix, so it must come before any click.
        fijar(rutas, -0.2029, -78.4907);

        rutas.findViewById(R.id.layout_btn_route).performClick();
        pulsar(dialogo(s(R.string.dialog_no_carrera_activa_para_ruta)), AlertDialog.BUTTON_NEGATIVE);
        GoogleMap mapa = mapa(rutas);
        assertEquals(0, mapa.getPolylines().size());

        int id = carreraEnEstado(2, 0);
        rutas.findViewById(R.id.layout_btn_route).performClick();
        esperar("la ruta", () -> texto(rutas, R.id.text_btn_ruta).equals(s(R.string.btn_label_ruta_carrera_actual)));
        assertEquals(String.valueOf(id), texto(rutas, R.id.text_autorizacion));
        assertEquals(1, mapa.getPolylines().size());
        // The polyline runs from the unit's fix to the client's position.
        assertEquals(new LatLng(-0.2029, -78.4907), mapa.getPolylines().get(0).getPoints().get(0));
        assertEquals(new LatLng(-0.1760, -78.4850), mapa.getPolylines().get(0).getPoints().get(1));
        // The client's marker is the last one added to the map.
        Marker cliente = mapa.getMarkers().get(mapa.getMarkers().size() - 1);
        assertEquals(new LatLng(-0.1760, -78.4850), cliente.getPosition());
        assertEquals("Cliente: Av. Amazonas y Naciones Unidas", cliente.getTitle());

        // The client is aboard: the ride is no longer on its way to the client.
        new CarrerasModel(app).setEstadoCarrera(id, 3);
        // The screen sees the changed state on this click, without being reopened.
        rutas.findViewById(R.id.layout_btn_route).performClick();
        pulsar(dialogo(s(R.string.dialog_no_carrera_activa_para_ruta)), AlertDialog.BUTTON_NEGATIVE);
    }
}
