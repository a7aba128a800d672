/*
 * Sends a JSON payload received from the previous screen to the route service to create routes,
 * then lists the routes the server returns. The payload is kept under "objetoRetorno" across
 * recreation, and criarRoteiros runs on every onCreate, so a recreated activity sends the request
 * again. Authentication and IMEI are read from preferences before the call. A non-success status
 * or a network failure opens CriarRoteiroUI instead.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.RoteirosAdapter;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.retrofit.services.RoteiroService;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class RoteirosCriadosUI extends AppCompatActivity {

    ListView lvRoteirosCriados;
    String retorno;
    List<Roteiro> roteiros;
    private String autenticacao;
    private String imei;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roteiros_criados_ui);
        lvRoteirosCriados = (ListView) findViewById(R.id.lv_roteiros_criados);
        // A recreated activity takes the payload from its saved state; a first launch reads the
        // "objetoRetorno" extra from the starting intent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("objetoRetorno")) {
                retorno = savedInstanceState.getString("objetoRetorno");
            }
        } else {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            retorno = (String) bundle.get("objetoRetorno");
        }
        // Any exception is passed to Main.handleException and the request is still sent with
        // whatever values were read before it.
        try {
            autenticacao = Utils.getAutenticacao(this);
            imei = Utils.getPreferencia(String.class, this, "IMEI");
        } catch (Exception e) {
            Main.handleException(e);
        }
        criarRoteiros();

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("objetoRetorno", retorno);
    }

    public void criarRoteiros() {
        // The payload string is sent unchanged as the request body, labelled application/json.
        RequestBody retornoPesquisa = RequestBody.create(MediaType.parse("application/json"), retorno);

        RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);

        RoteiroService roteiroService = retrofitInicializador.getRetrofitRoteiro().create(RoteiroService.class);

        Call<List<Roteiro>> call_async = roteiroService.criarRoteiro(imei, retornoPesquisa, autenticacao);

        call_async
                .enqueue(new RetrofitCallback<List<Roteiro>>(RoteirosCriadosUI.this, R.string.str_criando_roteiros, R.string.str_erro_criar_roteiros) {
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        // Both 200 and 201 count as success; roteiros is assigned before
                        // carregarValores reads it.
                        if (response.code() == 200 || response.code() == 201) {
                            roteiros = (List<Roteiro>) response.body();
                            super.onResponse(call, response);
                            carregarValores();
                        } else {
                            // The callback's own handling runs first for error statuses too, then
                            // the user is sent back to route creation.
                            super.onResponse(call, response);
                            voltarTelaAnterior();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                        super.onFailure(call, t);
                        voltarTelaAnterior();
                    }
                });
    }

    /**
     * Starts CriarRoteiroUI as a new activity; this activity is not finished here.
     */
    public void voltarTelaAnterior() {
        Intent otherActivity = new Intent(RoteirosCriadosUI.this, CriarRoteiroUI.class);
        startActivity(otherActivity);
    }

    /**
     * Binds the routes returned by the server to the list, using the list assigned in onResponse.
     */
    public void carregarValores() {
        RoteirosAdapter roteirosAdapter = new RoteirosAdapter(this.roteiros, RoteirosCriadosUI.this);
        lvRoteirosCriados.setAdapter(roteirosAdapter);
    }
}
