/*
 * Declares Retrofit calls under the server's UtilService path; none of them send an Authorization
 * header.
 */
package br.com.cylavo.promoter.retrofit.services;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UtilService {

    /**
     * receberNovidades and receberInformacoesAparelho share this path. The first posts no body and
     * parses a JsonObject. The second posts a body and reads the reply as a String.
     */
    @POST("UtilService/enviar/{imei}/{tipo}")
    Call<JsonObject> receberNovidades(@Path("imei") String imei, @Path("tipo") Integer tipo);

    @POST("UtilService/alterar-telefone/{imei}")
    Call<JsonObject> alterarTelefone(@Path("imei") String imei, @Body RequestBody solicitacao);

    @POST("UtilService/enviar/{imei}/{tipo}")
    Call<String> receberInformacoesAparelho(@Path("imei") String imei,
            @Path("tipo") Integer tipo,
            @Body RequestBody solicitacao);
}
