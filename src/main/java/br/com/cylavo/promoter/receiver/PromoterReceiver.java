package br.com.cylavo.promoter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.asynctask.LocatorListenerAsyncTask;
import br.com.cylavo.promoter.dao.HistoricoPromotorDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.firebase.fcm.FirebaseFCMService;
import br.com.cylavo.promoter.model.HistoricoPromotor;
import br.com.cylavo.promoter.service.LocationWorker;
import br.com.cylavo.promoter.ui.ShutdownActivity;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaDataHoraAutomatica;
import br.com.cylavo.promoterandroid.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Captura os boot do aparelho, para ligar ou desligar, além da bateria descarregada ou carregada
 */
public class PromoterReceiver extends BroadcastReceiver {

    private static final String TAG = PromoterReceiver.class.getName();

    /**
     * Kept so salvarHistoricoPromotor, verificaModoEconomiaBateria and getTipoConexao can use it.
     * They depend on onReceive having set it first.
     */
    private Context context;

    /**
     * isPowerSaveMode exists only from API 21, so callers check LOLLIPOP first.
     */
    static boolean isPowerSaverOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return pm.isPowerSaveMode();    //Caso true o modo de economia de energia esta ligado
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        this.context = context;

        if(!Utils.unidadePreenchida()){
            return;
        }

        // Branches that leave acao null make the final save a no-op.
        HistoricoPromotor historicoPromotor = new HistoricoPromotor();

        if (intent.getAction() != null) {
            Log.i("BROADCAST", intent.getAction());
        }

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            // verificarConexao runs before verificarGCM and the read below, because both read the
            // POSSUI_CONEXAO preference it writes.
            verificarConexao(context, intent);

            verificarGCM(context);

            boolean possuiConexao = Utils.getPreferencia(Boolean.class, context, "POSSUI_CONEXAO");

            historicoPromotor.setAcao("CONEXAO_INTERNET");

            if (possuiConexao) {
                String tipoConexao = Utils.getPreferencia(String.class, context, "TIPO_CONEXAO");
                historicoPromotor.setDescricaoAcao(context.getString(R.string.str_conexao) + " " + tipoConexao + " online");
            } else {
                historicoPromotor.setDescricaoAcao(context.getString(R.string.str_sem_conexao));
            }

        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            verificarConexao(context, intent);

            verificarGCM(context);

            int androidVersion = Build.VERSION.SDK_INT;
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(LocationWorker.class)
                            .setInitialDelay(10, TimeUnit.SECONDS)
                            .build();
            // REPLACE with a unique name keeps a single pending location request. A repeated boot
            // broadcast restarts the 10 second delay.
            WorkManager.getInstance().enqueueUniqueWork("Worker-Location", ExistingWorkPolicy.REPLACE, workRequest);

