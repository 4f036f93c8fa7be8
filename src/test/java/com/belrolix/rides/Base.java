package com.belrolix.rides;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrolix.TestHost;
import com.belrolix.TestServer;
import com.belrolix.core.config.Config;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.ClienteModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.MessagingService;
import com.belrolix.services.TaximetroService;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the ride tests: the stand-in server back at its data, the phone prepared and the unit's
 * database in place (TestHost). Start-up (J1) is tested on its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    static {
        TestServer.start();
    }

    protected Application app;
    private String imei;
    private final List<ActivityController<?>> pantallas = new ArrayList<>();
    private final List<ServiceController<?>> servicios = new ArrayList<>();

    @Before
    public void prepararUnidad() throws Exception {
        prepararUnidad(TestServer.IMEI);
    }

    /** Resets the server and puts the database of the unit with this IMEI in place. */
    protected void prepararUnidad(String imei) throws Exception {
        TestServer.reset();
        this.imei = imei;
        app = RuntimeEnvironment.getApplication();
        TestHost.prepare(app, imei);
        // The app keeps these in memory for the life of its process; each test is a new process.
        Config.getInstance().setLocation(null);
        Config.getInstance().setLocationStr(null);
        ClienteModel.getInstance().clear();
        PlayServicesUbicacion.ultima = null;
        TestHost.instalarBase(app, imei);
    }

    /** Closes what the test opened, so no screen countdown or meter timer outlives it. */
    @After
    public void cerrar() {
        for (ActivityController<?> pantalla : pantallas) {
            try {
                pantalla.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already closed by the app
            }
        }
        for (ServiceController<?> servicio : servicios) {
            servicio.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ the host's and the server's parts

    /** FCM delivering a push: the data payload handed to the app's MessagingService. */
    protected void push(String... claveValor) {
        RemoteMessage.Builder mensaje = new RemoteMessage.Builder("despacho@fcm");
        for (int i = 0; i < claveValor.length; i += 2) {
            mensaje.addData(claveValor[i], claveValor[i + 1]);
        }
        ServiceController<MessagingService> servicio = Robolectric.buildService(MessagingService.class).create();
        servicio.get().onMessageReceived(mensaje.build());
        servicio.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dispatch console gives this unit a ride; returns its id. */
    protected int carreraDelDespacho(String json) throws Exception {
        JSONObject carrera = new JSONObject(json);
        if (!carrera.has("imei")) {
            carrera.put("imei", imei);
        }
        return new JSONObject(TestServer.post("operador/carrera", carrera.toString())).getInt("id_carrera");
    }

    /** Pushes a dispatched ride (type carrera) with the fields the console gave it; returns its id. */
    protected int pushCarrera(String tipo, String json) throws Exception {
        int id = carreraDelDespacho(json);
        JSONObject c = new JSONObject(json);
        push("type", tipo, "id", String.valueOf(id), "cliente", c.optString("cliente"),
                "direccion", c.optString("direccion"), "ubicacion", c.optString("ubicacion", "-0.1760,-78.4850"),
                "movil", c.optString("movil"), "observacion", c.optString("observacion"),
                "costo", c.optString("costo", "0.00"), "direccion_destino", c.optString("direccion_destino"),
                "destino", c.optString("destino"));
        return id;
    }

    protected static final String ANA = "{\"cliente\":\"Ana Lucía Torres\",\"movil\":\"0998765432\","
            + "\"direccion\":\"Av. Amazonas y Naciones Unidas\",\"ubicacion\":\"-0.1760,-78.4850\","
            + "\"observacion\":\"Frente al banco\",\"costo\":\"3.50\"}";

    /**
     * A dispatched ride already stored on the phone in the given state, as the app leaves it at the end of the
     * step before (state set up directly where the step before is not the subject).
     */
    protected int carreraEnEstado(int estado, int medicion) throws Exception {
        int id = carreraDelDespacho(ANA);
        ContentValues carrera = new ContentValues();
        carrera.put("id_carrera", id);
        carrera.put("cliente", "Ana Lucía Torres");
        carrera.put("direccion", "Av. Amazonas y Naciones Unidas");
        carrera.put("ubicacion", "-0.1760,-78.4850");
        carrera.put("movil", "0998765432");
        carrera.put("observacion", "Frente al banco");
        carrera.put("costo_tmp", "3.50");
        carrera.put("direccion_destino", "");
        carrera.put("destino", "");
        carrera.put("estado_carrera", estado);
        carrera.put("medicion_carrera", medicion);
        carrera.put("tipo_carrera", 1);
        carrera.put("fecha_recepcion", new SimpleDateFormat(Config.DATETIME_FORMAT, Locale.US).format(new Date()));
        carrera.put("fecha_inicio", "2024-05-10 08:21:00");
        if (estado == 4) {
            carrera.put("tiempo_duracion", "00:12:30");
            carrera.put("kms", "3.20");
            carrera.put("costo", "4.75");
        }
        CarrerasModel carreras = new CarrerasModel(app);
        carreras.createTable();
        carreras.guardarCarrera(carrera);
        new UserModel(app).setIdEstado(estado == 2 ? 3 : estado >= 3 ? 4 : 1);
        return id;
    }

    /**
     * The system binding TaximetroService: Robolectric records bindService but creates nothing, so the host
     * creates the app's service and hands its binder to every bindService caller.
     */
    protected TaximetroService servicioTaximetro() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks.incrementAndGet();
            }
        }, new IntentFilter(TaximetroService.BROADCAST_ACTION));
        ServiceController<TaximetroService> servicio = Robolectric.buildService(TaximetroService.class).create();
        servicios.add(servicio);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaximetroService.class),
                servicio.get().onBind(new Intent(app, TaximetroService.class)));
        return servicio.get();
    }

    /** Meter ticks seen: broadcasts of TaximetroService. */
    protected final AtomicInteger ticks = new AtomicInteger();

    /** Waits for the meter's next tick (one a second). */
    protected void esperarTick() {
        int n = ticks.get();
        esperar("tick del taxímetro", () -> ticks.get() > n);
    }

    /** A fix from the location service: what LocationUpdatesService stores in Config for the meter. */
    protected static void ubicacion(double lat, double lng, float velocidadMs) {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setSpeed(velocidadMs);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Config.getInstance().setLocation(fix);
        Config.getInstance().setLocationStr(lat + "," + lng);
    }

    /**
     * Google Play services' part on the map screens: a fused fix handed to the screen's own LocationListener and
     * kept as the provider's last location (PlayServicesUbicacion; the test class needs its @Config).
     */
    protected static void fijar(LocationListener pantalla, double lat, double lng) {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        PlayServicesUbicacion.ultima = fix;
        pantalla.onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map of a screen's SupportMapFragment (R.id.map), once it is ready. */
    protected static GoogleMap mapa(FragmentActivity pantalla) {
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> mapa[0] = m);
        esperar("el mapa", () -> mapa[0] != null);
        return mapa[0];
    }

    /** An app on the phone that composes SMS (smsto:) or dials (tel:), as a phone has. */
    protected void appsDelTelefono() {
        ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_SENDTO);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("smsto");
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, filtro);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ following the app

    /** Builds and shows a screen the way Android does for this intent. */
    protected <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(pantalla, intent).setup();
        pantallas.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected <T extends Activity> T abrir(Class<T> pantalla) {
        return abrir(pantalla, new Intent(app, pantalla));
    }

    /** Waits for the next screen the app starts (from any context); it must be of this class, and is then shown. */
    protected <T extends Activity> T siguiente(Class<T> pantalla) {
        Intent[] abierta = new Intent[1];
        esperar("que se abra " + pantalla.getSimpleName(), () -> (abierta[0] = siguienteIntent()) != null);
        Intent intent = abierta[0];
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return abrir(pantalla, intent);
    }

    /** The next started activity intent, skipping none; null if there is none. */
    protected Intent siguienteIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** TestHost.esperar with this base's 20 s. */
    protected static void esperar(String que, BooleanSupplier condicion) {
        TestHost.esperar(que, condicion, 20000);
    }

    /** Waits until an alert dialog (framework or support) with this message is showing, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialogo(String mensaje) {
        Dialog[] visto = new Dialog[1];
        try {
            esperar("diálogo", () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing() && mensaje.equals(mensaje(d))) {
                    visto[0] = d;
                    return true;
                }
                return false;
            });
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError("no llegó el diálogo \"" + mensaje + "\"; el último: "
                    + (d == null ? "ninguno" : mensaje(d) + (d.isShowing() ? "" : " [cerrado]")));
        }
        return (T) visto[0];
    }

    private static String mensaje(Dialog d) {
        if (d instanceof AlertDialog) {
            return String.valueOf(shadowOf((AlertDialog) d).getMessage());
        }
        TextView mensaje = d.findViewById(android.R.id.message);
        return mensaje == null ? null : mensaje.getText().toString();
    }

    protected String s(int id, Object... args) {
        return app.getString(id, args);
    }

    // ------------------------------------------------------------------ what the phone and the server hold

    /** The ride stored on the phone, or null. */
    protected ContentValues carreraLocal(int id) {
        return new CarrerasModel(app).getCarreraById(id);
    }

    protected int estadoConductor() {
        UserModel user = new UserModel(app);
        user.setData();
        return user.getIdEstado();
    }

    /** The posted notification with this id, or null. */
    protected Notification notificacion(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** The dispatch console's view of the unit (operador/estado). */
    protected JSONObject estado() {
        try {
            return new JSONObject(TestServer.get("operador/estado?imei=" + imei));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's record of a ride. */
    protected JSONObject carreraServidor(int id) {
        JSONArray carreras = estado().optJSONArray("carreras");
        for (int i = 0; i < carreras.length(); i++) {
            if (carreras.optJSONObject(i).optInt("id_carrera") == id) {
                return carreras.optJSONObject(i);
            }
        }
        return null;
    }
}
