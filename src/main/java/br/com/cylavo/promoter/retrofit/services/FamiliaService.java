/*
 * Declares one Retrofit GET that loads the families for a store, passing the client id as a
 * numeric path segment and returning raw JSON.
 */
package br.com.cylavo.promoter.retrofit.services;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface FamiliaService {
    @GET("v1/familia/por-loja/{imei}/{cliente}")
    Call<JsonArray> carregarFamilias(@Path("imei") String imei,
                                     @Path("cliente") long cliente,
                                     @Header("Authorization") String encriptado);

}
