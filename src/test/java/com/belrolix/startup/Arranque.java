package com.belrolix.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.belrolix.TestHost;
import com.belrolix.TestServer;
import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.novotaxi.views.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared part of the start-up tests: a fresh server, the host's part (TestHost) and the launch of
 * MainActivity followed until the chain stops or opens its next screen.
 */
public abstract class Arranque {
    static {
        TestServer.start();
    }

    protected Application app;

    @Before
    public void prepararHost() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
        TestHost.prepare(app, TestServer.IMEI);
    }

    private final List<ServiceController<?>> servicios = new ArrayList<>();

    /** Creates a service as the system would; it is destroyed after the test (its timers stop). */
    protected <T extends Service> T crearServicio(Class<T> clase) {
        ServiceController<T> servicio = Robolectric.buildService(clase).create();
        servicios.add(servicio);
        return servicio.get();
    }

    @After
    public void detenerServicios() {
        for (ServiceController<?> servicio : servicios) {
            servicio.destroy();
        }
    }

    /** TestHost.esperar for a condition with no name. */
    protected static void esperar(BooleanSupplier condicion, long ms) {
        TestHost.esperar("la condición", condicion, ms);
    }

    /** Lets AsyncTasks and posted work run for a while. */
    protected static void pausa(long ms) {
        long fin = System.currentTimeMillis() + ms;
        TestHost.esperar("la pausa", () -> System.currentTimeMillis() >= fin, ms);
    }

    /** Launches MainActivity (with the given launcher intent, or none). */
    protected ActivityController<MainActivity> lanzar(Intent intent) {
        return (intent == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, intent)).setup();
    }

    /** Screens started so far by arrancarHasta (simple class names). */
    protected final List<String> abiertas = new ArrayList<>();

    /** Runs the start-up chain until it starts the named screen; returns that screen's intent. */
    protected Intent arrancarHasta(ActivityController<MainActivity> main, String pantalla) {
        Intent[] abierta = new Intent[1];
        esperar(() -> {
            Intent siguiente = shadowOf(app).getNextStartedActivity();
            if (siguiente != null) {
                String nombre = siguiente.getComponent().getShortClassName();
                abiertas.add(nombre.substring(nombre.lastIndexOf('.') + 1));
                if (nombre.endsWith("." + pantalla)) {
                    abierta[0] = siguiente;
                }
            }
            return abierta[0] != null;
        }, 20000);
        return abierta[0];
    }

    /** Whether a shown view of the activity's window holds exactly this text. */
    protected static boolean muestra(Activity activity, String texto) {
        View vista = TestHost.vista(activity, texto);
        return vista != null && vista.isShown();
    }

    /** Runs the whole start-up and opens the Navigation it reaches (Home inside). */
    protected ActivityController<Navigation> abrirNavegacion() {
        Intent navegacion = arrancarHasta(lanzar(null), "Navigation");
        ActivityController<Navigation> nav = Robolectric.buildActivity(Navigation.class, navegacion).setup();
        pausa(100);
        return nav;
    }

    /** What the server recorded for the unit (operator API). */
    protected static JSONObject estado(String imei) {
        try {
            return new JSONObject(TestServer.get("operador/estado?imei=" + imei));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static JSONObject estado() {
        return estado(TestServer.IMEI);
    }
}
