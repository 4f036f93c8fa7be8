package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;

import com.belrolix.TestHost;
import com.belrolix.TestServer;
import com.belrolix.asyncs.UpdateLocationAsync;
import com.belrolix.core.CarreraentranteActivity;
import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.config.Config;
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** J5 incoming ride and J6 assigned offer: stored, shown with a countdown, accepted, rejected or expired. */
public class CarreraEntranteTest extends Base {

    /** J5: a pushed ride opens the incoming screen; Aceptar tells the server and opens the ride. */
    @Test
    public void carreraPorPushSeAceptaYAbreLaCarrera() throws Exception {
        // The push leaves the client's phone out; the server's acceptance reply brings it.
        int id = carreraDelDespacho(ANA);
        push("type", "carrera", "id", String.valueOf(id), "cliente", "Ana Lucía Torres",
                "direccion", "Av. Amazonas y Naciones Unidas", "ubicacion", "-0.1760,-78.4850", "movil", "",
                "observacion", "Frente al banco", "costo", "3.50", "direccion_destino", "", "destino", "");

        assertEquals(s(R.string.dialog_title_nueva_carrera),
                notificacion(id).extras.getString(Notification.EXTRA_TITLE));
        CarreraentranteActivity entrante = siguiente(CarreraentranteActivity.class);
        assertTrue(texto(entrante, R.id.info_carrera).contains("Av. Amazonas y Naciones Unidas"));
        esperar("cuenta regresiva", () -> texto(entrante, R.id.tv_remaing).matches("Expira en: ([12]?[1-9]|[123]0)s"));

        pulsar(entrante, "Aceptar");
        esperar("CarrerasActivity", () -> entrante.isFinishing());
        CarrerasActivity carreras = siguiente(CarrerasActivity.class);

        assertEquals("aceptada", carreraServidor(id).getString("estado"));
        assertEquals(2, (int) carreraLocal(id).getAsInteger("estado_carrera"));
        assertEquals(3, estadoConductor());
        assertNull(notificacion(id));
        String info = texto(carreras, R.id.info_carrera);
        assertTrue(info, info.startsWith("Autorización: " + id + "\n\nCliente: Ana Lucía Torres"));
        assertTrue(info, info.endsWith("Costo:\n $ 3.50\n\n0998765432"));
    }

    /** The countdown expires the ride at 0: notification, row and screen go. */
    @Test
    public void cuentaRegresivaExpiraLaCarrera() throws Exception {
        int id = pushCarrera("carrera", ANA);
        // The host's clock: the ride arrived TIEMPO_ESPERA_ACEPTAR_CARRERA - 2 seconds ago.
        ContentValues antes = new ContentValues();
        antes.put("fecha_recepcion", new SimpleDateFormat(Config.DATETIME_FORMAT, Locale.US)
                .format(new Date(System.currentTimeMillis() - (Config.TIEMPO_ESPERA_ACEPTAR_CARRERA - 2) * 1000L)));
        new CarrerasModel(app).actualizarDatosDeCarrera(id, antes);

        CarreraentranteActivity entrante = siguiente(CarreraentranteActivity.class);
        esperar("Expira en: 2s", () -> texto(entrante, R.id.tv_remaing).matches("Expira en: [12]s"));
        esperar("expiración", entrante::isFinishing);
        assertNull(carreraLocal(id));
        assertNull(notificacion(id));
    }

    /** Locking the screen stops the countdown; on unlocking it runs again and still expires the ride. */
    @Test
    public void cuentaRegresivaSigueAlVolverALaPantalla() throws Exception {
        int id = pushCarrera("carrera", ANA);
        ContentValues antes = new ContentValues();
        antes.put("fecha_recepcion", new SimpleDateFormat(Config.DATETIME_FORMAT, Locale.US)
                .format(new Date(System.currentTimeMillis() - (Config.TIEMPO_ESPERA_ACEPTAR_CARRERA - 2) * 1000L)));
        new CarrerasModel(app).actualizarDatosDeCarrera(id, antes);

        Intent abierta = siguienteIntent();
        assertEquals(CarreraentranteActivity.class.getName(), abierta.getComponent().getClassName());
        ActivityController<CarreraentranteActivity> pantalla =
                Robolectric.buildActivity(CarreraentranteActivity.class, abierta).setup();
        try {
            pantalla.pause().stop();
            pantalla.restart().resume();
            esperar("expiración", pantalla.get()::isFinishing);
            assertNull(carreraLocal(id));
            assertNull(notificacion(id));
        } finally {
            pantalla.pause().stop().destroy();
        }
    }

