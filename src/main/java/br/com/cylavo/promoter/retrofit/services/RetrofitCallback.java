/*
 * Retrofit callback that shows a spinner while a call runs and reports errors to the user. The
 * constructor calls onStart at once, so the dialog appears as soon as the callback is created.
 * onResponse and onFailure dismiss the dialog and pass problems to Main.handleException. The user
 * is notified with a toast or an alert.
 */
package br.com.cylavo.promoter.retrofit.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallback<T> implements Callback<T> {

	private final Context context;
	private final int menssagemAguardar;
	private final int mensagemErro;

	/**
	 * The dialog is created only when context is an Activity, and the dismiss calls below check
	 * the same condition.
	 */
	protected ProgressDialog mPDialog;

	/**
	 * menssagemAguardar and mensagemErro are string resource ids that are resolved through context
	 * when shown.
	 */
	public RetrofitCallback(Context context, int menssagemAguardar, int mensagemErro) {
		this.context = context;
		this.menssagemAguardar = menssagemAguardar;
		this.mensagemErro = mensagemErro;
		onStart();
	}

	

	public void onStart() {
		if(context instanceof Activity) {
			mPDialog = new ProgressDialog(context);
			mPDialog.setMessage(context.getString(menssagemAguardar));
			mPDialog.setIndeterminate(true);
			mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling the dialog only hides the spinner; nothing here cancels the Retrofit
			// call.
			mPDialog.setCancelable(true);
			mPDialog.show();

		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		if(context instanceof Activity) {
			mPDialog.dismiss();
		}
		int statusCode = response.code();

		// Only 200, 201 and 400 pass without a message. For example, a 404 or a 500 shows the
		// error toast and logs a PromoterException built from the response text.
		if (statusCode != 200 && statusCode != 201 && statusCode != 400) {
        	
            Toast.makeText(context, context.getString(mensagemErro), Toast.LENGTH_SHORT).show();
            
            PromoterException exception = new PromoterException(" Erro callBack " + response);
            
            Main.handleException(exception);
        }
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		Main.handleException(t);
		
		 // A timeout gets the erro_timeout alert. Any other failure shows the caller's error
		 // message followed by the throwable's message on a new line.
		 if (t instanceof SocketTimeoutException) {
			 UIUtils.createAlertDialog(context, 
                     TipoAlerta.ERRO, 
                     context.getString(R.string.erro_timeout), 
                     null,
                     null,
                     null).
             show();
			  } 
			  else {
				  UIUtils.createAlertDialog(context,
				                            TipoAlerta.ERRO,
				                            context.getString(mensagemErro)+"\n"+t.getMessage(),
				                            null, 
				                            null,
				                            null).
				  show();
				 
			 }	 

		if(context instanceof Activity) {
			mPDialog.dismiss();
		}
	}
}
