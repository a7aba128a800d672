/*
 * Shows each survey model as a list row with its description and its start and end dates, each
 * formatted as dd/MM/yyyy after a localized "from" or "to" label. The list is kept by reference,
 * so the caller changes it and then notifies the adapter to redraw.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaModeloPesquisaAdapter extends BaseAdapter {

    private final List<ModeloPesquisa> modelos;
    private final Activity activity;

    public ListaModeloPesquisaAdapter(List<ModeloPesquisa> modelos, Activity activity) {
        this.modelos = modelos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return modelos.size();
    }

    @Override
    public Object getItem(int position) {
        return modelos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return modelos.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ModeloPesquisa modeloPesquisa = modelos.get(position);

        // A new row is inflated from the activity's inflater on each call, and its views are then
        // looked up by id, so the row layout must contain the three ids used below.
        View view = activity.getLayoutInflater().inflate(R.layout.modelo_pesquisa_ui_linha, null);

        TextView tvDescricao = (TextView) view.findViewById(R.id.modelo_pesquisa_ui_linha_tv_descricao);
        tvDescricao.setText(modeloPesquisa.getDescricao());

        TextView tvInicio = (TextView) view.findViewById(R.id.modelo_pesquisa_ui_linha_tv_inicio);
        // Both date lines use the same day/month/year pattern with no time of day, and each has
        // its localized label, a colon and a space before it.
        tvInicio.setText(activity.getString(R.string.str_de) + ": " + Utils.formatarDate(modeloPesquisa.getDataInicio(), "dd/MM/yyyy"));

        TextView tvFim = (TextView) view.findViewById(R.id.modelo_pesquisa_ui_linha_tv_fim);
        tvFim.setText(activity.getString(R.string.str_ate) + ": " + Utils.formatarDate(modeloPesquisa.getDataFinal(), "dd/MM/yyyy"));

        return view;
    }
}
