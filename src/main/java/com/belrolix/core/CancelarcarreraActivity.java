/*
 * Displays the text from the launching intent's "message" extra and closes when the user
 * acknowledges it.
 */
package com.belrolix.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belrolix.novotaxi.R;

public class CancelarcarreraActivity extends AppCompatActivity {
    private static String TAG = "CancelarcarreraActivity";

    TextView info_carrera = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelarcarrera);

        this.info_carrera = (TextView) findViewById(R.id.info_carrera);

        Bundle extras = getIntent().getExtras();

        // With no extras the view keeps whatever text the layout gives it.
        if (extras != null) {
            String message = extras.getString("message");
            this.info_carrera.setText(message);
        }

    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it simply closes the screen.
     */
    public void entendidoAction(View v) {
        this.finishActivity();
    }

    public void finishActivity() {
        finish();
    }

}
