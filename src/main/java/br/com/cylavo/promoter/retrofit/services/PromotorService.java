/*
 * Declares Retrofit calls about the promoter and the device. They cover invoice authorization, APK
 * version check, promoter and supervisor lists, tracking coordinates, credential validation, the
 * IMEI-to-phone change and a code exchange. Most calls send the Authorization header.
 * validaCredentials sends no header, and the tokenmanager calls send an auth-key header instead.
 */
package br.com.cylavo.promoter.retrofit.services;

import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.Supervisor;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PromotorService {

    /**
     * Here the IMEI is sent as a query parameter, not as a path segment.
     */
    @GET("v1/fatura/autorizado")
	Call<JsonObject> verificaPendenciaFatura(@Header("Authorization") String encriptado, @Query("imei") String imei);

	@GET("v1/versaoApk/{versaoAparelho}")
	Call<JsonObject> verificaVersaoApkS3(@Path("versaoAparelho") String versao, @Header("Authorization") String encriptado);

	@GET("v1/promotor/lista-promotores-supervisor/{imei}/{id}")
	Call<List<Promotor>> listarPromotoresPorSupervisor(@Path("imei") String imei, @Path("id") String idSupervisor, @Header("Authorization") String encriptado);

	@GET("v1/promotor/lista-promotores-supervisor/{imei}/{id}")
	Call<List<Supervisor>> listarSupervisores(@Path("imei") String imei, @Header("Authorization") String encriptado);

	@GET("v1/promotor/coordenadas-promotor/{imei}/{data}/{idPromotor}")
	Call<List<Rastreamento>> retornarCoordenadasPromotor(@Path("imei") String imei,
	        @Path("data") String data,
	        @Path("idPromotor") Long idPromotor,
		    @Header("Authorization") String encriptado);

	/**
	 * Uses the same path as UtilService.receberNovidades, but this call posts a credentials body
	 * and reads the reply as a JsonObject.
	 */
	@POST("UtilService/enviar/{imei}/{tipo}")
	Call<JsonObject> validaCredentials(@Path("imei") String imei, @Path("tipo") String tipo, @Body RequestBody credentials);

	@GET("v1/promotor/alterar-imei-para-telefone/{imei}")
	Call<JsonObject> alterarImeiParaTelefone(@Path("imei") String imei, @Header("Authorization") String encriptado);

	/**
	 * The leading slash makes Retrofit resolve this path from the host root, dropping any path
	 * part of the base URL. enviarCodigo uses POST and validarCodigo uses PUT on the same address.
	 */
	@POST("/api/v2/tokenmanager")
	Call<JsonObject> enviarCodigo(@Header("auth-key") String authKey, @Body RequestBody dados);

	@PUT("/api/v2/tokenmanager")
	Call<JsonObject> validarCodigo(@Header("auth-key") String authKey, @Body RequestBody dados);
}
