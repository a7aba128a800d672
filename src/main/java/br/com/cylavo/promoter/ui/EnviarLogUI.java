package br.com.cylavo.promoter.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.asynctask.EnviarLogAsyncTask;

/**
 * Sends the error log as soon as it opens; EnviarLogAsyncTask shows the progress and closes the
 * screen when done. Also opened from the task's notification.
 */
public class EnviarLogUI extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// The task only checks that a handler was given, to pick the connection text.
			Handler handler = new Handler(Looper.getMainLooper());
			new EnviarLogAsyncTask(this, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}
}
