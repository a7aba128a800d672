/*
 * Decides whether background tracking may run, keeps the location job visible through an ongoing
 * notification, starts the asynchronous location task, and turns a fix into a stored Rastreamento.
 * salvarRastreamento builds the record with getRastreamento and gives it a group based on the last
 * stored record. Before saving, it may mark the record discarded through marcarDesprezado and ties
 * it to the route in execution when the fix is within the allowed radius. After saving, it links
 * the record to the given route as its opening or closing. The RastreamentoHelper it opens is
 * closed in a finally block, so every return after its creation releases it.
 */
package br.com.cylavo.promoter.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.asynctask.LocationAndroidXAsyncTask;
import br.com.cylavo.promoter.asynctask.LocatorListenerAsyncTask;
import br.com.cylavo.promoter.enuns.TipoCoordenada;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.RastreamentoHelper;
import br.com.cylavo.promoter.model.DesprezarRastreamento;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoterandroid.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Tracking helpers for the LocationAndroidXAsyncTask path. The rules follow
 * LocatorListenerAsyncTask, which keeps its own copies for the legacy path.
 */
public class UtilsGPS {

	/**
	 * Both startForeground and notify use this id, so a later call replaces the same notification
	 * instead of adding another.
	 */
	private static final int ID_NOTIFICACAO_PRIMEIRO_PLANO = 6;
	private static final String CANAL_PRIMEIRO_PLANO = "channel_rastreamento";

