/*
 * Calling finish() inside onCreate tears the activity down before any content is shown, so
 * launching it produces only the two log entries around that call.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;

/**
 * Atividade auxiliar que se encerra assim que é criada.
 */
public class ShutdownActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);

        finish();

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

}
