/*
 * Runs MainActivity's launch chain against TestServer and checks where it ends. The success test
 * seeds a stored FCM token and expects the IMEI line, Navigation, a TaximetroService start and the
 * unit and driver names. It also expects one start and one download in the server state. The
 * rejection test loops over IMEIs that each give a distinct error text and no next activity, then
 * checks the no-network case. The last test launches with a cancelar_carrera push, which should
 * delete the stored ride and open CancelarcarreraActivity instead of Navigation.
 */
package com.belrolix.startup;

import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.belrolix.TestHost;
import com.belrolix.TestServer;
import com.belrolix.core.CancelarcarreraActivity;
import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.PreferencesHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;
import com.belrolix.novotaxi.views.MainActivity;
import com.belrolix.services.TaximetroService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** J1: the launcher's chain from the device check to Navigation, and the ways it stops. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends Arranque {

    @Test
    public void arranqueLlegaANavegacionConUnidadYConductor() throws Exception {
        PreferencesHelper.set(app, PreferencesHelper.TAG_GCMCODE, "token-fcm-guardado");
        ActivityController<MainActivity> main = lanzar(null);
        // The launch screen shows the IMEI in square brackets.
        assertEquals("[" + TestServer.IMEI + "]", texto(main.get(), R.id.imei));

        Intent navegacion = arrancarHasta(main, "Navigation");
        assertTrue(main.get().isFinishing());
        // Started services are consumed one by one until TaximetroService appears. Other services
        // may come first, and reaching null means it was never started.
        Intent servicio = shadowOf(app).getNextStartedService();
        while (servicio != null && !servicio.getComponent().getClassName().equals(TaximetroService.class.getName())) {
            servicio = shadowOf(app).getNextStartedService();
        }
        assertNotNull("TaximetroService no se inició", servicio);

        Navigation nav = Robolectric.buildActivity(Navigation.class, navegacion).setup().get();
        TextView unidad = nav.findViewById(R.id.tv_user_fullname);
        TextView conductor = nav.findViewById(R.id.tv_customer);
        assertEquals("Unidad: 12", unidad.getText().toString());
        assertEquals("Juan Pérez", conductor.getText().toString());

        // The wait lasts until the server reports the seeded token. inicios and descargas are then
        // read from one state snapshot.
        esperar(() -> estado().optString("gcmtoken").equals("token-fcm-guardado"), 5000);
        JSONObject estado = estado();
        assertEquals(1, estado.getInt("inicios"));
        assertEquals(1, estado.getInt("descargas"));
    }

    @Test
    public void cadaRechazoMuestraSuTextoYNoDescarga() throws Exception {
        // The central rotates its token key: the app's tokens no longer match until it is set back.
        TestServer.post("operador/clave", "{\"clave\": \"clave-rotada-001\"}");
        // Each row pairs the IMEI to prepare with the exact text expected. The first row keeps the
        // valid IMEI, so only the rotated key can reject it. The empty IMEI gives the missing-data
        // text. The unknown IMEI gets the login error with the IMEI appended on a new line.
        String[][] casos = {
                {TestServer.IMEI, app.getString(R.string.error_token)},
                {"", app.getString(R.string.error_faltandatos)},
                {"359999999999999", app.getString(R.string.error_loginfailed) + "\n (359999999999999)"},
                {"356938035643825", app.getString(R.string.dispositivo_amonestado)},
                {"356938035643833", app.getString(R.string.dispositivo_fuera_horario)},
        };
        for (String[] caso : casos) {
            TestHost.prepare(app, caso[0]);
            MainActivity main = lanzar(null).get();
            esperar(() -> texto(main, R.id.output_text).equals(caso[1]), 10000);
            // After the text matches, a short pause and a second assertion check that it stays.
            // The test also checks that no activity was started.
            pausa(200);
            assertEquals(caso[1], texto(main, R.id.output_text));
            assertNull(shadowOf(app).getNextStartedActivity());
            // The key is rotated once before the loop and restored after every case, so only the
            // first case runs with the rotated key.
            TestServer.post("operador/clave", "{\"clave\": \"" + Config.MCRYPT_KEY + "\"}");
        }
        // No case reached a download. estado with an IMEI reads that device's record, and the
        // warned device shows one start.
        assertEquals(0, estado().getInt("descargas"));
        assertEquals(1, estado("356938035643825").getInt("inicios"));

        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the launch shows the no-connection text and the server records
        // no start for the valid IMEI.
        shadowOf(red).setActiveNetworkInfo(null);
        TestHost.prepare(app, TestServer.IMEI);
        MainActivity sinRed = lanzar(null).get();
        pausa(200);
        assertEquals(app.getString(R.string.no_internet_conection), texto(sinRed, R.id.output_text));
        assertEquals(0, estado().getInt("inicios"));
    }

    @Test
    public void lanzamientoConCancelarCarreraLaCancelaEnLugarDeAbrirNavegacion() {
        // The table is created before the save so that the insert works on a fresh database.
        new CarrerasModel(app).createTable();
        ContentValues carrera = new ContentValues();
        carrera.put("id_carrera", 1500);
        carrera.put("estado_carrera", CarrerasHelper.ESTADO_CARRERA_CURSO_CLIENTE);
        carrera.put("cliente", "Ana Lucía Torres");
        new CarrerasModel(app).guardarCarrera(carrera);

        // The extras mimic a push. type selects the cancel path, and id is passed as a string
        // matching the stored ride 1500.
        Intent push = new Intent(app, MainActivity.class).putExtra("type", "cancelar_carrera")
                .putExtra("id", "1500").putExtra("message", "El cliente canceló la carrera");
        Intent cancelada = arrancarHasta(lanzar(push), "CancelarcarreraActivity");
        pausa(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only CancelarcarreraActivity was opened along the chain and nothing followed it, so
        // Navigation was not started.
        assertEquals(Collections.singletonList("CancelarcarreraActivity"), abiertas);
        assertFalse(new CarrerasModel(app).existeCarrera(1500));

        CancelarcarreraActivity aviso = Robolectric.buildActivity(CancelarcarreraActivity.class, cancelada).setup().get();
        assertEquals("El cliente canceló la carrera", texto(aviso, R.id.info_carrera));
    }
}
