/*
 * Waits for a location fix and turns it into a stored tracking record, a map marker, a route for
 * Google Maps or a message to the screen that started the task. The constructor picks the source.
 * One path uses the shared Google Play services client and the fused provider, for tracking when
 * no route is in execution. The other uses LocationManager GPS updates, plus network updates when
 * a preference is set. Every fix goes through verificaPrecisao, which keeps the best GPS-like and
 * network fixes and calls cancelar once one is accurate enough; doInBackground polls the cancelado
 * flag until then. onPostExecute hands the chosen fix to the owning screen or to
 * salvarRastreamento, which groups it, checks it against the client of the route in execution and
 * updates that route on opening or closing. The static fields executando, capturandoRoteiro,
 * cancelarCoordenada and mGoogleApiClient are shared by every instance and coordinate tasks that
 * overlap.
 */
package br.com.cylavo.promoter.asynctask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.fragment.MapaClienteFragment;
import br.com.cylavo.promoter.helper.RastreamentoHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.DesprezarRastreamento;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.ui.RegistroPontoUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.ui.RotinaUI;
import br.com.cylavo.promoter.utils.Serializador;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One instance serves both as the Play services connection callback and as the LocationManager
 * listener, so fixes from either source reach verificaPrecisao on the same object; the task result
 * is the Location chosen in doInBackground.
 */