	/**
	 * Same window as LocatorListenerAsyncTask.podeFazerRastreamento: never while INICIANDO_ROTEIRO
	 * is set; Sunday uses the HORA_*_TRABALHO_DOMINGO keys, Saturday and weekdays the
	 * HORA_*_RASTREAMENTO_* keys. Both ends are inclusive, on the current day.
	 */
	public static boolean podeFazerRastreamento(Context context) {
		// Checked before any hours are read, so while a route is being opened tracking is refused
		// whatever the window says.
		if (Utils.getPreferencia(Boolean.class, context, "INICIANDO_ROTEIRO")) {
			return false;
		}
		final Calendar inicio = Calendar.getInstance();
		String horaInicio, horaFinal;
		if (inicio.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			horaInicio = Utils.getPreferencia(String.class, context, "HORA_INICIO_TRABALHO_DOMINGO");
			horaFinal = Utils.getPreferencia(String.class, context, "HORA_FINAL_TRABALHO_DOMINGO");
		} else if (inicio.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			horaInicio = Utils.getPreferencia(String.class, context, "HORA_INICIO_RASTREAMENTO_SABADO");
			horaFinal = Utils.getPreferencia(String.class, context, "HORA_FINAL_RASTREAMENTO_SABADO");
		} else {
			horaInicio = Utils.getPreferencia(String.class, context, "HORA_INICIO_RASTREAMENTO_SEMANA");
			horaFinal = Utils.getPreferencia(String.class, context, "HORA_FINAL_RASTREAMENTO_SEMANA");
		}
		// A day set to 00:00–00:00, or with either end empty, counts as no tracking for that day.
		if (("00:00".equals(horaInicio) && "00:00".equals(horaFinal)) || "".equals(horaInicio) || "".equals(horaFinal)) {
			return false;
		}
		// Expects "HH:mm": characters 0–1 are the hour and 3–4 the minute, so "08:30" gives 8 and
		// 30.
		inicio.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horaInicio.substring(0, 2)));
		inicio.set(Calendar.MINUTE, Integer.parseInt(horaInicio.substring(3, 5)));
		inicio.set(Calendar.SECOND, 0);
		inicio.set(Calendar.MILLISECOND, 0);

		// Both ends sit on today's date, so a window whose end is before its start, such as 22:00
		// to 06:00, never matches.
		final Calendar fim = Calendar.getInstance();
		fim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horaFinal.substring(0, 2)));
		fim.set(Calendar.MINUTE, Integer.parseInt(horaFinal.substring(3, 5)));
		fim.set(Calendar.SECOND, 0);
		fim.set(Calendar.MILLISECOND, 0);

		final Calendar agora = Calendar.getInstance();
		// Seconds are zeroed on both ends. With a window of 08:00–18:00, a call at 18:00:30 is
		// after fim and returns false.
		return (agora.compareTo(inicio) >= 0) && (agora.compareTo(fim) <= 0);
	}

	/**
	 * A Service (the location job services) is put in the foreground until it is destroyed; any
	 * other context just gets the notification. Both callers pass false; the flag's meaning is not
	 * known, so it is ignored.
	 */
	public static void criarNotificacaoPrimeiroPlano(Context context, boolean flag) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Channels exist only from Android O; older versions ignore the channel id given to
			// the builder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.createNotificationChannel(new NotificationChannel(CANAL_PRIMEIRO_PLANO, "appchannel", NotificationManager.IMPORTANCE_LOW));
			}
			// Marked ongoing so the user cannot swipe it away, and the low-importance channel
			// keeps it silent.
			Notification notification = new NotificationCompat.Builder(context, CANAL_PRIMEIRO_PLANO)
					.setSmallIcon(R.drawable.ic_promoter_notificacao)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.str_obtendo_coordenada))
					.setOngoing(true)
					.build();
			// startForeground binds the notification to the service's lifetime; any other context
			// can only post it.
			if (context instanceof Service) {
				((Service) context).startForeground(ID_NOTIFICACAO_PRIMEIRO_PLANO, notification);
			} else {
				notificationManager.notify(ID_NOTIFICACAO_PRIMEIRO_PLANO, notification);
			}
		} catch (Exception e) {
			// Failures are reported and swallowed, so the caller carries on without foreground
			// status.
			Main.handleException(e);
		}
	}

	public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
		Utils.setRequestingLocationUpdates(context, requestingLocationUpdates);
	}

	/**
	 * The receiver must already be registered for LocationAndroidXAsyncTask.ACTION_BROADCAST: the
	 * task broadcasts its result (EXTRA_LOCATION, possibly null) instead of saving it.
	 */
	public static void startAsyncLocation(Context context, BroadcastReceiver receiver) {
		// Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the
		// default serial executor.
		new LocationAndroidXAsyncTask(context, receiver, null, null, null, null, false)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same rules and codes as LocatorListenerAsyncTask.salvarRastreamento: COORDENADA_NO_CLIENTE
	 * (-1) when saved, COORDENADA_NAO_CAPTURADA (-2) for a null location, or the truncated distance
	 * in metres, without saving, when an opening, closing or point fix is outside the client
	 * radius.
	 */
	public static int salvarRastreamento(Context context, Location localizacao, TipoCoordenada tipoCoordenada, Roteiro roteiro) {
		// Checked before the helper is created, so nothing is opened or saved for a missing fix.
		if (localizacao == null) {
			PromoterLog.log(context, "LocatorService", "Coordenada não capturada", false);
			return LocatorListenerAsyncTask.COORDENADA_NAO_CAPTURADA;
		}
		PromoterLog.log(context, "LocatorService", "Salvando coordenada " + localizacao, false);

		final Rastreamento rastreamento = getRastreamento(localizacao, tipoCoordenada);
		final RastreamentoHelper rastreamentoHelper = new RastreamentoHelper(context);
		try {
			// The route in execution decides both grouping and linking, and may be replaced below
			// by the route passed in.
			Roteiro emExecucao = rastreamentoHelper.pesquisaRoteiroEmExecucaoDeHoje();
			final Rastreamento rastroAnterior = rastreamentoHelper.getUltimoRastreamento(new Date());

			// A preference of 0 falls back to 300 m or 1000 m depending on Promoter.UND.
			final Float distanciaMetros = Utils.getPreferencia(Float.class, context, "DISTANCIA_MAXIMO_ROTEIRO");
			// The same radius serves both the grouping test and the client-distance test below; a
			// preference of 250 gives 250 m for both.
			final double distanciaRastros = (distanciaMetros == 0) ? ("unilider".equals(Promoter.UND) ? 300 : 1000) : distanciaMetros;

			// Reuses the previous record's group when it is close enough.
			if (rastroAnterior != null && !TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada)
					&& (rastroAnterior.getIdRoteiro() == null || emExecucao != null)
					&& Utils.getDistancia(rastroAnterior.getLatitude(), rastroAnterior.getLongitude(),
							rastreamento.getLatitude(), rastreamento.getLongitude()) <= distanciaRastros) {
				// With a radius of 300, a previous record 120 m away lends its grupo. An opening
				// always starts a new group, and so does a previous record with a route when no
				// route is in execution.
				rastreamento.setGrupo(rastroAnterior.getGrupo());
			} else {
				// A new group id is the record's own time in milliseconds.
				rastreamento.setGrupo(rastreamento.getDataHora().getTime());
			}

			if ("malwee".equals(Promoter.UND) || "tradepro-web".equals(Promoter.UND)) {
				marcarDesprezado(rastreamento, rastreamentoHelper);
			}

			// The passed route is used only when none is in execution today, and it then also
			// drives the client-radius check.
			if (emExecucao == null && roteiro != null) {
				emExecucao = rastreamentoHelper.pesquisaRoteiroPorId(roteiro.getId());
			}

			final Boolean registroPontoComCoord = Utils.getPreferencia(Boolean.class, context, "REGISTRO_PONTO_COM_COORDENADA");
			// When the client has no coordinates, the check is skipped and idRoteiro is not set
			// here.
			if (emExecucao != null && emExecucao.getCliente().possuiCoordenada()) {
				final double distanciaCliente = Utils.getDistancia(emExecucao.getCliente().getLatitude(), emExecucao.getCliente().getLongitude(),
						rastreamento.getLatitude(), rastreamento.getLongitude());
				// With REGISTRO_PONTO_COM_COORDENADA set, the radius is ignored and the record is
				// always linked.
				if (distanciaCliente > distanciaRastros && !registroPontoComCoord) {
					if (TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada) || TipoCoordenada.FECHAMENTO_ROTEIRO.equals(tipoCoordenada)
							|| TipoCoordenada.REGISTRO_PONTO.equals(tipoCoordenada)) {
						// With the client 1534.7 m away and a radius of 1000, an opening returns
						// 1534 and nothing is saved. Other types beyond the radius are saved
						// without a route.
						return (int) distanciaCliente;
					}
				} else {
					rastreamento.setIdRoteiro(emExecucao.getId());
				}
			}

			// During lunch the record is not tied to the route, except for a time-clock point.
			if ("unilider".equals(Promoter.UND) && rastreamentoHelper.estaEmHorarioDeAlmoco()
					&& !TipoCoordenada.REGISTRO_PONTO.equals(tipoCoordenada)) {
				// Clears the link that may have been set just above.
				rastreamento.setIdRoteiro(null);
			}

			// Saved whatever the type; the opening and closing branches save it again after
			// setting abertura.
			rastreamentoHelper.salvar(rastreamento);

			if (roteiro != null) {
				// Reloaded by id, so the status checks see the stored route. Only
				// rastreamentoFechamento is also copied onto the caller's object.
				final Roteiro roteiroSalvo = rastreamentoHelper.pesquisaRoteiroPorId(roteiro.getId());
				if (roteiroSalvo != null) {
					if (TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada)) {
						roteiroSalvo.setRastreamento(rastreamento);
						rastreamento.setAbertura(1);
						rastreamentoHelper.salvar(rastreamento);

						// An opening moves a route whose execution was already sent back to
						// EXECUCAO.
						if (Roteiro.StatusRoteiro.EXECUCAO_ENVIADO.equals(roteiroSalvo.getStatus())) {
							roteiroSalvo.setStatus(Roteiro.StatusRoteiro.EXECUCAO);
						}
						rastreamentoHelper.salvar(roteiroSalvo);
					} else if (TipoCoordenada.FECHAMENTO_ROTEIRO.equals(tipoCoordenada)) {
						if (Roteiro.StatusRoteiro.FINALIZADO_ENVIADO.equals(roteiroSalvo.getStatus())) {
							roteiroSalvo.setStatus(Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR);
							// Reported without being thrown; the closing still goes ahead.
							Main.handleException(new PromoterException(
									"Roteiro finalizaro " + roteiroSalvo.getId() + " pelo rastreamento"));
						}
						roteiroSalvo.setRastreamentoFechamento(rastreamento);
						roteiro.setRastreamentoFechamento(rastreamento);
						rastreamentoHelper.salvar(roteiroSalvo);

						rastreamento.setAbertura(0);
						rastreamentoHelper.salvar(rastreamento);
					}
				}
			}

			if ((TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada) || TipoCoordenada.FECHAMENTO_ROTEIRO.equals(tipoCoordenada))
					&& roteiro == null && "unilider".equals(Promoter.UND)) {
				// For this unit value, an opening or closing without a route reports "not
				// captured" even though the record was saved.
				return LocatorListenerAsyncTask.COORDENADA_NAO_CAPTURADA;
			}
			return LocatorListenerAsyncTask.COORDENADA_NO_CLIENTE;
		} finally {
			// Runs on every exit after the helper is created, including the distance return and
			// any exception.
			rastreamentoHelper.close();
		}
	}

	/**
	 * The timestamp is the time of the call. abertura is 1 for an opening, 0 for a closing and -1
	 * otherwise.
	 */
	private static Rastreamento getRastreamento(Location localizacao, TipoCoordenada tipoCoordenada) {
		final Rastreamento rastreamento = new Rastreamento();
		rastreamento.setDataHora(new Date());
		rastreamento.setLatitude(localizacao.getLatitude());
		rastreamento.setLongitude(localizacao.getLongitude());
		rastreamento.setSincronizado(false);
		// The float accuracy is widened to double for storage.
		rastreamento.setPrecisao((double) localizacao.getAccuracy());
		rastreamento.setOrigem(localizacao.getProvider());

		if (TipoCoordenada.ABERTURA_ROTEIRO.equals(tipoCoordenada)) {
			rastreamento.setAbertura(1);
		} else if (TipoCoordenada.FECHAMENTO_ROTEIRO.equals(tipoCoordenada)) {
			rastreamento.setAbertura(0);
		} else {
			rastreamento.setAbertura(-1);
		}
		return rastreamento;
	}

	/**
	 * Marks the record when an open discard period (inicio set, no fim) started strictly before it.
	 */
	private static void marcarDesprezado(Rastreamento rastreamento, RastreamentoHelper rastreamentoHelper) {
		// Only the single period returned by this query is considered.
		DesprezarRastreamento desprezarRastreamento = rastreamentoHelper.pesquisaDesprezarRastreamento();
		if (desprezarRastreamento != null && desprezarRastreamento.getInicio() != null && desprezarRastreamento.getFim() == null) {
			Calendar calRastreio = Calendar.getInstance();
			calRastreio.setTime(rastreamento.getDataHora());
			Calendar calInicioDesprezo = Calendar.getInstance();
			calInicioDesprezo.setTime(desprezarRastreamento.getInicio());
			if (calRastreio.after(calInicioDesprezo)) {
				rastreamento.setDesprezada(true);
			}
		}
	}
}
