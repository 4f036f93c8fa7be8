package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static com.belrolix.TestHost.vista;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.widget.EditText;

import com.belrolix.core.CarrerapactadaActivity;
import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.CobrosActivity;
import com.belrolix.novotaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J12: the agreed-fare ride. */
public class CarreraPactadaTest extends Base {

    /** Carrera pactada starts the trip; the meter runs for time and km; stopping charges the agreed amount. */
    @Test
    public void carreraPactadaCobraElMontoAcordado() throws Exception {
        int id = carreraEnEstado(2, 0);
        servicioTaximetro();
        ubicacion(-0.1875, -78.5, 0);
        CarrerasActivity carreras = abrir(CarrerasActivity.class);

        pulsar(carreras, "Carrera pactada");
        pulsar(dialogo(s(R.string.dialog_question_desea_activar_carrera_pactada)), AlertDialog.BUTTON_POSITIVE);
        CarrerapactadaActivity pactada = siguiente(CarrerapactadaActivity.class);
        assertEquals(4, (int) carreraLocal(id).getAsInteger("medicion_carrera"));
        esperar("el reloj del taxímetro", () -> texto(pactada, R.id.taximetro_tiempo).matches("00:00:(0[1-9]|[1-5][0-9])"));
        assertEquals(s(R.string.label_autorizacion) + " " + id, texto(pactada, R.id.taximetro_autorizacion));
        assertEquals("0.00 km", texto(pactada, R.id.taximetro_kms));
        // the running cost, as TaximetroActivity shows it: 0.50 start plus seconds of waiting
        assertTrue(texto(pactada, R.id.taximetro_costo), texto(pactada, R.id.taximetro_costo).matches("\\$ 0\\.5\\d"));

        pulsar(pactada, "Finalizar carrera");
        AlertDialog monto = dialogo(s(R.string.dialog_question_desea_finalizar_carrera_pactada));
        EditText campo = (EditText) shadowOf(monto).getView();
        assertEquals("3.50", campo.getText().toString());
        campo.setText("4.25");
        pulsar(monto, AlertDialog.BUTTON_POSITIVE);
        CobrosActivity cobros = siguiente(CobrosActivity.class);
        assertTrue(pactada.isFinishing());
        assertEquals("4.25", carreraLocal(id).getAsString("costo"));
        assertTrue(texto(cobros, R.id.info_carrera).endsWith("Costo: $ 4.25"));
    }

    /** An amount under the unit's minimum fare (1.50) is charged at the minimum. */
    @Test
    public void montoBajoElMinimoCobraElMinimo() throws Exception {
        int id = carreraEnEstado(3, 4);
        servicioTaximetro();
        CarrerapactadaActivity pactada = abrir(CarrerapactadaActivity.class);
        esperarTick();

        // A lone decimal point is no amount: nothing is charged and the driver can type it again.
        pulsar(pactada, "Finalizar carrera");
        AlertDialog punto = dialogo(s(R.string.dialog_question_desea_finalizar_carrera_pactada));
        ((EditText) shadowOf(punto).getView()).setText(".");
        pulsar(punto, AlertDialog.BUTTON_POSITIVE);
        assertFalse(pactada.isFinishing());
        assertEquals(3, (int) carreraLocal(id).getAsInteger("estado_carrera"));

        pulsar(pactada, "Finalizar carrera");
        AlertDialog monto = dialogo(s(R.string.dialog_question_desea_finalizar_carrera_pactada));
        ((EditText) shadowOf(monto).getView()).setText("1.20");
        pulsar(monto, AlertDialog.BUTTON_POSITIVE);
        siguiente(CobrosActivity.class);
        assertEquals("1.50", carreraLocal(id).getAsString("costo"));
    }

    /** Confirmed before the meter's first reading reaches the screen: the ride is still saved and charged. */
    @Test
    public void finalizarAntesDeLaPrimeraLectura() throws Exception {
        int id = carreraEnEstado(3, 4);
        servicioTaximetro();
        ActivityController<CarrerapactadaActivity> pantalla = Robolectric.buildActivity(CarrerapactadaActivity.class).create().start().resume();
        try {
            // Finalizar and SI pressed as the screen opens, before the meter's connection and first reading.
            vista(pantalla.get(), "Finalizar carrera").performClick();
            AlertDialog monto = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(monto).getView()).setText("4.25");
            pulsar(monto, AlertDialog.BUTTON_POSITIVE);
            siguiente(CobrosActivity.class);
            ContentValues carrera = carreraLocal(id);
            assertEquals(4, (int) carrera.getAsInteger("estado_carrera"));
            assertEquals("00:00:00", carrera.getAsString("tiempo_duracion"));
            assertEquals("0.00", carrera.getAsString("kms"));
            assertEquals("4.25", carrera.getAsString("costo"));
        } finally {
            pantalla.pause().stop().destroy();
        }
    }
}
