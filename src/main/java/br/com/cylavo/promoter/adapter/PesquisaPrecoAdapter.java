/*
 * Shows price surveys as list rows that display the date, the activity description and our price.
 * Each field is written only when its value is non-null, and otherwise the layout's default text
 * stays in place.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class PesquisaPrecoAdapter extends BaseAdapter {

    private final List<PesquisaPreco> listaPesquisaPreco;
    private final Activity activity;

    /**
     * One formatter is shared by all rows and pads the day and month to two digits, followed by
     * the four-digit year.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    public PesquisaPrecoAdapter(List<PesquisaPreco> pesquisaPrecos, Activity activity) {
        this.listaPesquisaPreco = pesquisaPrecos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return listaPesquisaPreco.size();
    }

    @Override
    public Object getItem(int position) {
        return listaPesquisaPreco.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is narrowed with intValue before it is returned as a long.
        return listaPesquisaPreco.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PesquisaPreco pesquisaPreco = listaPesquisaPreco.get(position);

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so fields skipped
        // below keep the text defined in the layout.
        View v = inflater.inflate(R.layout.pesquisa_preco_ui_linha, null);

        if (pesquisaPreco.getData() != null) {
            TextView tvData = (TextView) v.findViewById(R.id.tv_data);
            tvData.setText(sdf.format(pesquisaPreco.getData()));
        }

        if (pesquisaPreco.getAtividade() != null){
            TextView tvDescricaoAtividade = (TextView) v.findViewById(R.id.tv_descricao_atividade);
            tvDescricaoAtividade.setText(pesquisaPreco.getAtividade().getDescricaoAtividade());
        }

        if (pesquisaPreco.getPrecoNosso() != null) {
            TextView tvPrecoNosso = (TextView) v.findViewById(R.id.tv_preco_nosso);
            // The price is shown with its toString, with no currency or locale formatting.
            tvPrecoNosso.setText(pesquisaPreco.getPrecoNosso().toString());
        }

        return v;
    }
}
