/*
 * Asynchronously asks the promoter web service about the APK version, sending a fixed version
 * string with the authentication string, and caches the whole JSON answer as text in the
 * "VERSAO_APK_S3" preference. The request is sent only when both Utils.temPulsusInstalado and
 * Utils.verificaObrigatoriedadeAtualizarApk return false. The result is handled in the Retrofit
 * callback: a 200 body holding key "0" is stored, one without it is logged, other statuses are
 * ignored, and failures go to Main.handleException and the log.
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

public class VerificaVersaoApkAsyncTask {

    private static final String VERSAO_APK = "Async Versão APK S3";

    private final Context context;
    /**
     * Response body kept by the callback before it is passed to processaRetorno.
     */
    private JsonObject versaoapkS3;

    public VerificaVersaoApkAsyncTask(Context context) {
        this.context = context;
    }

    public void chamaServicePromoterWeb() {

        // If either check returns true, the method returns without touching the network or the
        // cached preference.
        if (!Utils.temPulsusInstalado(context) && !Utils.verificaObrigatoriedadeAtualizarApk(context)) {
            try {
                String autenticacao = Utils.getAutenticacao(context);

                RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);
                PromotorService service = retrofitInicializador.getRetrofit().create(PromotorService.class);
                // The version sent is the literal "6.82", not read from the installed package, so
                // it changes only when this line does.
                Call<JsonObject> call = service.verificaVersaoApkS3("6.82", autenticacao);
                call.isExecuted();
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Non-200 responses leave the cached value as it was and log nothing.
                        if (response.code() == 200) {
                            versaoapkS3 = response.body();
                            if (!versaoapkS3.isJsonNull() && versaoapkS3.has("0")) {
                                processaRetorno(versaoapkS3);
                            } else {
                                Log.i(VERSAO_APK, context.getString(R.string.nenhum_registro_encontrado));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Main.handleException(t);
                        Log.e(VERSAO_APK, context.getString(R.string.erro_verificar_versao_apk_s3) + ": " + t.getMessage());
                    }
                });


            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void processaRetorno(JsonObject json) {
        // The whole object, not only its "0" entry, is saved as JSON text, so code reading this
        // preference must parse it again.
        Utils.putPreferencia(String.class, context, "VERSAO_APK_S3", json.toString());
    }

}
