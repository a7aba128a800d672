/*
 * Declares Retrofit calls for photo approval and photo reports, both tied to the device IMEI and
 * the Authorization header.
 */
package br.com.cylavo.promoter.retrofit.services;

import com.google.gson.JsonArray;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FotoService {
	
	/**
	 * Sends the photo ids as a request body built by the caller; the Void result means only the
	 * status code is checked.
	 */
	@POST("v1/fotoService/aprovar-fotos/{imei}")
	Call<Void> aprovadarFotos(@Path("imei") String imei, 
							 @Body RequestBody idFotos, 
							 @Header("Authorization") String encriptado);


    /**
     * The dates and IMEI fill the path, and the filters are sent as query parameters. Retrofit
     * leaves out any query parameter whose value is null, so unused filters can be passed as null.
     */
    @POST("v1/fotoService/relatorio-foto/{dataInicial}/{dataFinal}/{imei}/{cnpj}")
    Call<JsonArray> relatorioFotos(@Path("dataInicial") String dataInicial,
                                   @Path("dataFinal") String dataFinal,
    							   @Path("imei") String imei, 
    							   @Query("cnpj") String cnpj, 
    							   @Query("tipoFoto") Integer tipoFoto, 
    							   @Query("idTagFoto") Integer idTagFoto, 
    							   @Query("idPromotor") String idPromotor, 
    							   @Query("idSupervisor") String idSupervisor, 
    							   @Header("Authorization") String encriptado, 
    							   @Query("statusFoto") Integer statusFoto);
}
