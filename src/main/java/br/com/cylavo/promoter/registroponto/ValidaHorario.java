/*
 * Decides whether the user may keep working right now by comparing today's time-clock record
 * (RegistroPonto) with schedule preferences, returning a user-facing message or null.
 * validarHorario loads the record and dispatches by the latest punch present to the not-started,
 * before-lunch, lunch and after-lunch checks, which may post countdown notifications, auto-record
 * a lunch exit or end of work, and close the app through ShutdownActivity. Database access shares
 * the helper field and the AcessandoBanco usage registry, released in finally blocks. The
 * preference ULTIMO_ALERTA_BLOQUEIO carries alert throttling between calls, and agendarExecucao
 * reschedules RegistroPontoService every five minutes.
 */
package br.com.cylavo.promoter.registroponto;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.RastreamentoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoRastreamentoDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoCoordenada;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.RegistroPontoUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.model.RegistroPontoRastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.service.RegistroPontoService;
import br.com.cylavo.promoter.ui.ShutdownActivity;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.UtilsGPS;
import br.com.cylavo.promoterandroid.R;

import java.util.Calendar;
import java.util.Date;

public class ValidaHorario {
    private final static String TAG = ValidaHorario.class.getName();
    private final Context context;
    /**
     * Shared by the entry points: each one fetches it and registers with AcessandoBanco under this
     * class name, and in finally closes and clears it only when AcessandoBanco reports no
     * remaining users.
     */
    private PromoterDatabaseHelper helper;
    /**
     * Kept as a field so the inner receiver can unregister the instance registered in
     * salvarSaidaAlmoco; a later registration overwrites it.
     */
    private CapturaCoordenadaRegistroPontoReceiver capturaCoordenadaRegistroPontoReceiver;

    public ValidaHorario(Context context) {
        this.context = context;
    }

