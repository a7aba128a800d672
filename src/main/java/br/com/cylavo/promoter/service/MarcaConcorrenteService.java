/*
 * Retrofit GET declaration: descricao fills the path segment, token goes in the Authorization
 * header, and the body arrives as a Gson JsonObject.
 */
package br.com.cylavo.promoter.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface MarcaConcorrenteService {
    @GET("v1/marcaConcorrente/concorrente/{descricao}")
    Call<JsonObject> listarMarcaConcorrente(@Path("descricao") String descricao, @Header(value = "Authorization") String token);
}
