/*
 * Tests CarrerasActivity on an accepted ride with estado_carrera 2. The first test checks the
 * shown details, the SMS intents built from the templates with the client's phone and the ride id,
 * and the dial intent. It also checks that the server records only the first SMS. The second test
 * updates the stored ride through CarrerasModel by its row number.
 */
package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;

import com.belrolix.core.CarrerasActivity;
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;

import org.json.JSONArray;
import org.junit.Test;

/** J8: working the accepted ride toward the client from CarrerasActivity. */
public class CarrerasTest extends Base {

    /** The ride is shown; the SMS buttons compose the filled templates, the first one tells the server; call dials. */
    @Test
    public void smsEnCaminoEnSitioYLlamada() throws Exception {
        int id = carreraEnEstado(2, 0);
        appsDelTelefono();
        CarrerasActivity carreras = abrir(CarrerasActivity.class);
        String info = texto(carreras, R.id.info_carrera);
        // The details come from the stored ride's address and note.
        assertTrue(info, info.contains("Dirección:\n Av. Amazonas y Naciones Unidas"
                + "\n\nObservación:\n Frente al banco"));

        pulsar(carreras, "SMS: unidad en camino");
        pulsar(dialogo(s(R.string.dialog_question_desea_enviar_sms_confirmacion)), AlertDialog.BUTTON_POSITIVE);
        // Each confirmed button starts an intent, which siguienteIntent reads back in order.
        Intent sms = siguienteIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0998765432", sms.getDataString());
        assertEquals("Cooperativa de Taxis Pichincha (022555111): la unidad Hyundai Accent PBA-1234 de Juan Pérez"
                + " va en camino. Autorizacion " + id + ".", sms.getStringExtra("sms_body"));
        // The server is told asynchronously, so the test waits until sms_enviados holds just this
        // ride's id.
        esperar("estado del SMS en el servidor",
                () -> String.valueOf(estado().optJSONArray("sms_enviados")).equals("[" + id + "]"));

        pulsar(carreras, "SMS: unidad en el sitio");
        pulsar(dialogo(s(R.string.dialog_question_desea_enviar_sms)), AlertDialog.BUTTON_POSITIVE);
        sms = siguienteIntent();
        assertEquals("smsto:0998765432", sms.getDataString());
        assertEquals("Cooperativa de Taxis Pichincha (022555111): la unidad Hyundai Accent PBA-1234 de Juan Pérez"
                + " le espera. Autorizacion " + id + ".", sms.getStringExtra("sms_body"));

        pulsar(carreras, "Llamar al cliente");
        pulsar(dialogo(s(R.string.dialog_question_desea_llamar_cliente)), AlertDialog.BUTTON_POSITIVE);
        Intent llamada = siguienteIntent();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:0998765432", llamada.getDataString());
        // After the second SMS and the call, sms_enviados still holds one entry, so neither the
        // en-sitio SMS nor the call reports to the server.
        JSONArray enviados = estado().getJSONArray("sms_enviados");
        assertEquals(1, enviados.length());
    }

    /** Updating the stored ride by its row id (the first row of the table) reports the update done. */
    @Test
    public void actualizarCarreraPorSuFila() throws Exception {
        int id = carreraEnEstado(2, 0);
        ContentValues datos = new ContentValues();
        datos.put("observacion", "Portón verde");
        // Row "1" is passed as a string and addresses the table's first row, which is the ride
        // just stored. The read-back by the ride's id then confirms that it was that ride which
        // changed.
        assertTrue(new CarrerasModel(app).updateCarrera("1", datos));
        assertEquals("Portón verde", carreraLocal(id).getAsString("observacion"));
    }
}
