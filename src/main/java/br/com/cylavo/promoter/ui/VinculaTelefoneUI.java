/*
 * Activity where the user enters a phone number, masked as a two-digit area code, five digits and
 * four digits. It saves the app version under "VERSAO_APP" and shows it on screen. On button press
 * it strips the mask, builds a JSON payload, and hands it with the bare number to
 * RecebeCredentials. A screen launched with REQUEST_CODE that ends with RESULT_OK makes this
 * screen finish with RESULT_OK too. Pressing back asks for confirmation and closes with
 * RESULT_CANCELED.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.utils.RecebeCredentials;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.util.StringUtils;
import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VinculaTelefoneUI extends AppCompatActivity{

    /**
     * Compared in onActivityResult: any screen started for a result with code 0 that finishes OK
     * also closes this one.
     */
    public static final int REQUEST_CODE = 0;
    private TextView tvErro;
    private EditText etTelefone;
    private Button btAvancar;

    private TextView tvVersao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vincula_telefone_ui);


        tvVersao =  findViewById(R.id.versao_geral);

        PackageInfo pinfo = null;
        try {
            pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versao = pinfo.versionName;
        // Saved so other code can read the version. The same local value also goes into the
        // request payload.
        Utils.putPreferencia(String.class, this, "VERSAO_APP", versao);
        tvVersao.setText("Versão: " + versao);

        tvErro = findViewById(R.id.vincula_telefone_ui_tv_erro);
        // Hidden until mostrarErro is called.
        tvErro.setVisibility(View.GONE);

        //Neste bloco trato as alterações no campo número telefone
        InputFilter[] filtro = new InputFilter[]{new InputFilter.AllCaps()};

        //Variavel auxiliar usada pelo ValueListener para retornar a String desmascarada
        final String[] numeroTelefone = new String[1];

        etTelefone = findViewById(R.id.vincula_telefone_ui_et_telefone);
        etTelefone.setFilters(filtro);

        //Somente numeros são aceitos
        etTelefone.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Allows the space and the dash as well as digits, since the mask inserts both separators.
        etTelefone.setKeyListener(DigitsKeyListener.getInstance("1234567890- "));

        //Coloco este recurso em uma list pois o mesmo requer esta estrutura
        List<String> affinityFormats = new ArrayList<String>();

        affinityFormats.add("[00] [00000]-[0000]");

        // For example, typing 11987654321 shows "11 98765-4321" and stores extractedValue
        // "11987654321" in numeroTelefone.
        MaskedTextChangedListener formattedListener = MaskedTextChangedListener.Companion.installOn(
                etTelefone,
                "[00] [00000]-[0000]",
                affinityFormats,
                AffinityCalculationStrategy.WHOLE_STRING,
                new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, @NotNull String extractedValue, @NotNull String formattedValue) {
                        numeroTelefone[0] = extractedValue;
                    }
                }
        );

        // Converting through Long drops leading zeros from any number already captured by the
        // listener before it is written back.
        if (!StringUtils.isBlank(numeroTelefone[0])) {
            Long longValue = Long.valueOf(numeroTelefone[0]);
            etTelefone.setText(longValue.toString());
        }

        etTelefone.requestFocus();
        formattedListener.setText(etTelefone.getText().toString(), false);
        //Mostra a máscara como dica
        etTelefone.setHint(formattedListener.placeholder());


        btAvancar = findViewById(R.id.vincula_telefone_ui_bt_avancar);
        btAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the spaces first, so "11 98765-4321" becomes "1198765-4321", and the
                // replace below then gives "11987654321".
                String telefone = etTelefone.getText().toString().replace(" ", "");

                if(telefone == null){
                    return;
                }

                telefone = telefone.replace("-", "");

                JSONObject dados = new JSONObject();
                try {
                    // The "imei" field is the digits with a "0000" prefix, the same shape
                    // VerificaCodigoUI later stores under "IMEI".
                    dados.put("imei", "0000"+ telefone);
                    // versao is the onCreate local captured by this listener.
                    dados.put("versao", versao);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RecebeCredentials recebeCredentials = new RecebeCredentials(VinculaTelefoneUI.this);
                // Passes the payload and the digit-only number, together with this activity, to
                // RecebeCredentials.receber.
                recebeCredentials.receber(dados, telefone);
            }
        });

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Public so code holding a reference to this activity can reveal the error text. Nothing here
     * hides it again.
     */
    public void mostrarErro() {
        tvErro.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);

        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE is handled; results for other codes are ignored.
        switch(requestCode){
            case(REQUEST_CODE):
                if (resultCode == Activity.RESULT_OK) {
                    // Passes the success on, so a completed child screen also completes this one.
                    // Any other result code leaves this screen open.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }

        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }

    @Override
    public void onBackPressed() {
        PromoterLog.log(this, getClass().getName(), "onBackPressed iniciado", false);

        // super.onBackPressed is not called, so back never closes the screen directly; only
        // confirming in the dialog does.
        UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO, getString(R.string.pergunta_confirma_cancelamento_vincular_telefone), null,
                onClickConfirma(), null).show();

        PromoterLog.log(this, getClass().getName(), "onBackPressed finalizado", false);
    }

    private DialogInterface.OnClickListener onClickConfirma(){
        return (dialog, id) -> {
            // Only the positive button finishes with RESULT_CANCELED; any other button leaves the
            // screen open.
            if(id == DialogInterface.BUTTON_POSITIVE){
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        };
    }
}
