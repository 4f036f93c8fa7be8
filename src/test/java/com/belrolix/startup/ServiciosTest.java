/*
 * Covers the push token and the restart of services. The token test runs the launcher to
 * Navigation and calls onTokenRefresh by hand. It then expects the token in preferences, in the
 * test server's state and on the unit's record. The restart test fakes the running-service list
 * through ActivityManager's shadow, destroys one service, and reads which services were started.
 * corriendo sets that list, iniciados drains the started-service intents, and nombres turns
 * classes into names for comparison.
 */
package com.belrolix.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belrolix.helpers.PreferencesHelper;
import com.belrolix.models.UserModel;
import com.belrolix.services.InstanceIDService;
import com.belrolix.services.LocationUpdatesService;
import com.belrolix.services.TaximetroService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** J4 (push token) and J30 (services kept alive). */
@RunWith(RobolectricTestRunner.class)
public class ServiciosTest extends Arranque {

    @Test
    public void tokenRenovadoSeGuardaSeEnviaYQuedaEnLaUnidad() {
        arrancarHasta(lanzar(null), "Navigation");
        InstanceIDService servicio = crearServicio(InstanceIDService.class);
        // The host's part: FCM calls this when it hands the installation a new token.
        servicio.onTokenRefresh();
        // The expected token is read after the refresh, so whatever value the host hands out is
        // the one compared.
        String token = FirebaseInstanceId.getInstance().getToken();

        assertEquals(token, PreferencesHelper.get(app, PreferencesHelper.TAG_GCMCODE));
        esperar(() -> token.equals(estado().optString("gcmtoken")), 5000);
        // A fresh UserModel is built and setData is called on every check, so a write that lands
        // after the first check is still seen.
        esperar(() -> {
            UserModel unidad = new UserModel(app);
            unidad.setData();
            return token.equals(unidad.getGcmcode());
        }, 5000);
    }

    @Test
    public void servicioDestruidoSeReiniciaSoloElQueFalta() {
        // With only TaximetroService reported running, destroying LocationUpdatesService should
        // start exactly one service: LocationUpdatesService itself. The iniciados call before
        // destroy throws away any starts made during create.
        corriendo(TaximetroService.class);
        ServiceController<LocationUpdatesService> ubicacion = Robolectric.buildService(LocationUpdatesService.class).create();
        iniciados();
        ubicacion.destroy();
        pausa(50);
        assertEquals(nombres(LocationUpdatesService.class), iniciados());

        corriendo(LocationUpdatesService.class);
        // Creating TaximetroService while the location service is reported running must start
        // nothing. Destroying it then restarts only TaximetroService.
        ServiceController<TaximetroService> taximetro = Robolectric.buildService(TaximetroService.class).create();
        assertEquals("TaximetroService no debe relanzar un servicio de ubicación que corre", nombres(), iniciados());
        taximetro.destroy();
        pausa(50);
        assertEquals(nombres(TaximetroService.class), iniciados());

        // Without every permission nothing is restarted.
        corriendo();
        // With an empty running list and CAMERA denied, destroying the location service is
        // expected to start nothing.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ubicacion = Robolectric.buildService(LocationUpdatesService.class).create();
        iniciados();
        ubicacion.destroy();
        pausa(50);
        assertEquals(nombres(), iniciados());
    }

    /** The host's part: the services the system reports as running. */
    private void corriendo(Class<?>... servicios) {
        // Each entry gets only its component and keeps RunningServiceInfo's defaults otherwise.
        // The whole list is replaced on every call, so corriendo() with no arguments reports that
        // none are running.
        List<ActivityManager.RunningServiceInfo> lista = new ArrayList<>();
        for (Class<?> servicio : servicios) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, servicio);
            lista.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(lista);
    }

    /** Services started since the last call, and clears them. */
    private List<String> iniciados() {
        // Each call empties the queue of started services. A call whose result is ignored
        // therefore sets the baseline before the step being measured.
        List<String> lista = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            lista.add(intent.getComponent().getClassName());
        }
        return lista;
    }

    private static List<String> nombres(Class<?>... servicios) {
        // With no arguments this returns an empty list, which is used to assert that nothing was
        // started.
        List<String> lista = new ArrayList<>();
        for (Class<?> servicio : servicios) {
            lista.add(servicio.getName());
        }
        return lista;
    }
}
