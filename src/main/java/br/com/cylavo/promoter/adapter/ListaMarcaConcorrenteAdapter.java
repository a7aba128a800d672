/*
 * Feeds a list view with MarcaConcorrente items, each drawn as a single row that shows only the
 * item's description. The list is kept by reference and read on every call, so changes made to it
 * appear after notifyDataSetChanged; the list must not be null, because getCount calls size on it
 * directly.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaMarcaConcorrenteAdapter extends BaseAdapter {

    // --------------------------------------------------------------------------------------------
    // Atributos
    // --------------------------------------------------------------------------------------------
    private final Activity activity;
    private final List<MarcaConcorrente> marcasConcorrentes;

    // --------------------------------------------------------------------------------------------
    // Construtor
    // --------------------------------------------------------------------------------------------
    public ListaMarcaConcorrenteAdapter(List<MarcaConcorrente> marcasConcorrentes, Activity activity)
    {
        this.marcasConcorrentes = marcasConcorrentes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return marcasConcorrentes.size();
    }

    @Override
    public Object getItem(int i)
    {
        return marcasConcorrentes.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is narrowed with intValue and then widened to long, so ids outside the int range
        // wrap.
        return marcasConcorrentes.get(i).getId().intValue();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MarcaConcorrente marcaConcorrente = marcasConcorrentes.get(i);

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call instead of reusing the recycled view, so no text
        // from another row can remain.
        view = inflater.inflate(R.layout.marca_concocrrente_ui_linha, null);

        TextView tvDescricao = view.findViewById(R.id.marca_concorrente_ui_tv_descricao);
        tvDescricao.setText(marcaConcorrente.getDescricao() );

        return view;
    }
}
