/*
 * Declares the Retrofit call that lists CentralCompra records for a device IMEI, sending the
 * encriptado value as the Authorization header.
 */
package br.com.cylavo.promoter.retrofit.services;

import br.com.cylavo.promoter.model.CentralCompra;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface CentralCompraService {
    @GET("v1/central-compra/listar/{imei}")
    Call<List<CentralCompra>> listarRedes(@Path("imei") String imei, @Header("Authorization") String encriptado);
}
