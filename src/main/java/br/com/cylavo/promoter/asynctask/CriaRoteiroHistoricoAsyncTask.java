/*
 * Builds a route request from a client id and optional families, note, date and route id, posts it
 * to the server off the UI thread, and turns the reply into a Roteiro plus a list of client
 * history entries. doInBackground never throws. Every failure, including the server's own error
 * flag, comes back as an Exception object, and a successful parse comes back as the Roteiro, so
 * onPostExecute branches on the result type. processaJSON fills the historicoClientes field on the
 * worker thread, and onPostExecute later passes it to RoteiroExecutarUIHelper together with the
 * route.
 */
package br.com.cylavo.promoter.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.helper.RoteiroExecutarUIHelper;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.HTTPUtilsAtualizada;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Task que comunica o servidor para criar um roteiro com base no histórico do cliente selecionado.
 * Esta task processa o retorno do serviço, trazendo o roteiro feito com base no histórico informado e
 * também o histórico detalhado.
 * 
 */
public class CriaRoteiroHistoricoAsyncTask extends AsyncTask<Void, Void, Object> {

	/**
	 * Activity used for preferences, strings and dialogs; it is finished only after the route is
	 * saved.
	 */
	private final Activity context;
	private ProgressDialog dialog;	
	/**
	 * Written by processaJSON in the background and read in onPostExecute; stays empty when the
	 * reply has no "historico" array.
	 */
	private List<HistoricoCliente> historicoClientes = new ArrayList<HistoricoCliente>();
	
	private final Integer idCliente;
	private final List<Familia> familias;
	private final String observacao;
	private final Date data;
	private final Integer idRoteiro;
	
	public CriaRoteiroHistoricoAsyncTask(Activity context, Integer idCliente, List<Familia> familias, 
										 String observacao, Date data, Integer idRoteiro) {
		this.context = context;
		this.idCliente = idCliente;
		this.familias = familias;
		this.observacao = observacao;
		this.data = data;
		this.idRoteiro = idRoteiro;
	}
	
	@Override
	protected Object doInBackground(final Void... params) {
		try {
			String imei = Utils.getPreferencia(String.class, context, "IMEI");
			// With an empty IMEI preference the task ends with an error result and the server is
			// never called.
			if (imei.equals("")) 
				return new RuntimeException("Erro ao criar roteiro");

			JSONObject requisicao = new JSONObject();
			requisicao.put("a", this.idCliente);
			
			// Key "b" is sent only when there is at least one family; a null list and an empty
			// list both leave it out.
			if (this.familias != null && this.familias.size() > 0) {
				JSONArray jsonFamilias = new JSONArray();
				
				for (Familia f : this.familias) {
					jsonFamilias.put(f.getId());
				}
				
				requisicao.put("b", jsonFamilias);
			}
			
			if (this.observacao != null) {
				requisicao.put("c", this.observacao);
			}
			
			if (this.data != null) {
				// Formats the date as two-digit day and month and four-digit year separated by
				// slashes.
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				requisicao.put("d", format.format(this.data));
			}
			
			if (this.idRoteiro != null) {
				requisicao.put("e", this.idRoteiro);
			}
			
			final String url = HTTPUtilsAtualizada.criarUrl("RoteiroService/enviar", "34", null);
			String response = HTTPUtilsAtualizada.post(url, requisicao.toString());
			
			// A null body or the literal "0" counts as failure and falls through to the generic
			// error at the end of the method.
			if (response != null && !"0".equals(response)) {
				JSONObject json = new JSONObject(response);
				// A reply with "erro" set to true becomes an exception carrying the server's
				// "mensagem", which the catch below returns as the result.
				if (json.has("erro") && json.getBoolean("erro") == true) {
					throw new RuntimeException(json.getString("mensagem"));
				}

				return processaJSON(response);
			}
		} catch (Exception e) {
			// Returned instead of thrown, so onPostExecute can report it on the UI thread.
			return e;
		}

		return new RuntimeException("Erro ao criar roteiro");
	}

	/**
	 * Converte a resposta do serviço no {@link Roteiro} e preenche a lista de
	 * {@link HistoricoCliente} quando a resposta traz o histórico.
	 * 
	 * @param response
	 * @return
	 * @throws DAOException
	 */
	private Roteiro processaJSON(String response) throws JSONException, DAOException {
		JSONObject jResult = new JSONObject(response);
		
		Roteiro roteiro = Roteiro.toRoteiro(jResult);
		// The route built from the reply is marked as not executed before it is saved.
		roteiro.setExecutado(false);
		
		if (jResult.has("historico")) {
			JSONArray hisJSON = jResult.getJSONArray("historico");
			// A fresh list replaces any earlier content, so entries are never duplicated across
			// calls.
			historicoClientes = new ArrayList<HistoricoCliente>();
			
			for (int i = 0; i < hisJSON.length(); i++) {
				HistoricoCliente historico = HistoricoCliente.toHistoricoCliente(hisJSON.getJSONObject(i));
				historicoClientes.add(historico);
			}
		}
		return roteiro;
	}

	
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		dialog = new ProgressDialog(context);		
		dialog.setIndeterminate(true);
		dialog.setTitle(context.getString(R.string.aguarde));
		dialog.setMessage(context.getString(R.string.str_criando_roteiro));
		// The user cannot dismiss the dialog; only onPostExecute closes it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	};
	
	protected void onCancelled() {
		
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(final Object result) {
		if (dialog != null) {
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		// The error alert's only button just closes it; the task is not run again from here.
		if (result instanceof Exception) {
			Exception e = (Exception)result;
			
			AlertDialog alert = new AlertDialog.Builder(context)
									.setTitle(R.string.str_erro)
									.setMessage(
											context.getString(R.string.erro_salvar_roteiro) +  " " + e.getMessage())
									.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false)
								.setPositiveButton(R.string.label_tentar_novamente, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create();
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		} else if (result instanceof Roteiro) {
			try {
				// Saves the route together with the history and closes the screen. On DAOException
				// the screen stays open and an error alert is shown instead.
				new RoteiroExecutarUIHelper(context).salvar((Roteiro)result, historicoClientes);
				context.finish();
			} catch (DAOException e) {
				Main.handleException(e);
				UIUtils.createAlertDialog(context, TipoAlerta.ERRO, 
										context.getString(R.string.erro_salvar_roteiro) + ": " + e.getLocalizedMessage(), 
										null, null, null).show();
			}
		}
	}
}
