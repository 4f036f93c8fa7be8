/*
 * Drives street rides, which start from CarrerasActivity without any dispatched ride, through the
 * client phone-number dialogs. The tests press buttons and answer dialogs, then read the ride the
 * server recorded through calle() and compare it with the local row and the driver state. The
 * first test finds a known client and opens the meter. The second covers a short number, an
 * unknown number and skipping the client.
 */
package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolix.core.CarrerapactadaActivity;
import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.TaximetroActivity;
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J11: a street ride, started with no dispatched ride. */
public class CarreraCalleTest extends Base {

    /** The meter start asks the client's phone, finds the client and has the server create the ride. */
    @Test
    public void carreraDeLaCalleConClienteConocido() throws Exception {
        CarrerasActivity carreras = abrir(CarrerasActivity.class);
        // The empty list shows the no-services label, so the meter starts with no stored ride.
        assertEquals(s(R.string.label_carreras_no_servicios), texto(carreras, R.id.info_carrera));
        servicioTaximetro();

        pulsar(carreras, "Taxímetro GPS");
        pulsar(dialogo(s(R.string.dialog_question_desea_activar_taximetrogps)), AlertDialog.BUTTON_POSITIVE);
        AlertDialog numero = dialogo(s(R.string.dialog_carrera_numero_cliente));
        ((EditText) shadowOf(numero).getView()).setText("0998765432");
        pulsar(numero, AlertDialog.BUTTON_POSITIVE);
        AlertDialog cliente = dialogo(s(R.string.dialog_carrera_cliente_encontrado));
        // The found-client dialog names the client the server returned for 0998765432.
        assertEquals("Cliente: Ana Lucía Torres", ((TextView) shadowOf(cliente).getView()).getText().toString());
        pulsar(cliente, AlertDialog.BUTTON_POSITIVE);

        TaximetroActivity taximetro = siguiente(TaximetroActivity.class);
        JSONObject calle = calle();
        int id = calle.getInt("id_carrera");
        assertEquals("Ana Lucía Torres", calle.getString("cliente"));
        assertEquals("en_curso_destino", calle.getString("estado"));
        ContentValues local = carreraLocal(id);
        assertEquals("Ana Lucía Torres", local.getAsString("cliente"));
        // The local row holds estado_carrera 3 and tipo_carrera 2, with driver state 4, to match
        // the server's en_curso_destino.
        assertEquals(3, (int) local.getAsInteger("estado_carrera"));
        assertEquals(2, (int) local.getAsInteger("tipo_carrera"));
        assertEquals(4, estadoConductor());
        // The meter screen fills its authorisation text asynchronously, so the test waits until
        // that text ends with the new ride's id.
        esperar("el taxímetro de la carrera", () -> texto(taximetro, R.id.taximetro_autorizacion).endsWith(" " + id));
    }

    /** Not ten digits asks again; an unknown number (19) says so and asks again; Omitir goes without client. */
    @Test
    public void numeroInvalidoDesconocidoYOmitir() throws Exception {
        CarrerasActivity carreras = abrir(CarrerasActivity.class);
        servicioTaximetro();
        pulsar(carreras, "Carrera pactada");
        pulsar(dialogo(s(R.string.dialog_question_desea_activar_carrera_pactada)), AlertDialog.BUTTON_POSITIVE);

        AlertDialog numero = dialogo(s(R.string.dialog_carrera_numero_cliente));
        ((EditText) shadowOf(numero).getView()).setText("099876");
        pulsar(numero, AlertDialog.BUTTON_POSITIVE);
        // Six digits fail the ten-digit check, and only a toast shows.
        assertEquals("Ingrese un numero valido", ShadowToast.getTextOfLatestToast());
        numero = dialogo(s(R.string.dialog_carrera_numero_cliente));
        // The dialog comes back holding what was typed, so the driver can correct it.
        assertEquals("099876", ((EditText) shadowOf(numero).getView()).getText().toString());

        ((EditText) shadowOf(numero).getView()).setText("0911111111");
        pulsar(numero, AlertDialog.BUTTON_POSITIVE);
        pulsar(dialogo(s(R.string.error_numero_no_encontrado)), AlertDialog.BUTTON_NEGATIVE);
        numero = dialogo(s(R.string.dialog_carrera_numero_cliente));
        assertEquals("0911111111", ((EditText) shadowOf(numero).getView()).getText().toString());
        // Neither rejected number has stored a ride yet.
        assertEquals(0, new CarrerasModel(app).getTotalCarreras());

        // The negative button is Omitir, so the ride starts with No Cliente. Because it began from
        // Carrera pactada, the pactada screen opens.
        pulsar(numero, AlertDialog.BUTTON_NEGATIVE);
        siguiente(CarrerapactadaActivity.class);
        JSONObject calle = calle();
        assertEquals("No Cliente", calle.getString("cliente"));
        ContentValues local = carreraLocal(calle.getInt("id_carrera"));
        assertEquals("No Cliente", local.getAsString("cliente"));
        // Medicion 4 marks the ride as agreed-fare, as CarreraPactadaTest also asserts.
        assertEquals(4, (int) local.getAsInteger("medicion_carrera"));
    }

    /** The one street ride the server recorded for the unit. */
    private JSONObject calle() throws Exception {
        JSONArray carreras = estado().getJSONArray("carreras");
        JSONObject calle = null;
        for (int i = 0; i < carreras.length(); i++) {
            if ("calle".equals(carreras.getJSONObject(i).getString("tipo"))) {
                // A second street ride fails the test, so a leftover ride cannot be picked by
                // mistake.
                assertTrue("más de una carrera de la calle", calle == null);
                calle = carreras.getJSONObject(i);
            }
        }
        assertTrue("ninguna carrera de la calle", calle != null);
        return calle;
    }
}
