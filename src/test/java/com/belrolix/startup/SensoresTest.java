/*
 * Checks the three indicators of Navigation's sensor bar by their text colour: network, GPS and
 * driver state. Each change is made on Robolectric's shadow of the system service, announced with
 * the matching system broadcast, and read after a short pause. A GPS loss turns its indicator red
 * at once. The alert dialog is looked for only after the activity is paused and resumed. Changing
 * the state id through UserModel, with no broadcast, switches the state indicator to blue with "No
 * disponible".
 */
package com.belrolix.startup;

import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J31: the sensor bar follows network, GPS and driver state; GPS off brings the alert. */
@RunWith(RobolectricTestRunner.class)
public class SensoresTest extends Arranque {

    @Test
    public void barraDeSensoresSigueRedGpsYEstado() {
        ActivityController<Navigation> control = abrirNavegacion();
        Navigation nav = control.get();
        verColor(nav, R.id.sensor_red, R.color.cpb_green);
        verColor(nav, R.id.sensor_gps, R.color.cpb_green);
        verColor(nav, R.id.sensor_estado, R.color.cpb_green);
        assertEquals("Disponible", texto(nav, R.id.sensor_estado));
        // No alert should exist while all three indicators are green.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The host's part: the user turns GPS off and the system announces it.
        LocationManager ubicacion = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        pausa(50);
        verColor(nav, R.id.sensor_gps, R.color.cpb_red);
        // The alert is checked only after the pause and resume; nothing is asserted about an alert
        // straight after the broadcast.
        control.pause().resume();
        pausa(50);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alerta.isShowing());
        assertEquals("Active el GPS para el correccto funcionamiento de la app", shadowOf(alerta).getMessage().toString());
        alerta.dismiss();

        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        pausa(50);
        verColor(nav, R.id.sensor_gps, R.color.cpb_green);

        // The host's part: the network drops and comes back.
        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept so that restoring it brings back the same connection.
        // Setting null stands for having no network.
        NetworkInfo activa = red.getActiveNetworkInfo();
        shadowOf(red).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pausa(50);
        verColor(nav, R.id.sensor_red, R.color.cpb_red);
        shadowOf(red).setActiveNetworkInfo(activa);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pausa(50);
        verColor(nav, R.id.sensor_red, R.color.cpb_green);

        // Only the stored state id changes. After the short pause, state 2 is expected to read "No
        // disponible" in blue.
        new UserModel(app).setIdEstado(2);
        pausa(50);
        assertEquals("No disponible", texto(nav, R.id.sensor_estado));
        verColor(nav, R.id.sensor_estado, R.color.cpb_blue);
    }

    /**
     * The colour resource is resolved through ContextCompat so that both sides are ARGB ints.
     */
    private void verColor(Navigation nav, int id, int color) {
        assertEquals(ContextCompat.getColor(app, color), ((TextView) nav.findViewById(id)).getCurrentTextColor());
    }
}
