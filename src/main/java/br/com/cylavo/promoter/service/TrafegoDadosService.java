/*
 * Runs TrafegoDadosAsyncTask about once an hour by rescheduling itself through AlarmManager. Each
 * onStartCommand cancels the pending alarm, sets a new one an hour ahead and stops the instance.
 * It then launches a new task on the thread pool without checking for one still running.
 */
package br.com.cylavo.promoter.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import br.com.cylavo.promoter.asynctask.TrafegoDadosAsyncTask;

import java.util.Calendar;

public class TrafegoDadosService extends Service {

	private static final String TAG = TrafegoDadosService.class.getName();

	public TrafegoDadosService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {

		cancelarProximaExecucao();
		proximaExecucao();

		// Executa o sincronismo em background
		new TrafegoDadosAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Agenda a próxima execução do Serviço.
	 */
	public synchronized void proximaExecucao() {

		Intent intent = new Intent(this, TrafegoDadosService.class);
		// The flag is chosen inline exactly as in cancelarProximaExecucao, with request code 0, so
		// the two PendingIntents match and cancel finds this alarm.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Aguarda 1 hora para ser chamado novamente.
		Calendar calendarAgendamento = Calendar.getInstance();
		// Adding to HOUR_OF_DAY rolls the date over, so 23:30 becomes 00:30 the next day.
		calendarAgendamento.add(Calendar.HOUR_OF_DAY, 1);

		// Executa x tempo para chamar esse service, tempo referente ao intervalo de execução do thread
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendarAgendamento.getTimeInMillis(), pendingIntent);
		// Stops the running instance; the alarm starts it again.
		stopService(intent);

	}

	/**
	 * Cancela o agendamento futuro
	 */
	public synchronized void cancelarProximaExecucao() {

		Intent notificationIntent = new Intent(this, TrafegoDadosService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

	}
}
