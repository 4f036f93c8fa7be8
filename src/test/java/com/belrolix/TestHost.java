package com.belrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolix.core.config.Config;
import com.belrolix.util.MCryptUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

/**
 * The host's and the user's part of a run, written once: what a phone and its driver give the app before
 * it starts (granted permissions, the battery-optimisation exemption, the device's IMEI, the battery status,
 * the unit's database), and the waiting, reading and pressing the test bases share.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void prepare(Application app, String imei) {
        shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.POST_NOTIFICATIONS);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(imei);
        // The system's sticky battery status, which the heartbeat reads (CommonHelper.getBatteryLevel).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * The unit's database in place, the way MainActivity gets it at start-up: GET descargar_db from the server
     * and unpack novotaxi.db into the app's databases folder.
     */
    public static void instalarBase(Application app, String imei) throws Exception {
        String fecha = new SimpleDateFormat(Config.DATETIME_FORMAT, Locale.US).format(new Date());
        URL url = new URL(TestServer.start() + "descargar_db?imei=" + imei + "&datetime="
                + URLEncoder.encode(fecha, "UTF-8") + "&token=" + new MCryptUtil().getToken(imei + fecha));
        File db = app.getDatabasePath(Config.DB_NAME);
        db.getParentFile().mkdirs();
        try (InputStream in = url.openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            assertEquals(Config.DB_NAME, zip.getNextEntry().getName());
            Files.copy(zip, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Runs the main looper until the condition holds, at most ms (AsyncTasks and OkHttp answer on real threads). */
    public static void esperar(String que, BooleanSupplier condicion, long ms) {
        long fin = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                fail("no llegó: " + que);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the activity's TextView with this id. */
    public static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** The first view of the activity's window whose text is exactly this, or null. */
    public static View vista(Activity pantalla, String texto) {
        return vista(pantalla.getWindow().getDecorView(), texto);
    }

    private static View vista(View v, String texto) {
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View encontrada = vista(((ViewGroup) v).getChildAt(i), texto);
                if (encontrada != null) {
                    return encontrada;
                }
            }
        }
        return null;
    }

    /** Presses a button of the dialog (AlertDialog.BUTTON_POSITIVE / NEGATIVE / NEUTRAL); its handler runs. */
    public static void pulsar(Dialog dialogo, int boton) {
        if (dialogo instanceof AlertDialog) {
            ((AlertDialog) dialogo).getButton(boton).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialogo).getButton(boton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button that shows this text (the layouts' android:onClick buttons carry no id). */
    public static void pulsar(Activity pantalla, String texto) {
        View boton = vista(pantalla, texto);
        assertNotNull("no hay botón " + texto, boton);
        boton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
