/*
 * Hosts a full-screen ZXing scanner view that decodes a barcode from the camera and hands its text
 * back to the activity that started it. The view is built in onCreate, and onResume registers this
 * activity as its result handler before starting the camera. onPause stops the camera, so it runs
 * only while the screen is in front. A decode with non-empty text goes into the result Intent
 * under "CODIGO_BARRA" with RESULT_OK and the activity finishes; an empty decode just resumes the
 * preview.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerUI extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private final String TAG = ScannerUI.class.getSimpleName();

    @Override
    public void onCreate(Bundle state) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);

        // The match is case-sensitive and exact, so only a manufacturer string of "HUAWEI" gets
        // the looser 0.5 aspect tolerance.
        if(Build.MANUFACTURER.equals("HUAWEI")) {
            mScannerView.setAspectTolerance(0.5f);
        }

        mScannerView.setAutoFocus(true);
        setContentView(mScannerView);

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    public void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

        super.onResume();
        // The handler has to be registered before startCamera, otherwise decodes from this session
        // would not reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();

        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    public void onPause() {
        PromoterLog.log(this, getClass().getName(), "onPause iniciado", false);

        super.onPause();
        mScannerView.stopCamera();

        PromoterLog.log(this, getClass().getName(), "finalizado", false);
    }

    @Override
    public void handleResult(Result rawResult) {
        PromoterLog.log(this, getClass().getName(), "handleResult iniciado", false);

        // A null or empty decode leaves the result unset and the activity open.
        if (rawResult.getText() != null && !rawResult.getText().equals("")) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("CODIGO_BARRA", rawResult.getText());
            setResult(RESULT_OK, resultIntent);
            mScannerView.stopCamera();
            finish();
        }
        // This runs on both branches and lets the view keep decoding after an empty result.
        mScannerView.resumeCameraPreview(this);

        PromoterLog.log(this, getClass().getName(), "handleResult finalizado", false);
    }
}
