/*
 * Sends the device JSON and phone number to the credentials web service and turns the reply into
 * stored preferences and the static unit Promoter.UND. The flow can take several rounds through
 * receber. A JSON without "telefone" gets it added and is sent again. A reply listing "empresas"
 * opens a dialog to pick one, then sends a fresh JSON naming that company. A reply without
 * "empresas" saves the keys and, when the context is VinculaTelefoneUI, starts ConfirmaVinculoUI
 * for a result. Errors are reported through Main.handleException or the screen's mostrarErro.
 */
package br.com.cylavo.promoter.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.ui.ConfirmaVinculoUI;
import br.com.cylavo.promoter.ui.VinculaTelefoneUI;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RecebeCredentials {

	private Context context;

	public RecebeCredentials(Context context) {
		this.context = context;
	}

	public void receber(final JSONObject jsonImei, final String telefone) {
		// The caller's JSON is sent unchanged as the UTF-8 JSON request body.
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonImei.toString());

		//enviar o número de telefone para o webservice e validar
		Call<JsonObject> call = new RetrofitInicializador(null).getRetrofit().create(PromotorService.class).validaCredentials(telefone, "37", body);
		call.enqueue(new RetrofitCallback(context, R.string.str_validando_numero_telefone, R.string.str_erro_ao_validar_numero_telefone) {
			@Override
			public void onResponse(Call call, Response response) {
				// Only HTTP 200 is processed here; any other code falls through to
				// super.onResponse with nothing stored.
				if (response.code() == 200) {
					try {
						final JsonObject result = (JsonObject) response.body();
						if ((!result.has("unidade") || result.has("secret_key") || result.has("access_key")) && "".equals(Promoter.UND)) {
							Promoter.UND = "";
						}
						// A reply without "unidade" makes get return null and throw here, which
						// lands in the catch below.
						Promoter.UND = result.get("unidade").getAsString();
						Utils.putPreferencia(String.class, context, "UNIDADE_AUTENTICACAO", result.get("unidade").getAsString());
						// A JSON that lacks "telefone" marks the first round; the else branch adds
						// the phone and repeats the call.
						if (jsonImei.has("telefone")) {
							// Single-company reply: secret_key, access_key, autorization and
							// agencia must all be present, or the exception skips the remaining
							// writes. google-api, bucketname and bucket-unico are optional.
							if (!result.has("empresas")) {
								Promoter.UND = result.get("unidade").getAsString();
								Utils.putPreferencia(String.class, context, "UNIDADE", result.get("unidade").getAsString());
								Utils.putPreferencia(String.class, context, "IRA_EXIBIR_CREDENTIALS_SECRET_KEY", result.get("secret_key").getAsString());
								Utils.putPreferencia(String.class, context, "IRA_EXIBIR_CREDENTIALS_ACCESS_KEY", result.get("access_key").getAsString());
								Utils.putPreferencia(String.class, context, "TELEFONE", telefone);
								Utils.putPreferencia(String.class, context, "AUTORIZATION", result.get("autorization").getAsString());
								Utils.putPreferencia(Boolean.class, context, "AGENCIA", result.get("agencia").getAsBoolean());
								if (result.has("google-api")) {
									Utils.putPreferencia(String.class, context, "GOOGLE-API", result.get("google-api").getAsString());
								}
								if (result.has("bucketname")) {
									Utils.putPreferencia(String.class, context, "BUCKETNAME", result.get("bucketname").getAsString());
								}
								if (result.has("bucket-unico")) {
									Utils.putPreferencia(Boolean.class, context, "BUCKETUNICO", result.get("bucket-unico").getAsBoolean());
								}
							}
							if (result.has("empresas")) {
								final JsonArray jsonArray = result.getAsJsonArray("empresas");
								// Companies already in the EMPRESAS preference set are left out of
								// the choice list.
								Set<String> setEmpresa = Utils.getPreferencia(Set.class, context, "EMPRESAS");
								final List<String> empresas = new ArrayList<String>();
								for (int i = 0; i < jsonArray.size(); i++) {
									// Names are upper-cased with Utils.getLocale so the match in
									// the click handler compares the same form.
									String empresa = jsonArray.get(i).getAsJsonObject().get("unidade").getAsString().toUpperCase(Utils.getLocale());
									if (!setEmpresa.contains(empresa)) {
										empresas.add(empresa);
									}
								}
								ArrayAdapter<?> adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, empresas);
								UIUtils.createOptionDialog(context, "Escolha a empresa", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										JsonObject json = null;
										// Finds the reply entry whose upper-cased unit equals the
										// chosen name. If none matches, json is left as the last
										// entry.
										for (int i = 0; i < jsonArray.size(); i++) {
											json = jsonArray.get(i).getAsJsonObject();
											if (empresas.get(which).equals(json.get("unidade").getAsString().toUpperCase(Utils.getLocale()))) {
												break;
											}
										}
										JSONObject jsonp = new JSONObject();
										Promoter.UND = json.get("unidade").getAsString();
										Utils.putPreferencia(String.class, context, "UNIDADE", json.get("unidade").getAsString());
										try {
											// The follow-up request carries an "imei" made of the
											// prefix "0000" plus the phone, plus versao and
											// telefone from the previous JSON and the chosen
											// company. The recursive call then validates for that
											// company.
											jsonp.put("imei", "0000" + telefone);
											jsonp.put("versao", jsonImei.getString("versao"));
											jsonp.put("telefone", jsonImei.getString("telefone"));
											jsonp.put("empresa", json.get("unidade").getAsString());
											receber(jsonp, telefone);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, null, adapter).show();
							} else {
								if (context instanceof VinculaTelefoneUI) {
									Intent intent = new Intent(context, ConfirmaVinculoUI.class);
									((VinculaTelefoneUI) context).startActivityForResult(intent, VinculaTelefoneUI.REQUEST_CODE);
								}
							}
						} else {
							// Mutates the caller's JSON before resending, so the second round
							// takes the "telefone" branch.
							jsonImei.put("telefone", telefone);
							receber(jsonImei, telefone);
						}
					} catch (Exception e) {
						// Any failure while reading the reply (missing field, wrong type, cast) is
						// reported, and VERIFICAR_CARGA is set to true.
						Main.handleException(e);
						Utils.putPreferencia(Boolean.class, context, "VERIFICAR_CARGA", true);
					}
				}
				// The superclass handler runs after this handling for every response, including
				// non-200 ones.
				super.onResponse(call, response);
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				// Only a VinculaTelefoneUI context is reset. The unit is cleared in memory and in
				// preferences, the superclass's progress dialog mPDialog is closed, and the error
				// is shown. Other contexts get no action on failure.
				if (context instanceof VinculaTelefoneUI) {
					Promoter.UND = "";
					Utils.putPreferencia(String.class, context, "UNIDADE", "");
					mPDialog.dismiss();
					((VinculaTelefoneUI) context).mostrarErro();
				}
			}
		});
	}
}
