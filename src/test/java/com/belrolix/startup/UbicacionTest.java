/*
 * Follows one location fix through LocationUpdatesService. ubicacion builds a "fused" Location
 * stamped with the current time, and entregar hands it to the service's private mLocationCallback
 * through reflection. The main test seeds a ride, an offer and a message on TestServer, then
 * delivers the fix. It checks the stored location, the location broadcast and the text of
 * notification 9999. It then checks the effects of the reply: zone text, server state, the
 * incoming-ride activity, the offer and message rows, and their list broadcasts. enviado scans
 * every broadcast sent since the last clear for a given action and extra value.
 */
package com.belrolix.startup;

import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.belrolix.TestServer;
import com.belrolix.core.CarreraentranteActivity;
import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.LocationHelper;
import com.belrolix.helpers.MensajesHelper;
import com.belrolix.helpers.OfertasHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.MensajesModel;
import com.belrolix.models.OfertasModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.LocationUpdatesService;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/** J3: a fix handed to LocationUpdatesService is stored, shown, sent, and the reply is worked. */
@RunWith(RobolectricTestRunner.class)
public class UbicacionTest extends Arranque {

    /**
     * Only provider, coordinates and time are set; accuracy, speed and the other fields keep
     * Location's defaults.
     */
    static Location ubicacion(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The host's part: play services would call the service's own callback with this fix. */
    static void entregar(LocationUpdatesService servicio, Location location) {
        // The field is looked up by its name as text, so renaming it in the service breaks this at
        // run time, not at compile time. The fix is wrapped in a one-element LocationResult, as
        // play services would send it.
        LocationCallback callback = ReflectionHelpers.getField(servicio, "mLocationCallback");
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    @Test
    public void ubicacionSeGuardaSeEnviaYLaRespuestaLlegaALasPantallas() throws Exception {
        Navigation nav = abrirNavegacion().get();
        // The server answers with the new ride's id_carrera, which is kept to check later that the
        // ride reached the local database.
        int carrera = new JSONObject(TestServer.post("operador/carrera", "{\"imei\": \"" + TestServer.IMEI
                + "\", \"cliente\": \"Rosa Quishpe\", \"direccion\": \"Plaza Foch\", \"ubicacion\": \"-0.2031,-78.4912\","
                + " \"movil\": \"0991234567\"}")).getInt("id_carrera");
        // The offer's reply also carries its id under id_carrera.
        int oferta = new JSONObject(TestServer.post("operador/oferta", "{\"zona\": \"La Mariscal\"}")).getInt("id_carrera");
        TestServer.post("operador/mensaje", "{\"imei\": \"" + TestServer.IMEI + "\", \"mensaje\": \"Unidad 12, pase por la central\"}");
        // Broadcasts sent before the fix are cleared, so enviado only sees those that follow
        // delivering it.
        shadowOf(app).clearBroadcastIntents();

        LocationUpdatesService servicio = crearServicio(LocationUpdatesService.class);
        Location plazaFoch = ubicacion(-0.2029, -78.4907);
        entregar(servicio, plazaFoch);

        assertEquals(plazaFoch, Config.getInstance().getLocation());
        assertEquals(new LatLng(-0.2029, -78.4907), LocationHelper.getLatLng(app));
        // The broadcast carries "lat,lng" with no space.
        assertTrue(enviado(LocationUpdatesService.BROATCAST_ACTION, "location", "-0.2029,-78.4907"));
        NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification aviso = shadowOf(avisos).getNotification(9999);
        // The notification text puts a space after the comma and continues with " [", so only that
        // prefix is compared.
        assertTrue(aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("-0.2029, -78.4907 ["));

        // The reply is worked in order: zone, ride, offers, messages.
        esperar(() -> enviado(MensajesHelper.BROADCAST_ACTION, "update_list", true), 5000);
        assertEquals("-0.2029,-78.4907", estado().getString("ubicacion"));
        assertEquals("La Mariscal", texto(nav, R.id.tv_info));
        assertEquals(1, estado().getInt("estado"));
        assertEquals("80.0", estado().getString("bateria"));

        // The incoming ride opens CarreraentranteActivity and is saved locally under the server's
        // id.
        Intent entrante = shadowOf(app).getNextStartedActivity();
        assertEquals(CarreraentranteActivity.class.getName(), entrante.getComponent().getClassName());
        assertTrue(new CarrerasModel(app).existeCarrera(carrera));

        // Exactly one active offer is expected, carrying the id and zone the server created.
        ArrayList<ContentValues> ofertas = new OfertasModel(app).getOfertasActivas();
        assertEquals(1, ofertas.size());
        assertEquals(oferta, (int) ofertas.get(0).getAsInteger("id_carrera"));
        assertEquals("La Mariscal", ofertas.get(0).getAsString("zona"));
        ArrayList<ContentValues> mensajes = new MensajesModel(app).getMensajes();
        assertEquals(1, mensajes.size());
        assertEquals("Unidad 12, pase por la central", mensajes.get(0).getAsString("mensaje"));
        assertTrue(enviado(OfertasHelper.BROADCAST_ACTION, "update_list", true));
    }

    /** With no last fix to be had (no Play services on this host) the service says so once and waits for updates. */
    @Test
    public void sinUltimaUbicacionAvisaUnaSolaVez() {
        // After the first toast, the extra pause gives a second one time to appear. A count of one
        // therefore shows the toast is not repeated.
        crearServicio(LocationUpdatesService.class);
        esperar(() -> ShadowToast.shownToastCount() > 0, 5000);
        pausa(500);
        assertEquals("Failed to get location", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * The match uses valor.equals, so types matter: Boolean true does not match a "true" string
     * extra. Intents with no extras are skipped.
     */
    private boolean enviado(String accion, String clave, Object valor) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (accion.equals(intent.getAction()) && intent.getExtras() != null
                    && valor.equals(intent.getExtras().get(clave))) {
                return true;
            }
        }
        return false;
    }
}
