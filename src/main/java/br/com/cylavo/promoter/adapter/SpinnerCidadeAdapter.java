/*
 * Lists cities in a spinner behind a prompt row at position 0, which has a null item and id -1.
 * The opcional flag chosen at construction only changes which prompt string is shown. Counting and
 * lookups are the same in both modes, so callers read a null item as "no city chosen" either way.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerCidadeAdapter extends BaseAdapter {

    private final List<Cidade> cidades;
    private final Activity activity;
    private final boolean opcional;

    public SpinnerCidadeAdapter(List<Cidade> cidades, Activity activity, boolean opcional) {
        this.cidades = cidades;
        this.activity = activity;
        this.opcional = opcional;
    }

    @Override
    public int getCount() {
        // One more than the list size leaves room for the prompt; an empty list yields only the
        // prompt row.
        return cidades.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return cidades.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        if(position == 0)
            return -1;
        else
            return cidades.get(position - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView spinnerText = (TextView) linha.findViewById(R.id.spinner_layout_text);
        if(position == 0){
            // opcional set to true picks the prompt string marked optional, and false picks the
            // plain one.
            spinnerText.setText(activity.getString(opcional ? R.string.selecione_a_cidade_opcional : R.string.selecione_a_cidade));
        } else {
            // Position p reads index p - 1, so position 1 shows the first city's name.
            String nome = cidades.get(position - 1).getNome();
            spinnerText.setText(nome);
        }
        return linha;
    }
}
