package com.belrolix.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.TestHost;
import com.belrolix.TestServer;
import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.novotaxi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Shared set-up of the job tests: the stand-in server back at its data, the phone prepared and the unit's
 * database in place (TestHost). Start-up (J1) is tested on its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    static {
        TestServer.start();
    }

    protected static final String IMEI = TestServer.IMEI;
    protected Application app;

    @Before
    public void prepararUnidad() throws Exception {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
        TestHost.prepare(app, IMEI);
        TestHost.instalarBase(app, IMEI);
    }

    /** The user opens the drawer item of Navigation; returns the screen it starts. */
    protected <T extends Activity> T abrirDesdeMenu(int item, Class<T> pantalla) {
        return controlDesdeMenu(item, pantalla).get();
    }

    protected <T extends Activity> ActivityController<T> controlDesdeMenu(int item, Class<T> pantalla) {
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        NavigationView menu = navigation.findViewById(R.id.nav_view);
        navigation.onNavigationItemSelected(menu.getMenu().findItem(item));
        return Robolectric.buildActivity(pantalla, iniciada(navigation, pantalla)).setup();
    }

    /** Builds the screen the activity started last, which must be of the given class. */
    protected <T extends Activity> T siguiente(Activity desde, Class<T> pantalla) {
        return Robolectric.buildActivity(pantalla, iniciada(desde, pantalla)).setup().get();
    }

    /** The intent the activity started last, which must open the given screen. */
    protected static Intent iniciada(Activity desde, Class<? extends Activity> pantalla) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no se abrió " + pantalla.getSimpleName(), intent);
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger held on the view (at x, y inside it) past the long-press time, then lifted. */
    protected static void pulsacionLarga(View vista, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        t = android.os.SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TestHost.esperar with this base's 15 s. */
    protected static void esperar(String que, BooleanSupplier condicion) {
        TestHost.esperar(que, condicion, 15000);
    }

    /** Runs the main looper until the value equals the expected one; a failure shows the last value. */
    protected static void esperarIgual(Object esperado, Supplier<Object> valor) {
        Object[] ultimo = new Object[1];
        try {
            esperar(String.valueOf(esperado), () -> esperado.equals(ultimo[0] = valor.get()));
        } catch (AssertionError e) {
            assertEquals(esperado, ultimo[0]);
        }
    }

    /** What each row of the list shows, its texts joined by " | ", as its adapter draws it. */
    protected static List<String> filas(ListView lista) {
        List<String> filas = new ArrayList<>();
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            filas.add(String.join(" | ", textos(adapter.getView(i, null, lista))));
        }
        return filas;
    }

    /** The non-empty texts of a view tree, in order. */
    protected static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista instanceof TextView) {
            String texto = ((TextView) vista).getText().toString().trim();
            if (!texto.isEmpty()) {
                textos.add(texto);
            }
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return textos;
    }

    /** A list the server recorded for the unit, from the dispatch console's view (operador/estado). */
    protected static JSONArray enServidor(String clave) {
        try {
            return new JSONObject(TestServer.get("operador/estado?imei=" + IMEI)).getJSONArray(clave);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
