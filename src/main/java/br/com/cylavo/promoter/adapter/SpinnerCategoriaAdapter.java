/*
 * Feeds category choices to a spinner, with a prompt entry placed in front of the list. Position 0
 * shows the "select category" string, has a null item and id -1. Every later position p maps to
 * list index p - 1, so a list of three categories gives a count of four, and position 2 shows the
 * second category.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerCategoriaAdapter extends BaseAdapter {

    private List<Categoria> categorias;
    private final Activity activity;

    public SpinnerCategoriaAdapter(List<Categoria> categorias, Activity activity) {
        this.activity = activity;
        this.categorias = categorias;
    }
    @Override
    public int getCount() {
        // The extra one is the prompt slot; an empty list still yields the single prompt row.
        return categorias.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return categorias.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        if(position == 0)
            return -1;
        else
            return categorias.get(position - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView spinnerText = (TextView) linha.findViewById(R.id.spinner_layout_text);
        // The prompt branch never touches the list, so it works even when the list is empty.
        if(position == 0){
            spinnerText.setText(activity.getString(R.string.selecione_a_categoria));
        } else {
            Categoria categoria = categorias.get(position - 1);
            String descricaoCategoria = categoria.getDescricao();
            spinnerText.setText(descricaoCategoria);
        }
        return linha;
    }

}
