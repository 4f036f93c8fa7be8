/*
 * Uploads two voucher photos, with a note, for the record named by the screen's TAB_AUTORIZACION
 * extra. The constructor loads the user data and that record before anything is sent. The public
 * sendDataToServer stores its arguments in fields and checks that both paths are set.
 * asyncCompressImagenes then zips the two files, and asyncEnviaImagenes posts the zip with the
 * record's authorization, the image names, the note and the vehicle id as a multipart form. A
 * result of 1 deletes the zip and shows a dialog that closes the screen; every other outcome
 * reaches the view's onFailure.
 */
package com.belrolix.core.Vouchers.presenters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrolix.core.Vouchers.views.AddVoucherImgInterface;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CameraHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.models.UserModel;
import com.belrolix.models.historial.Historial;
import com.belrolix.models.historial.HistorialTable;
import com.belrolix.util.Compress;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVoucherImgPresenter {
    /**
     * Tag passed to LogHelper for every log line written by this presenter.
     */
    private String TAG = "AddVoucherImgPresenter";

    private Context context;
    private AddVoucherImgInterface voucherImgInterface;
    private HistorialTable historialTable;
    private UserModel userModel;
    private CameraHelper cameraHelper;
    private HttpRequestHelper requestHelper;
    private CommonHelper helper;
    private Bundle extra;
    private Historial historial;

    private String image_path_1;
    private String image_path_2;
    private String image_name_1;
    private String image_name_2;
    private String observacion;
    /**
     * Stays null until compressImages builds the zip path; asyncCompressImagenes checks it before
     * uploading, and the upload and clearImagesZip both read it.
     */
    private String export_image_zip = null;

    /**
     * userModel.setData() runs before the vehicle id is read for the zip name and the form.
     * getDataBundle calls back into the view's setData, so the view must have its widgets bound
     * before it creates this presenter.
     */
    public AddVoucherImgPresenter(AddVoucherImgInterface voucherImgInterface, Context context) {
        this.voucherImgInterface = voucherImgInterface;
        this.context = context;
        historialTable = new HistorialTable(context);
        userModel = new UserModel(context);
        userModel.setData();
        cameraHelper = new CameraHelper(context);
        requestHelper = new HttpRequestHelper(context);
        helper = new CommonHelper(context);
        getDataBundle();
    }

    /**
     * A missing extra or an empty authorization leaves historial unset. Any exception from the
     * lookup or from the view is printed and swallowed, so the screen still opens.
     */
    private void getDataBundle() {
        extra = voucherImgInterface.dataBundle();
        if (extra != null) {
            try {
                String autorizacion = extra.getString("TAB_AUTORIZACION", "");
                if (!autorizacion.isEmpty()) {
                    historial = historialTable.getByAutorizacion(autorizacion);
                    LogHelper.i(TAG, historial.getAutorizacion());
                    voucherImgInterface.setData(historial);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The values are kept in fields because the background tasks read them later. onRequest("")
     * disables the view's send button, and it is enabled again only by onFailure (or by the
     * activity finishing).
     */
    public void sendDataToServer(String image_path_1, String image_path_2, String image_name_1, String image_name_2, String observacion) {
        this.image_path_1 = image_path_1;
        this.image_path_2 = image_path_2;
        this.image_name_1 = image_name_1;
        this.image_name_2 = image_name_2;
        this.observacion = observacion;

        voucherImgInterface.onRequest("");
        voucherImgInterface.onProgress(true, 0, "Verificando datos...");

        verificarDatos();

    }

    /**
     * Only the paths are checked, not the names. With one photo missing, verificar is 1 and the
     * failure message is shown without starting any task.
     */
    private void verificarDatos() {
        int verificar = 0;
        if (image_path_1 == null) verificar++;
        if (image_path_2 == null) verificar++;

        if (verificar > 0) {
            voucherImgInterface.onProgress(false, 0, "");
            voucherImgInterface.onFailure("Una de las imagenes no se pudo ubicar, debe tomar dos fotos del voucher");
        } else {
            // Compression runs in doInBackground, and its onPostExecute starts the upload, so the
            // two tasks run strictly one after the other.
            new asyncCompressImagenes().execute();
        }
    }

    /**
     * Runs on the AsyncTask worker thread. The zip sits in the camera directory and is named from
     * the vehicle id; for example, a directory "/d" and vehicle id 7 give "/d/7_images.zip".
     */
    private void compressImages() {
        String path = cameraHelper.getDirPath();
        if (helper.isSDCardAvailable()) {
            voucherImgInterface.onProgress(true, 0, "Comprimiendo imagenes...");
            export_image_zip = path + "/" + userModel.getIdVehiculo() + "_images.zip";
            String[] SOURCE_FILES = {image_path_1, image_path_2};

            Compress compress = new Compress(SOURCE_FILES, export_image_zip);
            compress.zip();
            LogHelper.i(TAG, "Compress File: " + export_image_zip);

            voucherImgInterface.onProgress(false, 0, "Compresion terminada");
        } else {
            voucherImgInterface.onProgress(false, 0, "");
            voucherImgInterface.onFailure("No se encontro una SDCard instalada en el dispositivo");
        }
    }

    /**
     * Called only after an upload that returned 1. The boolean result of delete is ignored, and
     * any exception is printed.
     */
    private void clearImagesZip() {
        try {
            File file = new File(export_image_zip);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so its Ok button is the only way out, and that button
     * finishes the activity through the view.
     */
    private void messageAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("En hora buena!");
        builder.setMessage("Envio completado");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                voucherImgInterface.finishActivity();
            }
        });
        builder.show();
    }

    /**
     * Runs on the worker thread because execute() blocks until the server answers. It returns 1
     * only when the HTTP status is successful and the first element of the JSON array body has
     * status 1. A body of [{"status":0}], a non-JSON body, an HTTP error or any exception
     * (including a null historial) gives 0.
     */
    private int sendDataToServer(){
        int response = 0;

        try{

            File exportImagesZip = new File(export_image_zip);
            OkHttpClient clientHttp = new OkHttpClient();

            // The zip is sent as the "images" part under its own file name, and the other parts
            // are plain form fields.
            RequestBody requestBody =
                    new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("images", exportImagesZip.getName(),
                    RequestBody.create(MediaType.parse("application/zip"), exportImagesZip))
                    .addFormDataPart("autorizacion",historial.getAutorizacion())
                    .addFormDataPart("image1", image_name_1)
                    .addFormDataPart("image2", image_name_2)
                    .addFormDataPart("observacion",observacion)
                    .addFormDataPart("id",String.valueOf(userModel.getIdVehiculo()))
                    .build();

            Request request = new Request.Builder()
                    .url(Config.URL_VOUCHERS_IMAGES)
                    .post(requestBody)
                    .build();

            Response responseHttp = clientHttp.newCall(request).execute();
            if (!responseHttp.isSuccessful()) {
                LogHelper.e(TAG, "Error response: " + responseHttp);
                // Only the failed response is closed here; on success the body is consumed by
                // string().
                responseHttp.close();
            } else {
                try {
                    String res = responseHttp.body().string();
                    LogHelper.i(TAG, "Recibido:  " + res);

                    JSONArray data = new JSONArray(res);
                    // An empty array makes getJSONObject(0) throw JSONException, which leaves the
                    // result at 0.
                    JSONObject object = data.getJSONObject(0);
                    int status = object.getInt("status");
                    if (status == 1)
                        response = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return response;
    }

    /* Clases para tareas en 2do plano */

    private class asyncCompressImagenes extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            voucherImgInterface.onProgress(true, 0, "Iniciando compresion de imagenes...");
        }

        /**
         * Runs on the main thread after compressImages has returned, so the upload never starts
         * before the zip is written.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Without an SD card compressImages has made no zip and already reported the failure.
            if (export_image_zip == null)
                return;
            voucherImgInterface.onProgress(false, 0, "Compresion terminada...");
            new asyncEnviaImagenes().execute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            compressImages();
            return null;
        }
    }

    /**
     * Its Integer result is the 0 or 1 returned by the private sendDataToServer.
     */
    private class asyncEnviaImagenes extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            voucherImgInterface.onProgress(true,0, "Preparando envio de imagenes...");
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The Integer is unboxed for the comparison; doInBackground always returns a non-null
            // value.
            if( integer == 1){
                voucherImgInterface.onProgress(false, 0, "Envio terminado...");
                clearImagesZip();
                // onPostExecute runs on the main thread, which lets the dialog be built here.
                messageAlert();
            }else{
                voucherImgInterface.onProgress(false, 0, "");
                voucherImgInterface.onFailure("Ocurrio un error al enviar las imagenes");
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return sendDataToServer();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            voucherImgInterface.onProgress(false,values[0], "Enviando imagenes...");
        }
    }

}
