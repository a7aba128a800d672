/*
 * Reads the saved phone and unit preferences into the confirmation text. When the user confirms,
 * it posts a JSON body with the phone to the SMS service through Retrofit. Only a 200 reply whose
 * "Success" field reads "true" opens VerificaCodigoUI for a result; any other outcome only reveals
 * the error text. The verification outcome comes back through onActivityResult, which passes
 * RESULT_OK on and closes this screen, so the caller sees success only after the code is checked.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows the phone and unit being linked and, once confirmed, has the SMS service send a code to
 * the phone, then opens VerificaCodigoUI. Returns RESULT_OK when the code is verified.
 */
public class ConfirmaVinculoUI extends AppCompatActivity {

    /**
     * Request code for VerificaCodigoUI, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE = 0;

    private TextView tvErro;
    private Button btConfirmar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirma_vinculo_ui);

        // Read once at creation and captured by the click listener, so every send uses the phone
        // as it was when the screen opened.
        final String telefone = Utils.getPreferencia(String.class, this, "TELEFONE");

        TextView tvMensagem = findViewById(R.id.confirma_vinculo_ui_tv_mensagem);
        tvMensagem.setText(getString(R.string.confirma_vinculo_ui_mensagem, telefone, Utils.getPreferencia(String.class, this, "UNIDADE")));

        tvErro = findViewById(R.id.confirma_vinculo_ui_tv_erro);
        // Hidden until a send attempt fails.
        tvErro.setVisibility(View.GONE);

        btConfirmar = findViewById(R.id.confirma_vinculo_ui_bt_confirmar);
        btConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous failure before each new attempt.
                tvErro.setVisibility(View.GONE);

                JSONObject dados = new JSONObject();
                try {
                    // If put fails, the trace is printed and the body goes out as an empty JSON
                    // object.
                    dados.put("PhoneNumber", telefone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body is {"PhoneNumber":"<telefone>"} sent as application/json.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), dados.toString());
                // A new Retrofit instance against the SMS service's base URL is built on every
                // click.
                new RetrofitInicializador("https://sms.comtele.com.br").getRetrofit()
                        .create(PromotorService.class)
                        .enviarCodigo("YOUR_API_KEY", body)
                        .enqueue(new RetrofitCallback(ConfirmaVinculoUI.this, R.string.confirma_vinculo_ui_enviando_codigo, R.string.erro_enviar_codigo) {
                            @Override
                            public void onResponse(Call call, Response response) {
                                // Only status 200 is inspected; every other code, including other
                                // 2xx codes, just shows the error text.
                                if (response.code() == 200) {
                                    JsonObject data = (JsonObject) response.body();
                                    // The flag is compared as text; getAsString turns a JSON
                                    // boolean true into "true", so both a boolean and a string
                                    // "true" pass.
                                    boolean success = data.get("Success").getAsString().equals("true");

                                    if (success) {
                                        startActivityForResult(new Intent(ConfirmaVinculoUI.this, VerificaCodigoUI.class), REQUEST_CODE);
                                    } else {
                                        tvErro.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    tvErro.setVisibility(View.VISIBLE);
                                }
                                // Runs after either branch, so the base class handles the response
                                // only after the next screen is started or the error is shown.
                                super.onResponse(call, response);
                            }
                        });
            }
        });

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification leaves this screen open for another attempt.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }
}
