/*
 * Hosts the app's main screen: a toolbar with a navigation drawer whose content area starts on the
 * Home fragment. A drawer choice either swaps a fresh Home into that area or launches a separate
 * activity, and each known item closes the drawer afterwards. NavigationPresenter, built at the
 * end of onCreate, pushes the user's unit number and name into the drawer header through
 * setDataUser. Between onResume and onPause a receiver listens for sensor broadcasts, shows a
 * status through SwitchStatusHelper and passes every intent on to SensorsHelper.
 */
package com.belrolix.core.Navigation.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.ConfiguracionActivity;
import com.belrolix.core.DashboardActivity;
import com.belrolix.core.Historial.views.History;
import com.belrolix.core.HistorialActivity;
import com.belrolix.core.Home.views.Home;
import com.belrolix.core.MensajesActivity;
import com.belrolix.core.Navigation.presenters.NavigationPresenter;
import com.belrolix.core.OfertasActivity;
import com.belrolix.core.PublicidadActivity;
import com.belrolix.core.ServiciosActivity;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.helpers.SwitchStatusHelper;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

public class Navigation extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        NavigationInterface {

    private final String TAG = Navigation.class.getSimpleName();

    private NavigationView navigationView;
    private Resources resources;
    private NavigationPresenter presenter;
    private TextView tv_user_fullname;
    private TextView tv_customer;
    private Toolbar toolbar;
    /**
     * Wraps the drawer menu; sensorBroadcast calls showStatus on it, which works because onCreate
     * sets it before onResume registers the receiver.
     */
    private SwitchStatusHelper statusHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        resources = getResources();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the DrawerLayout, and syncState makes the
        // icon match whether the drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The content area always starts on Home; choosing nav_home later replaces it with a new
        // Home instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new Home()).commit();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        statusHelper = new SwitchStatusHelper(this, navigationView.getMenu());
        View headerView = navigationView.getHeaderView(0);
        tv_user_fullname = headerView.findViewById(R.id.tv_user_fullname);
        tv_customer = headerView.findViewById(R.id.tv_customer);

        // Must stay after the header TextViews are found: the presenter's constructor calls
        // setDataUser at once, and that method writes to them.
        presenter = new NavigationPresenter(this, this);
    }

    @Override
    public void setDataUser(UserModel userModel) {
        tv_user_fullname.setText("Unidad: " + userModel.getNumeroUnidad());
        tv_customer.setText(userModel.getUsuarioNombre());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does the
        // default back behaviour run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only the nav_home branch sets this; every other known item starts an activity and closes
        // the drawer itself, and an unmatched id changes nothing.
        boolean fragment = false;
        Fragment objFragment = null;
        // Default title, also the one nav_home sets.
        String titulo = this.resources.getString(R.string.title_activity_dashboard);

        if (id == R.id.nav_home) {
            objFragment = new Home();
            titulo = this.resources.getString(R.string.title_activity_dashboard);
            fragment = true;
        } else if (id == R.id.nav_carreras) {
            Intent intenCarreras = new Intent(Navigation.this, CarrerasActivity.class);
            // With NO_HISTORY, CarrerasActivity is not kept in the back stack, so once the user
            // leaves it, Back does not return to it.
            intenCarreras.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intenCarreras);
            closeMenuDrawer();
        } else if (id == R.id.nav_ofertas) {
            startActivity(new Intent(Navigation.this, OfertasActivity.class));
            closeMenuDrawer();
        } else if (id == R.id.nav_servicios) {
            startActivity(new Intent(Navigation.this, ServiciosActivity.class));
            closeMenuDrawer();
        } else if (id == R.id.nav_chat) {
            startActivity(new Intent(Navigation.this, MensajesActivity.class));
            closeMenuDrawer();
        } else if (id == R.id.nav_historial) {
            startActivity(new Intent(Navigation.this, HistorialActivity.class));
            closeMenuDrawer();
        } else if (id == R.id.nav_config) {
            startActivity(new Intent(Navigation.this, ConfiguracionActivity.class));
            closeMenuDrawer();
        } else if (id == R.id.nav_dashboard) {
            startActivity(new Intent(Navigation.this, DashboardActivity.class));
            closeMenuDrawer();
        } else if (id == R.id.nav_history) {
            startActivity(new Intent(Navigation.this, History.class));
            closeMenuDrawer();
        } else if (id == R.id.nav_publicidad) {
            startActivity(new Intent(Navigation.this, PublicidadActivity.class));
            closeMenuDrawer();
        }

        if (fragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, objFragment).commit();
            // getSupportActionBar can return null; catching the exception keeps the fragment swap
            // and still lets the drawer close below.
            try {
                getSupportActionBar().setTitle(titulo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeMenuDrawer();
        }

        // Returning true shows the tapped item as selected, even for ids no branch handled.
        return true;
    }

    /**
     * Looks the drawer up on each call instead of keeping a field, as onBackPressed also does.
     */
    private void closeMenuDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Paired with the unregister in onPause, so sensor broadcasts reach this screen only while
        // it is resumed and each register has a matching unregister.
        registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));
        // Fresh helper instances on every resume; this class keeps no helper state between resumes
        // apart from statusHelper.
        new SensorsHelper(this).onResumeAction();
        new CarrerasHelper(this).verificarCarreraEnEspera();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(sensorBroadcast);
    }

    /**
     * Shows a driver state only for the state codes 5 to 8 (states 1 to 4). A missing extra defaults
     * to 0 and is ignored. Every received intent is still passed on to sensorBroadcastManager.
     */
    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SensorsHelper sensorsHelper = new SensorsHelper(Navigation.this);
            if (intent.getAction().equals("com.belrolix.logdis.sensors")) {
                if (intent.hasExtra("sensor")) {
                    int sensor_status;
                    sensor_status = intent.getIntExtra("sensor", 0);
                    // Example: a code of 6 gives showStatus(2) and 8 gives showStatus(4); 4 or 9
                    // changes nothing on screen.
                    if (sensor_status >= 5 && sensor_status <= 8) {
                        statusHelper.showStatus(sensor_status - 4);
                    }
                }
            }
            // Sits outside the checks, so it runs whatever sensor extra the intent carries, or
            // none.
            sensorsHelper.sensorBroadcastManager(Navigation.this, intent);
        }
    };
}
