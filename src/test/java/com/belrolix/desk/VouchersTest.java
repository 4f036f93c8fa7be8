/*
 * Exercises AddVoucherImg, which takes two photos of a ride's voucher and uploads them zipped with
 * the authorisation and a remark. Each test stores a ride in HistorialTable and opens the screen
 * with its authorisation as an extra. The camera's part is played by the test: it reads the
 * capture intent the screen started, writes a JPEG to the file that intent's output Uri names in
 * CameraHelper's folder, and delivers the result. The upload is checked on the server in the
 * vouchers list, and the screen's text and button state when a photo is missing.
 */
package com.belrolix.desk;

import static com.belrolix.TestHost.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolix.core.Vouchers.views.AddVoucherImg;
import com.belrolix.helpers.CameraHelper;
import com.belrolix.models.historial.HistorialTable;
import com.belrolix.novotaxi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

/** J25: two voucher photos from the camera, zipped and uploaded with the authorisation and the remark. */
public class VouchersTest extends Base {

    @Before
    public void prepararAlmacenamiento() throws Exception {
        // The phone's external storage, where the pictures and the zip go, is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider caches its roots in a static map; each test here has new app folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, reached by reflection; clearing it
        // stops roots cached for an earlier test's folders from being used again.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The ride the history screens store before opening the voucher screen (HistorialActivity, History). */
    private ActivityController<AddVoucherImg> abrirParaCarrera(String autorizacion) {
        HistorialTable tabla = new HistorialTable(app);
        // The table is created and cleared so exactly one ride, with this authorisation, is
        // stored.
        tabla.createTable();
        tabla.clear();
        ContentValues carrera = new ContentValues();
        carrera.put("autorizacion", autorizacion);
        tabla.guardarHistorial(carrera);
        // setup() takes the screen through create, start and resume, with the authorisation passed
        // as TAB_AUTORIZACION.
        return Robolectric.buildActivity(AddVoucherImg.class,
                new Intent(app, AddVoucherImg.class).putExtra("TAB_AUTORIZACION", autorizacion)).setup();
    }

    /** A tap on the photo, and the camera's part: a JPEG written behind the Uri it was given, or a cancel. */
    private void fotografiar(AddVoucherImg voucher, int foto, boolean tomada) throws Exception {
        // The capture intent is taken before any result so its output Uri can be written to.
        Intent camara = abrirCamara(voucher, foto).intent;
        if (tomada) {
            tomarFoto(camara);
        }
        // The result carries no data, since the camera writes the picture to the output Uri; the
        // result code alone says taken or cancelled.
        shadowOf(voucher).receiveResult(camara, tomada ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    private static ShadowActivity.IntentForResult abrirCamara(AddVoucherImg voucher, int foto) {
        voucher.findViewById(foto).performClick();
        ShadowActivity.IntentForResult camara = shadowOf(voucher).getNextStartedActivityForResult();
        // The tap must have started an image capture; the returned record also holds the request
        // code used after recreation.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        return camara;
    }

    /** The camera writes a JPEG behind the Uri it was given. */
    private void tomarFoto(Intent camara) throws Exception {
        // A small image with one pixel set; its content does not matter, only that it is a valid
        // JPEG.
        BufferedImage imagen = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        imagen.setRGB(10, 10, 0xFF8800);
        // The file the FileProvider Uri names, in CameraHelper's pictures folder.
        Uri uri = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File archivo = new File(new CameraHelper(app).getDirPath(), uri.getLastPathSegment());
        // The screen must have created the file before starting the camera, otherwise this fails.
        assertTrue(archivo.isFile());
        // The JPEG is written over the empty file the screen prepared.
        ImageIO.write(imagen, "jpg", archivo);
    }

    private static void enviar(AddVoucherImg voucher, String observacion) {
        ((EditText) voucher.findViewById(R.id.et_observacion)).setText(observacion);
        // The remark is set first because the click starts the upload.
        voucher.findViewById(R.id.btn_enviar).performClick();
    }

    @Test
    public void subeLasDosFotosConLaAutorizacionYLaObservacion() throws Exception {
        AddVoucherImg voucher = abrirParaCarrera("901").get();
        assertEquals("Autorización: 901", ((TextView) voucher.findViewById(R.id.tv_title)).getText().toString());
        fotografiar(voucher, R.id.iv_voucher1, true);
        fotografiar(voucher, R.id.iv_voucher2, true);

        enviar(voucher, "Firmado por el cliente");
        // The upload runs in the background, so the test waits for the completion dialog.
        esperar("el aviso de envío", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("En hora buena!", shadowOf(aviso).getTitle().toString());
        assertEquals("Envio completado", shadowOf(aviso).getMessage().toString());

        JSONArray subidos = enServidor("vouchers");
        // One upload for the two photos.
        assertEquals(1, subidos.length());
        JSONObject subido = subidos.getJSONObject(0);
        assertEquals("901", subido.getString("autorizacion"));
        assertEquals("Firmado por el cliente", subido.getString("observacion"));
        assertEquals("12", subido.getString("id"));
        // The archive is named after the uploaded id followed by "_images.zip".
        assertEquals("12_images.zip", subido.getString("archivo"));
        // The zip must hold exactly the two uploaded image names, image1 first.
        assertEquals("[\"" + subido.getString("image1") + "\",\"" + subido.getString("image2") + "\"]",
                subido.getJSONArray("entradas").toString());
        assertTrue(subido.getString("image1").endsWith(".jpg"));

        pulsar(aviso, AlertDialog.BUTTON_POSITIVE);
        // The positive button of the completion dialog finishes the screen.
        assertTrue(voucher.isFinishing());
    }

    @Test
    public void laPantallaRecreadaConLaCamaraAbiertaGuardaLaFotoEnSuLugar() throws Exception {
        // The controller is kept so the screen can be recreated.
        ActivityController<AddVoucherImg> pantalla = abrirParaCarrera("901");
        fotografiar(pantalla.get(), R.id.iv_voucher1, true);
        // The camera is opened for the second photo but its result is held back until after
        // recreation.
        ShadowActivity.IntentForResult camara = abrirCamara(pantalla.get(), R.id.iv_voucher2);

        // The phone is turned while the camera app is open: the screen is built again.
        AddVoucherImg voucher = pantalla.recreate().get();
        tomarFoto(camara.intent);
        shadowOf(voucher).callOnActivityResult(camara.requestCode, Activity.RESULT_OK, null);

        enviar(voucher, "");
        esperar("el aviso de envío", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JSONObject subido = enServidor("vouchers").getJSONObject(0);
        // The second image is the file named before recreation, so the new instance must still
        // know which file it is waiting for.
        assertEquals(camara.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment(),
                subido.getString("image2"));
        assertEquals(2, subido.getJSONArray("entradas").length());
    }

    @Test
    public void sinLasDosFotosNoSeSubeNada() throws Exception {
        AddVoucherImg voucher = abrirParaCarrera("902").get();
        fotografiar(voucher, R.id.iv_voucher1, true);
        // The second capture is cancelled, leaving that photo missing.
        fotografiar(voucher, R.id.iv_voucher2, false);

        enviar(voucher, "");
        assertEquals("Una de las imagenes no se pudo ubicar, debe tomar dos fotos del voucher",
                ((TextView) voucher.findViewById(R.id.tv_output)).getText().toString());
        // The send button stays enabled so the driver can try again, and nothing is uploaded.
        assertTrue(voucher.findViewById(R.id.btn_enviar).isEnabled());
        assertEquals(0, enServidor("vouchers").length());
    }
}
