/*
 * Adapts the group list for a spinner, with row 0 as a "select a group" prompt and rows 1..n
 * showing list entries 0..n-1. The same offset of one is applied in getCount, getItem, getItemId
 * and getView, and the Activity provides the inflater and the prompt text.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerGrupoAdapter  extends BaseAdapter {
    private final List<Grupo> grupos;
    private final Activity activity;

    public SpinnerGrupoAdapter(List<Grupo> grupos, Activity activity) {
        this.grupos = grupos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The added row is the prompt, so the count is never below 1.
        return grupos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return grupos.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 marks the prompt row, in step with getItem returning null for position 0.
        if (position == 0) {
            return -1;
        } else {
            return grupos.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView)view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione_o_grupo));
        }
        else {
            Grupo grupo = grupos.get(position - 1);
            // A group with id 0 shows only its description; any other shows code and description,
            // e.g. code 12 and description "Drinks" give "12 - Drinks".
            txtDescricao.setText((grupo.getId() == 0) ? grupo.getDescricao() : grupo.getCodigo() + " - " + grupo.getDescricao());
        }
        return view1;
    }
}
