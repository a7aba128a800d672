/*
 * Closes the current error log into a timestamped gzip file, then uploads each ".txt.gz" file in
 * the error folder to S3 under "/error/" and posts a notification with the result. fecharArquivo
 * runs before the listing, so the newest log goes out in the same run. The work runs behind a
 * non-cancellable progress dialog, and the EnviarLogUI screen is finished when it ends, whatever
 * the outcome. Exceptions in the background step go only to Main.handleException and never reach
 * the UI.
 */
package br.com.cylavo.promoter.asynctask;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.ui.EnviarLogUI;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class EnviarLogAsyncTask extends AsyncTask<Void, Integer, Void> {

	private final static String TAG = EnviarLogAsyncTask.class.getName();
	private final EnviarLogUI context;
	private ProgressDialog dialog;
	private final Handler handler;
	

    public EnviarLogAsyncTask(EnviarLogUI context, Handler handler) {
		this.context = context;
		this.handler = handler;
    }

	@Override
	protected Void doInBackground(Void... args) {

		try {

			boolean enviouArquivos = false;

			this.fecharArquivo();

			File[] arquivos = Utils.list(SDCardUtils.getPastaError().getAbsolutePath(), ".txt.gz");
			
			if (arquivos != null && arquivos.length > 0) {
				
				
				// Files are uploaded one by one. Only those that return a URL are deleted, so
				// failed ones remain for the next run.
				for (int i = 0; i < arquivos.length; i++) {
					String url = Utils.enviarArquivoS3(arquivos[i], "/error/", null);
					if (url != null) {

						arquivos[i].delete();
					
						enviouArquivos = true;
						
						Log.i(TAG, "Log enviado: " + arquivos[i].getName());
					}
				}
				
				// If files existed but none uploaded, no notification is posted; an empty or
				// missing listing gives the "no log" message instead.
				if(enviouArquivos)
					this.criarNotificacaoEnviouLog(context.getString(R.string.str_log_enviado));
			} else {
				this.criarNotificacaoEnviouLog(context.getString(R.string.str_nao_contem_log));
			}
			
		} catch (Exception e) {
			Main.handleException(e);
		}

		return null;
	}




	public void criarNotificacaoEnviouLog(String relato) {
		PendingIntent contentIntent;
		
		// A fixed id means each new notification replaces the previous one.
		final int idnotificacao = 13;
		Intent intent = new Intent(this.context, EnviarLogUI.class);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Creating a channel that already exists does not duplicate it, so this is repeated on
			// every call.
			NotificationChannel  notificationChannel = new NotificationChannel("channel_enviar_log", "appchannel", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			nm.createNotificationChannel(notificationChannel);

			// From API 31 a PendingIntent must declare its mutability, hence the explicit flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				contentIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_MUTABLE);
			}
			else{
				contentIntent = PendingIntent.getActivity(context,
						0, intent, 0);
			}

				Notification notification = new Notification.Builder(this.context, "channel_enviar_log")
						.setSmallIcon(R.drawable.ic_promoter_notificacao)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(relato)
						.setStyle(new Notification.BigTextStyle().bigText(relato))
						.setContentIntent(contentIntent)
						.setAutoCancel(false)
						.setOngoing(false)
						.build();

				nm.notify(idnotificacao, notification);

		} else {

				contentIntent = PendingIntent.getActivity(context,
						0, intent, 0);

			// Before API 26 there are no channels, so the compat builder is used without a channel
			// id.
			Notification notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_promoter_notificacao)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(relato)
					.setAutoCancel(false)
					.setOngoing(false)
					.setContentIntent(contentIntent).build();

			nm.notify(idnotificacao, notification);
		}
	}
		
	
	/**
	 * Compresses erros.txt into a new gzip file in the error folder and deletes the plain file.
	 * The folder and an empty erros.txt are created when missing, so an empty archive can result.
	 * All exceptions are swallowed; on OutOfMemoryError the plain log is deleted and its content
	 * is lost.
	 */
	private void fecharArquivo() {
		File file = null;
		DataOutputStream fos = null;
		
	    
		try {
			File diretorioLogs = SDCardUtils.getPastaError();
			if (!diretorioLogs.exists()) {
				diretorioLogs.mkdir();
			}
			
			file = new File(SDCardUtils.getPastaError().getAbsolutePath() + File.separator + "erros.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			
			if (file.exists()) {
				// Reads the "PROMOTER" store, switching to "PROMOTER_" plus the unit name when
				// UNIDADE is set.
				SharedPreferences preferencias = context.getSharedPreferences("PROMOTER", Context.MODE_PRIVATE);
				
				String unidade = preferencias.getString("UNIDADE", "");
				
				if (!unidade.isEmpty()) {
					preferencias = context.getSharedPreferences("PROMOTER_" + unidade, Context.MODE_PRIVATE);;
				}
				
				
				Map<String, ?> prefs = preferencias.getAll();
				for (Map.Entry<String, ?> entry : prefs.entrySet()) {
					if (!entry.getKey().equals("IRA_EXIBIR_CREDENTIALS_SECRET_KEY") && !entry.getKey().equals("IRA_EXIBIR_CREDENTIALS_ACCESS_KEY")) {
					}
				}
				
				// The name is the current time from year to millisecond as 17 digits, so archives
				// sort in time order.
				String logGzPath = SDCardUtils.getPastaError().getAbsolutePath() + File.separator + Utils.formatarDate(new Date(), "yyyyMMddHHmmssSSS") + ".txt.gz";
				
				FileInputStream fis = new FileInputStream(file);
				String accumulator;
				try {
					// The whole log is read into memory as a single string with the default
					// charset.
					accumulator = IOUtils.toString(fis);
				} finally {
					IOUtils.closeQuietly(fis);
				}
				
				fos = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(new File(logGzPath))));
				fos.write(accumulator.getBytes());
				fos.flush();
				fos.close();
				// The plain log is deleted only after the gzip stream has been closed.
				file.delete();
			}
		} catch (FileNotFoundException e) {
	    } catch (IOException e) {
	    } catch (OutOfMemoryError e) {
	        if (file != null) {
	            file.delete();
	        }
	    } catch (Exception e) {
	    } finally {
	        // Closes the stream when an earlier step failed before the explicit close.
	        if (fos != null) {
	            try {
	                fos.close();
	            } catch (IOException e) {
	            }
	        }
	    }
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onPreExecute(){
	    super.onPreExecute();
		dialog = new ProgressDialog(context);
		
		
         // A null format hides the numeric counter. The presence of a handler only chooses the
         // dialog message.
         dialog.setProgressNumberFormat(null);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(context.getString(R.string.aguarde));
		if (handler != null)
			dialog.setMessage(context.getString(R.string.iniciando_conexao));
		else
			dialog.setMessage(context.getString(R.string.verificando_carga));
		dialog.setMax(500);
		dialog.setCancelable(false);
		dialog.show();

	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Dismisses the dialog before the screen is finished.
		if(dialog != null)
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		
		// Finalizada a ação, fecha a tela.
		context.finish();
	}

}
