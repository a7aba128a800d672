/*
 * Shows an unlock screen that accepts a numeric password and compares it with a value derived from
 * the IMEI saved in preferences, today's date as yyyyMMdd and a constant that depends on the lock
 * type. The lock type and an optional reason text come from the starting Intent on first creation,
 * or from the saved state after recreation, and onSaveInstanceState writes them back. For a load
 * lock a correct password stores a preference flag and closes the screen; for a time-registration
 * lock it returns RESULT_OK to the caller.
 */
package br.com.cylavo.promoter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;

public class LiberacaoUI extends AppCompatActivity {

    /**
     * Values expected in the "TIPO_CALCULO_SENHA" extra; with any other value or no value, a click
     * on the button parses the password and then does nothing.
     */
    public final static Integer BLOQUEIO_CARGA = 1;
    public final static Integer BLOQUEIO_REGISTRO_PONTO = 2;

    private EditText edSenha;
    private Button btLiberar;
    private TextView tvMotivo;

    private String motivo = null;

    private Integer tipo = null;
	
	/**
	 * Added to the expected password; 1900 is kept for BLOQUEIO_CARGA and onCreate switches it to
	 * 1800 for BLOQUEIO_REGISTRO_PONTO, so one method serves both lock types.
	 */
	private Integer valorCalculo = 1900;

    // Senha esperada: soma dos caracteres do IMEI + data de hoje (yyyyMMdd) + valorCalculo
    public boolean calculaSenhaBloqueioCarga(String imei, int senha) {
        boolean senhaCorreta = false;
        int sum = 0;
        for (int i = 0; i < imei.length(); i++) {
            // Adds each char's numeric code, e.g. IMEI "12" gives 49 + 50 = 99, so the expected
            // password is 99 + the yyyyMMdd number + valorCalculo.
            sum = sum + imei.charAt(i);
        }
        String dataHoje = Utils.formatarDate(new Date(), "yyyyMMdd");
        // An eight-digit yyyyMMdd value fits in an int, so this parse and the sum stay within
        // range for normal IMEI lengths.
        int intDataHoje = Integer.parseInt(dataHoje);
        sum = sum + intDataHoje + valorCalculo;
        // Only exact equality passes; any other integer, including a negative one, fails.
        if (sum == senha)
            senhaCorreta = true;
        return senhaCorreta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liberacao_ui);

        // Saved state takes precedence so that recreation keeps tipo and motivo; the Intent extras
        // are read only on first creation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("TIPO_CALCULO_SENHA"))
                tipo = savedInstanceState.getInt("TIPO_CALCULO_SENHA");
            if (savedInstanceState.containsKey("MOTIVO"))
                motivo = savedInstanceState.getString("MOTIVO");
        } else {
            Intent it = getIntent();
            if (it.hasExtra("TIPO_CALCULO_SENHA")) {
                // The default 0 is never used because hasExtra was checked first.
                tipo = it.getIntExtra("TIPO_CALCULO_SENHA", 0);
			}
			
            if (it.hasExtra("MOTIVO"))
                motivo = it.getStringExtra("MOTIVO");
        }
		// Libera bloqueio de horário de registro
		if(tipo == BLOQUEIO_REGISTRO_PONTO)
			valorCalculo = 1800;
        // The reason is shown only when one was supplied; otherwise the view keeps the visibility
        // set in the layout.
        tvMotivo = ((TextView) findViewById(R.id.liberacao_ui_tv_motivo));
        if (motivo != null) {
            tvMotivo.setText(motivo);
            tvMotivo.setVisibility(View.VISIBLE);
        }

        edSenha = ((EditText) findViewById(R.id.liberacao_ui_ed_senha));

        btLiberar = ((Button) findViewById(R.id.liberacao_ui_bt_liberar));
        btLiberar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field gets its own message before any parsing is tried.
                if (edSenha.getText().toString().equals("")) {
                    UIUtils.createAlertDialog(LiberacaoUI.this, TipoAlerta.ERRO, getString(R.string.erro_favor_informar_senha), null, null, null).show();
                } else {
                    int senha;
                    try {
                        // Non-numeric text or a number outside int range throws here and gets the
                        // same "incorrect password" alert as a wrong value.
                        senha = Integer.parseInt(edSenha.getText().toString());
                    } catch (NumberFormatException e) {
                        UIUtils.createAlertDialog(LiberacaoUI.this, TipoAlerta.ERRO, getString(R.string.erro_senha_incorreta), null, null, null).show();
                        return;
                    }
                    String imei = null;
                    // With a null or unknown tipo the click ends here silently.
                    if (tipo != null) {
                        if (tipo == BLOQUEIO_CARGA) {
                            imei = Utils.getPreferencia(String.class, LiberacaoUI.this, "IMEI");
                            if (calculaSenhaBloqueioCarga(imei, senha)) {
                                // On success, sets the flag and closes the screen without calling
                                // setResult.
                                Utils.putPreferencia(Boolean.class, LiberacaoUI.this, "CARGA_PROCESSADA_HOJE", true);
                                finish();
                            } else {
                                UIUtils.createAlertDialog(LiberacaoUI.this, TipoAlerta.ERRO, getString(R.string.erro_senha_incorreta), null, null, null).show();
                            }
                        } else if (tipo == BLOQUEIO_REGISTRO_PONTO) {
                            imei = Utils.getPreferencia(String.class, LiberacaoUI.this, "IMEI");
                            if (calculaSenhaBloqueioCarga(imei, senha)) {
                                // The caller receives RESULT_OK only when the password matches;
                                // closing the screen any other way leaves the default result.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                UIUtils.createAlertDialog(LiberacaoUI.this, TipoAlerta.ERRO, getString(R.string.erro_senha_incorreta), null, null, null).show();
                            }
                        }
                    }
                }
            }
        });
        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
        super.onResume();
        // The expected password is computed from the device's current date at each click, and this
        // check runs on every resume.
        Utils.validarDataHoraAutomatica(this);
        PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);
        // Written only when non-null, which matches the containsKey checks in onCreate.
        if (tipo != null)
            outState.putInt("TIPO_CALCULO_SENHA", tipo);
        if (motivo != null)
            outState.putString("MOTIVO", motivo);
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
    }

}