            // This saves a BATERIA_MODO_ECONOMIA record now. The same object is then relabelled
            // DEVICE_LIGADO and saved again at the end. Both actions skip the 15 minute rule.
            if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
                historicoPromotor = verificaModoEconomiaBateria(historicoPromotor);
                salvarHistoricoPromotor(historicoPromotor);
            }

            historicoPromotor.setAcao("DEVICE_LIGADO");
            historicoPromotor.setDescricaoAcao(context.getString(R.string.str_dispositivo_ligado));
        } else if (intent.getAction().equals("br.com.cylavo.promoter.INICIALIZACAO")) {

            verificarConexao(context, intent);

            verificarGCM(context);

            // No acao is set here, so this broadcast only flags preferences and records no
            // history.
            Utils.putPreferencia(Boolean.class, context, "GPS_MODIFICADO", Boolean.TRUE);
            Utils.putPreferencia(Boolean.class, context, "INICIALIZACAO", Boolean.TRUE);

        } else if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {

            Utils.putPreferencia(Boolean.class, context, "GPS_MODIFICADO", Boolean.TRUE);

            boolean gpsAtivo = LocatorListenerAsyncTask.gpsAtivo(context);

            historicoPromotor.setAcao("GPS_MODIFICADO");
            historicoPromotor.setDescricaoAcao("GPS " + context.getString(gpsAtivo ? R.string.str_habilitado : R.string.str_desabilitado));

            // The history record is still saved after ShutdownActivity is started.
            if (!gpsAtivo) {
                // Salva o erro
                Main.handleException(new PromoterException("Fechando TradePro"));
                Context main = Main.getInstance();
                Intent i = new Intent(main, ShutdownActivity.class);
                // NEW_TASK lets the activity start from a non-activity context. Combined with it,
                // CLEAR_TASK clears the existing task first.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                main.startActivity(i);
            }
        } else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED) || intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) || intent.getAction().equals(Intent.ACTION_TIME_TICK)) {

            // TIME_TICK arrives every minute. Times containing "00:00" or "12:00" leave acao
            // unset, so no DATA_ALTERADA record comes from them.
            String data = Utils.formatarDate(new Date(), "dd/MM/yyyy HH:mm");
            if (!data.contains("00:00") && !data.contains("12:00")) {
                historicoPromotor.setAcao("DATA_ALTERADA");
                historicoPromotor.setDescricaoAcao(context.getString(R.string.str_data_alterada_para) + " " + Utils.formatarDate(new Date(), "dd/MM/yyyy HH:mm"));
            }
            boolean alterouData = false;
            VerificaDataHoraAutomatica verificaDataHoraAuto = new VerificaDataHoraAutomatica(context);
            // When estaDesativada reports true, ALTEROU_DATA is raised and the record saved.
            // Otherwise the record is saved only if the flag was raised, clearing it, and the
            // method returns without saving when it was not.
            if (verificaDataHoraAuto.estaDesativada(false)) {
                Utils.putPreferencia(Boolean.class, context, "ALTEROU_DATA", Boolean.TRUE);
                alterouData = true;
                Log.i(TAG, String.valueOf(alterouData));
            } else {
                alterouData = Utils.getPreferencia(Boolean.class, context, "ALTEROU_DATA");
                if (!alterouData) {
                    Log.i(TAG, "IGNORADO");
                    return;
                } else {
                    Utils.putPreferencia(Boolean.class, context, "ALTEROU_DATA", Boolean.FALSE);
                    alterouData = false;
                }
                Log.i(TAG, String.valueOf(alterouData));
            }
        } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // A missing "state" extra is read as airplane mode off.
            boolean modoAviao = intent.getBooleanExtra("state", false);

            historicoPromotor.setAcao("MODO_AVIAO");
            historicoPromotor.setDescricaoAcao(context.getString(modoAviao ? R.string.str_ativado : R.string.str_desativado));
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            historicoPromotor.setAcao("BATERIA_BAIXA");
            historicoPromotor.setDescricaoAcao(context.getString(R.string.str_nivel_bateria_baixo));
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
            historicoPromotor.setAcao("BATERIA_CARREGADA");
            historicoPromotor.setDescricaoAcao(context.getString(R.string.str_bateria_carregada));
        } else if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(intent.getAction())) {
            historicoPromotor.setAcao("DEVICE_DESLIGADO");
            historicoPromotor.setDescricaoAcao(context.getString(R.string.str_aparelho_desligado));
        } else if (intent.getAction().equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
            historicoPromotor = verificaModoEconomiaBateria(historicoPromotor);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Screen events only go to PromoterLog. acao stays null, so no history is saved.
            PromoterLog.log(context, TAG, "Tela Bloqueada ");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            PromoterLog.log(context, TAG, "Tela Desbloqueada ");
        }

        salvarHistoricoPromotor(historicoPromotor);

    }

    /**
     * Stamps the current time and inserts only when acao is set. It uses the context field, so
     * onReceive must have run.
     */
    public void salvarHistoricoPromotor(HistoricoPromotor historicoPromotor) {

        PromoterDatabaseHelper promoterDatabaseHelper = PromoterDatabaseHelper.getInstance(context);

        AcessandoBanco.getInstance().usar(this.getClass().toString());

        SQLiteDatabase db = null;

        try {

            if (historicoPromotor.getAcao() != null) {
                historicoPromotor.setDataHora(new Date());
                historicoPromotor.setSincronizado(Boolean.FALSE);

                db = promoterDatabaseHelper.getWritableDatabase();

                HistoricoPromotorDAO historicoPromotorDAO = new HistoricoPromotorDAO(db);
                // Latest stored record with the same action, used for the 15 minute throttle
                // below.
                HistoricoPromotor historicoPromotorRecuperado = historicoPromotorDAO.pesquisarUltimo(historicoPromotor.getAcao());

                if (historicoPromotorRecuperado != null
                        && !isLigaDesliga(historicoPromotor.getAcao())
                        && !isModoEconomiaBateria(historicoPromotor.getAcao())
                        ) { //Regra de bloqueio para registros que nao sejam "DEVICE_LIGADO" ou "DEVICE_DESLIGADO" ou "BATERIA_MODO_ECONOMIA"

                    Calendar dataHoraAtual = Calendar.getInstance();
                    Calendar dataHoraRecuperada = Calendar.getInstance();
                    dataHoraRecuperada.setTime(historicoPromotorRecuperado.getDataHora());

                    // 900000 ms is 15 minutes. Example: a last record 10 minutes earlier gives
                    // 600000 < 900000, so it is skipped. A record 10 minutes in the future after a
                    // clock change gives -600000 > -900000, also skipped. Only gaps of 15 minutes
                    // or more either way are saved.
                    long milisegundosDiferenca = dataHoraAtual.getTimeInMillis() - dataHoraRecuperada.getTimeInMillis();
                    if (milisegundosDiferenca > 0) {// ultimo log foi gerado antes do dataHoraAtual
                        if (milisegundosDiferenca < 900000L) {//se for menor que 15 minutos de diferenca do log recuperado, fica bloqueado a insercao do mesmo tipo de log.
                            // Returning inside try still runs the finally, so the lock is
                            // released.
                            return;
                        }
                    }else{// ultimo log foi gerado depois ou no dataHoraAtual
                        if(milisegundosDiferenca > -900000L){//se a diferenca do milisegundos for > -15 min bloqueia a insercao do mesmo tipo de log.
                            return;
                        }
                    }
                }

                db.beginTransactionWithListener(TransactionListener.getInstance());
                historicoPromotorDAO.salvar(historicoPromotor);
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            Main.handleException(e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            AcessandoBanco.getInstance().liberar(this.getClass().toString());
            if (!AcessandoBanco.getInstance().emUso()) {
                promoterDatabaseHelper.close();
            }
        }
    }

    /**
     * metodo que verifica se o log que sera inserido pertence ao modo de economia de bateria do android
     */
    private boolean isModoEconomiaBateria(String acao) {
        return "BATERIA_MODO_ECONOMIA".equals(acao);
    }

    /**
     * Metodo que verifica o estado da bateria
     */
    public HistoricoPromotor verificaModoEconomiaBateria(HistoricoPromotor historicoPromotor) {
        // Always overwrites acao and returns the same object. Below LOLLIPOP the description is
        // left as it was.
        historicoPromotor.setAcao("BATERIA_MODO_ECONOMIA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isPowerSaverOn(context)) {
                historicoPromotor.setDescricaoAcao(context.getString(R.string.str_bateria_modo_economia_on));
            } else {
                historicoPromotor.setDescricaoAcao(context.getString(R.string.str_bateria_modo_economia_off));
            }
        }
        return historicoPromotor;
    }

    /**
     * metodo que verifica se o log pertence ao device ligado ou desligado do android
     */
    public boolean isLigaDesliga(String str) {

        return "DEVICE_DESLIGADO".equals(str) || "DEVICE_LIGADO".equals(str);

    }

    private void verificarGCM(Context context) {
        // Relies on verificarConexao having stored POSSUI_CONEXAO first. A token is requested only
        // when online and not yet registered.
        boolean possuiConexao = Utils.getPreferencia(Boolean.class, context.getApplicationContext(), "POSSUI_CONEXAO");

        if (possuiConexao && !FirebaseFCMService.registradoFCM(context)) {
            FirebaseFCMService firebaseFCMService = new FirebaseFCMService();
            firebaseFCMService.recuperaTokenAtual(context);
        }

    }

    private void verificarConexao(Context context, Intent intent) {

        // pega as informações de rede de conexão
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

        if (activeNetworkInfo == null) {//apenas como seguranca (se nao verificar null, ocorre NullPointerException

            Utils.putPreferencia(Boolean.class, context, "POSSUI_CONEXAO", Boolean.FALSE);

        } else {
            //verifica se possui conexao e guarda o tipo da conexao
            boolean possuiConexao = activeNetworkInfo.isConnected();

            // TIPO_CONEXAO is updated only while connected, so the last known type is kept when
            // offline.
            if (possuiConexao) {

                String tipoConexao = getTipoConexao(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                Utils.putPreferencia(String.class, context, "TIPO_CONEXAO", tipoConexao);
            }


            Utils.putPreferencia(Boolean.class, context, "POSSUI_CONEXAO", possuiConexao);
        }
    }

    /**
     * type and networkType come from NetworkInfo.getType and getSubtype. Mobile subtypes not
     * listed give the localized "other" text; any type other than WiFi or mobile gives the
     * localized "unknown" text.
     */
    private String getTipoConexao(int type, int networkType) {

        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // verificar se é movel
        else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2.5G";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2.5G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "EHRPD";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "EVDO_B";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G+";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "IDEN";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return context.getString(R.string.str_outro);
            }
        } else {
            return context.getString(R.string.str_desconhecido);
        }
    }
}
