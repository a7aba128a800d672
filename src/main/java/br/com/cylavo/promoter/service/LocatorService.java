/*
 * Keeps LocatorListenerAsyncTask running at intervals by rescheduling itself through AlarmManager.
 * Each onStartCommand cancels the pending one-shot alarm, computes and sets the next one in
 * proximaExecucao, then launches the task in RASTREAMENTO mode on the thread pool. proximaExecucao
 * reads INTERVALO_LEITURA_GPS and the HH:mm end hour for each day type. A run falling after the
 * Saturday or Sunday end moves to Monday at the start hour, and one falling after the weekday end
 * is not scheduled. proximaExecucao and cancelarProximaExecucao share request code 0, so one
 * cancels the other; agendarExecucao's repeating alarm uses code 3 and stays separate.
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
import android.os.SystemClock;

import br.com.cylavo.promoter.asynctask.LocatorListenerAsyncTask;
import br.com.cylavo.promoter.utils.Utils;

import java.util.Calendar;

@Deprecated
public class LocatorService extends Service {

    private static final String TAG = LocatorService.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The cancel must come before proximaExecucao: both build the same PendingIntent, so in the
     * reverse order the freshly set alarm would be the one removed.
     */
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {

        cancelarProximaExecucao();
        proximaExecucao();

        // Executa o sincronismo em background
        new LocatorListenerAsyncTask(getApplicationContext(), null, null, LocatorListenerAsyncTask.TipoCoordenada.RASTREAMENTO)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Se for parado pelo sistema operacional, a aplicação será reiniciada.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service runs only when started directly or by
        // its alarms.
        return null;
    }

    /**
     * Agenda a próxima execução do Serviço.
     */
    public synchronized void proximaExecucao() {


        // Minutes between runs; with zero or less no alarm is set and stopService is not called,
        // so the chain of alarms ends here.
        int TEMPO_INTERVALO = Utils.getPreferencia(Integer.class, this, "INTERVALO_LEITURA_GPS");

        if (TEMPO_INTERVALO > 0 ) {

            Intent intent = new Intent(this, LocatorService.class);
            PendingIntent pendingIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                pendingIntent  = PendingIntent.getService(
                        this,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE);

            } else {

                pendingIntent  = PendingIntent.getService(
                        this,
                        0,
                        intent,
                        0);

            }

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            // Aguarda x minutos para ser chamado novamente.
            Calendar calendarAgendamento = Calendar.getInstance();
            calendarAgendamento.add(Calendar.MINUTE, TEMPO_INTERVALO);

            // Empty preferences fall back to an 08:00 start and 18:00 ends. Every value must be
            // zero-padded HH:mm, because the checks below compare them as strings and read the
            // start hour from characters 0-1 and 3-4; a shorter or non-numeric start hour throws
            // when parsed.
            String horaInicial = Utils.getPreferencia(String.class, this, "HORA_INICIO_RASTREAMENTO_SEMANA");
            horaInicial = (horaInicial.isEmpty()) ? "08:00" : horaInicial;

            String horaFinalSemana = Utils.getPreferencia(String.class, this, "HORA_FINAL_RASTREAMENTO_SEMANA");
            horaFinalSemana = (horaFinalSemana.isEmpty()) ? "18:00" : horaFinalSemana;

            String horaFinalSabado = Utils.getPreferencia(String.class, this, "HORA_FINAL_RASTREAMENTO_SABADO");
            horaFinalSabado = (horaFinalSabado.isEmpty()) ? "18:00" : horaFinalSabado;

            String horaFinalDomingo = Utils.getPreferencia(String.class, this, "HORA_FINAL_TRABALHO_DOMINGO");
            horaFinalDomingo = (horaFinalDomingo.isEmpty()) ? "18:00" : horaFinalDomingo;

            // An end hour of 00:00 marks a day without tracking; when all three day types are
            // marked, no alarm is set.
            if (horaFinalSemana.equals("00:00") && horaFinalSabado.equals("00:00") && horaFinalDomingo.equals("00:00"))
                return;

            // Ajusta a data de agendamento para segunda feira
            String horaAtual = Utils.formatarDate(calendarAgendamento.getTime(), "HH:mm");
            // Values 1 and 7 are Calendar.SUNDAY and Calendar.SATURDAY; the day and time tested
            // are those of the scheduled moment, not of now.
            if (calendarAgendamento.get(Calendar.DAY_OF_WEEK) == 1 ) {

                if (horaFinalDomingo.equals("00:00") || horaAtual.compareTo(horaFinalDomingo) > 0) {

                    calendarAgendamento.add(Calendar.DAY_OF_MONTH, 1);
                    calendarAgendamento.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horaInicial.substring(0, 2)));
                    calendarAgendamento.set(Calendar.MINUTE, Integer.parseInt(horaInicial.substring(3, 5)));
                    calendarAgendamento.set(Calendar.SECOND, 0);
                }
            }
            else if (calendarAgendamento.get(Calendar.DAY_OF_WEEK) == 7 ) {

                // Example: interval 30 and Saturday 17:45 give Saturday 18:15; "18:15" sorts after
                // "18:00", so the run moves two days ahead to Monday at the start hour, with
                // seconds zeroed.
                if (horaFinalSabado.equals("00:00") || horaAtual.compareTo(horaFinalSabado) > 0) {

                    calendarAgendamento.add(Calendar.DAY_OF_MONTH, 2);
                    calendarAgendamento.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horaInicial.substring(0, 2)));
                    calendarAgendamento.set(Calendar.MINUTE, Integer.parseInt(horaInicial.substring(3, 5)));
                    calendarAgendamento.set(Calendar.SECOND, 0);
                }
            }
            else {

                // From Monday to Friday a run past the weekday end is not scheduled, so tracking
                // stops until something starts the service again; runs before the start hour are
                // not moved.
                if (horaAtual.compareTo(horaFinalSemana) > 0)
                    return;
            }

            // Executa x tempo para chamar esse service, tempo referente ao intervalo de execução do thread
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarAgendamento.getTimeInMillis(), pendingIntent);
            // Stops the running instance once its alarm is set; the alarm starts it again at the
            // scheduled time.
            stopService(intent);
        }
    }

    /**
     * Cancela o agendamento futuro
     */
    public synchronized void cancelarProximaExecucao() {

        // Uses the same component, request code 0 and flags as proximaExecucao, so the
        // PendingIntent matches and cancel removes that alarm.
        Intent notificationIntent = new Intent(this, LocatorService.class);
        PendingIntent pendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            pendingIntent  = PendingIntent.getService(
                    this,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);

        } else {

            pendingIntent  = PendingIntent.getService(
                    this,
                    0,
                    notificationIntent,
                    0);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Sets a repeating alarm on elapsed realtime, so wall-clock changes don't shift it. It first
     * fires a minute from now, then every INTERVALO_LEITURA_GPS minutes; 15 gives a period of
     * 900000 ms. Request code 3 keeps it apart from the code-0 alarm, so cancelarProximaExecucao
     * does not cancel it.
     */
    public void agendarExecucao() {

        int TEMPO_INTERVALO = Utils.getPreferencia(Integer.class, this, "INTERVALO_LEITURA_GPS");
        if (TEMPO_INTERVALO > 0 ) {

            Intent intent = new Intent(this, LocatorService.class);
            PendingIntent pendingIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent  = PendingIntent.getService(this,
                        3,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {

                pendingIntent = PendingIntent.getService(this,
                        3,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            long triggerTime = SystemClock.elapsedRealtime() + (60 * 1000); // Dispara 1 minuto
            long millitime = TEMPO_INTERVALO * (60 * 1000);                 // Intervalo em Minutos
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, millitime, pendingIntent);

        }
    }
}
