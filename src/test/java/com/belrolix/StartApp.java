package com.belrolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolix.novotaxi.R;
import com.belrolix.novotaxi.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: starts the stand-in server, does the host's and the user's part (TestHost), launches
 * MainActivity, follows the screens the start-up chain opens and prints what each one shows (activity and the
 * texts of its visible TextViews, each time they change; on Navigation the user opens the drawer). Not run by
 * a plain `mvn test` (surefire's default includes skip the name); run it with
 * `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` [-Dimei=...].
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static {
        TestServer.start();
    }

    private volatile Activity actual;
    private volatile long cambio = System.currentTimeMillis();
    private volatile boolean terminado;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String imei = System.getProperty("imei", TestServer.IMEI);
        System.out.println("Servidor: " + TestServer.start() + "  IMEI: " + imei);
        TestHost.prepare(app, imei);

        // The chain runs partly inside setup(), so a sampler thread prints the screen whenever it changes.
        Thread muestreo = new Thread(this::muestrear);
        muestreo.setDaemon(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        actual = controller.get();
        muestreo.start();
        controller.setup();
        long fin = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < fin && System.currentTimeMillis() - cambio < 8000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent siguiente = shadowOf(app).getNextStartedActivity();
            if (siguiente != null && siguiente.getComponent() != null) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente);
                actual = c.get();
                c.setup();
                View drawer = actual.findViewById(R.id.drawer_layout);
                if (drawer instanceof DrawerLayout) {
                    Thread.sleep(300);
                    ((DrawerLayout) drawer).openDrawer(GravityCompat.START, false);
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(300);
                    break;
                }
                continue;
            }
            Thread.sleep(100);
        }
        terminado = true;
        muestreo.join();
    }

    private void muestrear() {
        String mostrado = null;
        String visto = null;
        int veces = 0;
        while (true) {
            boolean ultimo = terminado;
            String pantalla = visto;
            try {
                View decor = actual.getWindow() == null ? null : actual.getWindow().peekDecorView();
                List<String> textos = new ArrayList<>();
                if (decor != null) {
                    recoger(decor, textos);
                }
                pantalla = textos.isEmpty() ? null : actual.getClass().getSimpleName() + ": " + String.join(" / ", textos);
            } catch (RuntimeException e) {
                // the main thread was changing the views; look again
            }
            veces = pantalla != null && pantalla.equals(visto) ? veces + 1 : 1;
            visto = pantalla;
            // A screen is printed once it has held still for a few samples (layout passes are skipped).
            if (pantalla != null && (veces == 2 || ultimo) && !pantalla.equals(mostrado)) {
                System.out.println(pantalla);
                mostrado = pantalla;
                cambio = System.currentTimeMillis();
            }
            if (ultimo) {
                return;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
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
                View hijo = grupo.getChildAt(i);
                // a closed drawer is not on screen even before the first layout hides it
                if (grupo instanceof DrawerLayout && hijo.getLayoutParams() instanceof DrawerLayout.LayoutParams
                        && ((DrawerLayout.LayoutParams) hijo.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                        && !((DrawerLayout) grupo).isDrawerOpen(hijo)) {
                    continue;
                }
                recoger(hijo, textos);
            }
        }
    }
}
