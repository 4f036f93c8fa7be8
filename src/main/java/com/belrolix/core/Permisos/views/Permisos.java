/*
 * Walks the user through the app's required permissions one at a time before letting them into
 * MainActivity. verificarPermisos checks location, accounts, phone state, camera, storage and then
 * the battery-optimization exemption in that fixed order, and shows the icon, text and button
 * action for the first one still missing. Every request result, and the return from the battery
 * prompt, calls verificarPermisos again, so the screen advances step by step until all checks pass
 * and the button opens MainActivity.
 */
package com.belrolix.core.Permisos.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolix.helpers.PermissionHelper;
import com.belrolix.novotaxi.R;
import com.belrolix.novotaxi.views.MainActivity;

public class Permisos extends AppCompatActivity {

    private final String TAG = Permisos.class.getSimpleName();
    /**
     * Every request uses this single code, so any permission result, and the return from the
     * battery prompt, re-runs the whole check.
     */
    final static private int INITIAL_REQUEST = 1337;

    /**
     * Answers each can-access check; verificarPermisos relies only on these answers to decide
     * which step is shown.
     */
    private PermissionHelper permissionHelper;
    private ImageView iv_icon;
    private TextView tv_descripcion;
    private Button btn_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permisos);
        permissionHelper = new PermissionHelper(this);
        iv_icon = findViewById(R.id.iv_icon);
        tv_descripcion = findViewById(R.id.tv_descripcion);
        btn_action = findViewById(R.id.btn_action);
        verificarPermisos();
    }

    /**
     * Keeps no progress of its own: whether called from onCreate, from either result callback or
     * from the battery click, it recomputes the step from the current permission state, so a step
     * granted elsewhere is simply skipped.
     */
    private void verificarPermisos() {
        if (!permissionHelper.canAccessLocation()) {
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_place_24dp));
            tv_descripcion.setText(getResources().getString(R.string.msg_permiso_ubicacion));
            // Drops the previous step's listener before this step's listener is attached.
            btn_action.setOnClickListener(null);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime permission requests exist only from API 23, so below that level this
                    // click does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Fine and coarse location are asked in one dialog; a grant of either
                        // alone still fails the check if canAccessLocation needs both.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, INITIAL_REQUEST);
                    }
                }
            });
        } else if (!permissionHelper.canAccessGetAccount()) {
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_24dp));
            tv_descripcion.setText(getResources().getString(R.string.msg_permiso_cuenta));
            btn_action.setOnClickListener(null);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, INITIAL_REQUEST);
                    }
                }
            });
        } else if (!permissionHelper.canAccessPhoneState()) {
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_24dp));
            tv_descripcion.setText(getResources().getString(R.string.msg_permiso_call));
            btn_action.setOnClickListener(null);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, INITIAL_REQUEST);
                    }
                }
            });
        } else if (!permissionHelper.canAccessCamera()) {
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_camera_24dp));
            tv_descripcion.setText(getResources().getString(R.string.msg_permiso_camera));
            btn_action.setOnClickListener(null);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, INITIAL_REQUEST);
                    }
                }
            });
        } else if (!permissionHelper.canAccessStorage() || !permissionHelper.canAccessWriteStorage()) {
            // Entered when either read or write storage is missing, and both are requested
            // together so one dialog covers the pair.
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_sd_storage_24dp));
            tv_descripcion.setText(getResources().getString(R.string.msg_permiso_storage));
            btn_action.setOnClickListener(null);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, INITIAL_REQUEST);
                    }
                }
            });
        } else if (!permissionHelper.canBatteryOptimizations()) {
            // Unlike the steps above, this step asks for an exemption through a system screen
            // rather than a permission dialog.
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_battery_alert_24dp));
            tv_descripcion.setText(getResources().getString(R.string.msg_permiso_battery));
            btn_action.setOnClickListener(null);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent();
                        // Opens the system prompt for this package. It returns no permission
                        // result, so the step is re-checked right after starting it and again
                        // in onActivityResult once the prompt is answered.
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, INITIAL_REQUEST);
                        verificarPermisos();
                    }

                }
            });
        } else {
            // Reached only when every check passes; only here does the button lead on to
            // MainActivity.
            iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_24dp));
            tv_descripcion.setText(getResources().getString(R.string.msg_permisos_ok));
            btn_action.setOnClickListener(null);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Permisos.this, MainActivity.class);
                    // finish() only marks this activity to close, so the following startActivity
                    // still runs, and Permisos is not left on the back stack to come back to.
                    finish();
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant results are not read; the recheck asks the helper again, so a denial simply
        // shows the same step once more.
        if (requestCode == INITIAL_REQUEST) {
            verificarPermisos();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The battery prompt returns here whatever the user chose; the check decides the step.
        if (requestCode == INITIAL_REQUEST) {
            verificarPermisos();
        }
    }
}
