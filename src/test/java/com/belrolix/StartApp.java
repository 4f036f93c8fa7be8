package com.belrolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolix.novotaxi.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: starts the stand-in server, does the host's and the user's part (TestHost), launches
 * MainActivity and follows the start-up chain, printing what each screen shows. Not run by a plain
 * `mvn test` (surefire's default includes skip the name); run it with
 * `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` [-Dimei=...].
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static {
        TestServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String imei = System.getProperty("imei", TestServer.IMEI);
        System.out.println("Servidor: " + TestServer.start() + "  IMEI: " + imei);
        TestHost.prepare(app, imei);

        Activity actual = Robolectric.buildActivity(MainActivity.class).setup().get();
        String mostrado = null;
        long fin = System.currentTimeMillis() + 30000;
        long cambio = System.currentTimeMillis();
        long navegacion = 0;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent siguiente = shadowOf(app).getNextStartedActivity();
            if (siguiente != null && siguiente.getComponent() != null) {
                Class<? extends Activity> clase = Class.forName(siguiente.getComponent().getClassName())
                        .asSubclass(Activity.class);
                actual = Robolectric.buildActivity(clase, siguiente).setup().get();
                continue;
            }
            String pantalla = actual.getClass().getSimpleName() + ": " + String.join(" / ", textos(actual));
            if (!pantalla.equals(mostrado)) {
                System.out.println(pantalla);
                mostrado = pantalla;
                cambio = System.currentTimeMillis();
            }
            if (navegacion == 0 && actual.getClass().getSimpleName().equals("Navigation")) {
                navegacion = System.currentTimeMillis();
            }
            if ((navegacion > 0 && System.currentTimeMillis() - navegacion > 3000)
                    || System.currentTimeMillis() - cambio > 8000) {
                break;
            }
            Thread.sleep(100);
        }
    }

    private static List<String> textos(Activity activity) {
        List<String> textos = new ArrayList<>();
        recoger(activity.getWindow().getDecorView(), textos);
        return textos;
    }

    private static void recoger(View view, List<String> textos) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence texto = ((TextView) view).getText();
            if (texto != null && texto.toString().trim().length() > 0) {
                textos.add(texto.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                recoger(grupo.getChildAt(i), textos);
            }
        }
    }
}
