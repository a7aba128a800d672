package br.com.cylavo.promoter;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * Google Play services' fused location, which a Robolectric device does not have: the fix the
 * location manager has now (Cenario.gps), handed to the callback on its looper. With Disponivel,
 * for the tests that ask for it in @Config(shadows).
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(fixo());
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest pedido, LocationCallback callback, Looper looper) {
        new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fixo()))));
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }

    private static Location fixo() {
        return ((LocationManager) Cenario.app().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** Google Play services installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class Disponivel {

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
