package br.com.cylavo.promoter.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.asynctask.LocationAndroidXAsyncTask;
import br.com.cylavo.promoter.enuns.TipoCoordenada;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.UtilsGPS;
import br.com.cylavo.promoterandroid.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

/**
 * Base for screens that capture a single coordinate when a route is opened or closed. Subclasses
 * receive the result through setCoordenadaCapturada and start a capture with startLocationUpdates.
 */
public abstract class CapturaCoordenadaAberturaFechamentoRoteiroActivity extends AppCompatActivity {

    // Constants
    protected static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
    /**
     * Android will not deliver updates faster than this, even when other apps request location
     * more often.
     */
    protected static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1500;
    protected static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    // Request code for the location settings resolution dialog.
    protected static final int REQUEST_CHECK_SETTINGS = 1000;

    /**
     * Milliseconds, compared against a counter that grows by 1000 per second. With 45 * 1000 the
     * capture gives up after about 46 seconds.
     */
    public static final int TEMPO_MAXIMO_ESPERA = 45 * 1000;

    private ProgressDialog dialog;

    private LocationAndroidXAsyncTask locationAndroidXAsyncTask = null;

    /**
     * Receives the value returned by UtilsGPS.salvarRastreamento when an accepted fix is saved. It
     * receives -2 both for a mock location and for a timeout, so the two cases arrive as the same
     * value.
     */
    public abstract void setCoordenadaCapturada(int status);
    /*
     * Provides access to the Fused Location Provider API.
     */
    protected FusedLocationProviderClient mFusedLocationClient;

    /*
     * Provides access to the Location Settings API.
     */
    protected SettingsClient mSettingsClient;

    /*
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;

    /*
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /*
     * Callback for Location events.
     */
    protected LocationCallback mLocationCallback;

