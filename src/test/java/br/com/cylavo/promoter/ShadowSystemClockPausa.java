package br.com.cylavo.promoter;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep off the main thread also takes a little real time (at most 10 ms; the clock
 * still advances by the whole pause). Robolectric's takes none, so a thread that polls with it
 * (RecebeCargaAsyncTask publishing its progress, TransactionListener waiting for the lock) runs
 * flat out and floods the main thread (robolectric.properties applies it to every test).
 */
@Implements(SystemClock.class)
public class ShadowSystemClockPausa extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(Math.min(millis, 10));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
