/*
 * Lets the user take two voucher photos with the camera app and send them, with a note, through
 * AddVoucherImgPresenter. Tapping either image view sets the slot and starts a capture with
 * request code 2000 that writes to a file chosen by CameraHelper. onActivityResult decodes that
 * file into the tapped slot and keeps its path and file name. sendDataAction passes both slots and
 * the note to the presenter, which reports back through the interface methods here. Slot, paths,
 * names and the camera file are saved across recreation.
 */
package com.belrolix.core.Vouchers.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolix.core.Vouchers.presenters.AddVoucherImgPresenter;
import com.belrolix.helpers.CameraHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.models.historial.Historial;
import com.belrolix.novotaxi.R;
import com.belrolix.util.PhotoUtil;

import java.io.File;

public class AddVoucherImg extends AppCompatActivity implements AddVoucherImgInterface {
    private String TAG = "AddVoucherImg";

    private TextView tv_title, tv_output;
    private ImageView iv_voucher1, iv_voucher2;
    private EditText et_observacion;
    private ProgressBar pb_status;
    private Button btn_enviar;

    private AddVoucherImgPresenter presenter;

    private PhotoUtil photoUtil = null;
    /**
     * Path of the file from the last capture; empty until a capture result arrives or the saved
     * state restores it.
     */
    private String selectedImagePath = "";
    private CameraHelper cameraHelper;

    /**
     * Slot (1 or 2) that the next camera result fills. It is set just before the capture intent
     * starts, so it matches the view that was tapped. It and the paths and names below are kept
     * in the saved state, as the screen may be recreated while the camera app is open.
     */
    private int input_load_image = 1;
    private String image_path_1 = null;
    private String image_path_2 = null;
    private String image_name_1 = null;
    private String image_name_2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The widgets must be bound (setViews) before listeners are attached and before the
        // presenter is built, because the presenter writes the title through setData.
        setContentView(R.layout.activity_add_voucher_img);

        photoUtil = new PhotoUtil(this);
        cameraHelper = new CameraHelper(this);

        setViews();
        setActions();

        if (savedInstanceState != null) {
            input_load_image = savedInstanceState.getInt("input_load_image", 1);
            image_path_1 = savedInstanceState.getString("image_path_1");
            image_path_2 = savedInstanceState.getString("image_path_2");
            image_name_1 = savedInstanceState.getString("image_name_1");
            image_name_2 = savedInstanceState.getString("image_name_2");
            // Thumbnails are decoded again from the saved file paths, since the bitmaps themselves
            // are not saved.
            if (image_path_1 != null) iv_voucher1.setImageBitmap(cameraHelper.decodeFile(image_path_1));
            if (image_path_2 != null) iv_voucher2.setImageBitmap(cameraHelper.decodeFile(image_path_2));
            // The file the camera is writing, for a result that reaches this new instance.
            selectedImagePath = savedInstanceState.getString("camera_path", "");
        }

        // Built last, after any state is restored; its constructor reads the intent extras and may
        // set the title.
        presenter = new AddVoucherImgPresenter(this, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("input_load_image", input_load_image);
        outState.putString("image_path_1", image_path_1);
        outState.putString("image_path_2", image_path_2);
        outState.putString("image_name_1", image_name_1);
        outState.putString("image_name_2", image_name_2);
        outState.putString("camera_path", cameraHelper.getImagePath());
    }

    private void setViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_voucher1 = (ImageView) findViewById(R.id.iv_voucher1);
        iv_voucher2 = (ImageView) findViewById(R.id.iv_voucher2);
        et_observacion = (EditText) findViewById(R.id.et_observacion);

        pb_status = (ProgressBar) findViewById(R.id.pb_status);
        tv_output = (TextView) findViewById(R.id.tv_output);

        btn_enviar = (Button) findViewById(R.id.btn_enviar);

    }

    /**
     * EXTRA_OUTPUT makes the camera app write the full image to the helper's file, which is why
     * onActivityResult reads that file and ignores the returned intent.
     */
    private void setActions() {
        iv_voucher1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input_load_image = 1;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraHelper.getImageUri());
                startActivityForResult(intent, 2000);
            }
        });

        iv_voucher2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input_load_image = 2;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraHelper.getImageUri());
                startActivityForResult(intent, 2000);
            }
        });
    }

    /**
     * The slot chosen at tap time decides the target: tapping the second image sets
     * input_load_image to 2, so the result fills iv_voucher2, image_path_2 and image_name_2.
     * Request code 1000 is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves both slots unchanged.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1000) {
                LogHelper.i(TAG,"Recibiendo imagen desde galeria");
            } else if (requestCode == 2000) {
                LogHelper.i(TAG,"Recibiendo imagen desde la camara");
                // A recreated screen has a new helper, and the path restored from the saved state.
                if (cameraHelper.getImagePath() != null)
                    selectedImagePath = cameraHelper.getImagePath();
                LogHelper.e(TAG, selectedImagePath);
                // If the file cannot be decoded, a toast is shown and both slots keep their
                // earlier values.
                Bitmap bitmap = cameraHelper.decodeFile(selectedImagePath);
                if (bitmap != null) {
                    if (input_load_image == 1) {
                        iv_voucher1.setImageBitmap(bitmap);
                        image_path_1 = selectedImagePath;
                        // The name is the last path segment; for example, "/d/a.jpg" gives
                        // "a.jpg", which is sent as image1 or image2.
                        image_name_1 = new File(selectedImagePath).getName();
                    } else {
                        iv_voucher2.setImageBitmap(bitmap);
                        image_path_2 = selectedImagePath;
                        image_name_2 = new File(selectedImagePath).getName();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No se pudo obtener la imagen", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // super.onActivityResult is called only for cancelled results.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Either path may still be null here; the presenter reports that as a failure instead of
     * uploading.
     */
    public void sendDataAction(View view) {
        String observacion = et_observacion.getText().toString();
        presenter.sendDataToServer(image_path_1, image_path_2, image_name_1, image_name_2, observacion);
    }

    /** Metodos de interface */

    @Override
    public Bundle dataBundle() {
        // Returns null when the intent has no extras, which the presenter checks for.
        return getIntent().getExtras();
    }

    @Override
    public void setData(Historial historial) {
        tv_title.setText("Autorización: " + historial.getAutorizacion());
    }

    @Override
    public void onRequest(final String output) {
        // Disables sending while a request runs; onFailure and onSuccess re-enable the button.
        btn_enviar.setEnabled(false);
        tv_output.setText(output);
    }

    @Override
    public void onProgress(final Boolean indeterminate, final int progress, final String output) {
        // The presenter calls this from AsyncTask worker threads, so the widget updates are posted
        // to the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                pb_status.setIndeterminate(indeterminate);
                pb_status.setProgress(progress);
                tv_output.setText(output);
            }
        };
        runOnUiThread(runnable);
    }

    @Override
    public void onSuccess(String output) {
        btn_enviar.setEnabled(true);
        tv_output.setText(output);
    }

    @Override
    public void onFailure(String output) {
        btn_enviar.setEnabled(true);
        tv_output.setText(output);
    }

    @Override
    public void onAllProcessComplete() {
        btn_enviar.setEnabled(true);
    }

    @Override
    public void finishActivity() {
        // Called from the Ok button of the presenter's success dialog.
        finish();
    }
}