    /**
     * Returns the lunch state of today's record as RegistroPonto reports it; no record for today,
     * or any exception, gives false.
     */
    public boolean estaEmAlmoco() {
        try {
            helper = PromoterDatabaseHelper.getInstance(context);
            // Marks this class as a database user; the finally block releases it and closes the
            // helper only when no other user remains.
            AcessandoBanco.getInstance().usar(ValidaHorario.this.getClass().toString());
            SQLiteDatabase db = helper.getReadableDatabase();
            RegistroPonto registroPonto = new RegistroPontoDAO(db).pesquisar(new Date(), true);
            return registroPonto == null ? false : registroPonto.estaEmHorarioDeAlmoco();
        } catch (Exception e) {
            Main.handleException(e);
        } finally {
            AcessandoBanco.getInstance().liberar(ValidaHorario.this.getClass().toString());
            if (!AcessandoBanco.getInstance().emUso()) {
                if (helper != null) {
                    helper.close();
                    helper = null;
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as estaEmAlmoco, reporting whether today's record shows the day finished; a
     * missing record or an exception gives false.
     */
    public boolean jaFinalizouTrabalho() {
        try {
            helper = PromoterDatabaseHelper.getInstance(context);
            AcessandoBanco.getInstance().usar(ValidaHorario.this.getClass().toString());
            SQLiteDatabase db = helper.getReadableDatabase();
            RegistroPonto registroPonto = new RegistroPontoDAO(db).pesquisar(new Date(), true);
            return registroPonto == null ? false : registroPonto.finalizouTrabalho();
        } catch (Exception e) {
            Main.handleException(e);
        } finally {
            AcessandoBanco.getInstance().liberar(ValidaHorario.this.getClass().toString());
            if (!AcessandoBanco.getInstance().emUso()) {
                if (helper != null) {
                    helper.close();
                    helper = null;
                }
            }
        }
        return false;
    }

    /**
     * Wraps validarHorario. An exception that escapes it is reported through Main.handleException
     * and turns into null, which callers cannot tell apart from no restriction.
     */
    public String validar(boolean permitirAlerta) {
        try {
            return validarHorario(permitirAlerta);
        } catch (Exception e) {
            Main.handleException(e);
        } finally {
            AcessandoBanco.getInstance().liberar(ValidaHorario.this.getClass().toString());
            if (!AcessandoBanco.getInstance().emUso()) {
                if (helper != null) {
                    helper.close();
                    helper = null;
                }
            }
        }
        return null;
    }

    /**
     * Adds the next punch to the record in its own transaction. With a null date the punch is
     * stamped now and no coordinate is captured. With a date, the punch uses that date and, when
     * REGISTRO_PONTO_COM_COORDENADA is on, an asynchronous location request is started. Its result
     * arrives in CapturaCoordenadaRegistroPontoReceiver after this method returns.
     */
    public void salvarSaidaAlmoco(SQLiteDatabase db, RegistroPonto registroPonto, Date date) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            if (date == null) {
                registroPonto.adicionarBatida(new Date());
            } else {
                registroPonto.adicionarBatida(date);
                if (Utils.getPreferencia(Boolean.class, context, "REGISTRO_PONTO_COM_COORDENADA")) {
                    capturaCoordenadaRegistroPontoReceiver = new CapturaCoordenadaRegistroPontoReceiver();
                    // The receiver listens on a local broadcast action. It is also handed to
                    // UtilsGPS and unregisters itself after its first delivery.
                    LocalBroadcastManager.getInstance(context).registerReceiver(capturaCoordenadaRegistroPontoReceiver, new IntentFilter("br.com.cylavo.promoter.locationandroidxasynctask.broadcast"));
                    UtilsGPS.startAsyncLocation(context, capturaCoordenadaRegistroPontoReceiver);
                }
            }
            new RegistroPontoDAO(db).salvar(registroPonto);
            db.setTransactionSuccessful();
            // Storing 1 resets alert throttling. criarAlertaSaidaAlmocoFimTrabalho reads 1 as 121,
            // so countdown notifications for the next deadline start again from the 120-minute
            // tier.
            Utils.putPreferencia(Long.class, context, "ULTIMO_ALERTA_BLOQUEIO", 1L);
            db.endTransaction();
            // Reported through the exception handler as a trace of the automatic punch, not as a
            // failure.
            Main.handleException(new PromoterException("Ponto registrado " + registroPonto + " em ValidaHorario.salvarSaidaAlmoco()"));
        } catch (Exception e) {
            Main.handleException(e);
        }
    }

    /**
     * Appends an end-of-work punch at the given date. When coordinates are required, it also links
     * a stored coordinate to that punch, all in one transaction.
     */
    public void salvarFimTrabalho(SQLiteDatabase db, RegistroPonto registroPonto, Date date) {
        try {
            RegistroPontoDAO registroPontoDAO = new RegistroPontoDAO(db);
            // Re-reads the record by id, so the punch is added to the stored version. Changes the
            // caller made only in memory, such as the lunch return set in
            // validaTrabalhoAntesDoAlmoco, are not saved here.
            registroPonto = registroPontoDAO.pesquisar(registroPonto.getId(), RegistroPonto.COLUNAS, false);
            registroPonto.adicionarBatida(date);
            db.beginTransactionWithListener(TransactionListener.getInstance());
            registroPontoDAO.salvar(registroPonto);
            Main.handleException(new PromoterException("Ponto registrado " + registroPonto + " em ValidaHorario.salvarFimTrabalho()"));
            if (Utils.getPreferencia(Boolean.class, context, "REGISTRO_PONTO_COM_COORDENADA")) {
                // The route is looked up first by its final date-time, then through the activity
                // executed at that time.
                Roteiro roteiro = new RoteiroDAO(db).pesquisarRoteiroPelaDataHoraFinal(date, false);
                if (roteiro == null) {
                    Atividade atividade = new AtividadeDAO(db).pesquisarPorDataHoraExecucao(date, true);
                    if (atividade != null) {
                        roteiro = atividade.getRoteiroRotina().getRoteiro();
                    }
                }
                if (roteiro != null) {
                    // Prefers the route's closing tracking point and falls back to its latest one.
                    // With neither, no coordinate row is saved, but the punch still is.
                    Rastreamento rastreamento = roteiro.getRastreamentoFechamento();
                    if (rastreamento == null) {
                        rastreamento = new RastreamentoDAO(db).pesquisarUltimo(roteiro);
                    }
                    if (rastreamento != null) {
                        RegistroPontoRastreamento registroPontoRastreamento = new RegistroPontoRastreamento();
                        registroPontoRastreamento.setDataHoraRegistro(date);
                        registroPontoRastreamento.setLatitude(rastreamento.getLatitude());
                        registroPontoRastreamento.setLongitude(rastreamento.getLongitude());
                        RegistroPontoRastreamentoDAO registroPontoRastreamentoDAO = new RegistroPontoRastreamentoDAO(db);
                        registroPontoRastreamentoDAO.salvar(registroPontoRastreamento);
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Main.handleException(e);
            Log.e(TAG, "Erro ao salvar Fim do Trabalho.", e);
        }
    }

    /**
     * Schedules an optional app shutdown and posts a notification. When logOff is set, a 15-second
     * timer (ticks ignored) then starts ShutdownActivity in a new, cleared task, except for one
     * unit value of Promoter.UND. The notification always uses id 4, so each alert replaces the
     * previous one.
     */
    @SuppressLint("NewApi")
    private void criarAlerta(String titulo, String texto, final boolean logOff) {
        CountDownTimer cdTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (logOff && !Promoter.UND.equals("arilu")) {
                    // Reported as a trace before closing; the activity is started from Main's
                    // instance, not from this class's context.
                    Main.handleException(new PromoterException("Fechando TradePro"));
                    Context context = Main.getInstance();
                    Intent intent = new Intent(context, ShutdownActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
        cdTimer.start();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int iconId = R.drawable.ic_promoter_notificacao;

        PendingIntent pendingIntent;
        // From Android O a channel is required; creating it again with the same id on later calls
        // leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_registro_ponto";
            String channelName = "appchannel";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);

            // cria o canal
            notificationManager.createNotificationChannel(notificationChannel);

            // cria um PendingIntent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android S a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE
                // here and 0 on older versions.
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
            }

            Notification notification = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(iconId)
                    .setContentTitle(titulo)
                    .setContentText(texto)
                    .setStyle(new Notification.BigTextStyle().bigText(texto))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(4, notification);
        } else {
            // Before Android O, vibration and the default notification sound are set on the
            // notification itself; one unit value of Promoter.UND gets a longer vibration pattern.
            notificationManager.notify(4,
                    new NotificationCompat.Builder(context).setSmallIcon(iconId)
                            .setContentTitle(titulo).setContentText(texto)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                            .setVibrate(!Promoter.UND.equals("arilu") ? new long[]{500, 300, 300} : new long[]{0, 5000, 100, 5000, 100, 5000, 100})
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).build());
        }

    }

    /**
     * Returns null when USAR_REGISTRO_PONTO is off, when nothing restricts the user, or on error;
     * otherwise it returns a localized message explaining the block. Without a record for today it
     * applies the not-started rules. With a record it enforces the daily maximum first, then the
     * end-of-work block, then dispatches by the most advanced punch recorded.
     */
    public String validarHorario(boolean permitirAlerta) {
        SQLiteDatabase db = null;
        try {
            helper = PromoterDatabaseHelper.getInstance(context);
            AcessandoBanco.getInstance().usar(ValidaHorario.this.getClass().toString());
            db = helper.getWritableDatabase();
            if (Utils.getPreferencia(Boolean.class, context, "USAR_REGISTRO_PONTO")) {
                RegistroPontoDAO registroPontoDAO = new RegistroPontoDAO(db);
                RegistroPonto registroPonto = registroPontoDAO.pesquisar(new Date(), true);
                if (registroPonto == null) {
                    return validaTrabalhoNaoIniciado(permitirAlerta);
                } else {
                    boolean trabalhoFinalizado = registroPonto.getFimTrabalho() != null;
                    // The daily maximum applies only while the day is open.
                    // PERIODO_MAXIMO_TRABALHO_DIA is in minutes and is converted to seconds. With
                    // 480 minutes (28800 s) and 29000 s worked, tempoRestante is -200 and
                    // horaFimTrabalho becomes now minus 200 seconds, the moment the limit was
                    // reached.
                    if (Utils.getPreferencia(Boolean.class, context, "BLOQUEAR_PERIODO_MAXIMO_TRABALHO_DIA") && !trabalhoFinalizado) {
                        long tempoTrabalhadoEmSegundos = getTempoTrabalhadoDiaEmSegundos(registroPonto);
                        long tempoTrabalhado = Utils.getPreferencia(Long.class, context, "PERIODO_MAXIMO_TRABALHO_DIA");
                        tempoTrabalhado *= 60;
                        long tempoRestante = tempoTrabalhado - tempoTrabalhadoEmSegundos;
                        // When the limit is exceeded, the user is warned with logoff, end of work
                        // is recorded at the last activity time or at the computed moment, and the
                        // app is closed. For one unit value of Promoter.UND, the alert appears
                        // only in the foreground and the app is not closed.
                        if (tempoRestante < 0) {
                            Calendar horaFimTrabalho = Calendar.getInstance();
                            horaFimTrabalho.add(Calendar.SECOND, (int) tempoRestante);
                            if (Promoter.UND.equals("arilu")) {
                                if (Utils.isExecutandoAplicacaoEmPrimeiroPlano(context)) {
                                    criarAlerta(context.getString(R.string.str_registro_ponto), context.getString(R.string.erro_bloqueio_fim_trabalho_initerrupto_arilu), true);
                                }
                            } else {
                                criarAlerta(context.getString(R.string.str_registro_ponto), context.getString(R.string.erro_bloqueio_fim_trabalho_initerrupto), true);
                            }
                            if (Utils.getPreferencia(Boolean.class, context, "USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO")) {
                                Date dateUltimaAtividade = Utils.parseDate(Utils.getPreferencia(String.class, context, "ULTIMA_ATIVIDADE"), "yyyy-MM-dd HH:mm:ss");
                                salvarFimTrabalho(db, registroPonto, dateUltimaAtividade);
                            } else {
                                salvarFimTrabalho(db, registroPonto, horaFimTrabalho.getTime());
                            }
                            if (!Promoter.UND.equals("arilu")) {
                                Main.handleException(new PromoterException("Fechando TradePro"));
                                Context context = Main.getInstance();
                                Intent intent = new Intent(context, ShutdownActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            return null;
                        } else {
                            // When the limit is not yet reached, horaFimTrabalho is now plus the
                            // remaining seconds and a throttled end-of-work countdown is
                            // attempted. For one unit value this happens only while a route of
                            // today is in execution. Processing then continues to the checks
                            // below.
                            Calendar horaFimTrabalho = Calendar.getInstance();
                            horaFimTrabalho.add(Calendar.SECOND, (int) tempoRestante);
                            if (Promoter.UND.equals("arilu")) {
                                RoteiroDAO roteiroDAO = new RoteiroDAO(db);
                                Roteiro roteiro = roteiroDAO.pesquisaRoteiroEmExecucaoDeHoje(false);
                                if (roteiro != null) {
                                    criarAlertaSaidaAlmocoFimTrabalho(tempoRestante / 60, horaFimTrabalho.getTime(), false);
                                }
                            } else {
                                criarAlertaSaidaAlmocoFimTrabalho(tempoRestante / 60, horaFimTrabalho.getTime(), false);
                            }
                        }
                    }

                    boolean inicioTrabalhoRegistrado = registroPonto.getInicioTrabalho() != null;
                    boolean saidaAlmocoRegistrada = registroPonto.getSaidaAlmoco() != null;
                    boolean retornoAlmocoRegistrada = registroPonto.getRetornoAlmoco() != null;

                    boolean bloquearPonto = Utils.getPreferencia(Boolean.class, context, "USAR_BLOQUEIO_PONTO");
                    // bloqueio is the end-of-work deadline computed from the current moment and
                    // the record.
                    Calendar agora = Calendar.getInstance();
                    Calendar bloqueio = getHorarioDeBloqueioFimTrabalho(agora.getTime(), registroPonto);
                    boolean estaNoHorarioFimTrabalho = agora.after(bloqueio);
                    // The day counts as ended when it is finished, or when a lunch exit has no
                    // return after the deadline has passed. The message is built only when the
                    // caller allows alerts and USAR_BLOQUEIO_PONTO is on. The time shown falls
                    // back from end of work, to lunch exit, to the deadline.
                    if (trabalhoFinalizado
                            || (estaNoHorarioFimTrabalho && saidaAlmocoRegistrada && !retornoAlmocoRegistrada)) {
                        if (permitirAlerta && bloquearPonto) {
                            Date dataFimTrabalho = registroPonto.getFimTrabalho();
                            if (dataFimTrabalho == null) {
                                dataFimTrabalho = registroPonto.getSaidaAlmoco();
                            }
                            if (dataFimTrabalho == null) {
                                dataFimTrabalho = bloqueio.getTime();
                            }
                            return context.getString(R.string.erro_bloqueio_fim_trabalho, Utils.formatarDate(dataFimTrabalho, "HH:mm"));
                        } else {
                            return null;
                        }
                    }

                    // Checked from the latest punch backwards, so a record with a lunch return is
                    // never treated as before lunch.
                    if (retornoAlmocoRegistrada) {
                        return validaTrabalhoDepoisDoAlmoco(db, registroPonto, permitirAlerta);
                    } else if (saidaAlmocoRegistrada) {
                        return validaTrabalhoDuranteAlmoco(registroPonto, permitirAlerta);
                    } else if (inicioTrabalhoRegistrado) {
                        return validaTrabalhoAntesDoAlmoco(db, registroPonto, permitirAlerta);
                    } else {
                        return validaTrabalhoNaoIniciado(permitirAlerta);
                    }
                }
            }
        } catch (Exception e) {
            Main.handleException(e);
        } finally {
            // Ends a transaction left open by a failed save; since it was not marked successful,
            // its changes are rolled back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            AcessandoBanco.getInstance().liberar(ValidaHorario.this.getClass().toString());
            if (!AcessandoBanco.getInstance().emUso()) {
                if (helper != null) {
                    helper.close();
                    helper = null;
                }
            }
        }
        return null;
    }

    /**
     * After-lunch rules. dateRetornoAlmoco holds the end-of-work deadline computed from the lunch
     * return, and tempoFimTrabalho holds the seconds until it. A configured uninterrupted-work
     * limit forces blocking on. When the throttled countdown alert fires (other unit values), that
     * alert is the whole result of this call. Once the deadline has passed and no alert fires, end
     * of work is recorded and the app is closed.
     */
    @SuppressLint("NewApi")
    private String validaTrabalhoDepoisDoAlmoco(SQLiteDatabase db, RegistroPonto registroPonto, boolean permitirAlerta) {
        Calendar dataAtual = Calendar.getInstance();
        Calendar dateRetornoAlmoco = getHorarioDeBloqueioFimTrabalho(registroPonto.getRetornoAlmoco(), registroPonto);
        long tempoFimTrabalho = tempoEmSegundos(dataAtual, dateRetornoAlmoco);
        boolean bloquearPonto = Utils.getPreferencia(Boolean.class, context, "USAR_BLOQUEIO_PONTO");
        String tempoMaximoTrabalhoInterrupto = Utils.getPreferencia(String.class, context, "TEMPO_MAXIMO_TRABALHO_ININTERRUPTO");
        if (!horarioZerado(tempoMaximoTrabalhoInterrupto)) {
            bloquearPonto = true;
        }
        boolean usarFimTrabalhoSalvoEmPreferencias = Utils.getPreferencia(Boolean.class, context, "USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO");
        // Order matters. After the deadline, the alert method still fires once for the 15-minute
        // tier and stores 0. With -30 s left, the first call alerts and returns null; only the
        // next call, reading 0, reaches the automatic end of work below.
        if (bloquearPonto && criarAlertaSaidaAlmocoFimTrabalho(tempoFimTrabalho / 60, dateRetornoAlmoco.getTime(), false)
                && !"arilu".equals(Promoter.UND)) {
            return null;
        } else if (tempoFimTrabalho <= 0 && bloquearPonto) {
            if (usarFimTrabalhoSalvoEmPreferencias) {
                String dataKey = Utils.getPreferencia(String.class, context, "ULTIMA_ATIVIDADE");
                Date dataUltimaAtividade = Utils.parseDate(dataKey, "yyyy-MM-dd HH:mm:ss");
                salvarFimTrabalho(db, registroPonto, dataUltimaAtividade);
            } else {
                salvarFimTrabalho(db, registroPonto, dateRetornoAlmoco.getTime());
            }
            if (!Promoter.UND.equals("arilu")) {
                Main.handleException(new PromoterException("Fechando TradePro"));
                Context context = Main.getInstance();
                Intent intent = new Intent(context, ShutdownActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return null;
        } else if (permitirAlerta && usarFimTrabalhoSalvoEmPreferencias) {
            return context.getString(R.string.erro_registro_ponto_final);
        }

        return null;
    }

    /**
     * Lunch rules. TEMPO_ALMOCO is an HH:mm duration, and an empty value or 00:00 disables these
     * rules. The earliest return is the lunch exit plus that duration, e.g. exit 12:10 with 01:00
     * gives 13:10.
     */
    private String validaTrabalhoDuranteAlmoco(RegistroPonto registroPonto, boolean permitirAlerta) {
        String tempoAlmoco = Utils.getPreferencia(String.class, context, "TEMPO_ALMOCO");
        if (horarioZerado(tempoAlmoco)) {
            return null;
        }
        boolean bloquearHorarioAlmoco = Utils.getPreferencia(Boolean.class, context, "BLOQUEAR_HORARIO_ALMOCO");
        Calendar dataAtual = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(registroPonto.getSaidaAlmoco());
        avancaHorario(calendar, tempoAlmoco);
        // If the end-of-work deadline falls before the earliest return, the lunch exit ends the
        // day and the block message shows the exit time. Example: exit 16:30, lunch 01:00 and end
        // 17:00.
        Calendar fimTrabalhoCalendar = getHorarioDeBloqueioFimTrabalho(registroPonto.getSaidaAlmoco(), registroPonto);
        if (fimTrabalhoCalendar.before(calendar)) {
            return context.getString(R.string.erro_bloqueio_fim_trabalho, Utils.formatarDate(registroPonto.getSaidaAlmoco(), "HH:mm"));
        }
        // Background checks (permitirAlerta false) notify once lunch is over. The exception is
        // Saturdays (DAY_OF_WEEK 7) for one UNIDADE preference value.
        if (!permitirAlerta && dataAtual.after(calendar) && !(dataAtual.get(Calendar.DAY_OF_WEEK) == 7 && "mzpromocoes".equals(Utils.getPreferencia(String.class, context, "UNIDADE"))))
            criarAlerta(context.getString(R.string.str_retorno_almoco), context.getString(R.string.aviso_almoco_concluido), false);
        // With BLOQUEAR_HORARIO_ALMOCO on, reaching the return time yields
        // erro_bloqueio_retorno_almoco. Before it, erro_tempo_almoco is filled with the return
        // time and the lunch length, except for one unit value of Promoter.UND, which gets null.
        if (bloquearHorarioAlmoco) {
            if (!dataAtual.before(calendar)) {
                return context.getString(R.string.erro_bloqueio_retorno_almoco);
            } else {
                if (!"arilu".equals(Promoter.UND)) {
                    return context.getString(R.string.erro_tempo_almoco, Utils.formatarDate(calendar.getTime(), "HH:mm"), tempoAlmoco);
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Before-lunch rules. It picks the next deadline (lunch or end of work), may auto-record a
     * lunch exit once that deadline has passed, and sends countdown alerts. It returns null unless
     * it delegates to the after-lunch rules.
     */
    private String validaTrabalhoAntesDoAlmoco(SQLiteDatabase db, RegistroPonto registroPonto, boolean permitirAlerta) {
        Calendar dataAtual = Calendar.getInstance();
        String horarioMaximoSaidaAlmoco = Utils.getPreferencia(String.class, context, "HORARIO_MAXIMO_SAIDA_ALMOCO");
        String horarioInicioTrabalho = Utils.formatarDate(registroPonto.getInicioTrabalho(), "HH:mm");
        // A start later than HORARIO_MAXIMO_SAIDA_ALMOCO means the lunch window is over, so the
        // start is treated as a lunch return. Zero-padded HH:mm strings compare correctly as text,
        // e.g. "13:05" > "12:00". The return is set only in memory.
        if (!"00:00".equals(horarioMaximoSaidaAlmoco) && horarioInicioTrabalho.compareTo(horarioMaximoSaidaAlmoco) > 0) {
            registroPonto.setRetornoAlmoco(registroPonto.getInicioTrabalho());
            return validaTrabalhoDepoisDoAlmoco(db, registroPonto, permitirAlerta);
        }
        // bloqueioAlmoco is null when no lunch limit is configured.
        Calendar bloqueioAlmoco = getHorarioDeBloqueioAlmoco(registroPonto.getInicioTrabalho());
        Calendar bloqueio = getHorarioDeBloqueioFimTrabalho(registroPonto.getInicioTrabalho(), registroPonto);
        boolean horarioBloqueado = false;
        // On Saturdays (DAY_OF_WEEK 7) the candidate deadline is the Saturday end time minus
        // TEMPO_TOLERANCIA_REGISTRO_PONTO, placed on the end-of-work deadline's date; 13:00 minus
        // 00:15 gives 12:45. It replaces the lunch deadline only when USAR_BLOQUEIO_PONTO is on
        // and it is earlier, or no lunch limit exists.
        if (dataAtual.get(Calendar.DAY_OF_WEEK) == 7) {
            String horarioFinalTrabalho = Utils.getPreferencia(String.class, context, "HORA_FINAL_TRABALHO_SABADO");
            String toleranciaRegistroPonto = Utils.getPreferencia(String.class, context, "TEMPO_TOLERANCIA_REGISTRO_PONTO");
            horarioFinalTrabalho = tempoSemToleranciaRegistroPonto(horarioFinalTrabalho, false, toleranciaRegistroPonto);
            String[] dataSemStringArray = horarioFinalTrabalho.split(":");
            Calendar bloqueioSabado = Calendar.getInstance();
            bloqueioSabado.setTime(bloqueio.getTime());
            bloqueioSabado.set(Calendar.HOUR_OF_DAY, Integer.valueOf(dataSemStringArray[0]));
            bloqueioSabado.set(Calendar.MINUTE, Integer.valueOf(dataSemStringArray[1]));
            if ((bloqueioAlmoco == null || bloqueioSabado.before(bloqueioAlmoco)) && Utils.getPreferencia(Boolean.class, context, "USAR_BLOQUEIO_PONTO")) {
                horarioBloqueado = true;
                bloqueioAlmoco = bloqueioSabado;
            }
        } else if (bloqueioAlmoco == null || bloqueio.before(bloqueioAlmoco)) {
            horarioBloqueado = true;
            bloqueioAlmoco = bloqueio;
        }

        // An uninterrupted-work limit forces the automatic lunch exit even when
        // SAIDA_AUTOMATICA_ALMOCO is off.
        boolean realizarSaidaAlmoco = Utils.getPreferencia(Boolean.class, context, "SAIDA_AUTOMATICA_ALMOCO");
        String tempoMaximoTrabalhoInterrupto = Utils.getPreferencia(String.class, context, "TEMPO_MAXIMO_TRABALHO_ININTERRUPTO");
        if (!horarioZerado(tempoMaximoTrabalhoInterrupto))
            realizarSaidaAlmoco = true;
        long tempoSaidaAlmoco = tempoEmSegundos(dataAtual, bloqueioAlmoco);
        // Only background checks (permitirAlerta false) record the automatic punch. It is stamped
        // at the deadline, or at the last activity time when the deadline is the day's end and
        // USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO is on.
        if (tempoSaidaAlmoco <= 0 && realizarSaidaAlmoco && !permitirAlerta) {
            if (horarioBloqueado) {
                boolean usarFimTrabalhoSalvoEmPreferencias = Utils.getPreferencia(Boolean.class, context, "USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO");
                if (usarFimTrabalhoSalvoEmPreferencias) {
                    String dataKey = Utils.getPreferencia(String.class, context, "ULTIMA_ATIVIDADE");
                    Date dataUltimaAtividade = Utils.parseDate(dataKey, "yyyy-MM-dd HH:mm:ss");
                    salvarSaidaAlmoco(db, registroPonto, dataUltimaAtividade);
                } else {
                    salvarSaidaAlmoco(db, registroPonto, bloqueioAlmoco.getTime());
                }
            } else {
                salvarSaidaAlmoco(db, registroPonto, bloqueioAlmoco.getTime());
            }
            String tempoAlmoco = Utils.getPreferencia(String.class, context, "TEMPO_ALMOCO");
            // While the day is open, the user is told when lunch ends (deadline plus
            // TEMPO_ALMOCO), and the app closes after the alert timer.
            if (registroPonto.getFimTrabalho() == null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(bloqueioAlmoco.getTime());
                avancaHorario(calendar, tempoAlmoco);
                criarAlerta(context.getResources().getString(R.string.str_aviso), context.getString(R.string.erro_bloqueio_saida_almoco, Utils.formatarDate(calendar.getTime(), "HH:mm")), true);
                return null;
            }
        }
        // The countdown alert uses lunch wording when the deadline is the lunch limit and
        // end-of-work wording otherwise. One unit value of Promoter.UND gets the alert attempt
        // even without automatic lunch exit.
        if (realizarSaidaAlmoco && criarAlertaSaidaAlmocoFimTrabalho(tempoSaidaAlmoco / 60, bloqueioAlmoco.getTime(), !horarioBloqueado)) {
            return null;
        } else if ("arilu".equals(Promoter.UND))
            criarAlertaSaidaAlmocoFimTrabalho(tempoSaidaAlmoco / 60, bloqueioAlmoco.getTime(), !horarioBloqueado);
        return null;
    }

    public String validarTrabalhoIniterrupto() {
        Calendar dataAtual = Calendar.getInstance();

        return null;
    }

    /**
     * Throttles countdown notifications using ULTIMO_ALERTA_BLOQUEIO, which holds the last tier
     * notified: 0 means the final alert was sent and 1 means reset. The first argument is the
     * minutes left and the date is the deadline, shown as HH:mm. tipoAviso selects lunch wording
     * over end-of-work wording. Returns true only when a notification was posted.
     */
    private boolean criarAlertaSaidaAlmocoFimTrabalho(Long tempoSaidaAlmoco, Date tempoRestanteSaidaAlmoco, boolean tipoAviso) {
        Long ultimoAlerta = Utils.getPreferencia(Long.class, context, "ULTIMO_ALERTA_BLOQUEIO");
        // A reset value of 1 is read as 121, above every tier, so the next alert is allowed
        // whatever the minutes left.
        if (ultimoAlerta.equals(1L))
            ultimoAlerta = 121L;
        if (ultimoAlerta.equals(0L)) {
            return false;
        }
        Long tempoJaNotificado = 0L;
        // Up to 15 minutes left, including past deadlines, alerts and stores 0. Up to 30, 60 or
        // 120 alerts only if the stored tier is larger, then stores that tier; over 120 never
        // alerts. From a reset: 100 min alerts and stores 120; 50 alerts and stores 60; 45 is
        // skipped; 10 alerts and stores 0; nothing more fires until the next reset.
        if (tempoSaidaAlmoco <= 15) {
            if (ultimoAlerta == 15L) {
                return false;
            }
        } else if (tempoSaidaAlmoco <= 30L) {
            if (ultimoAlerta <= 30L) {
                return false;
            }
            tempoJaNotificado = 30L;
        } else if (tempoSaidaAlmoco <= 60L) {
            if (ultimoAlerta <= 60L) {
                return false;
            }
            tempoJaNotificado = 60L;
        } else if (tempoSaidaAlmoco <= 120L) {
            if (ultimoAlerta <= 120L) {
                return false;
            }
            tempoJaNotificado = 120L;
        } else {
            return false;
        }
        Utils.putPreferencia(Long.class, context, "ULTIMO_ALERTA_BLOQUEIO", tempoJaNotificado);
        String titulo = context.getString(R.string.notificacao_horario);
        String texto = context.getString(R.string.aviso_horario_almoco, Utils.formatarDate(tempoRestanteSaidaAlmoco, "HH:mm"), String.valueOf(tempoSaidaAlmoco));
        if (!tipoAviso) {
            if (Promoter.UND.equals("arilu")) {
                texto = context.getString(R.string.aviso_fim_trabalho_arilu, Utils.formatarDate(tempoRestanteSaidaAlmoco, "HH:mm"), String.valueOf(tempoSaidaAlmoco));
            } else {
                texto = context.getString(R.string.aviso_fim_trabalho, Utils.formatarDate(tempoRestanteSaidaAlmoco, "HH:mm"), String.valueOf(tempoSaidaAlmoco));
            }
        }
        criarAlerta(titulo, texto, false);
        return true;
    }

    /**
     * @return null caso o bloqueio não seja configurado
     */
    public Calendar getHorarioDeBloqueioAlmoco(Date dataInicioTrabalho) {
        // The uninterrupted-work limit takes precedence and counts from the start: 08:10 with
        // 04:00 gives 12:10. Otherwise HORARIO_MAXIMO_SAIDA_ALMOCO is set as a clock time on the
        // start's date, with seconds cleared.
        Calendar bloqueioAlmoco = Calendar.getInstance();
        bloqueioAlmoco.setTime(dataInicioTrabalho);
        String tempoMaximoTrabalhoInterrupto = Utils.getPreferencia(String.class, context, "TEMPO_MAXIMO_TRABALHO_ININTERRUPTO");
        String horarioMaximoSaidaAlmoco = Utils.getPreferencia(String.class, context, "HORARIO_MAXIMO_SAIDA_ALMOCO");
        if (!horarioZerado(tempoMaximoTrabalhoInterrupto)) {
            avancaHorario(bloqueioAlmoco, tempoMaximoTrabalhoInterrupto);
        } else if (!horarioZerado(horarioMaximoSaidaAlmoco)) {
            atualizarHorario(bloqueioAlmoco, horarioMaximoSaidaAlmoco);
            bloqueioAlmoco.set(Calendar.SECOND, 0);
        } else {
            return null;
        }
        return bloqueioAlmoco;
    }

    /**
     * End-of-work deadline for the day of dataInicioTrabalho. The base is that date at the
     * weekday, Saturday (DAY_OF_WEEK 7) or Sunday (1) end time, or the date itself when that time
     * is unset. If the daily maximum is enabled and start, lunch exit and return are all recorded,
     * the result is now plus the remaining daily seconds. Otherwise the uninterrupted deadline
     * (date plus TEMPO_MAXIMO_TRABALHO_ININTERRUPTO) applies when no end time exists or it is
     * earlier; return 13:00 with 04:00 and end 18:00 gives 17:00.
     */
    public Calendar getHorarioDeBloqueioFimTrabalho(Date dataInicioTrabalho, RegistroPonto registroPonto) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dataInicioTrabalho);
        Calendar calendarBloqueioFimTrabalho = Calendar.getInstance();
        calendarBloqueioFimTrabalho.setTime(dataInicioTrabalho);
        String horaFimTrabalho = Utils.getPreferencia(String.class, context, "HORA_FINAL_TRABALHO_SEMANA");
        String tempoMaximoTrabalhoInterrupto = Utils.getPreferencia(String.class, context, "TEMPO_MAXIMO_TRABALHO_ININTERRUPTO");

        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
            horaFimTrabalho = Utils.getPreferencia(String.class, context, "HORA_FINAL_TRABALHO_SABADO");
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            horaFimTrabalho = Utils.getPreferencia(String.class, context, "HORA_FINAL_TRABALHO_DOMINGO");
        }
        if (!horarioZerado(tempoMaximoTrabalhoInterrupto)) {
            avancaHorario(calendarBloqueioFimTrabalho, tempoMaximoTrabalhoInterrupto);
        }
        if (!horarioZerado(horaFimTrabalho)) {
            atualizarHorario(calendar, horaFimTrabalho);
            calendar.set(Calendar.SECOND, 0);
        }
        if (Utils.getPreferencia(Boolean.class, context, "BLOQUEAR_PERIODO_MAXIMO_TRABALHO_DIA") && registroPonto.getInicioTrabalho() != null && registroPonto.getSaidaAlmoco() != null && registroPonto.getRetornoAlmoco() != null) {
            long tempoTrabalhado = getTempoTrabalhadoDiaEmSegundos(registroPonto);
            long tempoRestante = Utils.getPreferencia(Long.class, context, "PERIODO_MAXIMO_TRABALHO_DIA") * 60;
            tempoRestante = tempoRestante - tempoTrabalhado;
            Calendar bloqueioFimTrabalhoDiaCalendar = Calendar.getInstance();
            bloqueioFimTrabalhoDiaCalendar.add(Calendar.SECOND, (int) tempoRestante);
            return bloqueioFimTrabalhoDiaCalendar;
        }
        if (!horarioZerado(tempoMaximoTrabalhoInterrupto) && (horarioZerado(horaFimTrabalho) || calendarBloqueioFimTrabalho.before(calendar))) {
            return calendarBloqueioFimTrabalho;
        }
        return calendar;
    }

    /**
     * Sums worked seconds from the punches: start, optional break exit and return (intervalo),
     * lunch exit and return, and end. Whether the break came before or after lunch decides which
     * punches pair up, and segments still open are measured up to the current moment. Example:
     * start 08:00, lunch 12:00 to 13:00, no break and now 15:00 gives 14400 + 7200 = 21600
     * seconds.
     */
    public long getTempoTrabalhadoDiaEmSegundos(RegistroPonto registroPonto) {
        // Both default to the current moment. saidaAlmoco takes the lunch exit only when a break
        // was taken, and these two values drive the before/after-lunch comparisons below.
        Calendar saidaIntervalo = Calendar.getInstance(),
                saidaAlmoco = Calendar.getInstance();

        boolean realizouIntervalo = registroPonto.getSaidaIntervalo() != null;
        if (realizouIntervalo) {
            saidaIntervalo.setTime(registroPonto.getSaidaIntervalo());
            if (registroPonto.getSaidaAlmoco() != null) {
                saidaAlmoco.setTime(registroPonto.getSaidaAlmoco());
            }
        }

        long tempoPeriodoTrabalho = 0;
        // Applies when the break came before lunch, or no lunch has been taken yet.
        if (registroPonto.getInicioTrabalho() != null && registroPonto.getSaidaIntervalo() != null && (registroPonto.getSaidaAlmoco() == null || saidaIntervalo.before(saidaAlmoco))) { // inicio + saida intervalo
            Calendar inicioTrabalhoCalendar = Calendar.getInstance(),
                    saidaIntervaloCalendar = Calendar.getInstance();
            inicioTrabalhoCalendar.setTime(registroPonto.getInicioTrabalho());
            saidaIntervaloCalendar.setTime(registroPonto.getSaidaIntervalo());
            tempoPeriodoTrabalho = tempoEmSegundos(inicioTrabalhoCalendar, saidaIntervaloCalendar);
        }

        // Applies when back from the break with no lunch taken yet.
        if (registroPonto.getRetornoIntervalo() != null && registroPonto.getSaidaAlmoco() == null) { // retorno intervalo + momento atual
            Calendar retornoIntervaloCalendar = Calendar.getInstance(),
                    momentoAtual = Calendar.getInstance();
            retornoIntervaloCalendar.setTime(registroPonto.getRetornoIntervalo());
            tempoPeriodoTrabalho += tempoEmSegundos(retornoIntervaloCalendar, momentoAtual);
        }

        // Applies when the break preceded lunch; that segment is closed by the lunch exit.
        if (registroPonto.getRetornoIntervalo() != null && registroPonto.getSaidaAlmoco() != null && saidaIntervalo.before(saidaAlmoco)) { // retorno intervalo + saida almoco
            Calendar retornoIntervaloCalendar = Calendar.getInstance(),
                    momentoAtual = Calendar.getInstance();
            momentoAtual.setTime(registroPonto.getSaidaAlmoco());
            retornoIntervaloCalendar.setTime(registroPonto.getRetornoIntervalo());
            tempoPeriodoTrabalho += tempoEmSegundos(retornoIntervaloCalendar, momentoAtual);
        }

        // Applies when the break preceded lunch and the day is open after the lunch return; that
        // segment runs from the lunch return to now.
        if (registroPonto.getRetornoAlmoco() != null && registroPonto.getFimTrabalho() == null && realizouIntervalo && saidaIntervalo.before(saidaAlmoco)) {
            Calendar retornoAlmocoCalendar = Calendar.getInstance(),
                    momentoAtual = Calendar.getInstance();
            retornoAlmocoCalendar.setTime(registroPonto.getRetornoAlmoco());
            tempoPeriodoTrabalho += tempoEmSegundos(retornoAlmocoCalendar, momentoAtual);
        }

        // Applies when there was no break, or the break came after lunch.
        if (registroPonto.getInicioTrabalho() != null && registroPonto.getSaidaAlmoco() != null && (registroPonto.getSaidaIntervalo() == null || saidaIntervalo.after(saidaAlmoco))) { // inicio trabalho + saída almoco
            Calendar inicioTrabalhoCalendar = Calendar.getInstance(),
                    saidaAlmocoCalendar = Calendar.getInstance();
            inicioTrabalhoCalendar.setTime(registroPonto.getInicioTrabalho());
            saidaAlmocoCalendar.setTime(registroPonto.getSaidaAlmoco());
            tempoPeriodoTrabalho += tempoEmSegundos(inicioTrabalhoCalendar, saidaAlmocoCalendar);
        }

        // Applies when the break came after lunch, pairing the lunch return with the break exit.
        if (registroPonto.getRetornoAlmoco() != null && registroPonto.getSaidaIntervalo() != null && saidaIntervalo.after(saidaAlmoco)) { // retorno almoco + saida intervalo
            Calendar retornoAlmocoCalendar = Calendar.getInstance(),
                    saidaIntervaloCalendar = Calendar.getInstance();
            retornoAlmocoCalendar.setTime(registroPonto.getRetornoAlmoco());
            saidaIntervaloCalendar.setTime(registroPonto.getSaidaIntervalo());
            tempoPeriodoTrabalho += tempoEmSegundos(retornoAlmocoCalendar, saidaIntervaloCalendar);
        }

        // Applies when the break came after lunch and the day is still open.
        if (registroPonto.getRetornoIntervalo() != null && registroPonto.getFimTrabalho() == null && saidaIntervalo.after(saidaAlmoco)) { // retorno intervalo + fim trabalho
            Calendar retornoIntervaloCalendar = Calendar.getInstance(),
                    momentoAtual = Calendar.getInstance();
            retornoIntervaloCalendar.setTime(registroPonto.getRetornoIntervalo());
            tempoPeriodoTrabalho += tempoEmSegundos(retornoIntervaloCalendar, momentoAtual);
        }

        // Applies when there was no break, the user is back from lunch and the day is still open.
        if (registroPonto.getRetornoAlmoco() != null && registroPonto.getFimTrabalho() == null && registroPonto.getSaidaIntervalo() == null) { // retorno almoco + fim trabalho
            Calendar retornoAlmocoCalendar = Calendar.getInstance(),
                    momentoAtual = Calendar.getInstance();
            retornoAlmocoCalendar.setTime(registroPonto.getRetornoAlmoco());
            tempoPeriodoTrabalho += tempoEmSegundos(retornoAlmocoCalendar, momentoAtual);
        }

        // Applies when there has been no break and no lunch yet, so the whole day so far counts.
        if (registroPonto.getInicioTrabalho() != null && registroPonto.getSaidaAlmoco() == null && registroPonto.getSaidaIntervalo() == null) { // inicio trabalho + fim trabalho (atual)
            Calendar inicioTrabalhoCalendar = Calendar.getInstance(),
                    momentoAtual = Calendar.getInstance();
            inicioTrabalhoCalendar.setTime(registroPonto.getInicioTrabalho());
            tempoPeriodoTrabalho += tempoEmSegundos(inicioTrabalhoCalendar, momentoAtual);
        }

        return tempoPeriodoTrabalho;
    }

    /**
     * Rules before any punch today. The start time comes from the weekday, Saturday or Sunday
     * preference, and an empty value or 00:00 disables these rules. Today's date gets that hour
     * and minute, keeping the current seconds.
     */
    private String validaTrabalhoNaoIniciado(boolean permitirAlerta) {
        Calendar dataAtual = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        String horarioInicioTrabalho = Utils.getPreferencia(String.class, context, "HORA_INICIO_TRABALHO_SEMANA");
        if (Calendar.SATURDAY == dataAtual.get(Calendar.DAY_OF_WEEK)) {
            horarioInicioTrabalho = Utils.getPreferencia(String.class, context, "HORA_INICIO_TRABALHO_SABADO");
        } else if (Calendar.SUNDAY == dataAtual.get(Calendar.DAY_OF_WEEK)) {
            horarioInicioTrabalho = Utils.getPreferencia(String.class, context, "HORA_INICIO_TRABALHO_DOMINGO");
        }
        if (horarioZerado(horarioInicioTrabalho)) {
            return null;
        }
        atualizarHorario(calendar, horarioInicioTrabalho);
        // When blocking is on and it is too early, a foreground check with permitirAlerta false
        // notifies the user and returns null; otherwise the message with the start time is
        // returned. With no block in effect, callers that allow alerts get
        // erro_bloqueio_inicio_trabalho.
        if (Utils.getPreferencia(Boolean.class, context, "USAR_BLOQUEIO_PONTO") && dataAtual.before(calendar)) {
            String titulo = context.getResources().getString(R.string.str_aviso);
            String texto = context.getString(R.string.erro_bloqueio_horario_inicio, Utils.formatarDate(calendar.getTime(), "HH:mm"));
            if (Utils.isExecutandoAplicacaoEmPrimeiroPlano(context) && !permitirAlerta) {
                criarAlerta(titulo, texto, false);
            } else {
                return context.getString(R.string.erro_bloqueio_horario_inicio, Utils.formatarDate(calendar.getTime(), "HH:mm"));
            }
        } else if (permitirAlerta) {
            return context.getString(R.string.erro_bloqueio_inicio_trabalho);
        }
        return null;
    }

    /**
     * An empty preference and 00:00 both mean not configured; the value must not be null.
     */
    private boolean horarioZerado(String horario) {
        return horario.length() == 0 || "00:00".equals(horario);
    }

    /**
     * Sets only the hour and minute from HH:mm; the date, seconds and milliseconds stay as they
     * were.
     */
    private void atualizarHorario(Calendar calendar, String horario) {
        String[] dataSemStringArray = horario.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(dataSemStringArray[0]));
        calendar.set(Calendar.MINUTE, Integer.valueOf(dataSemStringArray[1]));
    }

    /**
     * Shifts an HH:mm clock time by an HH:mm delta, forward when add is true. The result is
     * formatted as HH:mm, so it wraps around midnight, e.g. 00:05 minus 00:10 gives 23:55.
     */
    public String tempoSemToleranciaRegistroPonto(String horarioInicioTrabalho, boolean add, String delta) {
        Date dateInicioTrabalho = Utils.parseDate(horarioInicioTrabalho, "HH:mm"),
                dateDelta = Utils.parseDate(delta, "HH:mm");
        Calendar calendarInicioTrabalho = Calendar.getInstance();
        calendarInicioTrabalho.setTime(dateInicioTrabalho);
        Calendar calendarDelta = Calendar.getInstance();
        calendarDelta.setTime(dateDelta);

        if (add) {
            calendarInicioTrabalho.add(Calendar.HOUR, calendarDelta.get(Calendar.HOUR));
            calendarInicioTrabalho.add(Calendar.MINUTE, calendarDelta.get(Calendar.MINUTE));
        } else {
            calendarInicioTrabalho.add(Calendar.HOUR, -calendarDelta.get(Calendar.HOUR));
            calendarInicioTrabalho.add(Calendar.MINUTE, -calendarDelta.get(Calendar.MINUTE));
        }
        return Utils.formatarDate(calendarInicioTrabalho.getTime(), "HH:mm");
    }

    /**
     * Adds an HH:mm duration as minutes, so 01:30 adds 90 and hours above 23 are allowed; the date
     * rolls over as needed.
     */
    private void avancaHorario(Calendar calendar, String horario) {
        String[] dataSemStringArray = horario.split(":");
        int minutos = Integer.valueOf(dataSemStringArray[0]) * 60;
        minutos += Integer.valueOf(dataSemStringArray[1]);
        calendar.add(Calendar.MINUTE, minutos);
    }

    /**
     * Seconds from oCalendar to fCalendar. The result is negative when fCalendar is earlier, and
     * integer division truncates it toward zero.
     */
    private long tempoEmSegundos(Calendar oCalendar, Calendar fCalendar) {
        return (fCalendar.getTimeInMillis() - oCalendar.getTimeInMillis()) / 1000;
    }

    /**
     * Copies the latest tracking point of today's route in execution as an unsynchronized point
     * stamped now, with its id cleared. Only DAOException is caught, and the transaction is ended
     * in finally either way.
     */
    private void criarRastreamentoAtualUsandoUltimaCoordenadaNoCliente(SQLiteDatabase db) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            RastreamentoDAO rastreamentoDAO = new RastreamentoDAO(db);
            RoteiroDAO roteiroDAO = new RoteiroDAO(db);
            Roteiro roteiro = roteiroDAO.pesquisaRoteiroEmExecucaoDeHoje(false);
            if (roteiro != null) {
                Rastreamento rastreamento = rastreamentoDAO.pesquisarUltimo(roteiro);
                if (rastreamento != null) {
                    rastreamento.setId(null);
                    rastreamento.setDataHora(new Date());
                    rastreamento.setSincronizado(false);
                    rastreamentoDAO.salvar(rastreamento);
                }
            }
            db.setTransactionSuccessful();
        } catch (DAOException e) {
            Main.handleException(new PromoterException("Erro", e));
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Schedules RegistroPontoService to rerun every 300000 ms (five minutes) on the
     * ELAPSED_REALTIME clock, which does not wake the device. The first run is 60 seconds from
     * now, or one second after data when a date is given. The wall-clock date is converted to
     * elapsed time: ten minutes ahead gives elapsedRealtime() + 600000 + 1000.
     */
    public void agendarExecucao(Date data) {
        PromoterLog.log(context, "RegistroPontoService", "Iniciando agendamento");
        Intent intent = new Intent(context, RegistroPontoService.class);
        PendingIntent pintent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 1 with the same Intent identifies this alarm's PendingIntent; from
            // Android S a mutability flag is mandatory.
            pintent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pintent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long tempo = SystemClock.elapsedRealtime() + 60000;
        if (data != null) {
            // converte a data para a base de tempo do ELAPSED_REALTIME
            tempo = SystemClock.elapsedRealtime() + (data.getTime() - System.currentTimeMillis()) + 1000;
        }
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, tempo, 300000, pintent);
    }

    /**
     * One-shot receiver for the asynchronous location requested in salvarSaidaAlmoco. A non-null
     * location is saved as a REGISTRO_PONTO tracking point. When today's record has a lunch exit,
     * the point is also linked to that time through RegistroPontoUIHelper.
     */
    private class CapturaCoordenadaRegistroPontoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("br.com.cylavo.promoter.locationandroidxasynctask.location");
            if (location != null) {
                UtilsGPS.salvarRastreamento(context, location, TipoCoordenada.REGISTRO_PONTO, null);
                RegistroPontoUIHelper registroPontoUIHelper = new RegistroPontoUIHelper(context);
                RegistroPonto registroPonto = registroPontoUIHelper.getRegistroPonto(new Date());
                if (registroPonto != null && registroPonto.getSaidaAlmoco() != null) {
                    registroPontoUIHelper.criarRegistroPontoRastreamento(null, registroPonto.getSaidaAlmoco());
                }
            }
            // Unregisters after any delivery, even one without a location, using the instance
            // stored in the outer field.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(capturaCoordenadaRegistroPontoReceiver);
        }

    }
}
