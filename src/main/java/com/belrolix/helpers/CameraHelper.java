package com.belrolix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Archivos de las fotos tomadas con la cámara. La cámara escribe en la Uri que entrega
 * getImageUri, servida por el FileProvider declarado en el manifest (res/xml/file_paths.xml).
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper";

    private static final String AUTHORITY = "com.belrolix.novotaxi.fileprovider";

    /**
     * Lado máximo, en pixeles, de la imagen que devuelve decodeFile.
     */
    private static final int MAX_SIZE = 1024;

    private Context context = null;
    private String imagePath = null;
    private String name = null;

    public CameraHelper(Context context) {

        this.context = context;

    }

    /**
     * Crea un archivo de imagen nuevo y guarda su ruta y su nombre.
     *
     * @return la Uri donde la cámara debe escribir la foto, o null si no se pudo crear el archivo
     */
    public Uri getImageUri() {

        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File image = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", new File(getDirPath()));

            imagePath = image.getAbsolutePath();
            name = image.getName();

            return FileProvider.getUriForFile(context, AUTHORITY, image);
        } catch (Exception e) {
            LogHelper.e(TAG, "No se pudo crear el archivo de imagen: " + e.getMessage());
            return null;
        }

    }

    /**
     * @return ruta absoluta del último archivo creado por getImageUri
     */
    public String getImagePath() {

        return imagePath;

    }

    /**
     * @return nombre del último archivo creado por getImageUri
     */
    public String getName() {

        return name;

    }

    /**
     * @return la imagen reducida para mostrarla, o null si no se pudo leer
     */
    public Bitmap decodeFile(String path) {

        if (path == null || !new File(path).isFile()) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int inSampleSize = 1;
            while (options.outWidth / (inSampleSize * 2) >= MAX_SIZE || options.outHeight / (inSampleSize * 2) >= MAX_SIZE) {
                inSampleSize *= 2;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;

            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            LogHelper.e(TAG, "No se pudo leer la imagen: " + e.getMessage());
            return null;
        }

    }

    /**
     * Carpeta de imágenes de la app: en el almacenamiento externo, o en el interno si no está
     * disponible. Allí se crean las fotos y el zip de los vouchers.
     */
    public String getDirPath() {

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();

    }

}
