package br.com.cylavo.promoter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import br.com.cylavo.promoter.receiver.PromoterReceiver;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Application class. handleException appends to erros.txt in SDCardUtils.getPastaError(), the file
 * EnviarLogAsyncTask archives and uploads.
 */
public class Main extends Application implements Configuration.Provider {

	private static final String TAG = Main.class.getName();

	private static Main instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// WorkManager's own initializer comes with its AAR's manifest, which is not merged: it
		// starts here, from getWorkManagerConfiguration.
		WorkManager.getInstance(this);
		registrarReceiver();
	}

	/**
	 * The process name is set because WorkManager ignores requests from a process it cannot name.
	 */
	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
	}

	/**
	 * Broadcasts PromoterReceiver handles that a manifest can no longer declare (API 26).
	 */
	private void registrarReceiver() {
		IntentFilter filtro = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filtro.addAction(Intent.ACTION_SCREEN_ON);
		filtro.addAction(Intent.ACTION_SCREEN_OFF);
		filtro.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(new PromoterReceiver(), filtro);
	}

	public static Main getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	/**
	 * Must not call back into handleException: a failure to write the file only goes to Log.
	 */
	public static synchronized void handleException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
		FileWriter writer = null;
		try {
			File pasta = SDCardUtils.getPastaError();
			if (!pasta.exists()) {
				pasta.mkdirs();
			}
			StringWriter pilha = new StringWriter();
			if (e != null) {
				e.printStackTrace(new PrintWriter(pilha));
			}
			writer = new FileWriter(new File(pasta, "erros.txt"), true);
			writer.write(Utils.formatarDate(new Date(), "dd/MM/yyyy HH:mm:ss") + " " + pilha + "\n");
		} catch (Exception ex) {
			Log.e(TAG, "Erro ao gravar erros.txt", ex);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
				}
			}
		}
	}
}
