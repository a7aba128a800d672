/*
 * Declares one Retrofit GET that lists active supervisors; it takes no IMEI, only the
 * Authorization header.
 */
package br.com.cylavo.promoter.retrofit.services;

import br.com.cylavo.promoter.model.Supervisor;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface SupervisorService {

	@GET("v1/supervisorService")
	Call<List<Supervisor>> listarSupervisoresAtivos(@Header("Authorization") String encriptado);
}
