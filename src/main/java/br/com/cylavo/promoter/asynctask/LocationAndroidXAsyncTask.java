/*
 * Collects fused-provider location readings for up to about 45 seconds, filters and averages them,
 * then passes the result on and schedules the next run. The constructor checks tracking
 * permission, the LOCATION_MODE setting and Play Services. It then either marks the task cancelled
 * at once or starts updates whose callback feeds verificarPrecisao on the main looper.
 * doInBackground only polls the shared volatile cancelado flag, which cancelar sets on enough
 * readings, a mock reading or the timeout. onPostExecute then finishes the job, averages the kept
 * readings into melhorLocalizacao, re-enqueues LocationWorker and either saves or locally
 * broadcasts the result.
 */
package br.com.cylavo.promoter.asynctask;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoCoordenada;
import br.com.cylavo.promoter.service.LocationWorker;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.UtilsGPS;
import br.com.cylavo.promoterandroid.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationAndroidXAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String PACKAGE_NAME = "br.com.cylavo.promoter.locationandroidxasynctask";
	private static final String TAG = LocationAndroidXAsyncTask.class.getSimpleName();
	private static final String WORKER_LOCATION = "Worker-Location";
	/**
	 * Accuracy thresholds in metres as returned by Location.getAccuracy: readings at or under 25
	 * count as precise, and only a first reading is still taken up to 60.
	 */
	private static final float PRECISAO_MINIMA_GPS = 25;
	private static final float PRECISAO_MAXIMA_GPS = 60;

	public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";
	public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";
	/**
	 * Limit in milliseconds for the polling loop in doInBackground. It is checked once a second,
	 * so cancelar fires when the counter reaches 46000 and the loop ends at 47000.
	 */
	public static final int TEMPO_MAXIMO_ESPERA = 45000;

	/**
	 * Reset to 0 in onPostExecute. When above 0, verificarPrecisao keeps the first accepted
	 * reading and stops at once instead of gathering more.
	 */
	public float PRECISAO_ABERTURA_FECHAMENTO_ROTEIRO = 0;

	private final Context context;
	private final BroadcastReceiver broadcastReceiverExterno;
	private final JobService jobService;
	private final JobParameters jobParameters;

	private final com.firebase.jobdispatcher.JobService jobDispatcher;
	private final com.firebase.jobdispatcher.JobParameters jobDispatcherParameters;
	private final boolean aberturaFechamentoRoteiro;
	/**
	 * Set by cancelar from the main-thread callback and read by the background loop, hence
	 * volatile. Setting it during construction makes doInBackground return immediately.
	 */
	private volatile boolean cancelado = false;
	/**
	 * Last reading accepted by validaQuantidadeDeLocalizacoes. It is non-null only while one of
	 * the two lists holds a reading, and calcularMediaLocalizacoes overwrites its coordinates with
	 * the average.
	 */
	private Location melhorLocalizacao;

	/**
	 * Accepted readings split by accuracy: localizacoesMaisPrecisas gets those at or under 25 m
	 * and localizacoes the rest. Three in the first or seven in the second end collection.
	 */
	private List<Location> localizacoes = new ArrayList<>();
	private List<Location> localizacoesMaisPrecisas = new ArrayList<>();

	private FusedLocationProviderClient mFusedLocationClient;
	private Location mLocation;
	private LocationRequest mLocationRequest;
	// Callbacks para recebimentos de eventos do LocationServices
	private LocationCallback mLocationCallback;

	public LocationAndroidXAsyncTask(final Context context,
									 final BroadcastReceiver broadcastReceiverExterno,
									 final JobService jobService,
									 final JobParameters jobParameters,
									 final com.firebase.jobdispatcher.JobService jobDispatcher,
									 final com.firebase.jobdispatcher.JobParameters jobDispatcherParameters,
									 final boolean aberturaFechamentoRoteiro) {
		// The distance preference is read only in route opening/closing mode. Otherwise the field
		// stays 0 and normal multi-reading collection applies.
		if (aberturaFechamentoRoteiro) {
			PRECISAO_ABERTURA_FECHAMENTO_ROTEIRO = Utils.getPreferencia(Float.class, context, "DISTANCIA_MAXIMO_ROTEIRO");
		}
		this.aberturaFechamentoRoteiro = aberturaFechamentoRoteiro;
		this.context = context;
		this.broadcastReceiverExterno = broadcastReceiverExterno;
		this.jobService = jobService;
		this.jobParameters = jobParameters;
		this.jobDispatcher = jobDispatcher;
		this.jobDispatcherParameters = jobDispatcherParameters;

		this.localizacoes = new ArrayList<>();
		this.localizacoesMaisPrecisas = new ArrayList<>();

		// Each failed check below sets cancelado. onPostExecute then still runs with no location,
		// finishing the job and re-enqueuing the worker.
		if (UtilsGPS.podeFazerRastreamento(context)) {

			gpsAtivo(context);
			// A reading interval of 0 or less disables collection for this run.
			if (Utils.getPreferencia(Integer.class, context, "INTERVALO_LEITURA_GPS") <= 0) {
				cancelado = true;
			} else {
				// With location mode off, the user gets a notification that opens the location
				// settings.
				if (!gpsAtivo(context)) {
					criarNotificacaoGPS();
					cancelado = true;
				} else {
					if (checkPlayServices()) {
						mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

						// Runs on the main looper given in requestLocationUpdates and passes every
						// location of a batch to verificarPrecisao. A null result is ignored.
						mLocationCallback = new LocationCallback() {
							@Override
							public void onLocationResult(LocationResult locationResult) {
								if (locationResult == null) {
									return;
								}

								super.onLocationResult(locationResult);

								for (Location location : locationResult.getLocations()) {
									onNewLocation(location);
								}
							}
						};

						// The request must be built before requestLocationUpdates, which hands
						// mLocationRequest to the client.
						createLocationRequest();
						getLastLocation();
						requestLocationUpdates();
					} else {
						cancelado = true;
					}
				}
			}
		} else {
			cancelado = true;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		PromoterLog.log(context, "LocatorService", "WorkManager chegou onPreExecute");
	}

	@Override
	protected Void doInBackground(final Void... params) {
		// The loop only waits. Readings arrive on the main thread and end it through cancelar, and
		// the timeout call covers runs where no stopping count is reached.
		int tempoDecorrido = 0;
		while (!cancelado) {
			if (tempoDecorrido > TEMPO_MAXIMO_ESPERA) {
				this.cancelar();
			}
			SystemClock.sleep(1000);
			tempoDecorrido += 1000;
		}
		return null;
	}

	private void createLocationRequest() {

		// Asks for updates every 10 s, accepts them as often as every 1 s, at balanced power
		// accuracy. At 10 s spacing only about four or five updates fit in the 45 s window.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(10000);
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	@Override
	protected void onPostExecute(final Void nulo) {
		PRECISAO_ABERTURA_FECHAMENTO_ROTEIRO = 0;
		// Job completion goes to the platform JobService on API 21+ and to the Firebase
		// JobDispatcher service below that. Passing false asks for no reschedule; the next run
		// comes from the WorkManager request below.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if (jobService != null) {
				jobService.jobFinished(jobParameters, false);
			}
		} else {
			if (jobDispatcher != null) {
				jobDispatcher.jobFinished(jobDispatcherParameters, false);
			}
		}

		//Calculando média da lista de localizações
		calcularMediaLocalizacoes();

		final int intervaloLeituraGPS = Utils.getPreferencia(Integer.class, context, "INTERVALO_LEITURA_GPS");

		// Unique work with REPLACE keeps at most one pending LocationWorker under WORKER_LOCATION,
		// so a new request replaces one still queued. The delay is the reading interval in
		// minutes.
		final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(LocationWorker.class)
				.setInitialDelay(intervaloLeituraGPS, TimeUnit.MINUTES).build();
		WorkManager.getInstance().enqueueUniqueWork(WORKER_LOCATION, ExistingWorkPolicy.REPLACE, workRequest);
		if (melhorLocalizacao != null) {
			PromoterLog.log(context, "LocatorService", "WorkManager encontrou localização: "
					+ "Lat: " + melhorLocalizacao.getLatitude() + " Long: " + melhorLocalizacao.getLongitude());
		}

		// Without an external receiver the result is saved as a RASTREAMENTO coordinate; with one,
		// it goes out as a local broadcast under EXTRA_LOCATION. In both paths melhorLocalizacao
		// may be null when no reading was kept.
		if (broadcastReceiverExterno == null) {
			UtilsGPS.salvarRastreamento(context, melhorLocalizacao, TipoCoordenada.RASTREAMENTO, null);
		} else {
			final Intent intent = new Intent(ACTION_BROADCAST);
			intent.putExtra(EXTRA_LOCATION, melhorLocalizacao);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		PromoterLog.log(context, "LocatorService", "WorkManager chegou onPostExecute");
		// Removes location updates if they are still active; when the flag is already set this
		// only sets it again.
		this.cancelar();
	}

	/**
	 * Checks run in order. A mock-provider flag, accuracy under 2 m or "mock" in the text ends
	 * collection without keeping the reading. Route opening/closing mode keeps the reading and
	 * ends collection. Otherwise a first reading is kept up to 60 m and later ones only up to 25
	 * m. Example: a first reading at 40 m goes into localizacoes, and a second at 40 m is ignored.
	 */
	public void verificarPrecisao(Location location) {
		PromoterLog.log(context, "LocatorService", location.toString());
		if (location.isFromMockProvider()) {
			PromoterLog.log(context, "LocatorService", "Desprezando localização falsa " + "isFromMockProvider() " + location);
			cancelar();
		} else if (location.getAccuracy() < 2.0 || location.toString().contains("mock")) {
			PromoterLog.log(context, "LocatorService", "Desprezando localização falsa mock " + location);
			cancelar();
		} else if (PRECISAO_ABERTURA_FECHAMENTO_ROTEIRO>0) {
			validaQuantidadeDeLocalizacoes(location);
			cancelar();
		} else if (melhorLocalizacao != null && location.getAccuracy() <= PRECISAO_MINIMA_GPS) {
			validaQuantidadeDeLocalizacoes(location);
		} else if (melhorLocalizacao == null && location.getAccuracy() <= PRECISAO_MINIMA_GPS) {
			validaQuantidadeDeLocalizacoes(location);
		} else if (melhorLocalizacao == null && location.getAccuracy() <= PRECISAO_MAXIMA_GPS) {
			validaQuantidadeDeLocalizacoes(location);
		}
	}

	/**
	 * A null previous reading counts as near. Otherwise the Utils.getDistancia result is compared
	 * with DISTANCIA_MAXIMO_ROTEIRO, read from preferences on each call.
	 */
	private boolean estaProximo(Location melhorLocalizacao, final Location location) {
		if (melhorLocalizacao == null) {
			return true;
		}

		return Utils.getDistancia(melhorLocalizacao.getLatitude(), melhorLocalizacao.getLongitude(), location
				.getLatitude(), location.getLongitude()) <= Utils.getPreferencia(Float.class, context, "DISTANCIA_MAXIMO_ROTEIRO");
	}

	/**
	 * A reading too far from melhorLocalizacao discards everything collected, itself included, so
	 * the next accepted reading becomes the new reference. A near reading becomes
	 * melhorLocalizacao and goes into the list that matches its accuracy.
	 */
	private void validaQuantidadeDeLocalizacoes(final Location location) {
		if (!estaProximo(this.melhorLocalizacao, location)) {
			this.melhorLocalizacao = null;
			this.localizacoes.clear();
			this.localizacoesMaisPrecisas.clear();
		} else {
			this.melhorLocalizacao = location;
			if (location.getAccuracy() <= PRECISAO_MINIMA_GPS) {
				localizacoesMaisPrecisas.add(location);
			} else {
				localizacoes.add(location);
			}
			// Se recebeu 3 leituras de precisão máxima, ou seja, até 25m, já cancela e faz
			// o cálculo
			if (localizacoesMaisPrecisas.size() == 3) {
				cancelar();
			}
			// Each equality check fires once per list. A repeated cancelar only sets the flag
			// again.
			if (localizacoes.size() == 7) {
				cancelar();
			}
		}
	}

	/**
	 * Merges both lists and averages latitude, longitude and accuracy into melhorLocalizacao in
	 * place. This is skipped when exactly three precise readings were gathered, leaving the last
	 * accepted reading unchanged. Example: latitudes -23.0 and -23.2 average to -23.1. The size is
	 * never zero here, because melhorLocalizacao is non-null only while a list holds a reading.
	 */
	private void calcularMediaLocalizacoes() {
		localizacoes.addAll(localizacoesMaisPrecisas);

		double latitudeSoma = 0.0;
		double longitudeSoma = 0.0;
		double precisaoSoma = 0.0;

		for (final Location locationIteracao : localizacoes) {
			latitudeSoma += locationIteracao.getLatitude();
			longitudeSoma += locationIteracao.getLongitude();
			precisaoSoma += locationIteracao.getAccuracy();
		}

		// Se recebeu 3 leituras de precisão máxima, ou seja, até 25m, não faz o cálculo
		if (melhorLocalizacao != null && localizacoesMaisPrecisas.size() != 3) {
			this.melhorLocalizacao.setLatitude(latitudeSoma / (double) localizacoes.size());
			this.melhorLocalizacao.setLongitude(longitudeSoma / (double) localizacoes.size());
			this.melhorLocalizacao.setAccuracy((float) (precisaoSoma / (double) localizacoes.size
					()));
		}

		localizacoes.clear();
		localizacoesMaisPrecisas.clear();
	}

	/**
	 * Any status other than SUCCESS returns false. Only an outdated Play Services also shows a
	 * toast asking the user to update it.
	 */
	private boolean checkPlayServices() {
		final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		final int resultado = googleAPI.isGooglePlayServicesAvailable(context);
		if (resultado != ConnectionResult.SUCCESS) {
			if (resultado == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
				Toast.makeText(context, "Atualize seu Google Play Services!", Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}

	private void criarNotificacaoGPS() {
		// Skipped when Promoter.UND equals ipr or when the BLOQUEAR_GPS_DESATIVADO preference is
		// true.
		if(!Promoter.UND.equals("ipr") && (!Utils.getPreferencia(Boolean.class, context, "BLOQUEAR_GPS_DESATIVADO"))) {

			Intent optionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(Main.getAppContext());
			NotificationManager notifyService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// API 26+ needs a channel. Creating channel_gps again on later calls does not add a
			// duplicate channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				int notificacaoId = 5;
				String channelId = "channel_gps";
				CharSequence channelName = "appchannel";

				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.RED);
				notificationChannel.enableVibration(true);

				notifyService.createNotificationChannel(notificationChannel);

				PendingIntent optionPendingIntent;

				// API 31+ requires an explicit mutability flag on a PendingIntent, so
				// FLAG_IMMUTABLE is used there and FLAG_ONE_SHOT on older versions.
				if(Build.VERSION.SDK_INT >= 31) {
					optionPendingIntent = PendingIntent.getActivity(context, notificacaoId,
							optionsIntent, PendingIntent.FLAG_IMMUTABLE);
				} else {
					optionPendingIntent = PendingIntent.getActivity(context, notificacaoId,
							optionsIntent, PendingIntent.FLAG_ONE_SHOT);
				}

				Notification builder = new Notification.Builder(context, channelId)
						.setSmallIcon(R.drawable.ic_promoter_notificacao)
						.setContentTitle(context.getString(R.string.str_gps_desativado))
						.setContentText(context.getString(R.string.notificacao_gps_desativado))
						.setStyle(new Notification.BigTextStyle()
								.bigText(context.getString(R.string.notificacao_gps_desativado)))
						.setContentIntent(optionPendingIntent)
						.setAutoCancel(true)
						.build();

				// Both branches post under id 5, so a new notice replaces one still shown.
				notifyService.notify(notificacaoId, builder);
			} else {
				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(context)
								.setSmallIcon(R.drawable.ic_promoter_notificacao)
								.setContentTitle(context.getString(R.string.str_gps_desativado))
								.setContentText(context.getString(R.string.notificacao_gps_desativado))
								.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
								.setAutoCancel(true)
								.setContentIntent(PendingIntent.getActivity(context, 0, optionsIntent, PendingIntent.FLAG_ONE_SHOT));

				notificationManager.notify(5, mBuilder.build());
			}
		}
	}

	/**
	 * Reads LOCATION_MODE from secure settings, treating a missing value as off. Any other mode
	 * counts as active.
	 */
	public boolean gpsAtivo(final Context context) {
		final int modoLocalizacao = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_OFF);
		return (modoLocalizacao != Settings.Secure.LOCATION_MODE_OFF);
	}

	/**
	 * Synchronized because the main-thread callback and the background timeout can both call it.
	 * Updates are removed only while the client exists and the flag is still clear. On API 23+, a
	 * missing fine or coarse permission skips the removal and only sets the flag.
	 */
	public synchronized void cancelar() {
		if (mFusedLocationClient != null) {
			if (!cancelado) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(context,
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
							ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
									PackageManager.PERMISSION_GRANTED) {
						cancelado = true;
						return;
					}
				}
				mFusedLocationClient.removeLocationUpdates(mLocationCallback);
			}
		}
		cancelado = true;
	}

	private void onNewLocation(final Location location) {
		verificarPrecisao(location);
	}

	/**
	 * Stores the cached last location in mLocation when one exists. A SecurityException from
	 * missing permission is only logged.
	 */
	private void getLastLocation() {
		try {
			mFusedLocationClient.getLastLocation()
					.addOnSuccessListener(new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							if (location != null) {
								mLocation = location;
							}
						}
					});
		} catch (SecurityException unlikely) {
			Log.e(TAG, "Lost location permission." + unlikely);
		}
	}

	/**
	 * Requests location updates from the FusedLocationApi.
	 */
	public void requestLocationUpdates() {
		Log.i(TAG, "Requisitando atualização Localização");

		// Listener é configurado como verdadeiro.
		UtilsGPS.setRequestingLocationUpdates(context, true);
		// The requesting flag set just above is reset to false if this call throws for lack of
		// permission. Updates are delivered on the main looper.
		try {
			mFusedLocationClient.requestLocationUpdates(mLocationRequest,
					mLocationCallback, Looper.getMainLooper());
		} catch (SecurityException unlikely) {
			UtilsGPS.setRequestingLocationUpdates(context, false);
			Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
		}
	}

	/**
	 * Indica se a busca de localização foi encerrada.
	 *
	 * @return true se a busca foi cancelada ou concluída
	 */
	public boolean isLocalizacaoValida() {
		return this.cancelado;
	}
}
