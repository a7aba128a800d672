/*
 * Declares Retrofit calls for time-clock sheets. They confirm that a sheet was received, generate
 * the sheet for a month, and list the months that have records. Each signature takes the
 * Authorization header as its first parameter.
 */
package br.com.cylavo.promoter.retrofit.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RegistroPontoService {
	
	@GET("v1/ponto/recebeu-folha/{imei}/{mesAno}")
    Call<Void> recebeuFolha(@Header("Authorization") String encriptado,
    		                @Path("imei") String imei,
    		                @Path("mesAno") String mesAno);
    
    /**
     * assinatura is optional; when it is null, Retrofit omits it from the query string.
     */
    @GET("v1/ponto/folha-ponto/{imei}/{mesAno}/{diaFechamento}")
    Call<JsonObject> gerarFolhaPonto(@Header("Authorization") String encriptado,
    		                         @Path("imei") String imei,
    		                         @Path("mesAno") String mesAno,
    		                         @Path("diaFechamento") String diaFechamento,
    		                         @Query("assinatura") String assinatura);
    
    @GET("v1/ponto/mes-ano/{imei}")
    Call<JsonArray> pesquisarMesesComRegistro(@Header("Authorization") String encriptado, @Path("imei") String imei);

}
