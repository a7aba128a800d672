/*
 * Declares Retrofit calls for Roteiro records. They create records from a request body, validate
 * one for a client and date, list a date range, delete, finish, and fetch dashboard and
 * per-roteiro JSON. Each call carries the device IMEI and the Authorization header. Calls typed
 * Call<Void> report results only through their status code.
 */
package br.com.cylavo.promoter.retrofit.services;

import br.com.cylavo.promoter.model.Roteiro;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RoteiroService {
	
	/**
	 * The reply is parsed by Gson into a Roteiro list.
	 */
	@POST("v1/roteiro/criar-roteiros/{imei}")
	Call<List<Roteiro>> criarRoteiro(@Path("imei") String imei, 
							   @Body RequestBody roteiros, 
							   @Header("Authorization") String encriptado);
	
	@GET("v1/roteiro/validar-roteiro/{imei}/{idCliente}/{data}")
	Call<Void> validarRoteiro(@Path("imei") String imei, 
							 @Path("idCliente") long idCliente, 
							 @Path("data") String data,
							 @Header("Authorization") String encriptado);
	
	/**
	 * Although this call lists records, it is a POST whose body carries the client selection,
	 * while the date range and IMEI go in the path.
	 */
	@POST("v1/roteiro/listar-roteiros/{dataInicial}/{dataFinal}/{imei}")
    Call<JsonArray> listarRoteiros(
            @Path("dataInicial") String dataInicial,
            @Path("dataFinal") String dataFinal,
            @Path("imei") String imei,
            @Body RequestBody clientes,
            @Header("Authorization") String encriptado);
	
	/**
	 * excluirRecorrencia is a primitive boolean, so it is always sent, as either true or false.
	 */
	@DELETE("v1/roteiro/excluir/{imei}/{id}")
    Call<Void> excluirRoteiro(
    		@Path("imei") String imei, 
    		@Path("id") Long id, 
    		@Query("excluirRecorrencia") boolean excluirRecorrencia, 
    		@Header("Authorization") String encriptado);
	
	/**
	 * observacaoManutencao is an optional query value; passing null leaves it out of the URL.
	 */
	@GET("v1/roteiro/finalizar-roteiro/{imei}/{id}")
    Call<Void> finalizarRoteiro(
    		@Path("imei") String imei, 
    		@Path("id") Long id, 
    		@Query("observacaoManutencao") String observacaoManutencao, 
    		@Header("Authorization") String encriptado);

	@GET("v1/roteiro/dashboard/{imei}/{dataInicial}/{dataFinal}")
    Call<JsonObject> dashboard(
			@Path("imei") String imei,
	        @Path("dataInicial") String dataInicial,
	        @Path("dataFinal") String dataFinal,
	        @Header("Authorization") String encriptado);

	 @GET("v1/roteiro/man-fotos/{imei}/{idRoteiro}")
    Call<JsonObject> informacoesRoteiro(
			@Path("imei") String imei,
	        @Path("idRoteiro") long idRoteiro,
	        @Header("Authorization") String encriptado
	 );
}
