/*
 * Declares Retrofit calls for client data. Each call is keyed by the device IMEI in the path and
 * sends the encriptado value as the Authorization header. Lookups return Cliente lists, or raw
 * Gson JsonObject or JsonArray trees that the caller parses itself. enviarLocalizacao posts a
 * request body built by the caller and expects no response content.
 */
package br.com.cylavo.promoter.retrofit.services;

import br.com.cylavo.promoter.model.Cliente;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ClienteService {

    /**
     * Returns the raw JSON object for one client, with the id passed as an Integer path segment.
     */
    @GET("v1/cliente/buscar-cliente-id/{imei}/{id}")
    Call<JsonObject> buscarClientesPorId(@Path("imei") String imei,
                                         @Path("id") Integer idCliente,
                                         @Header("Authorization") String encriptado);

    @GET("v1/cliente/buscar-clientes-promotor/{imei}/{id}")
    Call<List<Cliente>> buscarClientesAtivosPromotor(@Path("imei") String imei,
                                                     @Path("id") String idPromotor,
                                                     @Header("Authorization") String encriptado);

    @GET("v1/cliente/listar-carteira-cliente/{imei}")
    Call<JsonArray> listarCarteiraClientes(@Path("imei") String imei,
                                           @Header("Authorization") String encriptado);

    /**
     * The client id comes before the IMEI in this path, unlike the other calls. The location body
     * is sent exactly as the caller built it.
     */
    @POST("v1/cliente/enviar-localizacao/{idCliente}/{imei}")
    Call<Void> enviarLocalizacao(@Path("idCliente") Integer idCliente,
                                 @Path("imei") String imei,
                                 @Body RequestBody localizacao,
                                 @Header("Authorization") String encriptado);
	
	@GET("v1/cliente/buscar-clientes-rede/{imei}/{id}")
	Call<List<Cliente>> buscarClientesPorRede(@Path("imei") String imei,
	                                          @Path("id") String redeId,
	                                          @Header("Authorization") String encriptado);

    /**
     * dataFormatada fills a path segment as given, so the caller decides its date format.
     */
    @GET("v1/cliente/buscar-clientes-supervisor-data/{imei}/{id}/{data}")
	Call<List<Cliente>> buscarClientesPorSupervisorEData(@Path("imei") String imei,
	                                                     @Path("id") String idSupervisor,
	                                                     @Path("data") String dataFormatada,
	                                                     @Header("Authorization") String encriptado);
}
