/*
 * Activity that checks a six-digit code the user types, masked as three digits, a dash and three
 * more. On button press it sends the digits, with the phone number saved under the "TELEFONE"
 * preference, as JSON to a remote validation call through Retrofit. The call runs asynchronously,
 * and its callback decides the outcome. If the reply is 200 and its "Success" field reads "true",
 * the callback stores an "IMEI" value and the "SISTEMA_HABILITADO" flag, returns RESULT_OK and
 * closes the screen. Any other reply shows the error text and keeps the screen open.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.util.StringUtils;
import com.google.gson.JsonObject;
import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class VerificaCodigoUI extends AppCompatActivity{

    private Button btAvancar;
    private EditText etCodigo;
    private TextView tvErro;
    private TextView tvVersao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logged before super.onCreate, so the start entry comes before any setup work.
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifica_codigo_ui);

        tvVersao =  findViewById(R.id.versao_geral);

        PackageInfo pinfo = null;
        try {
            pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName of the installed package, shown in the version text view.
        String versao = pinfo.versionName;
        tvVersao.setText("Versão: " + versao);


        //Neste bloco trato as alterações no campo código
        etCodigo = findViewById(R.id.verifica_codigo_ui_et_codigo);
        InputFilter[] filtro = new InputFilter[]{new InputFilter.AllCaps()};

        //Variavel auxiliar usada pelo ValueListener para retornar a String desmascarada
        final String[] numeroCodigo = new String[1];

        //Somente numeros são aceitos
        etCodigo.setFilters(filtro);
        etCodigo.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Accepts the dash as well as digits, because the mask inserts "-" into the field itself
        // and the key listener would otherwise reject it.
        etCodigo.setKeyListener(DigitsKeyListener.getInstance("1234567890-"));

        //Coloco este recurso em uma list pois o mesmo requer esta estrutura
        List<String> affinityFormats = new ArrayList<String>();

        // With a single affinity format equal to the primary mask, the WHOLE_STRING strategy has
        // only this one format to choose from.
        affinityFormats.add("[000]-[000]");

        // The listener formats the field as the user types, and its ValueListener keeps the
        // unmasked digits in numeroCodigo. For example, typing 123456 shows "123-456" and stores
        // extractedValue "123456".
        MaskedTextChangedListener formattedListener = MaskedTextChangedListener.Companion.installOn(
                etCodigo,
                "[000]-[000]",
                affinityFormats,
                AffinityCalculationStrategy.WHOLE_STRING,
                new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, @NotNull String extractedValue, @NotNull String formattedValue) {
                        numeroCodigo[0] = extractedValue;
                    }
                }
        );

        // numeroCodigo only holds a value here if the listener has already fired. Converting
        // through Long drops leading zeros, so "007" is written back as "7".
        if (!StringUtils.isBlank(numeroCodigo[0])) {
            Long longValue = Long.valueOf(numeroCodigo[0]);
            etCodigo.setText(longValue.toString());
        }

        etCodigo.requestFocus();
        // Runs whatever text the field holds through the mask, so it shows in the masked form from
        // the start.
        formattedListener.setText(etCodigo.getText().toString(), false);
        //Mostra a máscara como dica
        etCodigo.setHint(formattedListener.placeholder());

        tvErro = findViewById(R.id.verifica_codigo_ui_tv_erro);
        // Stays hidden until a validation reply is refused.
        tvErro.setVisibility(View.GONE);

        btAvancar = findViewById(R.id.verifica_codigo_ui_bt_avancar);
        btAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the mask separator so only digits are sent, for example "123-456" becomes
                // "123456".
                String codigo = etCodigo.getText().toString().replace("-", "");

                JSONObject dados = new JSONObject();
                // The phone number must already be saved under "TELEFONE", because it is paired
                // with the code for validation.
                String phoneNumber = Utils.getPreferencia(String.class, VerificaCodigoUI.this, "TELEFONE");
                try {
                    dados.put("PhoneNumber", phoneNumber);
                    dados.put("TokenCode", codigo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Serializes the two fields into a JSON request body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), dados.toString());
                // Each click builds a new Retrofit client and enqueues the call. The result
                // arrives later in the callback, not in this method.
                new RetrofitInicializador("https://sms.comtele.com.br").getRetrofit()
                        .create(PromotorService.class)
                        .validarCodigo("YOUR_API_KEY", body)
                        .enqueue(new RetrofitCallback(VerificaCodigoUI.this, R.string.verificar_codigo, R.string.erro_enviar_codigo){
                            @Override
                            public void onResponse(Call call, Response response) {
                                // Only a 200 reply is parsed. Every other status goes straight to
                                // the error text.
                                if (response.code() == 200) {
                                    JsonObject data = (JsonObject) response.body();
                                    // Compares the field as a string, so both a JSON boolean true
                                    // and the string "true" count as success.
                                    boolean success = data.get("Success").getAsString().equals("true");

                                    if(success){
                                        // Stores the phone number with a "0000" prefix, for
                                        // example "11987654321" becomes "000011987654321".
                                        Utils.putPreferencia(String.class, VerificaCodigoUI.this, "IMEI", "0000"+phoneNumber);
                                        Utils.putPreferencia(Boolean.class, VerificaCodigoUI.this, "SISTEMA_HABILITADO", true);
                                        // RESULT_OK tells the launching screen that the code was
                                        // accepted.
                                        setResult(Activity.RESULT_OK);
                                        finish();

                                    } else {
                                        tvErro.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    tvErro.setVisibility(View.VISIBLE);
                                }
                                // The base callback's response handling runs after this screen's
                                // own, for every status code.
                                super.onResponse(call, response);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // Failures are left to RetrofitCallback, which was given the
                                // verify and send-error string resources.
                                super.onFailure(call, t);
                            }
                        });
            }
        });

        // The click handling registered above runs later, so this entry only marks the end of
        // setup.
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }
}