    /*
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locations services
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // createLocationRequest must run before buildLocationSettingsRequest, because the builder
        // adds mLocationRequest and would get null otherwise.
        mSettingsClient = LocationServices.getSettingsClient(this);
        locationAndroidXAsyncTask = new LocationAndroidXAsyncTask(this, null, null, null, null, null, true);
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This nulls mLocationCallback, which also ends the timeout thread's loop. Leaving the
        // screen therefore abandons the capture without calling setCoordenadaCapturada.
        stopLocationUpdates();
    }

    /**
     * Sets up the location request with a 3 second update interval, a 1.5 second fastest
     * interval and high accuracy priority.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback(final Roteiro roteiro, final TipoCoordenada coordenada) {

        // Each call replaces the previous callback. Only the last one is removed by
        // stopLocationUpdates.
        mLocationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mCurrentLocation = locationResult.getLastLocation();

                // verificando se localizacao informada pelo aplicativo eh falsa... utilizando funcionalidade no app 'fake gps'
                boolean isCoordenadaFake ;
                // Location.isMock exists only from API 31. Older devices use the deprecated
                // isFromMockProvider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    isCoordenadaFake = locationResult.getLastLocation().isMock();
                }else{
                    isCoordenadaFake = locationResult.getLastLocation().isFromMockProvider();
                }
                if (isCoordenadaFake) {
                    // A mock fix ends the capture at once. Later real fixes are ignored because
                    // updates are removed.
                    setCoordenadaCapturada(-2);
                    stopLocationUpdates();

                }else {
                    // A fix that fails the accuracy check is dropped without stopping. Updates
                    // keep arriving until one passes or the timeout fires.
                    locationAndroidXAsyncTask.verificarPrecisao(mCurrentLocation);

                    if (locationAndroidXAsyncTask.isLocalizacaoValida()) {
                        int idRastreamento = UtilsGPS.salvarRastreamento(CapturaCoordenadaAberturaFechamentoRoteiroActivity.this, mCurrentLocation, coordenada, roteiro);

                        setCoordenadaCapturada(idRastreamento);
                        // The save happens before stopping, so the id handed to the subclass
                        // always refers to a stored record.
                        stopLocationUpdates();
                    }
                }
                // mCurrentLocation is still set here even after stopLocationUpdates, which clears
                // only the callback.
                Log.i(RoteiroUI.class.getSimpleName(), mCurrentLocation.toString());
            }
        };
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates(final Roteiro roteiro, final TipoCoordenada coordenada) {
        // The callback must exist before the settings check succeeds and before the timeout thread
        // starts. Both test mLocationCallback for null and would otherwise do nothing.
        createLocationCallback(roteiro, coordenada);

        // Shows a blocking progress dialog when the route cannot go on without a coordinate.
        if ((TipoCoordenada.ABERTURA_ROTEIRO.equals(coordenada) &&  Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_ROTEIRO_SEM_COORDENADA")) ||
                (TipoCoordenada.FECHAMENTO_ROTEIRO.equals(coordenada) && Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_FECHAMENTO_ROTEIRO_SEM_COORDENADA"))) {
            // The dialog cannot be cancelled by the user. It is dismissed only in
            // stopLocationUpdates, which runs on success, on a mock fix, on timeout or in onPause.
            dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setTitle(getString(R.string.aguarde));
            dialog.setMessage(getString(R.string.str_obtendo_coordenada));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        // Checks if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(RoteiroUI.class.getSimpleName(), "Todas as configurações de localização concluidas, iniciando captura de coordenada...");
                        // Either fine or coarse permission is enough here. If neither is granted,
                        // no updates are requested and only the timeout ends the wait.
                        if (ContextCompat.checkSelfPermission(CapturaCoordenadaAberturaFechamentoRoteiroActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(CapturaCoordenadaAberturaFechamentoRoteiroActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) {
                            if (mFusedLocationClient != null && mLocationRequest != null && mLocationCallback != null) {
                                // These Task listeners are bound to the activity and run on the
                                // main thread. Looper.myLooper() therefore delivers location
                                // results on the main looper.
                                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                        mLocationCallback, Looper.myLooper());
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        // Status codes other than these two are ignored. The timeout thread still
                        // ends the capture.
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(RoteiroUI.class.getSimpleName(), "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The user's choice comes back in onActivityResult with
                                    // REQUEST_CHECK_SETTINGS. Updates are not requested again from
                                    // there.
                                    rae.startResolutionForResult(CapturaCoordenadaAberturaFechamentoRoteiroActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(RoteiroUI.class.getSimpleName(), "PendingIntent unable to execute request.");
                                } catch (Exception ex) {
                                    Log.i(RoteiroUI.class.getSimpleName(), ex.getMessage());
                                    Main.handleException(ex);
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String locationSettingsMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(RoteiroUI.class.getSimpleName(), locationSettingsMessage);
                                Toast.makeText(CapturaCoordenadaAberturaFechamentoRoteiroActivity.this, locationSettingsMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        
        // Polls once per second while a capture is active. Once the wait exceeds
        // TEMPO_MAXIMO_ESPERA, it stops updates and reports -2 on the UI thread. Clearing the
        // callback is what ends the loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int segundos = 0;
                while (mLocationCallback != null){
                    if(segundos > TEMPO_MAXIMO_ESPERA){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mLocationCallback != null) {
                                    stopLocationUpdates();
                                    setCoordenadaCapturada(-2);
                                }
                            }
                        });
                        break;
                    }
                    SystemClock.sleep(1000);
                    segundos += 1000;
                }
            }
        }).start();
    }
    
    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // The null check makes repeated calls harmless, since the success, mock, timeout and
        // onPause paths may each reach here.
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            mLocationCallback = null;
        }
    }

    /**
     * Return the current state of the permissions needed.
     */
    protected boolean checkPermissions() {
        // Checks only fine location, while startLocationUpdates also accepts coarse.
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows a {@link com.google.android.material.snackbar.Snackbar}.
     *
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId   The text of the action item.
     * @param listener         The listener associated with the Snackbar action.
     */
    protected void showSnackbar(final int mainTextStringId, final int actionStringId,
                                View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Requests the {@link Manifest.permission#ACCESS_FINE_LOCATION} permission.
     * If a rationale should be shown, a Snackbar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    protected void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(RoteiroUI.class.getSimpleName(), "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(CapturaCoordenadaAberturaFechamentoRoteiroActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    });
        } else {
            Log.i(RoteiroUI.class.getSimpleName(), "Requesting permission");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i(RoteiroUI.class.getSimpleName(), "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Only grantResults[0] is read because exactly one permission is requested.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(RoteiroUI.class.getSimpleName(), "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                Log.i(RoteiroUI.class.getSimpleName(), "Permission granted, updates requested, starting location updates");
            } else {
                // Permission denied: notify the user via a SnackBar with a shortcut to the app settings.
                showSnackbar(R.string.permission_denied_explanation,
                        R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        getPackageName(), null);
                                intent.setData(uri);
                                // A new task is needed so the system settings screen opens outside
                                // this app's back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Callback received when the location settings resolution has been completed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                // Both outcomes are only logged. The caller must start the capture again to use
                // the new settings.
                case Activity.RESULT_OK:
                    Log.i(RoteiroUI.class.getSimpleName(), "User agreed to make required location settings changes.");
                    break;
                case Activity.RESULT_CANCELED:
                    Log.i(RoteiroUI.class.getSimpleName(), "User chose not to make required location settings changes.");
                    break;
            }
        }
    }
}
