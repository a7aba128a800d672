package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.AtividadeRuptura;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists the route's ruptures from the server: description, activity and rupture reason.
 */
public class AtividadesRupturaAdaper extends BaseAdapter {

    private final List<AtividadeRuptura> atividadesRuptura;
    private final Activity activity;

    public AtividadesRupturaAdaper(List<AtividadeRuptura> atividadesRuptura, Activity activity) {
        this.atividadesRuptura = atividadesRuptura;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return atividadesRuptura.size();
    }

    @Override
    public Object getItem(int position) {
        return atividadesRuptura.get(position);
    }

    @Override
    public long getItemId(int position) {
        return atividadesRuptura.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AtividadeRuptura atividadeRuptura = atividadesRuptura.get(position);

        View linha = activity.getLayoutInflater().inflate(R.layout.atividade_ruptura_ui_linha, null);

        // Each field is filled only when its value is non-null. Otherwise the layout's default
        // text stays.
        if (atividadeRuptura.getDescricao() != null) {
            TextView tvDescricao = (TextView) linha.findViewById(R.id.atividade_ruptura_ui_linha_tv_descricao);
            tvDescricao.setText(atividadeRuptura.getDescricao());
        }

        if (atividadeRuptura.getAtividade() != null) {
            TextView tvAtividade = (TextView) linha.findViewById(R.id.atividade_ruptura_ui_linha_tv_atividade);
            tvAtividade.setText(activity.getString(R.string.atividade) + ": " + atividadeRuptura.getAtividade().getDescricaoAtividade());
        }

        if (atividadeRuptura.getMotivoRuptura() != null) {
            TextView tvMotivo = (TextView) linha.findViewById(R.id.atividade_ruptura_ui_linha_tv_motivo);
            tvMotivo.setText(activity.getString(R.string.str_motivo) + ": " + atividadeRuptura.getMotivoRuptura().getDescricao());
        }

        return linha;
    }
}
