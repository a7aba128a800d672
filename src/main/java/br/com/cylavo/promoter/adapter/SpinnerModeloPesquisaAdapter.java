/*
 * Backs a spinner of survey models, with position 0 as a "select the survey model" prompt and
 * positions 1..n mapped to list indices 0..n-1. The count, item, id and view methods share that
 * offset, and the Activity is the source of the inflater and the prompt text.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerModeloPesquisaAdapter extends BaseAdapter {
    private final List<ModeloPesquisa> modelosPesquisa;
    private final Activity activity;

    public SpinnerModeloPesquisaAdapter(List<ModeloPesquisa> modelosPesquisa, Activity activity) {
        this.modelosPesquisa = modelosPesquisa;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One more than the list so the prompt fits in front, e.g. 2 models give 3 rows.
        return modelosPesquisa.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return modelosPesquisa.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // The prompt row has no model, so -1 is returned as its id and null as its item.
        if (position == 0) {
            return -1;
        } else {
            return modelosPesquisa.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView)view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione_o_modelo_pesquisa));
        }
        else {
            ModeloPesquisa modeloPesquisa = modelosPesquisa.get(position - 1);
            // Real rows show only the model's description.
            txtDescricao.setText(modeloPesquisa.getDescricao());
        }
        return view1;
    }
}
