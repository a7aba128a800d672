/*
 * Edits the shelf share of an Atividade passed in the "ATIVIDADE" extra. The screen shows the
 * desired share and takes the informed share and the total gondola length. As the user types, it
 * shows the achieved percentage, the difference in meters and the missing percentage. Both text
 * watchers and the save button write into the same Atividade object, and calcularInformacoes
 * redraws the three result labels only when both values are set. Saving requires both fields to be
 * non-zero with the share no larger than the total. It then persists the Atividade through
 * atividadeUIHelper, saves the first "DEPOIS" photo if any photos were loaded, and finishes.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.helper.AtividadeUIHelper;
import br.com.cylavo.promoter.helper.ShareUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ShareUI extends AppCompatActivity {
    private Atividade atividade;
    private AtividadeUIHelper atividadeUIHelper;
    private ShareUIHelper shareUIHelper;

    private TextView tvShareDesejado;
    private TextView tvValorDiferencaEmMetros;
    private TextView tvValorFaltante;
    private TextView tvValorConquistado;
    private EditText edShareInformado;
    private EditText edTotalGondola;
    private Button btSalvar;
    /**
     * Filled only when the Atividade already had an informed share on opening; otherwise it stays
     * null.
     */
    private List<Foto> fotos;
    private TextView tvFornecedorShare;
    private TextView tvLabelFornecedorShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_ui);

        this.atividade = (Atividade) getIntent().getSerializableExtra("ATIVIDADE");
        this.atividadeUIHelper = new AtividadeUIHelper(this);
        this.shareUIHelper = new ShareUIHelper(this);

        this.tvShareDesejado = (TextView) findViewById(R.id.tv_valor_share_desejado);
        this.tvShareDesejado.setText(this.atividade.getShareDesejado() + "%");

        this.tvValorDiferencaEmMetros  = (TextView) findViewById(R.id.tv_valor_diferenca_em_metros);
        this.tvValorFaltante = (TextView) findViewById(R.id.tv_valor_faltante);
        this.tvValorConquistado = (TextView) findViewById(R.id.tv_valor_conquistado);

        this.tvLabelFornecedorShare = (TextView) findViewById(R.id.tv_lb_fornecedor_share);

        // In agency mode the label reads "cliente" and the field below shows the family; otherwise
        // it reads supplier and shows the supplier.
        if(Utils.isAgencia()) {
            this.tvLabelFornecedorShare.setText(getString(R.string.cliente));
        } else {
            this.tvLabelFornecedorShare.setText(getString(R.string.str_fornecedor));
        }

        this.edShareInformado = (EditText) findViewById(R.id.ed_valor_share_informado);
        this.edTotalGondola = (EditText) findViewById(R.id.ed_valor_total_gondola);

        if(this.atividade.getShareInformado() != null){
            this.edShareInformado.setText(String.valueOf(this.atividade.getShareInformado()));

            try {
                // If the DAO throws, fotos stays null and saving takes the no-photo branch.
                this.fotos = shareUIHelper.listAllFotosAtividade(this.atividade);
            } catch (DAOException e) {
                Main.handleException(e);
            }
        }

        if(this.atividade.getTotalGondola() != null){
            this.edTotalGondola.setText(String.valueOf(this.atividade.getTotalGondola()));
        }
        this.tvFornecedorShare = (TextView) findViewById(R.id.tv_fornecdor_share);

        if(this.atividade != null) {
            if(!Utils.isAgencia() && this.atividade.getFornecedor() != null) {
                this.tvFornecedorShare.setText(this.atividade.getFornecedor().getDescricao());
            } else if(Utils.isAgencia() && this.atividade.getFamilia() != null) {
                this.tvFornecedorShare.setText(this.atividade.getFamilia().getDescricao());
            }
        }

        // Fills the result labels from the stored values before any typing.
        calcularInformacoes(this.atividade);

        this.edShareInformado.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing a field, or text that is not a number yet such as "." or "-", sets that
                // value to null but does not recalculate, so the labels keep their last figures.
                if(s.toString().trim().equals("")) {
                    atividade.setShareInformado(null);
                } else {
                    try {
                        atividade.setShareInformado(Double.valueOf(s.toString()));
                    } catch (NumberFormatException e) {
                        atividade.setShareInformado(null);
                        return;
                    }

                    calcularInformacoes(atividade);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        this.edTotalGondola.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim().equals("")) {
                    atividade.setTotalGondola(null);
                } else {
                    try {
                        atividade.setTotalGondola(Double.valueOf(s.toString()));
                    } catch (NumberFormatException e) {
                        atividade.setTotalGondola(null);
                        return;
                    }
                    calcularInformacoes(atividade);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        this.btSalvar = (Button) findViewById(R.id.bt_salvar);
        this.btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty field counts as 0; for example, share 3 and total 10 pass to the
                    // next check, while share 12 and total 10 hit the "share larger than total"
                    // alert.
                    Double shareInformado = edShareInformado.getText().toString().isEmpty() ? 0 : Double.valueOf(edShareInformado.getText().toString());
                    Double totalGondola = edTotalGondola.getText().toString().isEmpty() ? 0 : Double.valueOf(edTotalGondola.getText().toString());

                    // A zero in either field, including an empty one, shows erro_salvar_share and
                    // nothing is saved.
                    if (shareInformado != 0 && totalGondola != 0) {
                        if (shareInformado > totalGondola) {
                            UIUtils.createAlertDialog(ShareUI.this, TipoAlerta.AVISO, getString(R.string.erro_share_maior_que_total), null, null, null).show();
                        } else {
                            atividade.setShareInformado(shareInformado);
                            atividade.setTotalGondola(totalGondola);

                            atividadeUIHelper.salvarAtividade(atividade);

                            // Only the first photo of type DEPOIS is saved, because the loop
                            // breaks there.
                            if(fotos != null && !fotos.isEmpty()) {
                                for (Foto foto : fotos) {
                                    if (foto.getTipo().equals(Foto.TipoFoto.DEPOIS)) {
                                        shareUIHelper.salvarFoto(foto);
                                        break;
                                    }
                                }
                            } else {
                                // RESULT_OK is set only on this no-photo branch; when photos were
                                // loaded the activity finishes without setting a result.
                                setResult(RESULT_OK);
                            }

                            finish();
                        }
                    } else {
                        UIUtils.createAlertDialog(ShareUI.this, TipoAlerta.AVISO, getString(R.string.erro_salvar_share), null, null, null).show();
                    }
                } catch (DAOException e) {
                    Main.handleException(e);
                }
            }
        });

    }

    /**
     * Worked example: share 3 m, total 10 m, desired 40%. Achieved = 3/10*100 = 30%. Meters =
     * 10*40/100 - 3 = 1, negated to -1, which means 1 m short; a share of 5 gives +1. Missing =
     * 100 - (30/40*100) = 25%, or 0 once the achieved value reaches the desired one. A total of 0
     * makes the divisions yield Infinity or NaN, which the labels print as is.
     */
    private void calcularInformacoes(Atividade atividade){
        if(atividade.getShareInformado() != null && atividade.getTotalGondola() != null){
            Double percentualConquistado = (atividade.getShareInformado() / atividade.getTotalGondola()) * 100;
            Double diferencaEmMetros = (((atividade.getTotalGondola() * atividade.getShareDesejado()) / 100) - atividade.getShareInformado()) ;

            // Skipping the negation at exactly 0 avoids -0.0, which String.format would print as
            // "-0.00".
            if(diferencaEmMetros != 0){
                diferencaEmMetros = diferencaEmMetros * -1;
            }

            Double porcentagemFaltante = ((percentualConquistado / atividade.getShareDesejado()) * 100) >= 100 ? 0 : (100 - ((percentualConquistado/atividade.getShareDesejado()) * 100));

            this.tvValorConquistado.setText(String.format("%.2f",percentualConquistado) + "%");
            this.tvValorDiferencaEmMetros.setText(String.format("%.2f", diferencaEmMetros));
            // The extra check shows 0 when the missing value exceeds 100%, which can only happen
            // when the achieved ratio is negative.
            this.tvValorFaltante.setText(String.format("%.2f", porcentagemFaltante > 100 ? 0 : porcentagemFaltante) + "%");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
