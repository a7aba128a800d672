/*
 * Declares one Retrofit GET that fetches the RoteiroPadrao list for the device IMEI, sending the
 * encriptado value as the Authorization header.
 */
package br.com.cylavo.promoter.retrofit.services;

import br.com.cylavo.promoter.model.RoteiroPadrao;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface RoteiroPadraoService {

	@GET("v1/roteiro-padrao/buscar/{imei}")
    Call<List<RoteiroPadrao>> buscarRoteirosPadrao(@Path("imei") String imei,
    		                                  @Header("Authorization") String encriptado);

}
