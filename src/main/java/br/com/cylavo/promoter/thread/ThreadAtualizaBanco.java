/*
 * Runs the database schema upgrade on a background thread behind an indeterminate, non-cancelable
 * progress dialog, then starts PromoterService. onPreExecute shows the dialog. doInBackground
 * opens the shared helper for writing inside a usar/liberar pair on AcessandoBanco. onPostExecute
 * then dismisses the dialog and starts the service, so the service starts only after the
 * background work returns.
 */
package br.com.cylavo.promoter.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.service.PromoterService;
import br.com.cylavo.promoterandroid.R;

public class ThreadAtualizaBanco extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = ThreadAtualizaBanco.class.getName();
	private ProgressDialog dialog;
	private final Context context;
	private PromoterDatabaseHelper helper;
	
	public ThreadAtualizaBanco(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		helper = PromoterDatabaseHelper.getInstance(context);
		
		// Registers this task as a database user under its class name, and the finally block
		// releases the same key. The helper is closed only when emUso reports that no other user
		// still holds it.
		AcessandoBanco.getInstance().usar(getClass().toString());
		try{
			// Abrir o banco para escrita dispara a atualizacao do esquema
			helper.getWritableDatabase();
		}catch (Exception e) {
			Main.handleException(e);
		}finally{
			AcessandoBanco.getInstance().liberar(getClass().toString());
			if(!AcessandoBanco.getInstance().emUso()){
				helper.close();
				helper=null;
			}
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		dialog.setProgress(values[0]);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		context.startService(new Intent(context, PromoterService.class));
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setTitle(context.getString(R.string.aguarde));
		dialog.setMessage(context.getString(R.string.atualizando_banco_dados));
		dialog.setCancelable(false);
		dialog.show();
	}
}
