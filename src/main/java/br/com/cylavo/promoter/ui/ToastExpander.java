/*
 * Keeps a toast visible beyond Android's fixed durations by re-showing it from a background thread
 * roughly every 1750 ms until the requested time has passed.
 */
package br.com.cylavo.promoter.ui;

import android.util.Log;
import android.widget.Toast;

public class ToastExpander {
    public static final String TAG = "ToastExpander";

    public static void showFor(final Toast aToast, final long durationInMilliseconds) {
        aToast.setDuration(Toast.LENGTH_SHORT);
        new Thread() {
            long timeElapsed = 0;

            @Override
            public void run() {
                try {
                    // Elapsed time includes each sleep, so 5000 ms gives three shows: the totals
                    // are 1750, 3500 and 5250, and the last one ends the loop.
                    while (timeElapsed <= durationInMilliseconds) {
                        long lastTimeStamp = System.currentTimeMillis();
                        aToast.show();
                        Thread.sleep(1750);
                        timeElapsed += System.currentTimeMillis() - lastTimeStamp;
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }.start();
    }
}
