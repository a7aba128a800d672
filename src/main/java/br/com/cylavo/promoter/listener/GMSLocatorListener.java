/*
 * Captures a device location through the Google Play services fused location API and records it as
 * a tracking point. The main constructor reads the GPS read interval, checks the configured
 * working window, and then either posts a notification when the GPS provider is off or connects a
 * GoogleApiClient. onConnected uses the cached fix, or requests high-accuracy updates until a fix
 * accurate to 20 metres or better arrives. That fix is stored in melhorLocalizacao and passed to
 * salvarRastreamento, which either adds a marker to the map fragment or persists a Rastreamento,
 * links it to a route and attaches it to the route's opening or closing. The client disconnects
 * after the first accepted fix, and abrirGoogleMaps reuses that fix to open directions to the
 * route's client.
 */
package br.com.cylavo.promoter.listener;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.fragment.MapaClienteFragment;
import br.com.cylavo.promoter.helper.RastreamentoHelper;
import br.com.cylavo.promoter.model.DesprezarRastreamento;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.ui.RegistroPontoUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.ui.RotinaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;
import java.util.Date;

public class GMSLocatorListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	public static final String TAG = "GMSLocatorListener";

	/**
	 * Accuracy limit in metres. Fixes that report a worse accuracy are ignored by both onConnected
	 * and handleNewLocation.
	 */
	private static final float PRECISAO_MINIMA = 20;
	private static final float PRECISAO_MAXIMA = 30;
	private static final boolean capturandoRoteiro = false;
	/**
	 * Static, so one value is shared by every instance. When true, salvarRastreamento skips
	 * persisting the point itself but still attaches it to the route's opening or closing.
	 */
	private static boolean cancelarCoordenada = false;

    /**
     * Return codes of salvarRastreamento. Both are negative, which keeps them distinct from the
     * whole-metre distance the same method can return.
     */
    public static final int COORDENADA_NO_CLIENTE = -1;
    public static final int COORDENADA_NAO_CAPTURADA = -2;

	public enum TipoCoordenada { ABERTURA_ROTEIRO, FECHAMENTO_ROTEIRO, RASTREAMENTO, REGISTRO_PONTO };

	/**
	 * In the code shown, only the registro de ponto constructor assigns this. Otherwise it stays
	 * null, and none of the type-specific branches in salvarRastreamento match.
	 */
	private TipoCoordenada tipoCoordenada;
	private final Context context;
	private final Roteiro roteiro;
	private final MapaClienteFragment mapaClienteFragment;
	private GoogleApiClient mGoogleApiClient;	

	private Boolean googleMaps;
	
    private LocationManager locationManager;
	/**
	 * Acts as both the on/off switch (it must be above zero) and the update interval in
	 * milliseconds given to the LocationRequest.
	 */
	private Integer intervalo = 0;

    /**
     * Holds the last fix accepted by handleNewLocation. It is read by the map branch of
     * salvarRastreamento and by abrirGoogleMaps.
     */
    private Location melhorLocalizacao;
	private RoteiroUI roteiroUI;
    private RegistroPontoUI registroPontoUI;
    private RotinaUI rotinaUI;

    private LocationRequest mLocationRequest;

    /**
     * Instancie um locator listener para capturar as coodenadas
     *
     * @param context
     *            - Contexto da aplicação
     * @param roteiro
     *            - Roteiro que esta sendo executado
     * @param mapaClienteFragment
     *            - Fragment para montar o mapa com os locais do rastreamento
**/
	public GMSLocatorListener(final Context context, final Roteiro roteiro, final MapaClienteFragment mapaClienteFragment) {
		this.context = context;
		this.roteiro = roteiro;
		this.mapaClienteFragment = mapaClienteFragment;

		intervalo = Utils.getPreferencia(Integer.class, context, "INTERVALO_LEITURA_GPS");

		// When either check fails, nothing is built, so mGoogleApiClient and mLocationRequest stay
		// null and this instance never produces a fix.
		if (intervalo > 0 && podeFazerRastreamento()) {
			this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
			// With the GPS provider off, only the notification is shown and no client is created.
			if (!this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				criarNotificacaoGPS();
			} else {
				mGoogleApiClient = new GoogleApiClient.Builder(context)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API)
						.build();

				// onConnected reads mLocationRequest, which is assigned right after connect() is
				// started.
				mGoogleApiClient.connect();

				// Example: with intervalo 60000, updates are requested about once a minute, but
				// setFastestInterval lets them arrive as often as once per second.
				mLocationRequest = LocationRequest.create()
						.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
						.setInterval(intervalo)
						.setFastestInterval(1000);
			}
		}
	}

	public GMSLocatorListener(RoteiroUI roteiroUI, Roteiro roteiro, Boolean googleMaps) {
		// The delegating constructor runs all of the tracking setup before roteiroUI and
		// googleMaps are assigned.
		this(roteiroUI.getApplicationContext(), roteiro, null);
		this.roteiroUI = roteiroUI;
		this.googleMaps = googleMaps;
	}

    public GMSLocatorListener(RotinaUI rotinaUI, Roteiro roteiro) {
        this(rotinaUI.getApplicationContext(), roteiro, null);
        this.rotinaUI = rotinaUI;
    }

	/**
	 * Construtor para o registro de ponto
	 * */
	public GMSLocatorListener(RegistroPontoUI registroPontoUI) {
		// Without a route or a map fragment, salvarRastreamento always takes the persistence path
		// and skips attaching the point to a route.
		this(registroPontoUI.getApplicationContext(), null, null);
		this.registroPontoUI = registroPontoUI;
		this.tipoCoordenada = TipoCoordenada.REGISTRO_PONTO;
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Log.i(TAG, "onConnected");

		// Without either location permission, nothing is requested and the client stays connected
		// without ever delivering a fix.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)	!= PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// A cached fix is tried first; continuous updates are requested only when there is none
		// or it is less accurate than PRECISAO_MINIMA.
		Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		// Example: a cached fix with accuracy 15 is used at once, while a fix with accuracy 25, or
		// no fix at all, starts continuous updates.
		if (location == null || location.getAccuracy() > PRECISAO_MINIMA) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}

			// Updates arrive through onLocationChanged, which hands them to the same
			// handleNewLocation used for the cached fix.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} else {
			handleNewLocation(location);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

		Log.i(TAG, "onConnectionSuspended");
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i(TAG, "onLocationChanged");

		handleNewLocation(location);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.i(TAG, "onConnectionFailed");
	}

	private void handleNewLocation(Location location) {
		location.toString();
		
		// Less accurate updates are dropped and the updates keep flowing. melhorLocalizacao is set
		// before saving because the map branch reads it, and disconnecting afterwards ends the
		// session so no further fixes are handled.
		if (location.getAccuracy() <= PRECISAO_MINIMA) {
			this.melhorLocalizacao = location;
			
			salvarRastreamento(location);
			
			this.mGoogleApiClient.disconnect();
		}
	}

    /**
	 * Salvar rastreamento
	 * 
	 * @param location
	 *            Localizacao
	 * @return
	 * 			Distancia em metros do cliente, COORDENADA_NO_CLIENTE ou COORDENADA_NAO_CAPTURADA
	 */
	public int salvarRastreamento(final Location location) {
		// A null location saves nothing and returns COORDENADA_NAO_CAPTURADA.
		if (location != null) {		
				// When a map fragment is present, only a blue marker is added, placed at
				// melhorLocalizacao rather than at the argument, and nothing is persisted.
				if (mapaClienteFragment != null) {
					// ADICIONA UMA COORDENADA NO MAPA
			        LatLng latLng = new LatLng(this.melhorLocalizacao.getLatitude(), this.melhorLocalizacao.getLongitude());
			        MarkerOptions marker = new MarkerOptions()
			            .title("")
			            .position(latLng)
			            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_blue));
			        
			        mapaClienteFragment.adicionarPonto(marker, true);
				} else {
					System.out.println("Salvando: " + location);
					// Each new point is stamped with the current time and marked unsynchronised,
					// and it keeps the fix's accuracy and provider name.
					final Rastreamento rastreamento = new Rastreamento();
					rastreamento.setDataHora(new Date());					
					rastreamento.setLatitude(location.getLatitude());
					rastreamento.setLongitude(location.getLongitude());
					rastreamento.setSincronizado(false);
					rastreamento.setPrecisao((double)location.getAccuracy());
					rastreamento.setOrigem(location.getProvider());
					final RastreamentoHelper rastreamentoHelper = new RastreamentoHelper(this.context);
					// A route in execution today takes priority over the route given to the
					// constructor.
					Roteiro roteiroExecutar = rastreamentoHelper.pesquisaRoteiroEmExecucaoDeHoje();
					
					// For these unit values the point may be flagged as discarded before any route
					// linking takes place.
					if ("malwee".equals(Promoter.UND) || "tradepro-web".equals(Promoter.UND)) {

						marcarDesprezado(rastreamento, rastreamentoHelper);
					}
					
					/*
					 * SE O ROTEIRO NAO ESTIVER EM EXECUCAO, PEGAR O ROTEIRO DO
					 * DETALHE
					 */
					if (roteiroExecutar == null && roteiro != null) {
						// The fallback reloads the constructor's route from storage by its id.
						final Roteiro roteiroDetalhe = rastreamentoHelper.pesquisaRoteiroPorId(roteiro.getId());
						roteiroExecutar = roteiroDetalhe;
					}

					if (roteiroExecutar != null) {
						/*
						 * SETA O ID DO ROTEIRO AO RASTREAMENTO SE ESTIVER NO CLIENTE
						 */

						if(roteiroExecutar.getCliente().possuiCoordenada()) {
							// Example: with DISTANCIA_MAXIMO_ROTEIRO set to 200, a distance of 150
							// links the point to the route. A distance of 350 leaves it unlinked,
							// and for one unit value with an opening, closing or time-clock type
							// the method returns 350 at once, without saving anything.
							final double distancia = Utils.getDistancia(
									roteiroExecutar.getCliente().getLatitude(), roteiroExecutar.getCliente().getLongitude(),
									rastreamento.getLatitude(), rastreamento.getLongitude());

							final Float distanciaMaximaRoteiro = Utils.getPreferencia(Float.class, context,
									"DISTANCIA_MAXIMO_ROTEIRO");

							// If the preference is missing, the point is never linked and is saved
							// without a route.
							if (distanciaMaximaRoteiro != null) {
								if (distancia <= distanciaMaximaRoteiro) {
									rastreamento.setIdRoteiro(roteiroExecutar.getId());
								} else if (Promoter.UND.equals("unilider")) {
									if (TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada)
											|| TipoCoordenada.FECHAMENTO_ROTEIRO.equals(tipoCoordenada)
											|| TipoCoordenada.REGISTRO_PONTO.equals(tipoCoordenada)) {
										return (int)distancia;
									}
								}
							}
						}
					}

					/*
					 * Durante o horario de almoco a coordenada nao fica
					 * vinculada ao roteiro, exceto no registro de ponto
					 */
					if (Promoter.UND.equals("unilider") && rastreamentoHelper.estaEmHorarioDeAlmoco() && !TipoCoordenada.REGISTRO_PONTO.equals(tipoCoordenada)) {
						// This clears any route link set above, so during lunch the point is
						// stored without a route.
						rastreamento.setIdRoteiro(null);
					}

                    // The point is saved at this step whether or not a route id was set.
                    if (!cancelarCoordenada) {
                        rastreamentoHelper.salvar(rastreamento);
                        System.out.println("Salvando SEM roteiro");
                    }

					/*
					 * SE O TIPO FOR 'ABERTURA_ROTEIRO' OU 'FECHAMENTO_ROTEIRO',
					 * ENTAO SALVA O RASTREAMENTO NO ROTEIRO
					 */
					if (roteiro != null) {
						// This looks up the constructor's route, not roteiroExecutar, and reloads
						// it fresh before it is changed.
						final Roteiro roteiroDetalhe = rastreamentoHelper.pesquisaRoteiroPorId(roteiro.getId());

						if (roteiroDetalhe != null) {
							if (TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada)) {
								roteiroDetalhe.setRastreamento(rastreamento);
								
								// A route already marked as sent in execution goes back to
								// EXECUCAO once it receives its opening point.
								if (Roteiro.StatusRoteiro.EXECUCAO_ENVIADO.equals(roteiroDetalhe.getStatus())) {
									roteiroDetalhe.setStatus(Roteiro.StatusRoteiro.EXECUCAO);
								}

								rastreamentoHelper.salvar(roteiroDetalhe);
							} else if (TipoCoordenada.FECHAMENTO_ROTEIRO.equals(tipoCoordenada)){

								// On closing, a route marked as sent and finished becomes
								// FINALIZADO_PROMOTOR. The change is reported through
								// Main.handleException rather than thrown, so saving goes on.
								if (Roteiro.StatusRoteiro.FINALIZADO_ENVIADO.equals(roteiroDetalhe.getStatus())) {
									roteiroDetalhe.setStatus(Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR);

									Main.handleException(new PromoterException("Roteiro finalizaro " + roteiroDetalhe.getId() + " pelo rastreamento"));
								}

								roteiroDetalhe.setRastreamentoFechamento(rastreamento);
								// The in-memory route held by this listener also gets the closing
								// point, so callers that share the object see it without
								// reloading.
								roteiro.setRastreamentoFechamento(rastreamento);

								rastreamentoHelper.salvar(roteiroDetalhe);
							}
						}
					}

					rastreamentoHelper.close();

					// For one unit value, an opening or closing without a constructor route
					// reports COORDENADA_NAO_CAPTURADA, even though the point was already saved.
					if ((TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada)
							|| TipoCoordenada.FECHAMENTO_ROTEIRO.equals(tipoCoordenada))
							&& this.roteiro == null && Promoter.UND.equals("unilider")) {
						return COORDENADA_NAO_CAPTURADA;
					}
				}

				// Both the map path and a normal save end here.
				return COORDENADA_NO_CLIENTE;
		}
		
		return COORDENADA_NAO_CAPTURADA;
	}

	/**
	 * Marca o rastreamento como desprezado se ele for posterior ao inicio
	 * de um periodo de desprezo ainda em aberto
	 *
     * @param rastreamento
	 */
	private void marcarDesprezado(Rastreamento rastreamento, RastreamentoHelper rastreamentoHelper) {
		DesprezarRastreamento desprezarRastreamento = rastreamentoHelper.pesquisaDesprezarRastreamento();

		// A discard period counts only while it has a start and no end.
		if (desprezarRastreamento != null && desprezarRastreamento.getInicio() != null && desprezarRastreamento.getFim() == null) {
			final Calendar cRastreamento = Calendar.getInstance();
			cRastreamento.setTime(rastreamento.getDataHora());

			final Calendar cDesprezar = Calendar.getInstance();
			cDesprezar.setTime(desprezarRastreamento.getInicio());


			// The comparison is strict. Example: with a start at 12:00:00, a point at 12:00:05 is
			// flagged, but one at exactly 12:00:00 is not.
			if (cRastreamento.after(cDesprezar)) {
				rastreamento.setDesprezada(true);
			}
		}
	}

	/**
	 * Cria um alerta notificando que o GPS esta desativado
	 */
	private void criarNotificacaoGPS() {

		// The notification is skipped for one unit value, or when BLOQUEAR_GPS_DESATIVADO is true.
		if (!Promoter.UND.equals("ipr") && !Utils.getPreferencia(Boolean.class, context, "BLOQUEAR_GPS_DESATIVADO")) {

			long[] pattern = { 400, 300 };

			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// From Android 8 onwards a notification must belong to a channel, so one is created
			// before building the notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				NotificationChannel channel = new NotificationChannel("channel_gps", "appchannel", NotificationManager.IMPORTANCE_DEFAULT);
				channel.enableLights(true);
				channel.setLightColor(Color.RED);
				channel.enableVibration(true);

				mNotifyMgr.createNotificationChannel(channel);

				PendingIntent pending;

				// From Android 12 onwards a PendingIntent must declare its mutability, so
				// FLAG_IMMUTABLE is used there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					pending = PendingIntent.getActivity(context, 5,
							intent, PendingIntent.FLAG_IMMUTABLE);
				} else {
					pending = PendingIntent.getActivity(context, 5,
							intent, PendingIntent.FLAG_ONE_SHOT);
				}

				Notification.Builder mBuilder = new Notification.Builder(context, "channel_gps")
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(context.getString(R.string.str_gps_desativado))
						.setContentText(context.getString(R.string.notificacao_gps_desativado)).setStyle(new Notification.BigTextStyle()
								.bigText(context.getString(R.string.notificacao_gps_desativado)))
						.setContentIntent(pending)
						.setAutoCancel(true);

				// Both branches use id 5, so a repeated alert replaces the earlier one instead of
				// stacking.
				mNotifyMgr.notify(5, mBuilder.build());

			} else {
				// Before Android 8, sound and vibration are set on the notification itself: an
				// alarm tone and a 400/300 ms pattern.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(context.getString(R.string.str_gps_desativado))
						.setContentText(context.getString(R.string.notificacao_gps_desativado))
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
						.setAutoCancel(true)
						.setVibrate(pattern)
						.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));

				mNotifyMgr.notify(5, mBuilder.build());
			}

		}
	}

	/**
	 * Verifica se pode fazer rastreamento
	 */
	private boolean podeFazerRastreamento() {
		boolean pode = false;
		// While a route is being started, no coordinates are taken at all.
		final boolean iniciandoRoteiro = Utils.getPreferencia(Boolean.class, context, "INICIANDO_ROTEIRO");

		if (iniciandoRoteiro) {
			System.out.println("Iniciando roteiro, não pode obter coordenadas");
			return false;
		}

		final Calendar c = Calendar.getInstance();
		String horaInicio;
		String horaFinal;

		// Sunday, Saturday and the other weekdays each read their own pair of start and end
		// preferences.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			horaInicio = Utils.getPreferencia(String.class, context, "HORA_INICIO_TRABALHO_DOMINGO");
			horaFinal = Utils.getPreferencia(String.class, context, "HORA_FINAL_TRABALHO_DOMINGO");
		} else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			horaInicio = Utils.getPreferencia(String.class, context, "HORA_INICIO_RASTREAMENTO_SABADO");
			horaFinal = Utils.getPreferencia(String.class, context, "HORA_FINAL_RASTREAMENTO_SABADO");
		} else {
			horaInicio = Utils.getPreferencia(String.class, context, "HORA_INICIO_RASTREAMENTO_SEMANA");
			horaFinal = Utils.getPreferencia(String.class, context, "HORA_FINAL_RASTREAMENTO_SEMANA");
		}

		// Setting both times to 00:00 turns tracking off for that day, and an empty value for
		// either time does the same.
		if ("00:00".equals(horaInicio) && "00:00".equals(horaFinal)) {
			return false;
		}

		if ("".equals(horaInicio) || "".equals(horaFinal)) {
			return false;
		}

		// Times are read as HH:mm from fixed positions. Example: "08:30" gives 8 and 30.
		final int hInicio = Integer.parseInt(horaInicio.substring(0, 2));
		final int mInicio = Integer.parseInt(horaInicio.substring(3, 5));
		c.set(Calendar.HOUR_OF_DAY, hInicio);
		c.set(Calendar.MINUTE, mInicio);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		final int hFinal = Integer.parseInt(horaFinal.substring(0, 2));
		final int mfinal = Integer.parseInt(horaFinal.substring(3, 5));
		final Calendar d = Calendar.getInstance();
		d.set(Calendar.HOUR_OF_DAY, hFinal);
		d.set(Calendar.MINUTE, mfinal);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);

		final Calendar now = Calendar.getInstance();

		// Both bounds are on today's date and inclusive. Example: for a window of 08:00 to 18:00,
		// 07:59 is rejected and 18:00:00.000 is accepted. A start later than the end matches
		// nothing.
		if (now.compareTo(c) >= 0) {
			if (now.compareTo(d) <= 0) {
				pode = true;
			}
		}

		return pode;
	}

	public void abrirGoogleMaps() {
		// Picks the plural form of the error message: 1 for agencies, 2 otherwise.
		int length = 2;

		Location location = melhorLocalizacao;

		// When no fix has been accepted yet and the client is still connected, the cached fix is
		// used regardless of its accuracy.
		if (this.melhorLocalizacao == null && this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			location = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
		}

		// A client latitude or longitude of 0 counts as having no coordinates, so the error dialog
		// is shown instead.
		if (Utils.isGoogleMapsInstalled() && location != null && roteiro.getCliente().getLatitude() != 0 && roteiro.getCliente().getLongitude() != 0) {
			String saddr = String.valueOf(location.getLatitude()).replace(',', '.');
			saddr += ",";

			saddr += String.valueOf(location.getLongitude()).replace(',', '.');

			String daddr = String.valueOf(roteiro.getCliente().getLatitude()).replace(',', '.');
			daddr += ",";
			daddr += String.valueOf(roteiro.getCliente().getLongitude()).replace(',', '.');

			// Both points are passed as latitude,longitude pairs: the start is the device and the
			// destination is the client.
			String uri = String.format(Utils.getLocale(), "http://maps.google.com/maps?saddr=%s&daddr=%s", saddr, daddr);

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			// The explicit class opens the Maps app directly. FLAG_ACTIVITY_NEW_TASK is needed
			// because the delegating constructors pass an application context, not an Activity.
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			if (Utils.isAgencia()) {
				length = 1;
			}

			UIUtils.createAlertDialog(context, TipoAlerta.ERRO,
					context.getResources().getQuantityString(R.plurals.descricao_erro_google_maps, length), null, null, null).show();
		}
	}
}
