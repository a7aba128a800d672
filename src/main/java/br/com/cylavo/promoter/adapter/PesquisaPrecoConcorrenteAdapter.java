/*
 * Shows the competitor prices of one price survey as rows that display the competing brand and its
 * price. Each field is filled only when its value is non-null, and otherwise the layout's default
 * text stays in place.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.PrecoPesquisaPreco;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class PesquisaPrecoConcorrenteAdapter extends BaseAdapter {

    private final List<PrecoPesquisaPreco> precosConcorrentes;
    private final Activity activity;

    public PesquisaPrecoConcorrenteAdapter(List<PrecoPesquisaPreco> precosConcorrentes, Activity activity) {
        this.precosConcorrentes = precosConcorrentes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.precosConcorrentes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.precosConcorrentes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is narrowed with intValue before it is returned as a long.
        return this.precosConcorrentes.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PrecoPesquisaPreco preco = this.precosConcorrentes.get(position);

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored.
        View v = inflater.inflate(R.layout.preco_concorrente_ui_linha, null);

        if (preco.getMarcaConcorrente() != null) {
            TextView tvMarcaConcorrente = (TextView) v.findViewById(R.id.tv_marca_concorrente);
            tvMarcaConcorrente.setText(preco.getMarcaConcorrente().getDescricao());
        }
        if (preco.getPrecoConcorrente() != null) {
            TextView tvPrecoConcorrente = (TextView) v.findViewById(R.id.tv_preco);
            // The price is shown with its toString, with no currency or locale formatting.
            tvPrecoConcorrente.setText(preco.getPrecoConcorrente().toString());
        }

        return v;
    }

}
