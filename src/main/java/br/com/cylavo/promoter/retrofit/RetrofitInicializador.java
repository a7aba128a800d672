/*
 * Builds Retrofit instances that turn the service interfaces into HTTP calls. Gson handles JSON
 * and writes dates as yyyy-MM-dd HH:mm:ss. The OkHttp client allows two minutes each to connect,
 * read and write. Both instances are built the same way from one client and one base URL.
 */
package br.com.cylavo.promoter.retrofit;

import android.util.Log;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.utils.HTTPUtilsAtualizada;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInicializador {

	private Retrofit retrofit = null;
	private Retrofit retrofitRoteiro = null;
	
	public RetrofitInicializador(String url) {
		// A null url falls back to HTTPUtilsAtualizada.urlInicial(). A non-null url is replaced by
		// HTTPUtilsAtualizada.servidor() whenever that returns a value, so the argument is used
		// only when servidor() is null.
		if(url == null){
			url = HTTPUtilsAtualizada.urlInicial();
		} else if (HTTPUtilsAtualizada.servidor() != null) {
			url = HTTPUtilsAtualizada.servidor();
		}
		Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();

		try {
			OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(2, TimeUnit.MINUTES)
				.readTimeout(2, TimeUnit.MINUTES)
				.writeTimeout(2, TimeUnit.MINUTES)
				.build();

			this.retrofit = new Retrofit.Builder()
					.baseUrl(url)
					.client(client)
					.addConverterFactory(GsonConverterFactory.create(gson))
					.build();
			this.retrofitRoteiro = new Retrofit.Builder()
					.baseUrl(url)
					.client(client)
					.addConverterFactory(GsonConverterFactory.create(gson))
					.build();
		}
		catch (Exception e) {
			// If building throws, for example because baseUrl rejects the url, the getters return
			// null for any instance not yet built.
			Main.handleException(e);
			Log.e("Erro","RetrofitInicializador: ",e);
		}
	}

	public Retrofit getRetrofit() {
		return retrofit;
	}

	public Retrofit getRetrofitRoteiro() {
		return retrofitRoteiro;
	}
}