    /** Rechazar asks, tells the server (respuesta 0) and drops the ride. */
    @Test
    public void rechazarPreguntaAvisaYBorra() throws Exception {
        int id = pushCarrera("carrera", ANA);
        CarreraentranteActivity entrante = siguiente(CarreraentranteActivity.class);

        pulsar(entrante, "Rechazar");
        AlertDialog pregunta = dialogo(s(R.string.dialog_question_desea_rechazar_carrera));
        pulsar(pregunta, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(entrante.isFinishing());
        assertNotNull(carreraLocal(id));

        pulsar(entrante, "Rechazar");
        pulsar(dialogo(s(R.string.dialog_question_desea_rechazar_carrera)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(entrante.isFinishing());
        assertNull(carreraLocal(id));
        assertNull(notificacion(id));
        esperar("rechazo en el servidor", () -> "rechazada".equals(carreraServidor(id).optString("estado")));
    }

    /** The server's refusals of an acceptance: 14 another unit's, 15 expired, 17 deleted, others unknown. */
    @Test
    public void rechazosDelServidorAlAceptar() throws Exception {
        // 14: dispatch gave the ride to another unit.
        int otra = carreraDelDespacho("{\"imei\":\"356938035643817\",\"direccion\":\"Plaza Foch\"}");
        push("type", "carrera", "id", String.valueOf(otra), "direccion", "Plaza Foch");
        aceptarYVer(s(R.string.error_carrera_reasignada));

        // 15: the acceptance window (here 0 s) closed after the heartbeat delivered it.
        carreraDelDespacho("{\"direccion\":\"Plaza Grande\",\"ventana\":0}");
        boolean[] fin = new boolean[1];
        new UpdateLocationAsync(app, () -> fin[0] = true).execute();
        esperar("latido", () -> fin[0]);
        aceptarYVer(s(R.string.error_tiempo_expirado));

        // 17: dispatch deleted the ride.
        int borrada = carreraDelDespacho("{\"direccion\":\"Plaza Grande\"}");
        TestServer.post("operador/eliminar", "{\"id_carrera\":" + borrada + "}");
        push("type", "carrera", "id", String.valueOf(borrada), "direccion", "Plaza Grande");
        aceptarYVer(s(R.string.error_carrera_eliminada));

        // 8: the server does not know the device (another IMEI).
        int mia = carreraDelDespacho("{\"direccion\":\"Plaza Grande\"}");
        push("type", "carrera", "id", String.valueOf(mia), "direccion", "Plaza Grande");
        TestHost.prepare(app, "000000000000000");
        aceptarYVer(s(R.string.error_no_found_record));
    }

    private void aceptarYVer(String mensaje) {
        CarreraentranteActivity entrante = siguiente(CarreraentranteActivity.class);
        pulsar(entrante, "Aceptar");
        pulsar(dialogo(mensaje), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(entrante.isFinishing());
        // The ride stays waiting for its countdown; it goes before the next one comes.
        ContentValues espera = new CarrerasModel(app).getCarreraByStatus(1);
        new CarrerasModel(app).eliminarCarrera(espera.getAsInteger("id_carrera"));
    }

    /** A unit that may take several rides queues the one it accepts while on a trip (state 4). */
    @Test
    public void conVariasCarrerasLaAceptadaQuedaEnCola() throws Exception {
        prepararUnidad(TestServer.IMEI_2);
        int enCurso = carreraEnEstado(3, 2);
        int id = pushCarrera("carrera", ANA);

        CarreraentranteActivity entrante = siguiente(CarreraentranteActivity.class);
        pulsar(entrante, "Aceptar");
        pulsar(dialogo(s(R.string.dialog_label_carrera_en_cola)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(entrante.isFinishing());
        assertNull(siguienteIntent());
        assertEquals(0, (int) carreraLocal(id).getAsInteger("estado_carrera"));
        assertEquals(3, (int) carreraLocal(enCurso).getAsInteger("estado_carrera"));
        assertEquals(4, estadoConductor());
    }

    /** J6: an assigned offer is stored and shown the same way, under the offer's notification title. */
    @Test
    public void ofertaAsignadaAbreLaPantallaConSuTitulo() throws Exception {
        int id = pushCarrera("asignacion_oferta", ANA);

        Notification aviso = notificacion(id);
        assertEquals(s(R.string.dialog_title_oferta_asignada), aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(s(R.string.dialog_label_oferta_asignada), aviso.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, (int) carreraLocal(id).getAsInteger("estado_carrera"));
        siguiente(CarreraentranteActivity.class);
    }
}
