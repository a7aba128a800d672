/*
 * Declares one Retrofit GET that fetches the TagFoto list for the device IMEI, sending the
 * encriptado value as the Authorization header.
 */
package br.com.cylavo.promoter.retrofit.services;

import br.com.cylavo.promoter.model.TagFoto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface TagFotoService {

	@GET("v1/tag-foto/buscar/{imei}")
    Call<List<TagFoto>> buscarTagsFoto(@Path("imei") String imei,
    		                      @Header("Authorization") String encriptado);

}
