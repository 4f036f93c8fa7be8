/*
 * Denies every runtime permission and the battery optimisation exemption, launches MainActivity,
 * and follows it into Permisos. Each permission group in PASOS is expected in that order: the
 * description matches its message and the action button requests exactly that group. The test then
 * grants the group and feeds the result back by hand. The battery step leaves for the system
 * settings screen and returns through receiveResult. A final tap finishes Permisos and starts
 * MainActivity again.
 */
package com.belrolix.startup;

import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.belrolix.core.Permisos.views.Permisos;
import com.belrolix.novotaxi.R;
import com.belrolix.novotaxi.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J2: a missing permission sends the launcher to Permisos, which asks for each one in turn. */
@RunWith(RobolectricTestRunner.class)
public class PermisosTest extends Arranque {

    /**
     * Each row is one request asked in a single prompt, in the order Permisos must show them.
     * textos in the test is indexed in step with these rows, so both must change together.
     */
    private static final String[][] PASOS = {
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            {Manifest.permission.GET_ACCOUNTS},
            {Manifest.permission.READ_PHONE_STATE},
            {Manifest.permission.CAMERA},
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
    };

    @Test
    public void permisosPideCadaUnoYVuelveAlInicio() {
        int[] textos = {R.string.msg_permiso_ubicacion, R.string.msg_permiso_cuenta, R.string.msg_permiso_call,
                R.string.msg_permiso_camera, R.string.msg_permiso_storage};
        for (String[] paso : PASOS) {
            // Every group is denied up front, so MainActivity finds permissions missing and hands
            // off instead of continuing.
            shadowOf(app).denyPermissions(paso);
        }
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Battery optimisation is not ignored, so the battery step still comes up after all
        // permission steps.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), false);

        MainActivity main = lanzar(null).get();
        assertTrue(main.isFinishing());
        Intent siguiente = shadowOf(app).getNextStartedActivity();
        assertEquals(Permisos.class.getName(), siguiente.getComponent().getClassName());
        Permisos permisos = Robolectric.buildActivity(Permisos.class, siguiente).setup().get();
        ShadowActivity sombra = shadowOf(permisos);

        for (int i = 0; i < PASOS.length; i++) {
            assertEquals(app.getString(textos[i]), texto(permisos, R.id.tv_descripcion));
            permisos.findViewById(R.id.btn_action).performClick();
            ShadowActivity.PermissionsRequest pedido = sombra.getLastRequestedPermission();
            assertArrayEquals(PASOS[i], pedido.requestedPermissions);
            // The host's part: the user allows it in the system dialog.
            shadowOf(app).grantPermissions(PASOS[i]);
            // new int[n] is all zeros, which equals PackageManager.PERMISSION_GRANTED, so the
            // result reports every permission in the group as granted. The request code is the one
            // Permisos itself used.
            permisos.onRequestPermissionsResult(pedido.requestCode, PASOS[i], new int[PASOS[i].length]);
        }

        assertEquals(app.getString(R.string.msg_permiso_battery), texto(permisos, R.id.tv_descripcion));
        permisos.findViewById(R.id.btn_action).performClick();
        Intent bateria = sombra.getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, bateria.getAction());
        assertEquals("package:" + app.getPackageName(), bateria.getDataString());
        // The host's part: the user allows it in the system prompt, which then returns.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The exemption is set before RESULT_OK is delivered for the settings intent, so the
        // granted state already holds when Permisos gets the result.
        sombra.receiveResult(bateria, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.msg_permisos_ok), texto(permisos, R.id.tv_descripcion));

        // With everything allowed, the last tap finishes Permisos and starts MainActivity.
        permisos.findViewById(R.id.btn_action).performClick();
        assertTrue(permisos.isFinishing());
        assertEquals(MainActivity.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
    }
}
