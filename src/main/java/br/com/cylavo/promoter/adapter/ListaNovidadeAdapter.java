/*
 * Shows release-note entries as list rows with description, type and version, and colors the type
 * line by TipoNovidade. The "Tipo:" and "Versão:" labels are fixed text, not string resources.
 * Each row is inflated fresh from the activity's inflater.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Novidade;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaNovidadeAdapter extends BaseAdapter {

    private final List<Novidade> novidades;
    private final Activity activity;

    public ListaNovidadeAdapter(List<Novidade> novidades, Activity activity) {
        this.novidades = novidades;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return novidades.size();
    }

    @Override
    public Object getItem(int position) {
        return novidades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return novidades.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Novidade novidade = novidades.get(position);

        View view = activity.getLayoutInflater().inflate(R.layout.novidade_ui_linha, null);

        TextView tvDescricao = (TextView) view.findViewById(R.id.novidade_ui_linha_tv_descricao);
        tvDescricao.setText(novidade.getDescricao());

        TextView tvTipo = (TextView) view.findViewById(R.id.novidade_ui_linha_tv_tipo);
        // getTipo must return a value, because it is dereferenced here for the label before the
        // color checks below.
        tvTipo.setText("Tipo: "+novidade.getTipo().getDescricao());

        TextView tvVersao = (TextView) view.findViewById(R.id.novidade_ui_linha_tv_versao);
        tvVersao.setText("Versão: "+novidade.getVersao());

        // CORRECAO, NOVO and APRIMORADO each get their own RGB text color. A type matching none of
        // the three keeps the layout's default text color.
        if (novidade.getTipo().equals(Novidade.TipoNovidade.CORRECAO))
            tvTipo.setTextColor(Color.rgb(244, 67, 54));
        else if (novidade.getTipo().equals(Novidade.TipoNovidade.NOVO))
            tvTipo.setTextColor(Color.rgb(139, 195, 74));
        else if (novidade.getTipo().equals(Novidade.TipoNovidade.APRIMORADO))
            tvTipo.setTextColor(Color.rgb(255, 152, 0));

        return view;
    }
}
