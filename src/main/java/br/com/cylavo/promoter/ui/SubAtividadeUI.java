/*
 * Lists the sub-activities of the Atividade received in the "ATIVIDADE" extra, with its
 * description as the heading. The helper's database is closed in onStop and reopened in onRestart.
 * The list is queried again and the adapter rebuilt on every onResume, so changes appear when the
 * user returns to this screen. Without an Atividade, both the heading and the list stay empty.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaSubAtividadeAdapter;
import br.com.cylavo.promoter.helper.SubAtividadeUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.SubAtividade;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SubAtividadeUI extends AppCompatActivity {

    private Atividade atividade;
    private ListView listaSubAtividades;
    private TextView tvRotina;

    private SubAtividadeUIHelper subAtividadeUIHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sub_atividade_ui);

        subAtividadeUIHelper = new SubAtividadeUIHelper(this);
        this.atividade = (Atividade) getIntent().getSerializableExtra("ATIVIDADE");
        tvRotina = (TextView) findViewById(R.id.sub_atividade_ui_tv_rotina);
        this.listaSubAtividades = (ListView) this.findViewById(R.id.sub_atividade_ui_lista);
        if(this.atividade != null){
            this.tvRotina.setText(this.atividade.getDescricao());
        }

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }


    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

        super.onResume();

        Utils.validarDataHoraAutomatica(this);

        carregaSubAtividades();

        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

        super.onRestart();

        // onRestart runs before onResume after a stop, so the connection is open again before
        // carregaSubAtividades queries it.
        subAtividadeUIHelper.openDB(this);

        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

        super.onStop();

        subAtividadeUIHelper.close();

        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    /**
     * Creates a new adapter on each call instead of updating the existing one.
     */
    private void carregaSubAtividades(){
        if(this.atividade != null){
            List<SubAtividade> subAtividades = subAtividadeUIHelper.getListaSubAtividade(this.atividade);

            if(this.atividade != null){
                ListaSubAtividadeAdapter adapter = new ListaSubAtividadeAdapter(subAtividades, SubAtividadeUI.this);
                this.listaSubAtividades.setAdapter(adapter);
            }
        }
    }

}
