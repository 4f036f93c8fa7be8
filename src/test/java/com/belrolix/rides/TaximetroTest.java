package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static com.belrolix.TestHost.vista;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.CobrosActivity;
import com.belrolix.core.TaximetroActivity;
import com.belrolix.core.config.Config;
import com.belrolix.models.taximetro.TaximetroModel;
import com.belrolix.novotaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** J9 start of the trip with the GPS taximeter and J10 the meter itself. */
public class TaximetroTest extends Base {

    // Latitudes exact in float (the meter narrows coordinates to float): steps of 2^-10 degree, about 108 m.
    private static final double LAT = -0.1875, PASO = 0.0009765625, LNG = -78.5;

    /** J9+J10: Taxímetro GPS starts the trip; the meter counts km and cost from the fixes; stopping charges. */
    @Test
    public void taximetroDesdeLaCarreraHastaElCobro() throws Exception {
        int id = carreraEnEstado(2, 0);
        servicioTaximetro();
        CarrerasActivity carreras = abrir(CarrerasActivity.class);
        ubicacion(LAT, LNG, 0);

        pulsar(carreras, "Taxímetro GPS");
        pulsar(dialogo(s(R.string.dialog_question_desea_activar_taximetrogps)), AlertDialog.BUTTON_POSITIVE);
        TaximetroActivity taximetro = siguiente(TaximetroActivity.class);
        assertTrue(carreras.isFinishing());
        assertEquals(3, (int) carreraLocal(id).getAsInteger("estado_carrera"));
        assertEquals(4, estadoConductor());
        esperar("carrera en curso en el servidor", () -> "en_curso_destino".equals(carreraServidor(id).optString("estado")));

        // The location service's part: a fix every second, 108 m apart, at 15 m/s.
        esperarTick();
        for (int i = 1; i <= 3; i++) {
            ubicacion(LAT - i * PASO, LNG, 15f);
            esperarTick();
        }
        assertEquals(s(R.string.label_autorizacion) + " " + id, texto(taximetro, R.id.taximetro_autorizacion));
        assertEquals("Tarifa única", texto(taximetro, R.id.taximetro_label));
        assertEquals("56.5 Km/h", texto(taximetro, R.id.taximetro_velocidad));
        assertEquals("0.34 km", texto(taximetro, R.id.taximetro_kms));
        // 0.50 start + 0.337 km x 0.45 + the seconds of waiting before moving, at 0.10 a minute
        String costo = texto(taximetro, R.id.taximetro_costo);
        assertTrue(costo, costo.startsWith("$ "));
        assertEquals(0.50 + 0.337 * 0.45, Float.parseFloat(costo.substring(2)), 0.03);

        pulsar(taximetro, "Finalizar carrera");
        pulsar(dialogo(s(R.string.dialog_question_desea_finalizar_carrera)), AlertDialog.BUTTON_POSITIVE);
        CobrosActivity cobros = siguiente(CobrosActivity.class);
        assertTrue(taximetro.isFinishing());
        assertFalse(new TaximetroModel(app).getEstado());
        ContentValues carrera = carreraLocal(id);
        assertEquals(4, (int) carrera.getAsInteger("estado_carrera"));
        assertEquals("0.34", carrera.getAsString("kms"));
        // below the unit's minimum fare (1.50), the minimum is charged
        assertTrue(texto(cobros, R.id.info_carrera), texto(cobros, R.id.info_carrera)
                .matches("Autorización: " + id + "\n\nDuración: 00:00:\\d\\d\nKms: 0.34\nCosto: \\$ 1.50"));
    }

    /** Finishing at once, before the meter's first reading reaches the screen, still closes and charges the ride. */
    @Test
    public void finalizarAntesDeLaPrimeraLectura() throws Exception {
        int id = carreraEnEstado(3, 2);
        servicioTaximetro();
        ActivityController<TaximetroActivity> pantalla = Robolectric.buildActivity(TaximetroActivity.class).create().start().resume();
        try {
            // Finalizar and SI pressed as the screen opens, before the meter's connection and first reading.
            vista(pantalla.get(), "Finalizar carrera").performClick();
            pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            siguiente(CobrosActivity.class);
            ContentValues carrera = carreraLocal(id);
            assertEquals(4, (int) carrera.getAsInteger("estado_carrera"));
            assertEquals("00:00:00", carrera.getAsString("tiempo_duracion"));
            assertEquals("0.00", carrera.getAsString("kms"));
            assertEquals("1.50", carrera.getAsString("costo"));
        } finally {
            pantalla.pause().stop().destroy();
        }
    }

    /** Below 15 km/h the meter charges waiting time and no distance; above it, distance, at most 200 m a tick. */
    @Test
    public void distanciaSoloEnMarchaYConTopePorTick() throws Exception {
        carreraEnEstado(3, 2);
        servicioTaximetro();
        ubicacion(LAT, LNG, 0);
        TaximetroActivity taximetro = abrir(TaximetroActivity.class);
        TaximetroModel medidor = new TaximetroModel(app);
        esperarTick();

        float espera = medidor.getCostoEspera();
        ubicacion(LAT - PASO, LNG, 2f);
        // waiting is charged for the gap between ticks
        for (int i = 0; i < 10 && medidor.getCostoEspera() <= espera; i++) {
            esperarTick();
        }
        assertTrue(medidor.getCostoEspera() > espera);
        assertEquals(0f, medidor.getDistancia(), 0f);

        ubicacion(LAT - 9 * PASO, LNG, 15f);
        esperarTick();
        assertEquals(200f, medidor.getDistancia(), 0f);
        assertEquals("0.20 km", texto(taximetro, R.id.taximetro_kms));
    }

    /** A night tariff whose hours cross midnight (start after end) is the one the meter uses within them. */
    @Test
    public void tarifaNocturnaQueCruzaLaMedianoche() throws Exception {
        // The unit's tariff in its database: from this hour (from 01 just after midnight) until 00:59.
        SQLiteDatabase base = SQLiteDatabase.openDatabase(app.getDatabasePath(Config.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        long hora = DatabaseUtils.longForQuery(base, "SELECT STRFTIME('%H', 'now', 'localtime')", null);
        base.execSQL("UPDATE taximetro SET label='Tarifa nocturna', inicio=?, final='00:00:00'",
                new Object[]{String.format(Locale.US, "%02d:00:00", Math.max(hora, 1))});
        base.close();
        carreraEnEstado(3, 2);
        servicioTaximetro();
        ubicacion(LAT, LNG, 0);
        TaximetroActivity taximetro = abrir(TaximetroActivity.class);
        esperarTick();
        assertEquals("Tarifa nocturna", texto(taximetro, R.id.taximetro_label));
    }
}
