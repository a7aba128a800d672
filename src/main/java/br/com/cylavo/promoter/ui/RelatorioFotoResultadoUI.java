/*
 * Shows the result of a photo report query. Filter values come from the saved instance state when
 * the activity is being recreated, otherwise from the launching intent. They are sent with the
 * stored IMEI and authentication value to a remote report service. When the asynchronous callback
 * fires, montarResultado fills the shared relatorioFotos list from the JSON array, then
 * carregarResultados shows the count in the action bar and binds the list to the grid.
 * onSaveInstanceState stores the same filters, so a recreated activity sends the same query again.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.RelatorioFotosAdapter;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.FotoService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RelatorioFotoResultadoUI extends AppCompatActivity {
	
	private GridView lvRelatorio;
	private String imei;
	private String autenticacao;

	private String strDataInicial;
	private String strDataFinal;
	private String cnpjCliente;
	private String statusFoto;
	private String tipoFoto;
	private String tagFoto;
	private String supervisor;
	private String promotor;
	
	/**
	 * Stays null until a 200 response is parsed, and carregarResultados treats null as "no photos"
	 * and leaves the grid without an adapter.
	 */
	private List<Foto> relatorioFotos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relatorio_foto_resultado_ui);
		
		imei = Utils.getPreferencia(String.class, this, "IMEI");
		try {
			// If reading the authentication fails, the exception is only printed, so autenticacao
			// stays null and the request is still sent with it.
			this.autenticacao = Utils.getAutenticacao(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent intent = getIntent();
		// Saved state takes precedence over the intent. Each key, including the ones with a
		// trailing space, must match exactly what onSaveInstanceState writes and what the caller
		// puts in the intent, or that filter is silently left null.
		if(savedInstanceState != null) {
	        if (savedInstanceState.containsKey("DATA_INICIAL")) {
	        	strDataInicial = savedInstanceState.getString("DATA_INICIAL");
	        }
	        if (savedInstanceState.containsKey("DATA_FINAL ")) {
	        	strDataFinal = savedInstanceState.getString("DATA_FINAL ");
	        }
	        if(savedInstanceState.containsKey("CLIENTE")){
	        	cnpjCliente = savedInstanceState.getString("CLIENTE");
	        }
	        if(savedInstanceState.containsKey("TIPO_FOTO ")){
	        	tipoFoto = savedInstanceState.getString("TIPO_FOTO ");
	        }
	        if(savedInstanceState.containsKey("TAG_FOTO")){
	        	tagFoto = savedInstanceState.getString("TAG_FOTO");
	        }
	        if(savedInstanceState.containsKey("PROMOTOR")){
	        	promotor = savedInstanceState.getString("PROMOTOR");
	        }
	        if(savedInstanceState.containsKey("SUPERVISOR")){
	        	supervisor = savedInstanceState.getString("SUPERVISOR");
	        }
	        if(savedInstanceState.containsKey("STATUS_FOTO")){
	        	statusFoto = savedInstanceState.getString("STATUS_FOTO");
	        }
		} else {
			if (intent.hasExtra("DATA_INICIAL")) {
				strDataInicial = intent.getStringExtra("DATA_INICIAL");
			}
			if (intent.hasExtra("DATA_FINAL ")) {
				strDataFinal = intent.getStringExtra("DATA_FINAL ");
			}
			if (intent.hasExtra("CLIENTE")) {
				cnpjCliente = intent.getStringExtra("CLIENTE");
			}
			if (intent.hasExtra("TIPO_FOTO ")) {
				tipoFoto = intent.getStringExtra("TIPO_FOTO ");
			}
			if (intent.hasExtra("TAG_FOTO")) {
				tagFoto = intent.getStringExtra("TAG_FOTO");
			}
			if (intent.hasExtra("PROMOTOR")) {
				promotor = intent.getStringExtra("PROMOTOR");
			}
			if (intent.hasExtra("SUPERVISOR")) {
				supervisor = intent.getStringExtra("SUPERVISOR");
			}
			if (intent.hasExtra("STATUS_FOTO")) {
				statusFoto = intent.getStringExtra("STATUS_FOTO");
			}
		}
		
		this.lvRelatorio = (GridView)findViewById(R.id.gv_relatorios);

		new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.create();

		FotoService service = new RetrofitInicializador(null).getRetrofit().create(FotoService.class);
		// Each numeric filter is either null or parsed with Integer.parseInt. A value such as "3"
		// is sent as 3, while a non-numeric string throws NumberFormatException here in onCreate,
		// before the request is queued.
		service.relatorioFotos(
				strDataInicial,
				strDataFinal,
				imei,
				cnpjCliente != null ? cnpjCliente : null,
				tipoFoto != null ? Integer.valueOf(Integer.parseInt(tipoFoto)) : null,
				tagFoto != null ? Integer.valueOf(Integer.parseInt(tagFoto)) : null,
				promotor,
				supervisor,
				this.autenticacao,
				statusFoto != null ? Integer.valueOf(Integer.parseInt(statusFoto)) : null
		).enqueue(new RetrofitCallback(this, R.string.str_gerando_relatorio, R.string.str_erro_gerar_relatorio) {
			@Override
			public void onResponse(Call call, Response response) {
				// A non-200 status skips parsing, so relatorioFotos keeps its previous value (null
				// on first load) and the title becomes "Nenhuma foto encontrada".
				if(response.code() == 200) {
					JsonArray array = (JsonArray) response.body();
					RelatorioFotoResultadoUI.this.montarResultado(array);
				}
				super.onResponse(call, response);
				// Runs after super.onResponse for every response, whether or not the status was
				// 200.
				RelatorioFotoResultadoUI.this.carregarResultados();
			}
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
			}
		});
		
		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}
	
	/**
	 * Replaces the list on every call, then converts each array element with Foto.toFotoGson. If
	 * an element fails to convert, or the array is null, the exception is handled and logged, and
	 * the list keeps only the photos added before the failure, possibly none.
	 */
	public void montarResultado(JsonArray array) {
		relatorioFotos = new ArrayList<Foto>();
		try {
			if(array.size() > 0) {
				for (int i = 0; i < array.size(); i++) {
					JsonObject relatorio = array.get(i).getAsJsonObject();
					relatorioFotos.add(Foto.toFotoGson(relatorio));
				}
			} else {
				// An empty array still leaves a non-null, empty list, so the grid receives an
				// empty adapter.
				Toast.makeText(this, R.string.str_nenhum_resultado_encontrado, Toast.LENGTH_LONG).show();
			}
		} catch(Exception e) {
			Main.handleException(e);
			Log.e("Montar Resultado", "montarResultado: ", e);
		}
	}
	
	/**
	 * Must run after montarResultado so that it reads the freshly built list. For example, three
	 * parsed photos give the title "3 fotos encontradas".
	 */
	public void carregarResultados() {
		if(relatorioFotos != null && !relatorioFotos.isEmpty()) {
			getSupportActionBar().setTitle(relatorioFotos.size()+" fotos encontradas");
		} else {
			getSupportActionBar().setTitle("Nenhuma foto encontrada");
		}
		// The null check alone gates the adapter, so an empty list still replaces any adapter the
		// grid already had.
		if(relatorioFotos != null) {
			RelatorioFotosAdapter adapter = new RelatorioFotosAdapter(relatorioFotos, this);
			lvRelatorio.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);
		// Only non-null filters are stored, which lets the containsKey checks in onCreate restore
		// each missing filter as null.
		if(strDataInicial != null) {
			outState.putSerializable("DATA_INICIAL", strDataInicial);
		}
		if(strDataFinal != null) {
			outState.putSerializable("DATA_FINAL ", strDataFinal);
		}
		if(cnpjCliente != null) {
			outState.putSerializable("CLIENTE", cnpjCliente);
		}
		if(tipoFoto != null) {
			outState.putSerializable("TIPO_FOTO ", tipoFoto);
		}
		if(tagFoto != null) {
			outState.putSerializable("TAG_FOTO", tagFoto);
		}
		if(promotor != null) {
			outState.putSerializable("PROMOTOR", promotor);
		}
		if(supervisor != null) {
			outState.putSerializable("SUPERVISOR", supervisor);
		}
		if(statusFoto != null) {
			outState.putSerializable("STATUS_FOTO", statusFoto);
		}
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
	}
}
