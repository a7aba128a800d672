/*
 * Searches clients on the server in the background while a spinner dialog is shown, optionally
 * filtered by state, city and neighbourhood. doInBackground reads the stored IMEI, builds a query
 * string and passes it, with the URL-encoded object, to HTTPUtilsAtualizada.criarUrl for the
 * cliente/busca request. It then parses the clientes array into Cliente objects. onPostExecute
 * posts a non-null list to the handler as Message.obj, closes the dialog and shows an error alert
 * if an exception was saved.
 */
package br.com.cylavo.promoter.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.utils.HTTPUtilsAtualizada;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class ClienteAsyncTask extends AsyncTask<Void, Void, Object> {
		
		/**
		 * Set by doInBackground on any failure and reported later, on the UI thread, in
		 * onPostExecute.
		 */
		private Exception exception = null;

		private final Context context;

		private final Object object;

		private final Handler handler;

		/**
		 * Static, so the last IMEI read is shared by every instance of this task.
		 */
		private static String imei = "";

		private final Estado estado;

		private final Cidade cidade;

		private final String bairro;

		private ProgressDialog mPDialog;

		public ClienteAsyncTask(Context context, Handler handler, Object object, Estado estado, Cidade cidade, String bairro) {
			this.context = context;
			this.handler = handler;
			this.object = object;

			// The dialog is built here and shown in onPreExecute. Being cancelable lets the user
			// close it without cancelling the task.
			mPDialog = new ProgressDialog(context);

			this.estado = estado;
			this.cidade = cidade;
			this.bairro = bairro;

			mPDialog.setMessage(context.getString(R.string.str_buscando_roteiros));
			mPDialog.setIndeterminate(true);
			mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPDialog.setCancelable(true);
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				imei = Utils.getPreferencia(String.class, this.context, "IMEI");
				// With no stored IMEI, nothing is requested and null is returned, so no message is
				// sent and no alert appears.
				if(!imei.equals("")){
					StringBuilder parametros = new StringBuilder();
					// Each later filter adds an & only when an earlier one was written. For
					// example, state id 5, no city and neighbourhood "Vila Nova" give
					// ?estado=5&bairro=Vila+Nova. With no filters the query is just ?.
					parametros.append("?"); 
					if(this.estado != null){
						parametros.append("estado");
						parametros.append("=");
						parametros.append(this.estado.getId());
					}
					if(this.cidade != null){
						if(this.estado != null){
							parametros.append("&");
						}
						parametros.append("cidade");
						parametros.append("=");
						parametros.append(this.cidade.getId());
					}
					if(this.bairro != null && this.bairro.trim().length() != 0){
						if(this.estado != null || this.cidade != null){
							parametros.append("&");
						}
						parametros.append("bairro");
						parametros.append("=");
						parametros.append(URLEncoder.encode(this.bairro, "UTF-8"));
					}
					// String.valueOf turns a null object into the text null before encoding.
					String retorno = HTTPUtilsAtualizada.get(HTTPUtilsAtualizada.criarUrl("cliente" + "/busca", URLEncoder.encode(String.valueOf(object), "UTF-8"), parametros.toString()));
					if (retorno != null) {
						return processaJSON(retorno);
					}	
				}
			} catch (Exception e) {
				exception = e;
			}
			return null;
		}

		private Object processaJSON(String result) throws JSONException {
			// A blank body yields an empty list rather than null, so the handler still gets a
			// message. A non-blank body must hold a clientes array, or the JSONException becomes
			// the saved error.
			if(result != null && result.trim().length() != 0) {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray clienteObjs = jsonObj.getJSONArray("clientes");
				List<Cliente> clientes = new ArrayList<Cliente>();
				for (int i = 0; i < clienteObjs.length(); i++) {
					JSONObject clienteJSON = clienteObjs.getJSONObject(i);
					Cliente cliente = Cliente.toCliente(clienteJSON);
					clientes.add(cliente);
				}
				return clientes;
			}else{
				return new ArrayList<Cliente>();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPDialog.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {

			// A null result means no IMEI, no body or a failure, and in those cases the handler
			// gets no message.
			if (result != null) {
				Message msg = new Message();
				msg.obj = result;
				this.handler.sendMessage(msg);
			}

			if (mPDialog != null) {
				mPDialog.dismiss();
			}

			if (this.exception != null) {
				Main.handleException(this.exception);
				// Timeouts get their own message. Other errors use a plural string whose quantity
				// is 1 when Utils.isAgencia is true and 2 otherwise.
				if (this.exception instanceof SocketTimeoutException) {
					UIUtils.createAlertDialog(this.context, TipoAlerta.ERRO, this.context.getString(R.string.erro_timeout), null, null, null).show();
				} else {
					String messageError = this.context.getResources().getQuantityString(R.plurals.descricao_erro_buscar_clientes, Utils.isAgencia() ? 1 : 2, "");
					UIUtils.createAlertDialog(this.context, TipoAlerta.ERRO, messageError, null, null, null).show();
				}
			}
		}

		/**
		 * Nulls the dialog after closing it so that onPostExecute skips its own dismiss.
		 */
		public void progressDismiss() {
			try {
				if (mPDialog != null && mPDialog.isShowing()) {
					mPDialog.dismiss();
					mPDialog = null;
				}
			} catch (Exception e) {
				Main.handleException(e);
			}
		}
	}
