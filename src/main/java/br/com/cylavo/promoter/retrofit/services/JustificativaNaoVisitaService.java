/*
 * Declares Retrofit calls for justifications of visits not made. They save a comment, list
 * justifications in a date range, and check reviewer notes for given ids. Every call carries the
 * device IMEI and the Authorization header.
 */
package br.com.cylavo.promoter.retrofit.services;

import com.google.gson.JsonArray;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface JustificativaNaoVisitaService {

    /**
     * The comment text travels as a URL-encoded path segment, not as a body, so it is sent inside
     * the URL itself.
     */
    @POST("v1/justificativaNaoVisita/salvar-comentario/{comentario}/{imei}/{idJustificativa}")
    Call<Void> salvarComentario(@Path("comentario") String comentario,
                                @Path("imei") String imei,
                                @Path("idJustificativa") Long idJustificativa,
                                @Header("Authorization") String encriptado);

    /**
     * idPromotor is an optional query filter; passing null leaves it out of the URL.
     */
    @GET("v1/justificativaNaoVisita/listar-justificativas/{dataInicial}/{dataFinal}/{imei}")
    Call<JsonArray> listarJustificativas(@Path("dataInicial") String dataInicial,
                                         @Path("dataFinal") String dataFinal,
                                         @Path("imei") String imei,
                                         @Query("idPromotor") Long idPromotor,
                                         @Header("Authorization") String encriptado);

    /**
     * The ids to check are sent in the request body, built by the caller, and the reply comes back
     * as a raw JsonArray.
     */
    @POST("v1/justificativaNaoVisita/verifica-revisor/{imei}")
    Call<JsonArray> verificarObservacaoRevisor(@Path("imei") String imei,
                                               @Header("Authorization") String encriptado,
                                               @Body RequestBody ids);
}
