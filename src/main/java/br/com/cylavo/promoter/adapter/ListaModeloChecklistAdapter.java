/*
 * Feeds a list view with ModeloChecklist items, each drawn as a single row that shows the item's
 * description. The list is kept by reference and must not be null; each getView call builds its
 * row from the item at that position, reading the list afresh every time.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaModeloChecklistAdapter extends BaseAdapter {

    // --------------------------------------------------------------------------------------------
    // Atributos
    // --------------------------------------------------------------------------------------------
    private final Activity activity;
    private final List<ModeloChecklist> modelos;

    // --------------------------------------------------------------------------------------------
    // Construtor
    // --------------------------------------------------------------------------------------------
    public ListaModeloChecklistAdapter(List<ModeloChecklist> modelos, Activity activity)
    {
        this.modelos = modelos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return modelos.size();
    }

    @Override
    public Object getItem(int i) {
        return modelos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is narrowed with intValue before being widened to long, so ids outside the int
        // range wrap.
        return modelos.get(i).getId().intValue();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ModeloChecklist modelo = modelos.get(i);

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so each row is
        // built from scratch.
        view = inflater.inflate(R.layout.modelo_checklist_ui_linha, null);

        TextView tvDescricao = view.findViewById(R.id.modelo_checklist_ui_linha_tv_descricao);
        tvDescricao.setText( modelo.getDescricao() );

        return view;
    }
}
