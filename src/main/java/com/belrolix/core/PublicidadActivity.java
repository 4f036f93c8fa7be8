/*
 * Shows the advertising layout until closeAdvertisingBtnAction finishes the activity.
 */
package com.belrolix.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belrolix.novotaxi.R;

public class PublicidadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicidad);
    }

    /**
     * Click handler; the View is unused, and finish() returns to the previous screen.
     */
    public void closeAdvertisingBtnAction(View view){
        finish();
    }
}
