/*
 * Activity that shows a non-cancelable warning dialog with the text from the "mensagem" extra, or
 * an empty string when the extra is absent. On first creation it also plays the default
 * notification sound and vibrates. The activity finishes when the dialog's listener fires or back
 * is pressed, and onDestroy dismisses the dialog if it is still showing.
 */
package br.com.cylavo.promoter.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

public class AlertaTransparenteUI extends AppCompatActivity {

	/**
	 * Held in a field so onDestroy can dismiss it; a dialog still showing when its activity is
	 * destroyed, as on recreation, leaks its window.
	 */
	private Dialog alerta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_atividade_ui);

		String mensagem = getIntent().hasExtra("mensagem") ? getIntent().getStringExtra("mensagem") : "";

		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The ringtone is looked up on every creation, but the check below plays it only when
		// there is no saved state.
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		// Sound and vibration only on the first creation, not again when the screen is recreated.
		if (savedInstanceState == null) {
			r.play();
		}

		alerta = UIUtils.createAlertDialog(this, TipoAlerta.AVISO, mensagem, getOnClickListener(), null, null);
		// Not cancelable, so back cannot close the dialog alone; the listener from
		// getOnClickListener is the path that finishes the activity.
		alerta.setCancelable(false);
		alerta.show();

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (savedInstanceState == null) {
			// vibrate takes milliseconds, so this is a half-second pulse.
			vibrator.vibrate(500);
		}

		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onDestroy() {
		if (alerta != null && alerta.isShowing()) {
			alerta.dismiss();
		}
		super.onDestroy();
	}

	private DialogInterface.OnClickListener getOnClickListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
	}

	@Override
	public void onBackPressed() {
		PromoterLog.log(this, getClass().getName(), "onBackPressed iniciado", false);
		super.onBackPressed();
		finish();
		PromoterLog.log(this, getClass().getName(), "onBackPressed finalizado", false);
	}
}
