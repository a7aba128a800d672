/*
 * Reschedules itself every minute through AlarmManager. When the USAR_REGISTRO_PONTO preference is
 * true, it starts RegistroPontoAsyncTask unless the previous one is unfinished. onStartCommand
 * cancels the pending alarm before proximaExecucao sets the next; both use request code 0, so they
 * match. The alarm is renewed whatever the preference says.
 */
package br.com.cylavo.promoter.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import br.com.cylavo.promoter.asynctask.RegistroPontoAsyncTask;
import br.com.cylavo.promoter.utils.Utils;

import java.util.Calendar;

public class RegistroPontoService extends Service {

	/**
	 * Static, so the last task is remembered across service instances within the process; start()
	 * is the only place that reads and replaces it.
	 */
	private static AsyncTask<Void, Void, Void> tarefaAtual;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		cancelarProximaExecucao();
		proximaExecucao();

		// Inicia o registro de ponto
		start();

		// Se for parado pelo sistema operacional, a aplicação será reiniciada.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Inicia a execução da tarefa de registro de ponto
	 */
	private void start() {
		if (Utils.getPreferencia(Boolean.class, this, "USAR_REGISTRO_PONTO")) {
			// A task still PENDING or RUNNING blocks a new one, so runs started here never overlap
			// even though the alarm fires every minute.
			if (tarefaAtual == null || tarefaAtual.getStatus().equals(AsyncTask.Status.FINISHED)) {
				AsyncTask<Void, Void, Void> task = new RegistroPontoAsyncTask(this);
				tarefaAtual = task;
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Agenda a próxima execução do Serviço.
	 */
	public synchronized void proximaExecucao() {

		// Obtém o próximo horário de execução
		Intent intent = new Intent(this, RegistroPontoService.class);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

			pendingIntent = PendingIntent.getService(
					this,
					0,
					intent,
					PendingIntent.FLAG_IMMUTABLE);
		} else {

			pendingIntent = PendingIntent.getService(
					this,
					0,
					intent,
					0);
		}

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Aguarda 1 minuto para ser chamado novamente.
		Calendar calendarAgendamento = Calendar.getInstance();
		// One minute from now on the wall clock; RTC_WAKEUP wakes the device to deliver it.
		calendarAgendamento.add( Calendar.MINUTE, 1);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendarAgendamento.getTimeInMillis(), pendingIntent);

		// Stops the running instance; the alarm starts it again.
		stopService(intent);

	}

	/**
	 * Cancela o agendamento futuro
	 */
	public synchronized void cancelarProximaExecucao() {

		// Matches proximaExecucao's PendingIntent (request code 0, same flags), so cancel removes
		// that alarm.
		Intent notificationIntent = new Intent(this, RegistroPontoService.class);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

			pendingIntent = PendingIntent.getService(
					this,
					0,
					notificationIntent,
					PendingIntent.FLAG_IMMUTABLE);

		} else {

			pendingIntent = PendingIntent.getService(
					this,
					0,
					notificationIntent,
					0);
		}

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
