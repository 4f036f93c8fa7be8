/*
 * Checks that ServiciosActivity lists the rides stored on the phone as "id | client | state
 * label", or one row with the empty text. One ride is stored by a carrera push through
 * MessagingService and another is saved directly in state 3 through CarrerasModel. The screen is
 * then paused and resumed before its rows are read.
 */
package com.belrolix.desk;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.ListView;

import com.belrolix.core.ServiciosActivity;
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** J22: the stored rides with their state labels, or the text that there are none. */
public class ServiciosTest extends Base {

    @Test
    public void listaLasCarrerasGuardadasConSuEstado() {
        // The controller is kept, not only the activity, so the test can pause and resume the
        // screen later.
        ActivityController<ServiciosActivity> control = controlDesdeMenu(R.id.nav_servicios, ServiciosActivity.class);
        ListView lista = control.get().findViewById(R.id.items_list);
        assertEquals(Collections.singletonList("No tiene servicios activos."), filas(lista));

        // A ride dispatched by push is stored waiting (J5); a street ride is already on its way (J11).
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("despacho").addData("type", "carrera").addData("id", "8101")
                        .addData("cliente", "Rosa Quishpe").addData("direccion", "Plaza Grande")
                        .addData("ubicacion", "-0.2201,-78.5121").addData("movil", "0991234567").build());
        ContentValues calle = new ContentValues();
        calle.put("id_carrera", 8102);
        calle.put("cliente", "No Cliente");
        calle.put("estado_carrera", 3);
        new CarrerasModel(app).guardarCarrera(calle);

        // The rides stored after opening appear once the screen is paused and resumed.
        control.pause().resume();
        // Compared as sets because the row order is not asserted; a pushed ride reads "En espera"
        // and state 3 reads "Curso Destino".
        assertEquals(new HashSet<>(Arrays.asList("8101 | Rosa Quishpe | En espera", "8102 | No Cliente | Curso Destino")),
                new HashSet<>(filas(lista)));
    }
}
