/*
 * Offers one button that starts receiving the carga in the background. A click clears
 * CARGA_RECEBIDA, sets VERIFICAR_CARGA_MANUAL and disables the button. It then runs a
 * RecebeCargaAsyncTask that is given a RecebeCargaHandle. When that handler receives any message,
 * it launches a second RecebeCargaAsyncTask with no handler.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.asynctask.RecebeCargaAsyncTask;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.lang.ref.WeakReference;

/**
 * Activity para tela de recebimento de carga
 */
public class RecebeCargaUI extends AppCompatActivity {

	private Button btAtualizar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recebe_carga_ui);
		
		btAtualizar = (Button) findViewById(R.id.receber_carga);
		btAtualizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				Utils.putPreferencia(Boolean.class, RecebeCargaUI.this, "CARGA_RECEBIDA", Boolean.valueOf(false));
				Utils.putPreferencia(Boolean.class, RecebeCargaUI.this, "VERIFICAR_CARGA_MANUAL", Boolean.valueOf(true));
				RecebeCargaHandle handler = new RecebeCargaHandle(RecebeCargaUI.this);
				// THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead
				// of queuing behind them on the default serial executor.
				new RecebeCargaAsyncTask(RecebeCargaUI.this, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// Nothing in this activity enables the button again, so each screen instance can
				// start the receipt only once.
				btAtualizar.setClickable(false);
				btAtualizar.setEnabled(false);
			}
		});
		
		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	static class RecebeCargaHandle extends Handler {

		/**
		 * A weak reference lets a pending message outlive the activity without keeping it in
		 * memory. get() then returns null, and that value is passed to the new task as is.
		 */
		WeakReference<RecebeCargaUI> weakRecebeCargaUI;
		
		public RecebeCargaHandle(RecebeCargaUI recebeCargaUI) {
			weakRecebeCargaUI = new WeakReference<RecebeCargaUI>(recebeCargaUI);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Dispara nova execução da tarefa de recebimento de carga, sem handler
			new RecebeCargaAsyncTask(weakRecebeCargaUI.get(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
