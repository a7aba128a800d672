/*
 * Lists states in a spinner behind a prompt row at position 0, which has a null item and id -1.
 * The opcional flag chosen at construction only switches the prompt wording. Position p maps to
 * list index p - 1 for the item, the id and the shown name.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerEstadoAdapter extends BaseAdapter {

    private final List<Estado> estados;
    private final Activity activity;
    private final boolean opcional;

    public SpinnerEstadoAdapter(List<Estado> estados, Activity activity, boolean opcional) {
        this.estados = estados;
        this.activity = activity;
        this.opcional = opcional;
    }

    @Override
    public int getCount() {
        // The prompt takes one slot, so an empty list still produces one row.
        return estados.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return estados.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        if(position == 0)
            return -1;
        else
            return estados.get(position - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView spinnerText = (TextView) linha.findViewById(R.id.spinner_layout_text);
        if(position == 0){
            // opcional set to true shows the prompt string marked optional, and false shows the
            // plain one.
            spinnerText.setText(activity.getString(opcional ? R.string.selecione_o_estado_opcional : R.string.selecione_o_estado));
        } else {
            String nome = estados.get(position - 1).getNome();
            spinnerText.setText(nome);
        }
        return linha;
    }
}
