/*
 * Supports the home screen by reading the user's state, the stored zone and the ride in progress,
 * and by sending turn and panic requests. The constructor keeps the context and the HomeInterface
 * view and builds the CarrerasModel and UserModel used by the lookups. setActionBtnTurno wires the
 * turn button to a confirmation dialog whose yes choice starts an AsyncTask. That task shows a
 * notification on the UI thread, calls HttpRequestHelper.manageTurno in the background and closes
 * the notification afterwards. Results reach the view only through showZoneInfo and
 * showCarreraActiva.
 */
package com.belrolix.core.Home.presenters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.belrolix.core.Home.views.HomeInterface;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.DialogHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.models.Carrera;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.UserModel;
import com.belrolix.models.ZonaAsignada;
import com.belrolix.models.ZonaAsignadaModel;

public class HomePresenter {
    private Context context;
    private HomeInterface activity;
    private CarrerasModel carrerasModel;
    private UserModel userModel;

    //turno actions
    public static final int TURNO_ACTION_NONE = 0;
    /**
     * Action codes for setActionBtnTurno; NONE, like any other unlisted value, removes the
     * button's listener.
     */
    public static final int TURNO_ACTION_GET = 1;
    public static final int TURNO_ACTION_CANCEL = 2;

    public HomePresenter(Context ctx, HomeInterface activity) {
        this.context = ctx;
        this.activity = activity;
        carrerasModel = new CarrerasModel(ctx);
        userModel = new UserModel(ctx);
    }

    /**
     * The view always gets a call. It receives null when the user's state id equals
     * ESTADO_ID_NODISPONIBLE, so showZoneInfo must accept null.
     */
    public void getZoneInfo() {
        //primero verificar el estado actual del usuario para ver que zonas proceder a obtener
        ZonaAsignada zonaAsignada = null;

        if (this.userModel.getIdEstado() != EstadosModel.ESTADO_ID_NODISPONIBLE) {
            //si el estado actual es diferente a LIBRE este puede presentar una zona
            zonaAsignada = new ZonaAsignadaModel(this.context).getData();
        }

        activity.showZoneInfo(zonaAsignada);
    }

    /**
     * Replaces the button's click listener on every call, so a new action discards the previous
     * one instead of adding to it.
     */
    public void setActionBtnTurno(LinearLayout btn, int action) {

        switch (action) {
            case TURNO_ACTION_GET:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogGetTurno();
                    }
                });
                break;

            case TURNO_ACTION_CANCEL:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogCancelTurno();
                    }
                });
                break;

            default:
                btn.setOnClickListener(null);
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch; only Si starts the request,
     * and No does nothing.
     */
    private void showDialogGetTurno() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this.context);
        alerta.setTitle("Solicitud de turno");
        alerta.setMessage("Realmente desea solicitar un turno para aplicar en esta zona?");
        alerta.setCancelable(false);
        alerta.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //solicitar al servicio el turno
                new asyncGetTurno().execute();
            }
        });
        alerta.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //itentionally empty
            }
        });

        alerta.show();
    }

    /**
     * Same shape as the request dialog, but SI runs asyncCancelTurno.
     */
    private void showDialogCancelTurno() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle("Cancelar turno");
        alert.setMessage("Realmente desea cancelar el turno actual?");
        alert.setCancelable(false);
        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //cancelar el turno
                new asyncCancelTurno().execute();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //itentionally empty
            }
        });
        alert.show();
    }

    /**
     * Looks up only a ride in the ESTADO_CARRERA_CURSO_CLIENTE state; when none is found, the view
     * is left unchanged.
     */
    public void verificarCarreraEnCurso() {
        //Verificando si el conductor tiene una carrera activa
        Carrera carrera = this.carrerasModel.getCarrera(CarrerasHelper.ESTADO_CARRERA_CURSO_CLIENTE);

        if (carrera != null) {
            //si se encuentra una carrera activa cargar en la barra de notificaciones el contador
            this.activity.showCarreraActiva(carrera);
        }
    }

    /**
     * Passes the status straight to CarrerasModel. Callers should expect null, as
     * verificarCarreraEnCurso does.
     */
    public Carrera getCarreraByStatus(int status) {
        return this.carrerasModel.getCarrera(status);
    }

    //Initializing AsyncTasks to peform http request
    public void setPanic() {
        new asyncSetPanic().execute();
    }

    /**
     * The panic request runs off the UI thread and its status code is kept in result_status. The
     * pre and post steps do nothing, so the screen gives no feedback.
     */
    public class asyncSetPanic extends AsyncTask<Void, Integer, Void> {
        private int result_status = 0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpRequestHelper requestHelper = new HttpRequestHelper(context);
            result_status = requestHelper.setPanic();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    //AsyncTask para cancelar el turno
    private class asyncCancelTurno extends AsyncTask<Void, Integer, Void> {

        /**
         * Each turn task shows a notification through the shared DialogHelper before the request
         * and closes it in onPostExecute, both on the UI thread, while manageTurno runs in the
         * background with its return value ignored.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.getInstance().showNotification(context, "Cancelando turno...");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogHelper.getInstance().closeNotification();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cancelling passes 0, and asyncGetTurno passes 1 to the same manageTurno call.
            new HttpRequestHelper(context).manageTurno(0);
            return null;
        }
    }

    private class asyncGetTurno extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.getInstance().showNotification(context, "Solicitando turno...");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogHelper.getInstance().closeNotification();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            new HttpRequestHelper(context).manageTurno(1);
            return null;
        }
    }
}