public class LocatorListenerAsyncTask extends AsyncTask<Void, Void, Location> implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * These are return codes of salvarRastreamento. They are negative so they cannot be confused
     * with the other result that method can give: the non-negative distance in metres, truncated
     * to int, of a fix that falls outside the client's radius.
     */
    public static final int COORDENADA_NO_CLIENTE = -1;
    public static final int COORDENADA_NAO_CAPTURADA = -2;
    public static final int COORDENADA_FORA_RAIO = -3;

    /**
     * This is 120000 ms. isBetterLocation uses it as the time gap that makes a fix clearly newer
     * or older than the last known one.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Accuracy thresholds in metres. A fix at or under the MINIMA value ends the capture at once.
     * A fix at or under the MAXIMA value is kept only as a first candidate, and any later fix must
     * beat it. GPS-like fixes use 20/30 and network fixes use 40/90.
     */
    private static final float PRECISAO_MINIMA_GPS = 20.0f;
    private static final float PRECISAO_MAXIMA_GPS = 30.0f;
    private static final float PRECISAO_MINIMA_WIFI = 40.0f;
    private static final float PRECISAO_MAXIMA_WIFI = 90.0f;

    /**
     * The limit is measured by adding up the one-second pauses in doInBackground, not by reading
     * the clock. Because the check is strictly greater, cancelar is first called after 91 pauses.
     */
    public static final int TEMPO_MAXIMO_ESPERA = 90000; // 90 segundos é o tempo maximo para conseguir a coordenada
    /**
     * Counts the tasks between onPreExecute (increment) and onPostExecute (decrement).
     * doInBackground treats a value above 1 as another capture still running, and cancelar
     * releases the shared client only when the value is exactly 1.
     */
    public static volatile int executando = 0;
    /**
     * This flag is set by any constructor that receives a route and cleared in that task's
     * onPostExecute. While it is set, tasks without a route discard their fixes in
     * onLocationChanged, and a Play services tracking task cancels itself in the constructor.
     */
    private static boolean capturandoRoteiro = false;
    /**
     * Every constructor resets this flag, and salvarRastreamento sets it after it saves a route
     * capture. While it is true, a save outside a route capture is skipped.
     */
    private static boolean cancelarCoordenada = false;
    /**
     * Static, so one client is shared by all instances. The constructor creates it when Play
     * services are available, the fallback path disconnects it, and cancelar drops it when the
     * last running tracking task ends.
     */
    private static GoogleApiClient mGoogleApiClient;
    private final Context context;
    private final Exception exception = null;
    private final TipoCoordenada tipoCoordenada;
    private final MapaClienteFragment mapaClienteFragment;
    private ProgressDialog dialog;
    private Roteiro roteiro;
    private LocationManager locationManager;
    /**
     * cancelar writes this flag from listener and callback threads, and the doInBackground loop
     * reads it on the worker thread. volatile makes the write visible to that loop without
     * locking.
     */
    private volatile boolean cancelado = false;
    /**
     * Best fix from GPS or any provider other than network. doInBackground returns it ahead of
     * melhorWifi.
     */
    private Location melhorLocalizacao;
    /**
     * Best fix from the network provider. It is used only when no GPS-like fix was kept.
     */
    private Location melhorWifi;
    /**
     * Read from the INTERVALO_LEITURA_GPS preference. Here it only gates the capture: a value of
     * zero or less cancels the task in the constructor.
     */
    private Integer intervalo = 0;
    private Boolean googleMaps = false;
    private RoteiroUI roteiroUI;
    private RotinaUI rotinaUI;
    private RegistroPontoUI registroPontoUI;
    /**
     * When set (through the RoteiroUI constructor with a Handler) and a fix exists, onPostExecute
     * sends the built Rastreamento to this handler instead of saving it.
     */
    private Handler handler;
    private Cliente cliente;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    /**
     * All source selection and listener registration happens here, before execute() is called. The
     * other constructors delegate here with the application context and only afterwards set their
     * screen fields, so those fields are still null while this body runs.
     */
    public LocatorListenerAsyncTask(final Context context, final Roteiro roteiro, final MapaClienteFragment mapaClienteFragment, final TipoCoordenada tipoCoordenada) {
        this.context = context;
        this.roteiro = roteiro;
        this.tipoCoordenada = tipoCoordenada;

        // A non-null route marks a route capture for every instance, until this task's
        // onPostExecute clears the flag.
        if (roteiro != null) {
            LocatorListenerAsyncTask.capturandoRoteiro = true;
        }
        // Resetting here lets each new task save again, even if an earlier route capture set the
        // flag and blocked saves outside it.
        LocatorListenerAsyncTask.cancelarCoordenada = false;

        this.mapaClienteFragment = mapaClienteFragment;

        this.intervalo = Utils.getPreferencia(Integer.class, context, "INTERVALO_LEITURA_GPS");
        // A task cancelled here registers no listener and never sets locationManager, so
        // doInBackground finds cancelado already true and returns a null fix at once.
        if (this.intervalo <= 0 || podeFazerRastreamento() == false) {
            this.cancelado = true;
            PromoterLog.log(context, "LocatorService", "Não pode rastrear");
            return;
        }
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // With location turned off the user gets a notification that opens the location settings.
        // The task is marked finished, so it yields no fix, and salvarRastreamento reports that as
        // COORDENADA_NAO_CAPTURADA.
        if (!gpsAtivo(context)) {
            criarNotificacaoGPS();
            this.cancelado = true;
        } else {
            // The shared client is built once, when Play services report SUCCESS. Later instances
            // reuse it, and it stays null on devices without Play services, which sends them to
            // the LocationManager path below.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                if (LocatorListenerAsyncTask.mGoogleApiClient == null) {
                    LocatorListenerAsyncTask.mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
                }
            }
            // LocationManager is used when there is no Play services client, when the type is not
            // RASTREAMENTO, or when temRoteiroEmExecucao finds today's route in execution. Only
            // plain tracking with a client and no such route goes to the fused provider.
            if (LocatorListenerAsyncTask.mGoogleApiClient == null
                || !TipoCoordenada.RASTREAMENTO.equals(tipoCoordenada)
                || temRoteiroEmExecucao()) {
                // A connected or connecting shared client is dropped, so it does not also run the
                // fused request in onConnected while this task listens through LocationManager.
                if (LocatorListenerAsyncTask.mGoogleApiClient != null
                    && (LocatorListenerAsyncTask.mGoogleApiClient.isConnected() || LocatorListenerAsyncTask.mGoogleApiClient.isConnecting())) {
                    LocatorListenerAsyncTask.mGoogleApiClient.disconnect();
                    LocatorListenerAsyncTask.mGoogleApiClient = null;
                }
                // Without both location permissions the constructor returns before any listener is
                // registered; cancelado stays false and only the doInBackground timeout ends the
                // wait.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // A GPS fix under two minutes old is judged at once, so an accurate cached fix can
                // finish the capture before any live update arrives.
                final Location localizacao = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (coordenadaRecente(localizacao)) {
                    verificaPrecisao(localizacao);
                }
                // A minimum time and distance of 0 deliver every update. GPS and, when enabled by
                // preference, network both call onLocationChanged on this object, and
                // verificaPrecisao sorts the fixes by provider.
                if (this.locationManager != null) {
                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    if (Utils.getPreferencia(Boolean.class, context, "USAR_COORDENADA_REDE")) {
                        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    }
                }
            } else {
                // When capturandoRoteiro is set, cancelar ends this task before it starts. Because
                // locationManager is already set, cancelar removes it and sets cancelado.
                if (LocatorListenerAsyncTask.capturandoRoteiro || (LocatorListenerAsyncTask.mGoogleApiClient.isConnected() && LocatorListenerAsyncTask.mGoogleApiClient.isConnecting())) {
                    cancelar();
                } else {
                    // connect() is asynchronous. On success, onConnected continues by reading the
                    // last fix and starting fused updates.
                    LocatorListenerAsyncTask.mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * This constructor serves a RoteiroUI screen that needs a fix for a client. With googleMaps
     * true, onPostExecute opens directions to the client's coordinates instead of saving the fix.
     */
    public LocatorListenerAsyncTask(final RoteiroUI roteiroUI, final Cliente cliente, final Boolean googleMaps, final TipoCoordenada tipoCoordenada) {
        this(roteiroUI.getApplicationContext(), null, null, tipoCoordenada);
        this.roteiroUI = roteiroUI;
        this.cliente = cliente;
        this.googleMaps = googleMaps;
    }

    /**
     * The route is stored again after delegation, but the delegated call already used it to set
     * capturandoRoteiro.
     */
    public LocatorListenerAsyncTask(final RoteiroUI roteiroUI, final Roteiro roteiro,
                                    final TipoCoordenada tipoCoordenada) {
        this(roteiroUI.getApplicationContext(), roteiro, null, tipoCoordenada);
        this.roteiroUI = roteiroUI;
        this.roteiro = roteiro;
    }

    /**
     * For a RotinaUI screen, onPostExecute saves the fix and reports the result code through
     * setCoordenadaCapturada.
     */
    public LocatorListenerAsyncTask(final RotinaUI rotinaUI, final Roteiro roteiro,
                                    final TipoCoordenada tipoCoordenada) {
        this(rotinaUI.getApplicationContext(), roteiro, null, tipoCoordenada);
        this.rotinaUI = rotinaUI;
    }

    /**
     * Without a route, this RegistroPontoUI capture relies on salvarRastreamento to find today's
     * route in execution for the radius check.
     */
    public LocatorListenerAsyncTask(final RegistroPontoUI registroPontoUI, final TipoCoordenada tipoCoordenada) {
        this(registroPontoUI.getApplicationContext(), null, null, tipoCoordenada);
        this.registroPontoUI = registroPontoUI;
    }

    public LocatorListenerAsyncTask(final RegistroPontoUI registroPontoUI, final Roteiro roteiro,
                                    final TipoCoordenada tipoCoordenada) {
        this(registroPontoUI.getApplicationContext(), roteiro, null, tipoCoordenada);
        this.registroPontoUI = registroPontoUI;
        this.roteiro = roteiro;
    }

    /**
     * For a RoteiroUI screen with a Handler, onPostExecute sends the unsaved Rastreamento to the
     * handler when a fix is found. When no fix is found it saves nothing to the handler and
     * reports the result code to the screen.
     */
    public LocatorListenerAsyncTask(final RoteiroUI roteiroUI, final TipoCoordenada tipoCoordenada, final Handler h) {
        this(roteiroUI.getApplicationContext(), null, null, tipoCoordenada);
        this.roteiroUI = roteiroUI;
        this.handler = h;
    }

    /**
     * If the setting is absent, LOCATION_MODE_OFF is the default, so a missing value counts as
     * location disabled.
     */
    private static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * Any mode other than off counts as active, including modes without GPS; the constructor only
     * skips the capture and notifies when location is fully off.
     */
    public static boolean gpsAtivo(final Context context) {
        return getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    protected Location doInBackground(final Void... params) {
        // Both loops below advance tempo by the one-second pause, so their limits count pauses,
        // not elapsed time.
        int tempo = 0;
        final int tempoPausa = 1000;
        // executando already includes this task, so a value above 1 means another capture is
        // running. This task waits for it. After more than 30 s (31 pauses) it cancels and returns
        // null, so captures do not pile up.
        while (LocatorListenerAsyncTask.executando > 1) {
            if (tempo > 30000) {
                cancelar();
                PromoterLog.log(context, "LocatorService", "Cancelando captura de coordenada tempo atingido");
                return null;
            } else {
                SystemClock.sleep(tempoPausa);
                tempo = tempo + tempoPausa;
            }
        }
        Location localizacao;
        tempo = 0;
        try {
            // The loop ends only when cancelado becomes true. That happens when verificaPrecisao
            // calls cancelar on an accurate or fake fix, or when the 90 s limit below calls
            // cancelar itself.
            while (!this.cancelado) {
                if (tempo > LocatorListenerAsyncTask.TEMPO_MAXIMO_ESPERA) {
                    PromoterLog.log(context, "LocatorService", "Cancelando captura de coordenada");
                    cancelar();
                }
                SystemClock.sleep(tempoPausa);
                tempo = tempo + tempoPausa;
            }

            // A GPS-like fix wins even if a network fix is more accurate. The network fix is
            // returned only when no GPS-like fix was kept, and null means neither was found.
            localizacao = this.melhorLocalizacao;
            if (localizacao == null) {
                localizacao = this.melhorWifi;
            }
        } catch (final Exception e) {
            localizacao = null;
            e.printStackTrace();
        }
        return localizacao;
    }

    @Override
    protected void onPostExecute(final Location localizacao) {
        // Exactly one screen branch runs, tested in the order RoteiroUI, RotinaUI,
        // RegistroPontoUI. A task with no screen saves in the background and ignores the result
        // code.
        int coordenada;
        if (this.roteiroUI != null) {
            try {
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                // With googleMaps true the fix is not saved; abrirGoogleMaps reads
                // melhorLocalizacao itself, or asks the shared client for the last location.
                if (this.googleMaps) {
                    abrirGoogleMaps();
                } else if (this.handler != null && localizacao != null) {
                    Message msg = new Message();
                    msg.obj = getRastreamento(localizacao);
                    this.handler.sendMessage(msg);
                } else {
                    // The code is COORDENADA_NO_CLIENTE, COORDENADA_NAO_CAPTURADA or, for an
                    // out-of-radius opening, closing or point registration, the distance in
                    // metres.
                    coordenada = salvarRastreamento(localizacao);
                    this.roteiroUI.setCoordenadaCapturada(coordenada);
                }
            } catch (final Exception e) {
                Main.handleException(e);
            }
        } else if (this.rotinaUI != null) {
            try {
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }

                coordenada = salvarRastreamento(localizacao);
                this.rotinaUI.setCoordenadaCapturada(coordenada);
            } catch (final Exception e) {
                Main.handleException(e);
            }
        } else if (this.registroPontoUI != null) {
            try {
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }

                coordenada = salvarRastreamento(localizacao);
                this.registroPontoUI.setCoordenadaCapturada(coordenada);
            } catch (final Exception e) {
                Main.handleException(e);
            }
        } else {
            salvarRastreamento(localizacao);
        }

        // Only a task that received a route set capturandoRoteiro, so only that task clears it,
        // and tasks without a route may save again.
        if (this.roteiro != null) {
            LocatorListenerAsyncTask.capturandoRoteiro = false;
        }

        // This releases any listener still registered, for example after a timeout or a null fix.
        // cancelar does nothing more once cancelado is set.
        cancelar();

        // This undoes the increment in onPreExecute, so tasks waiting in doInBackground can see
        // that this one has finished.
        LocatorListenerAsyncTask.executando--;
    }

    /**
     * Runs only on the Play services path, after connect() in the constructor succeeds.
     */
    @Override
    public void onConnected(final Bundle bundle) {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // High-accuracy fused updates, requested every second.
        mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(1 * 1000)
            .setFastestInterval(1 * 1000);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;

                for (Location local : locationResult.getLocations()) {
                    if (local == null) continue;
                }
            }
        };

        if (LocatorListenerAsyncTask.mGoogleApiClient != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            // The last fused fix is judged first, like the last GPS fix on the LocationManager
            // path. When it is under two minutes old, verificaPrecisao may accept it and cancel.
            mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            if (coordenadaRecente(location)) {
                                verificaPrecisao(location);
                            }
                            // The client is checked again because verificaPrecisao may have called
                            // cancelar, which nulls the shared client when this is the only
                            // running tracking task; in that case no updates are started.
                            if (LocatorListenerAsyncTask.mGoogleApiClient != null) {
                                startLocationUpdate();
                            }
                        } else {
                            // With no last fix there is nothing to judge, so continuous updates
                            // start.
                            startLocationUpdate();
                        }
                    }
                });
        }
    }

    /**
     * The task returns without requesting updates only when both fine and coarse permission are
     * denied; either one is enough to continue.
     */
    protected void startLocationUpdate() {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    }

    /**
     * A fix counts as recent when its time is strictly after now minus two minutes. For example, a
     * fix taken 90 s ago returns true, a fix taken 3 min ago returns false, and a null fix returns
     * false.
     */
    public boolean coordenadaRecente(final Location location) {
        if (location == null) {
            return false;
        }
        final Calendar dataMinima = Calendar.getInstance();
        dataMinima.add(Calendar.MINUTE, -2);
        final Calendar dataCalendar = Calendar.getInstance();
        dataCalendar.setTimeInMillis(location.getTime());
        return dataCalendar.after(dataMinima);
    }

    /**
     * The default result is COORDENADA_NO_CLIENTE, for both the map-marker path and a normal save.
     * A null fix returns COORDENADA_NAO_CAPTURADA, and an opening, closing or point registration
     * too far from the route's client returns the distance without saving.
     */
    public int salvarRastreamento(final Location localizacao) {
        int retorno = LocatorListenerAsyncTask.COORDENADA_NO_CLIENTE;
        if (localizacao != null) {
            // When the task belongs to a client map fragment, the fix is only drawn as a blue
            // marker; nothing is written to the database.
            if (this.mapaClienteFragment != null) {
                final LatLng latLng = new LatLng(localizacao.getLatitude(), localizacao.getLongitude());
                final MarkerOptions options = new MarkerOptions().title("").position(latLng).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.mk_blue));
                this.mapaClienteFragment.adicionarPonto(options, true);
            } else {
                PromoterLog.log(context, "LocatorService", "Salvando coordenada " + localizacao);

                final Rastreamento rastreamento = getRastreamento(localizacao);
                double distanciaEntreRastreamentos;
                double distanciaRastros;

                final RastreamentoHelper rastreamentoHelper = new RastreamentoHelper(this.context);
                // Today's route in execution and the last record for the current date drive both
                // the grouping and the radius check below. The helper holds database resources and
                // is closed before each return that follows.
                Roteiro em_execucao = rastreamentoHelper.pesquisaRoteiroEmExecucaoDeHoje();
                final Rastreamento rastro_anterior = rastreamentoHelper.getUltimoRastreamento(new Date());

                //se houver um rastreamento anterior, calcula-se a distância entre os dois e, se estiver dentro da distância máxima, usa o grupo do rastreamento anterior.
                if (rastro_anterior != null && !TipoCoordenada.ABERTURA_ROTEIRO.equals(this.tipoCoordenada) &&
                    (rastro_anterior.getIdRoteiro() == null || (em_execucao != null))) {
                    // The previous record's group is reused only for non-opening fixes, and only
                    // when the previous record has no route or a route is in execution now; an
                    // opening always starts a new group.
                    distanciaEntreRastreamentos =
                        Utils.getDistancia(rastro_anterior.getLatitude(), rastro_anterior.getLongitude(), rastreamento.getLatitude(), rastreamento.getLongitude());
                    //pega a distância definida em metros para calcular as distancias
                    final Float distanciaMetros = Utils.getPreferencia(Float.class, context, "DISTANCIA_MAXIMO_ROTEIRO");
                    if (distanciaMetros != null) {
                        // A stored 0 means "use the default": 300 m for one build unit and 1000 m
                        // for the others. For example, with the 1000 m default, a previous record
                        // 800 m away shares its group, and one 1200 m away starts a new group. A
                        // null preference leaves the group unset.
                        distanciaRastros = (distanciaMetros == 0) ? ("unilider".equals(Promoter.UND) ? 300 : 1000) : distanciaMetros;
                        if (distanciaEntreRastreamentos <= distanciaRastros) {
                            rastreamento.setGrupo(rastro_anterior.getGrupo());
                        } else {
                            // A new group is identified by the record's own timestamp in
                            // milliseconds, so records of one group carry the time their first
                            // record was made.
                            rastreamento.setGrupo(rastreamento.getDataHora().getTime());
                        }
                    }
                } else {
                    rastreamento.setGrupo(rastreamento.getDataHora().getTime());
                }

                if ("malwee".equals(Promoter.UND) || "tradepro-web".equals(Promoter.UND))
                    marcarDesprezado(rastreamento, rastreamentoHelper);

                // When no route is in execution today, the route handed to this task (re-read from
                // the database) is used for the radius check.
                if (em_execucao == null && this.roteiro != null) {
                    em_execucao = rastreamentoHelper.pesquisaRoteiroPorId(this.roteiro.getId());
                }

                // When this preference is true, the distance test below never rejects, so the fix
                // is tied to the route however far it is from the client.
                final Boolean registroPontoComCoord = Utils.getPreferencia(Boolean.class, context, "REGISTRO_PONTO_COM_COORDENADA");
                //verifica se há um roteiro em execução e se o cliente dele possui coordenada
                if (em_execucao != null && em_execucao.getCliente().possuiCoordenada()) {
                    distanciaEntreRastreamentos =
                        Utils.getDistancia(em_execucao.getCliente().getLatitude(), em_execucao.getCliente().getLongitude(), rastreamento.getLatitude(), rastreamento.getLongitude());
                    final Float distanciaMetros = Utils.getPreferencia(Float.class, context, "DISTANCIA_MAXIMO_ROTEIRO");
                    if (distanciaMetros != null) {
                        distanciaRastros = (distanciaMetros == 0) ? ("unilider".equals(Promoter.UND) ? 300 : 1000) : distanciaMetros;
                        //verifica se a distância entre o cliente e o ponto é aceitável
                        if (distanciaEntreRastreamentos > distanciaRastros && !registroPontoComCoord) {
                            // The cast truncates: 1523.7 m becomes 1523. Out-of-radius
                            // RASTREAMENTO and ATUALIZAR_LOCALIZACAO fixes do not return here;
                            // they are saved without a route id.
                            int distanciaClienteDesvinculado = (int) distanciaEntreRastreamentos;
                            // fora do raio do cliente: retorna a distância sem salvar
                            if (TipoCoordenada.ABERTURA_ROTEIRO.equals(this.tipoCoordenada) || TipoCoordenada.FECHAMENTO_ROTEIRO.equals(this.tipoCoordenada)
                                || TipoCoordenada.REGISTRO_PONTO.equals(this.tipoCoordenada)) {
                                rastreamentoHelper.close();
                                return distanciaClienteDesvinculado;
                            }
                        } else {
                            // Setando o id do roteiro para informar que a coordenada foi salva para o roteiro
                            rastreamento.setIdRoteiro(em_execucao.getId());
                        }
                    }
                }

                //Não salva roteiro em execução se estiver em horario de almoço.
                if (Promoter.UND.equals("unilider")) {
                    // For that build unit, a fix taken during the lunch window loses its route
                    // link unless it is a point registration.
                    if (rastreamentoHelper.estaEmHorarioDeAlmoco() && !TipoCoordenada.REGISTRO_PONTO.equals(tipoCoordenada)) {
                        rastreamento.setIdRoteiro(null);
                    }
                }

                // This runs before the opening branch below reads the cache. An opening fix leaves
                // the cached records for that branch to replay; other fixes tied to a route delete them.
                if (rastreamento.getIdRoteiro() != null && !TipoCoordenada.ABERTURA_ROTEIRO.equals(this.tipoCoordenada)) {
                    apagarArquivoEmCache();
                }

                // During a route capture, only the task that owns the route saves, and it then
                // blocks saves outside the route capture. Outside a capture, a save happens unless
                // an earlier route capture blocked it.
                if (LocatorListenerAsyncTask.capturandoRoteiro) {
                    if (this.roteiro != null) {
                        rastreamentoHelper.salvar(rastreamento);
                        LocatorListenerAsyncTask.cancelarCoordenada = true;
                    }
                } else {
                    if (!LocatorListenerAsyncTask.cancelarCoordenada) {
                        rastreamentoHelper.salvar(rastreamento);
                    }
                }

                // The route is re-read from the database so the status and fix links are written
                // onto current data, not onto the copy this task received.
                if (this.roteiro != null) {
                    final Roteiro roteiro = rastreamentoHelper.pesquisaRoteiroPorId(this.roteiro.getId());
                    if (roteiro != null) {
                        if (TipoCoordenada.ABERTURA_ROTEIRO.equals(this.tipoCoordenada)) {
                            // Cached records are saved in filename order before the opening fix,
                            // and their files are removed. The opening fix is then saved again
                            // with abertura 1 and linked to the route.
                            salvarRastreamentosEmCache(obterArquivosEmCache(), rastreamentoHelper);

                            roteiro.setRastreamento(rastreamento);
                            rastreamento.setAbertura(1);
                            rastreamentoHelper.salvar(rastreamento);

                            // An opening sets an EXECUCAO_ENVIADO route back to EXECUCAO, so the
                            // changed route counts as in execution again.
                            if (Roteiro.StatusRoteiro.EXECUCAO_ENVIADO.equals(roteiro.getStatus())) {
                                roteiro.setStatus(Roteiro.StatusRoteiro.EXECUCAO);
                            }
                            rastreamentoHelper.salvar(roteiro);
                        } else if (TipoCoordenada.FECHAMENTO_ROTEIRO.equals(this.tipoCoordenada)) {
                            // A closing on a route already in FINALIZADO_ENVIADO moves it to
                            // FINALIZADO_PROMOTOR. The PromoterException is passed to
                            // Main.handleException, not thrown, so the save continues.
                            if (Roteiro.StatusRoteiro.FINALIZADO_ENVIADO.equals(roteiro.getStatus())) {
                                roteiro.setStatus(Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR);
                                Main.handleException(new PromoterException(
                                    "Roteiro finalizaro " + roteiro.getId() + " pelo rastreamento"));
                            }
                            roteiro.setRastreamentoFechamento(rastreamento);
                            // The task's own route copy also gets the closing fix, so the caller
                            // holding that object sees it.
                            this.roteiro.setRastreamentoFechamento(rastreamento);
                            rastreamentoHelper.salvar(roteiro);

                            rastreamento.setAbertura(0);
                            rastreamentoHelper.salvar(rastreamento);
                        }
                    }
                }

                rastreamentoHelper.close();
                // For that build unit, an opening or closing without a route reports
                // COORDENADA_NAO_CAPTURADA even though the fix was already saved above.
                if ((TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada) || TipoCoordenada.FECHAMENTO_ROTEIRO.equals(tipoCoordenada)) && this.roteiro == null && Promoter.UND.equals("unilider")) {
                    return COORDENADA_NAO_CAPTURADA;
                }
            }
        } else {
            PromoterLog.log(context, "LocatorService", "Coordenada não capturada");
            retorno = LocatorListenerAsyncTask.COORDENADA_NAO_CAPTURADA;
        }
        return retorno;
    }

    /**
     * The record time is the moment of saving, not the fix time from Location.getTime(). abertura
     * is 1 for opening, 0 for closing and -1 for every other type.
     */
    private Rastreamento getRastreamento(Location localizacao) {
        final Rastreamento rastreamento = new Rastreamento();
        rastreamento.setDataHora(new Date());
        rastreamento.setLatitude(localizacao.getLatitude());
        rastreamento.setLongitude(localizacao.getLongitude());
        rastreamento.setSincronizado(false);
        rastreamento.setPrecisao((double) localizacao.getAccuracy());
        rastreamento.setOrigem(localizacao.getProvider());

        if (TipoCoordenada.ABERTURA_ROTEIRO.equals(this.tipoCoordenada)) {
            rastreamento.setAbertura(1);
        } else if (TipoCoordenada.FECHAMENTO_ROTEIRO.equals(this.tipoCoordenada)) {
            rastreamento.setAbertura(0);
        } else {
            rastreamento.setAbertura(-1);
        }
        return rastreamento;
    }

    /**
     * A record is marked discarded when a discard window is open (start set, end null) and the
     * record's time is strictly after that start.
     */
    private void marcarDesprezado(Rastreamento rastreamento, RastreamentoHelper rastreamentoHelper) {
        // aqui verifica se o rastreamento foi desprezado
        DesprezarRastreamento desprezarRastreamento = rastreamentoHelper.pesquisaDesprezarRastreamento();
        if (desprezarRastreamento != null && desprezarRastreamento.getInicio() != null && desprezarRastreamento.getFim() == null) {
            Calendar calRastreio = Calendar.getInstance();
            calRastreio.setTime(rastreamento.getDataHora());
            Calendar calInicioDesprezo = Calendar.getInstance();
            calInicioDesprezo.setTime(desprezarRastreamento.getInicio());
            //Apenas o que for maior ao inicio é desprezado
            if (calRastreio.after(calInicioDesprezo)) {
                rastreamento.setDesprezada(true);
            }
        }
    }

    /**
     * Files are sorted by File's natural order (their paths), so same-directory names set the
     * replay order. Each file is deleted right after its record is saved, so a failure part-way
     * leaves only the records that were not saved.
     */
    private void salvarRastreamentosEmCache(File[] arquivos, final RastreamentoHelper helper) {
        if (arquivos != null && arquivos.length != 0) {
            Serializador ser = new Serializador(this.context);
            List<File> arquivosOrd = new ArrayList<>(Arrays.asList(arquivos));
            Collections.sort(arquivosOrd);
            for (File file : arquivosOrd) {
                helper.salvar(ser.deserializar(file.getName()));
                this.context.deleteFile(file.getName());
            }
        }
    }

    /**
     * Every file in the app's private files directory whose name begins with "rastreamento" counts
     * as a cached record. listFiles can return null, and callers check for that.
     */
    private File[] obterArquivosEmCache() {
        return this.context.getFilesDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.getName().startsWith("rastreamento");
            }
        });
    }

    /**
     * Files are deleted by name through Context.deleteFile, which works because they sit in
     * getFilesDir().
     */
    private void apagarArquivoEmCache() {
        final File[] arquivos = this.obterArquivosEmCache();
        if (arquivos != null) {
            for (final File f : arquivos) {
                this.context.deleteFile(f.getName());
            }
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(final int i) {
    }

    /**
     * While another task captures a route, a task without a route clears its best fix and ignores
     * updates, so it yields no GPS-like fix of its own.
     */
    @Override
    public void onLocationChanged(final Location location) {
        if (LocatorListenerAsyncTask.capturandoRoteiro && this.roteiro == null) {
            this.melhorLocalizacao = null;
            return;
        }

        verificaPrecisao(location);
    }

    /**
     * The capture ends on the first fix at or under the MINIMA threshold, or on a fix judged fake;
     * otherwise the best candidate is kept and the wait goes on. For GPS, a first fix of 25 m is
     * kept, then 22 m replaces it and 27 m is ignored, and 18 m is kept and ends the capture. A
     * first fix of 50 m is ignored because nothing is stored yet.
     */
    private void verificaPrecisao(final Location location) {
        // A fix with accuracy under 3 m, or whose text contains "mock", is not stored. cancelar
        // still ends the capture, so doInBackground returns any earlier best fix.
        if (location.getAccuracy() < 3.0f
            || location.toString().contains("mock")) { // Condição para localização falsa
            PromoterLog.log(context, "LocatorService", "Desprezando localização falsa " + location);
            cancelar();
        } else if ("gps".equals(location.getProvider())) {

            if (location.getAccuracy() <= LocatorListenerAsyncTask.PRECISAO_MINIMA_GPS) {
                this.melhorLocalizacao = location;
                cancelar();
            } else if (this.melhorLocalizacao == null && location.getAccuracy() <= LocatorListenerAsyncTask.PRECISAO_MAXIMA_GPS) {
                this.melhorLocalizacao = location;
            } else {
                if (this.melhorLocalizacao != null && location.getAccuracy() < this.melhorLocalizacao.getAccuracy()) {
                    this.melhorLocalizacao = location;
                }
            }

        } else if ("network".equals(location.getProvider())) {

            // Network fixes fill only melhorWifi. For example, 35 m ends the capture, 80 m is kept
            // as a first candidate, and 120 m is ignored until a candidate exists.
            if (location.getAccuracy() <= LocatorListenerAsyncTask.PRECISAO_MINIMA_WIFI) {
                this.melhorWifi = location;
                cancelar();
            } else if (this.melhorWifi == null && location.getAccuracy() <= LocatorListenerAsyncTask.PRECISAO_MAXIMA_WIFI) {
                this.melhorWifi = location;
            } else {
                if (this.melhorWifi != null && location.getAccuracy() < this.melhorWifi.getAccuracy()) {
                    this.melhorWifi = location;
                }
            }

        } else {
            // Any other provider, such as the fused provider, is judged with the GPS thresholds
            // and fills melhorLocalizacao.
            if (location.getAccuracy() <= LocatorListenerAsyncTask.PRECISAO_MINIMA_GPS) {
                this.melhorLocalizacao = location;
                cancelar();
            } else if (this.melhorLocalizacao == null && location.getAccuracy() <= LocatorListenerAsyncTask.PRECISAO_MAXIMA_GPS) {

                this.melhorLocalizacao = location;
            } else {
                if (this.melhorLocalizacao != null && location.getAccuracy() < this.melhorLocalizacao.getAccuracy()) {
                    this.melhorLocalizacao = location;
                }
            }

        }
    }

    @Override
    public void onProviderDisabled(final String provider) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    /**
     * synchronized keeps calls from the listener, the fused callback and doInBackground from
     * tearing down the shared state twice. Once cancelado is true, both blocks are skipped.
     */
    public synchronized void cancelar() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS && TipoCoordenada.RASTREAMENTO.equals(this.tipoCoordenada)) {
            // The shared client is disconnected and dropped only by a tracking task that is the
            // only one running; a task still waiting in doInBackground (executando above 1) leaves
            // it for the others.
            if (LocatorListenerAsyncTask.mGoogleApiClient != null && !this.cancelado && LocatorListenerAsyncTask.executando == 1) {
                if (LocatorListenerAsyncTask.mGoogleApiClient.isConnected()) {
                    LocatorListenerAsyncTask.mGoogleApiClient.disconnect();
                }
                LocatorListenerAsyncTask.mGoogleApiClient = null;
                if (this.locationManager == null) {
                    this.cancelado = true;
                }
            }
        }
        // This is the step that normally sets cancelado and so ends the doInBackground loop. On
        // the fused path, where no LocationManager listener is registered, the removal only
        // detaches a listener that was never added.
        if (this.locationManager != null && !this.cancelado) {
            this.locationManager.removeUpdates(this);
            this.locationManager = null;
            this.cancelado = true;
        }
    }

    /**
     * True once the task has stopped listening, or was cancelled in the constructor.
     */
    public boolean finalizado() {
        return this.cancelado;
    }

    /**
     * The notification opens the system location settings. It is skipped for one build unit and
     * when BLOQUEAR_GPS_DESATIVADO is set.
     */
    private void criarNotificacaoGPS() {
        if (Promoter.UND.equals("ipr") || Utils.getPreferencia(Boolean.class, this.context, "BLOQUEAR_GPS_DESATIVADO")) {
            return;
        }

        final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        NotificationManagerCompat notificationManager;
        NotificationManager nManager;
        notificationManager = NotificationManagerCompat.from(Main.getAppContext());
        nManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent activity;
        // From Android 8 a notification must belong to a channel. Creating the channel each time
        // is harmless because Android keeps an existing channel with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification;
            // Primeiro criamos o canal da notificação
            // Sem o canal não será possível personalizar a notificação no Android Oreo
            String CHANNEL_ID = "channel_gps";
            CharSequence name = "appchannel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name,
                    importance);

            // Configuramos mais detalhes do canal como:
            // Cor das notificações deste canal
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // Se o aparelho tem vibração
            mChannel.enableVibration(true);

            // Agora vamos setar este canal como o canal das nossas notificações
            nManager.createNotificationChannel(mChannel);

            // Criamos a notificação para o Android Oreo e superiores
            // Passamos o CHANNEL_ID para o elemento responsável por construir as notificações
            // em versão Oreo ou superior
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                // From Android 12 a PendingIntent must declare whether it is mutable, so
                // FLAG_IMMUTABLE is used there; older versions use FLAG_ONE_SHOT.
                activity = PendingIntent.getActivity(this.context,5,intent,PendingIntent.FLAG_IMMUTABLE);
            } else {
                activity = PendingIntent.getActivity(this.context,5,intent,PendingIntent.FLAG_ONE_SHOT);
            }

            notification = new Notification.Builder(this.context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_promoter_notificacao)
                .setContentTitle(this.context.getString(R.string.str_gps_desativado))
                .setContentText(this.context.getString(R.string.notificacao_gps_desativado))
                .setStyle(new Notification.BigTextStyle().bigText(this.context.getString(R.string.notificacao_gps_desativado)))
                .setContentIntent(activity)
                .setAutoCancel(true)
                .build();

            // Disparamos a notificação
            nManager.notify(5, notification);
        } else {
            // Before Android 8 there are no channels, so the alarm sound is set on the
            // notification itself.
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context)
                .setSmallIcon(R.drawable.ic_promoter_notificacao)
                .setContentTitle(this.context.getString(R.string.str_gps_desativado))
                .setContentText(this.context.getString(R.string.notificacao_gps_desativado))
                .setSound(sound).setAutoCancel(true);
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(contentIntent);
            // The same notification id is used on both paths, so a repeated alert replaces the one
            // already shown instead of stacking.
            notificationManager.notify(5, mBuilder.build());
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The blocking dialog needs an Activity
        // context, so it uses whichever screen is set, not the application context held in
        // context.
        if (this.roteiroUI != null || this.rotinaUI != null || this.registroPontoUI != null) {
            try {
                Context ct = null;
                if (this.roteiroUI != null) {
                    ct = this.roteiroUI;
                } else if (this.rotinaUI != null) {
                    ct = this.rotinaUI;
                } else if (this.registroPontoUI != null) {
                    ct = this.registroPontoUI;
                }
                this.dialog = new ProgressDialog(ct);
                this.dialog.setIndeterminate(true);
                this.dialog.setTitle(ct.getString(R.string.aguarde));
                this.dialog.setMessage(ct.getString(R.string.str_obtendo_coordenada));
                this.dialog.setCancelable(false);
                this.dialog.setCanceledOnTouchOutside(false);
                // A failure to show the dialog is printed and ignored, so the capture still
                // proceeds; onPostExecute checks for a null dialog before dismissing.
                this.dialog.show();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // The count rises even when the dialog fails or the constructor cancelled the task, which
        // keeps it balanced with the decrement in onPostExecute.
        LocatorListenerAsyncTask.executando++;
    }

    //Valida horario do rastreamento
    private boolean podeFazerRastreamento() {
        // The labelled block lets the empty-schedule case break straight to the final return
        // false.
        z:
        {
            // While INICIANDO_ROTEIRO is true, the whole block is skipped and the method returns
            // false.
            if (!Utils.getPreferencia(Boolean.class, this.context, "INICIANDO_ROTEIRO")) {
                final Calendar cal = Calendar.getInstance();
                String horaInicio, horaFinal;
                // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7; each of them has its own
                // schedule keys, and the other days share the weekday keys.
                if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
                    horaInicio = Utils.getPreferencia(String.class, this.context, "HORA_INICIO_TRABALHO_DOMINGO");
                    horaFinal = Utils.getPreferencia(String.class, this.context, "HORA_FINAL_TRABALHO_DOMINGO");
                } else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
                    horaInicio = Utils.getPreferencia(String.class, this.context, "HORA_INICIO_RASTREAMENTO_SABADO");
                    horaFinal = Utils.getPreferencia(String.class, this.context, "HORA_FINAL_RASTREAMENTO_SABADO");
                } else {
                    horaInicio = Utils.getPreferencia(String.class, this.context, "HORA_INICIO_RASTREAMENTO_SEMANA");
                    horaFinal = Utils.getPreferencia(String.class, this.context, "HORA_FINAL_RASTREAMENTO_SEMANA");
                }
                //sem horário configurado, não faz o rastreamento
                if (("00:00".equals(horaInicio) && "00:00".equals(horaFinal)) || "".equals(horaInicio) || "".equals(horaFinal)) {
                    // A schedule of "00:00" to "00:00", or an empty start or end, means no
                    // tracking window, so the method returns false.
                    break z;
                } else {

                    // Definir Hora e Minutos do inicio e hora fim
                    final int horaIni = Integer.parseInt(horaInicio.substring(0, 2));
                    // The times are read as HH:mm by position: "08:30" gives hour 8 from
                    // characters 0-1 and minute 30 from characters 3-4.
                    final int minutoIni = Integer.parseInt(horaInicio.substring(3, 5));

                    // Definir hora e minutos atual e o hora e minutos fim
                    cal.set(Calendar.HOUR_OF_DAY, horaIni);
                    cal.set(Calendar.MINUTE, minutoIni);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    final int horaFim = Integer.parseInt(horaFinal.substring(0, 2));
                    final int minutoFim = Integer.parseInt(horaFinal.substring(3, 5));

                    final Calendar cal1 = Calendar.getInstance();
                    cal1.set(Calendar.HOUR_OF_DAY, horaFim);
                    cal1.set(Calendar.MINUTE, minutoFim);
                    cal1.set(Calendar.SECOND, 0);
                    cal1.set(Calendar.MILLISECOND, 0);

                    // Definir hora e minutos ATUAIS
                    final Calendar agora = Calendar.getInstance();

                    // Both ends are inclusive. With 08:00 to 18:00, a time of 12:30 gives true and
                    // 18:01 gives false. An end earlier than the start, such as 22:00 to 02:00,
                    // gives false at every time.
                    return (agora.compareTo(cal) >= 0) && (agora.compareTo(cal1) <= 0);
                }
            }
        }
        return false;
    }

    /**
     * The origin is melhorLocalizacao or, failing that, the shared client's last location.
     * Directions open only when the origin exists and the client has non-zero latitude and
     * longitude; otherwise an error dialog is shown.
     */
    public void abrirGoogleMaps() {
        Location localizacao = this.melhorLocalizacao;
        if (localizacao == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if (LocatorListenerAsyncTask.mGoogleApiClient != null) {
                localizacao = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            } else {
                localizacao = null;
            }
        }

        // A client latitude or longitude of exactly 0 is treated as having no coordinate.
        if (Utils.isGoogleMapsInstalled() && (localizacao != null)
            && (this.cliente.getLatitude() != 0) && (this.cliente.getLongitude() != 0)) {

            final String latOrigem =
                String.valueOf(localizacao.getLatitude()).replace(',', '.');
            final String lngOrigem =
                String.valueOf(localizacao.getLongitude()).replace(',', '.');
            final String latDestino = String.valueOf(this.cliente.getLatitude()).replace(',', '.');
            final String lngDestino = String.valueOf(this.cliente.getLongitude()).replace(',', '.');

            final String uriBegin = "http://maps.google.com/maps";
            final String uriDirection = "?saddr=%s,%s&daddr=%s,%s";
            // The coordinates are formatted as saddr for the origin and daddr for the client's
            // destination; the comma-to-dot replacement above keeps the numbers parseable in the
            // query.
            final String uri = String.format(Utils.getLocale(), uriBegin + uriDirection, latOrigem, lngOrigem, latDestino, lngDestino);
            final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            // The intent names the Google Maps activity, so the route opens in that app;
            // FLAG_ACTIVITY_NEW_TASK is needed because context is the application context, not an
            // Activity.
            i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(i);
        } else {
            // se der erro ou num possuir ou não estiver com coordenada
            UIUtils.createAlertDialog(
                this.context,
                TipoAlerta.ERRO,
                this.context.getResources().getQuantityString(
                    R.plurals.descricao_erro_google_maps,
                    (Utils.isAgencia() ? 1 : 2)), null, null, null)
                .show();
        }
    }

    /**
     * Compares a fix with the provider's last known fix. A fix more than two minutes newer wins,
     * and one more than two minutes older loses. Within that span, a more accurate fix wins, and a
     * newer fix wins if it is not less accurate, or if it comes from the same provider and is no
     * more than 200 m less accurate.
     */
    protected boolean isBetterLocation(final Location localizacao) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        final Location melhorConhecida = this.locationManager.getLastKnownLocation(localizacao.getProvider());

        if (melhorConhecida == null) {
            return true;
        }

        // For example, a fix 3 minutes newer gives a timeDelta of 180000, above 120000, so it wins
        // at once whatever its accuracy.
        final long timeDelta = localizacao.getTime() - melhorConhecida.getTime();
        final boolean isSignificantlyNewer = timeDelta > LocatorListenerAsyncTask.TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -LocatorListenerAsyncTask.TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else {
            if (isSignificantlyOlder) {
                return false;
            }
        }

        // The cast truncates the difference. For example, 250 m against 30 m gives 220, which is
        // above 200, so a newer fix from the same provider still loses; 10 m against 15 m gives
        // -5, which counts as more accurate.
        final int accuracyDelta = (int) (localizacao.getAccuracy() - melhorConhecida.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        final boolean isFromSameProvider =
            isSameProvider(localizacao.getProvider(), melhorConhecida.getProvider());

        if (isMoreAccurate) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Two null providers count as the same provider, and a null against a non-null provider does
     * not.
     */
    private boolean isSameProvider(final String provider1, final String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Only one build unit checks the database; for every other unit this returns false, so plain
     * tracking may use the fused provider.
     */
    private boolean temRoteiroEmExecucao() {
        if ("unilider".equals(Promoter.UND)) {
            final PromoterDatabaseHelper databaseHelper = PromoterDatabaseHelper.getInstance(context);
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            try {
                // AcessandoBanco counts users of the shared database. This class registers under
                // its name here and releases in finally, even if the query throws.
                AcessandoBanco.getInstance().usar(getClass().toString());
                final Roteiro roteiroEmExecucao = new RoteiroDAO(db).pesquisaRoteiroEmExecucaoDeHoje(false);
                if (roteiroEmExecucao != null) {
                    return true;
                }
            } catch (final Exception e) {
                Main.handleException(e);
            } finally {
                // Any transaction left open on this connection is ended before release.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                AcessandoBanco.getInstance().liberar(getClass().toString());
                // The shared helper is closed only when no other user still holds the database.
                if (!AcessandoBanco.getInstance().emUso()) {
                    databaseHelper.close();
                }
            }
        }
        return false;
    }

    /**
     * Chooses how salvarRastreamento treats a fix and which abertura value it gets.
     * ABERTURA_ROTEIRO and FECHAMENTO_ROTEIRO update the route, and RASTREAMENTO alone may use the
     * fused provider. REGISTRO_PONTO is exempt from the lunch-window unlink, and
     * ATUALIZAR_LOCALIZACAO has no branch of its own.
     */
    public enum TipoCoordenada {
        ABERTURA_ROTEIRO,
        FECHAMENTO_ROTEIRO,
        RASTREAMENTO,
        REGISTRO_PONTO,
        ATUALIZAR_LOCALIZACAO
    }
}
