/*
 * Fills a detail form for one Roteiro taken from the intent extra "ROTEIRO". The client label is
 * chosen from a plurals resource, then each EditText is looked up in onCreate and filled from the
 * Roteiro and its client. Optional values are written only when present, so otherwise their fields
 * keep whatever the layout defines.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class RoteiroDetalheUI extends AppCompatActivity {

    private Roteiro roteiro;
    private TextView tvCliente;
    private EditText edtCliente;
    private EditText edtDataVisita;
    private EditText edtDataRealizado;
    private EditText edtHoraInicio;
    private EditText edtHoraFinal;
    private EditText edtStatus;
    private EditText edtObservacao;
    private EditText edtRamoAtividade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roteiro_detalhe_ui);
        // Unlike the result screens, this reads only the intent; the saved bundle is not
        // consulted.
        roteiro = (Roteiro) getIntent().getSerializableExtra("ROTEIRO");

        tvCliente = (TextView) findViewById(R.id.tv_cliente);
        // Quantity 1 selects the singular form of descricao_cliente when Utils.isAgencia() is
        // true; quantity 2 selects the plural form otherwise.
        tvCliente.setText(getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2));

        edtCliente = (EditText) findViewById(R.id.roteiro_detalhe_ui_edt_cliente);
        edtDataVisita = (EditText) findViewById(R.id.roteiro_detalhe_ui_edt_data_visita);
        edtDataRealizado = (EditText) findViewById(R.id.roteiro_detalhe_ui_edt_data_realizado);
        edtHoraInicio = (EditText) findViewById(R.id.roteiro_detalhe_ui_edt_hora_inicio);
        edtHoraFinal = (EditText) findViewById(R.id.roteiro_detalhe_ui_edt_hora_final);
        edtStatus = (EditText) findViewById(R.id.roteiro_detalhe_ui_edt_status);
        edtObservacao = (EditText) findViewById(R.id.roteiro_detalhe_ui_edt_observacao);
        edtRamoAtividade = (EditText) findViewById(R.id.roteiro_detalhe_ui_edt_ramo_atividade);

        if (roteiro != null) {
            // Both formats use the locale from Utils.getLocale(); dd/MM/yyyy pads day and month to
            // two digits, and HH:mm uses a 24-hour clock, so seven minutes past nine in the
            // evening shows as 21:07.
            DateFormat formatUi = new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale());
            DateFormat formatoHora = new SimpleDateFormat("HH:mm", Utils.getLocale());

            // Client, visit date and status are read without null checks, so this block expects
            // the Roteiro to carry all three.
            edtCliente.setText(roteiro.getCliente().getRazaoSocial());
            edtDataVisita.setText(formatUi.format(roteiro.getDataVisita()));

            if (roteiro.getRealizado() != null) {
                // The completion date goes through Utils.formatarDate with the same pattern as
                // formatUi, so both date fields show day/month/year.
                edtDataRealizado.setText(Utils.formatarDate(roteiro.getRealizado(), "dd/MM/yyyy"));
            }

            if (roteiro.getHoraInicioExecucao() != null) {
                edtHoraInicio.setText(formatoHora.format(roteiro.getHoraInicioExecucao()));
            }

            if (roteiro.getHoraFinalExecucao() != null) {
                edtHoraFinal.setText(formatoHora.format(roteiro.getHoraFinalExecucao()));
            }

            edtStatus.setText(roteiro.getStatus().toString());
            edtObservacao.setText(roteiro.getObservacoes());

            // Both the client's RamoAtividade and its description are checked, since either may be
            // absent; in that case the field stays as the layout left it.
            if (roteiro.getCliente().getRamoAtividade() != null && roteiro.getCliente().getRamoAtividade().getDescricao() != null) {
                edtRamoAtividade.setText(roteiro.getCliente().getRamoAtividade().getDescricao());
            }
        }

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }
}
