/*
 * Asks the promoter web service, asynchronously, whether this device has a pending invoice and
 * keeps the answer as a boolean preference. chamaServicePromoterWeb builds a PromotorService from
 * Retrofit, sends the authentication string and the stored IMEI, and enqueues the call. The
 * callback runs later: an HTTP 200 body holding key "0" goes to processaRetorno, which writes that
 * value under "PENDENCIA FATURA". Failures go to Main.handleException and the log, and an
 * exception while building the call is only printed.
 */
package br.com.cylavo.promoter.asynctask;

import android.content.Context;
import android.util.Log;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.JsonObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificaPendenciaFaturaAsyncTask {

    private static final String PENDENCIA_FATURA = "Async Pendencia Fatura";

    private final Context context;
    /**
     * Last response body, set by the callback; processaRetorno logs it from here.
     */
    private JsonObject retorno;

    public VerificaPendenciaFaturaAsyncTask(Context context) {
        this.context = context;
    }

    public void chamaServicePromoterWeb() {

        try {
            String autenticacao = Utils.getAutenticacao(context);
            // The IMEI is read through Main's application context, not the context passed to the
            // constructor.
            String imei = Utils.getPreferencia(String.class, Main.getAppContext(), "IMEI");

            RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);
            PromotorService service = retrofitInicializador.getRetrofit().create(PromotorService.class);
            Call<JsonObject> call = service.verificaPendenciaFatura(autenticacao, imei);
            call.isExecuted();
            // enqueue returns at once, so the caller gets no result and the preference changes
            // only after the request completes.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Any other status is dropped with no log and no preference change.
                    if (response.code() == 200) {
                        retorno = response.body();
                        // A body without the "0" property counts as no record found.
                        if (!retorno.isJsonNull() && retorno.has("0")) {
                            processaRetorno(retorno);
                        } else {
                            Log.i(PENDENCIA_FATURA, context.getString(R.string.nenhum_registro_encontrado));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Main.handleException(t);
                    Log.e(PENDENCIA_FATURA, context.getString(R.string.erro_verificar_pendencia_fatura) + ": " + t.getMessage());
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void processaRetorno(JsonObject json) {

        Log.i(PENDENCIA_FATURA, retorno.toString());

        // getAsBoolean turns the "0" entry into the stored flag; for example {"0": true} stores
        // true, replacing the value from the previous check.
        Utils.putPreferencia(Boolean.class, context, "PENDENCIA FATURA", json.get("0").getAsBoolean());

    }

}
