/*
 * Tests OfertasActivity: offers are created on the test server with operador/oferta and the screen
 * opened from the navigation menu shows each as "zone | age". Tapping a row opens a confirmation
 * dialog, and accepting it sends the application, which is checked on the server in
 * ofertas_aplicadas. Pushes of type oferta add rows and pushes of type oferta_no_asignada remove
 * one by its zone. The unit's state and the number of rides stored on the phone decide whether
 * tapping an offer is allowed at all.
 */
package com.belrolix.desk;

import static com.belrolix.TestHost.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.widget.ListView;

import com.belrolix.TestServer;
import com.belrolix.core.OfertasActivity;
import com.belrolix.core.config.Config;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** J20: the offers screen, its heartbeat refresh, applying, and the offer pushes. */
public class OfertasTest extends Base {

    /**
     * The single row an empty offer list shows; used both to assert an emptied list and to tell a
     * loaded list from an empty one.
     */
    private static final String SIN_OFERTAS = "No hay ofertas disponibles.";

    private static int oferta(String zona) throws Exception {
        // The server answers with the new offer's id_carrera, returned so tests can match it
        // against ofertas_aplicadas.
        return new JSONObject(TestServer.post("operador/oferta", "{\"zona\":\"" + zona + "\"}")).getInt("id_carrera");
    }

    private static void tocar(ListView lista, int fila) {
        // The row view is built from the adapter so the click listener gets a real view; the row
        // is chosen by position.
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, 0);
    }

    @Test
    public void listaLaOfertaAbiertaYAplicaAElla() throws Exception {
        int id = oferta("La Carolina");
        OfertasActivity ofertas = abrirDesdeMenu(R.id.nav_ofertas, OfertasActivity.class);
        ListView lista = ofertas.findViewById(R.id.items_list);
        // The heartbeat of onResume brings the offer; the row shows its zone and its age (hh:mm).
        esperarIgual(Collections.singletonList("La Carolina | 00:00"), () -> filas(lista));

        tocar(lista, 0);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea aplicar a esta oferta?", shadowOf(dialogo).getMessage().toString());
        pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);

        // The list empties at once after accepting, while the server record is awaited separately
        // because the application is sent in the background.
        assertEquals(Collections.singletonList(SIN_OFERTAS), filas(lista));
        // The array printed as "[id]" means exactly one offer was applied, and it was this one.
        esperarIgual("[" + id + "]", () -> enServidor("ofertas_aplicadas").toString());
    }

    @Test
    public void laOfertaAceptadaSeAplicaAunqueLuegoSeToqueOtra() throws Exception {
        int id = oferta("La Carolina");
        oferta("Quitumbe");
        OfertasActivity ofertas = abrirDesdeMenu(R.id.nav_ofertas, OfertasActivity.class);
        ListView lista = ofertas.findViewById(R.id.items_list);
        esperar("las dos ofertas", () -> filas(lista).size() == 2);
        // The central refuses the first try (its token key changed), so the app retries it.
        TestServer.post("operador/clave", "{\"clave\": \"clave-rotada-001\"}");
        // The row is found by its text because the order of the two offers in the list is not
        // fixed.
        int fila = filas(lista).indexOf("La Carolina | 00:00");
        tocar(lista, fila);
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The key is restored after accepting so the retried application can reach the server.
        TestServer.post("operador/clave", "{\"clave\": \"" + Config.MCRYPT_KEY + "\"}");

        // The driver looks at the other offer and declines it.
        tocar(lista, 0);
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        esperarIgual("[" + id + "]", () -> enServidor("ofertas_aplicadas").toString());
    }

    @Test
    public void lasOfertasPorPushLleganYSeVanDeLaListaAbierta() throws Exception {
        OfertasActivity ofertas = abrirDesdeMenu(R.id.nav_ofertas, OfertasActivity.class);
        ListView lista = ofertas.findViewById(R.id.items_list);
        esperar("la lista vacía", () -> filas(lista).equals(Collections.singletonList(SIN_OFERTAS)));

        MessagingService servicio = Robolectric.buildService(MessagingService.class).create().get();
        String ahora = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        // Both offers are pushed with the same current time, so both rows show 00:00.
        servicio.onMessageReceived(new RemoteMessage.Builder("despacho").addData("type", "oferta")
                .addData("id", "7001").addData("zona", "La Mariscal").addData("fecha", ahora).build());
        servicio.onMessageReceived(new RemoteMessage.Builder("despacho").addData("type", "oferta")
                .addData("id", "7002").addData("zona", "Quitumbe").addData("fecha", ahora).build());
        esperar("las dos ofertas", () -> filas(lista).size() == 2);
        assertTrue(filas(lista).contains("La Mariscal | 00:00"));

        // Another unit took the La Mariscal offer.
        servicio.onMessageReceived(new RemoteMessage.Builder("despacho").addData("type", "oferta_no_asignada")
                .addData("zona", "La Mariscal").build());
        esperar("solo Quitumbe", () -> filas(lista).equals(Collections.singletonList("Quitumbe | 00:00")));
    }

    @Test
    public void noSeAplicaEnEstados2Y3NiConMasDeDosCarreras() throws Exception {
        oferta("Cumbayá");
        OfertasActivity ofertas = abrirDesdeMenu(R.id.nav_ofertas, OfertasActivity.class);
        ListView lista = ofertas.findViewById(R.id.items_list);
        // Both the empty list and the loaded list have one row, so the empty text is ruled out
        // explicitly.
        esperar("la oferta", () -> filas(lista).size() == 1 && !filas(lista).get(0).equals(SIN_OFERTAS));
        UserModel unidad = new UserModel(app);
        CarrerasModel carreras = new CarrerasModel(app);
        // The rides table is created before rides are saved into it.
        carreras.createTable();

        // Unit states 2 and 3 are refused with a toast; resetting the toasts each time keeps the
        // assertion from passing on an earlier toast.
        for (int estadoUnidad : new int[]{2, 3}) {
            unidad.setIdEstado(estadoUnidad);
            ShadowToast.reset();
            tocar(lista, 0);
            assertEquals("Su estado actual no le permite ofertar.", ShadowToast.getTextOfLatestToast());
        }
        // State 4 lets the unit apply; rides in state 4 are then stored one at a time.
        unidad.setIdEstado(4);
        for (int i = 1; i <= 3; i++) {
            ContentValues carrera = new ContentValues();
            carrera.put("id_carrera", 500 + i);
            carrera.put("estado_carrera", 4);
            carreras.guardarCarrera(carrera);
            // With two rides stored the confirmation dialog still opens; the reset makes the later
            // null check about the next tap only.
            if (i == 2) {
                tocar(lista, 0);
                assertEquals("Aceptar oferta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
                ShadowAlertDialog.reset();
            }
        }
        tocar(lista, 0);
        // With three rides stored the tap is refused, so two is the most that still allows
        // applying.
        assertEquals("Ya tiene el máximo de carreras permitidas.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // No refused or merely opened attempt reached the server.
        assertEquals(0, enServidor("ofertas_aplicadas").length());
    }
}
