/*
 * Binds a list of Atividade objects to ListView rows. Each row shows the description, the activity
 * type and, optionally, the routine. Its colours reflect whether the activity is out of stock,
 * executed or in progress. The list and the hosting Activity are held by reference, and each
 * position maps straight to a list index.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaAtividadeAdapter extends BaseAdapter {

    private final List<Atividade> atividades;
    private final Activity activity;
    /**
     * When true, getView shows the routine line. When false, that line keeps whatever visibility
     * the layout gives it.
     */
    private final boolean mostrarRotina;

    public ListaAtividadeAdapter(List<Atividade> atividades, Activity activity, boolean mostrarRotina) {
        this.atividades = atividades;
        this.activity = activity;
        this.mostrarRotina = mostrarRotina;
    }

    @Override
    public int getCount() {
        return this.atividades.size();
    }

    @Override
    public Object getItem(int position) {
        return this.atividades.get(position);
    }

    @Override
    public long getItemId(int position) {
        Atividade atividade = this.atividades.get(position);
        // The row id is the activity's own id, not its position.
        return atividade.getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Atividade atividade = this.atividades.get(position);
        // A new row is inflated on every call and the recycled view argument is ignored, so
        // colours set for an earlier row cannot carry over.
        View linha = activity.getLayoutInflater().inflate(R.layout.atividade_ui_linha, null);

        if (this.mostrarRotina) {
            TextView descricaoRotina = linha.findViewById(R.id.atividade_ui_tv_descricao_rotina);
            descricaoRotina.setVisibility(View.VISIBLE);
            // With mostrarRotina set, every activity must reach a routine through
            // getRoteiroRotina().getRotina(), because this chain is not null-checked.
            descricaoRotina.setText("Rotina: " + (atividade.getRoteiroRotina().getRotina().getDescricaoSemAtividadeExtra()));
        }

        TextView descricao = linha.findViewById(R.id.atividade_ui_tv_descricao);

        // The "* " mark needs both a mandatory activity type and Promoter.UND equal to "milton".
        // For example, a mandatory type in any other unit gets no mark.
        String prefixoObrigatoria = (atividade.getTipoAtividade().getObrigatorio() && Promoter.UND.equals("milton") ? "* " : "");
        descricao.setText(prefixoObrigatoria + atividade.getDescricao());

        TextView tipoAtividade = linha.findViewById(R.id.atividade_ui_tv_tipo_atividade);
        tipoAtividade.setText(activity.getString(R.string.str_tipo) + ": " + atividade.getTipoAtividade().getDescricao());

        // Out of stock wins over executed, which wins over in execution. Only the first matching
        // state colours the row, and executed rows keep their default text colour.
        if (!atividade.getEstoque()) {
            linha.setBackgroundColor(this.activity.getResources().getColor(R.color.ruptura));
            descricao.setTextColor(this.activity.getResources().getColor(R.color.white));
            tipoAtividade.setTextColor(this.activity.getResources().getColor(R.color.white));
        } else if (atividade.getExecutado()) {
            linha.setBackgroundColor(this.activity.getResources().getColor(R.color.finalizado_enviado));
        } else if (atividade.getExecucao()) {
            linha.setBackgroundColor(this.activity.getResources().getColor(R.color.em_execucao));
            descricao.setTextColor(this.activity.getResources().getColor(R.color.white));
            tipoAtividade.setTextColor(this.activity.getResources().getColor(R.color.white));
        }

        return linha;
    }

}
