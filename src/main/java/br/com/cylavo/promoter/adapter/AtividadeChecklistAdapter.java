package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists server activities that have checklist executions, in list order, with their routine and
 * type when the server sent them.
 */
public class AtividadeChecklistAdapter extends BaseAdapter {

    private final List<Atividade> atividades;
    private final Activity activity;

    public AtividadeChecklistAdapter(List<Atividade> atividades, Activity activity) {
        this.atividades = atividades;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return atividades.size();
    }

    @Override
    public Object getItem(int position) {
        return atividades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return atividades.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Atividade atividade = atividades.get(position);

        View linha = activity.getLayoutInflater().inflate(R.layout.atividade_ui_linha, null);

        TextView tvDescricao = (TextView) linha.findViewById(R.id.atividade_ui_tv_descricao);
        tvDescricao.setText(atividade.getDescricaoAtividade());

        TextView tvRotina = (TextView) linha.findViewById(R.id.atividade_ui_tv_descricao_rotina);
        if (atividade.getRoteiroRotina() != null && atividade.getRoteiroRotina().getRotina() != null
                && atividade.getRoteiroRotina().getRotina().getDescricao() != null) {
            tvRotina.setVisibility(View.VISIBLE);
            tvRotina.setText("Rotina: " + atividade.getRoteiroRotina().getRotina().getDescricaoSemAtividadeExtra());
        } else tvRotina.setVisibility(View.GONE);

        TextView tvTipoAtividade = (TextView) linha.findViewById(R.id.atividade_ui_tv_tipo_atividade);
        if (atividade.getTipoAtividade() != null) {
            tvTipoAtividade.setVisibility(View.VISIBLE);
            tvTipoAtividade.setText(activity.getString(R.string.str_tipo) + ": " + atividade.getTipoAtividade().getDescricao());
        } else tvTipoAtividade.setVisibility(View.GONE);

        return linha;
    }
}
