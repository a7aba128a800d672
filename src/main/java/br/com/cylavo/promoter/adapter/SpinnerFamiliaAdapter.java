/*
 * Lists product families in a spinner behind a prompt at position 0, whose item is null and whose
 * id is -1; position p maps to list index p - 1. The prompt wording depends on the hosting
 * activity's class and on Utils.isAgencia. Each family's label depends on whether its id is 0.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.ui.MaterialUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerFamiliaAdapter extends BaseAdapter {

    private final List<Familia> familias;
    private final Activity activity;

    public SpinnerFamiliaAdapter(List<Familia> familias, Activity activity) {
        this.familias = familias;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return familias.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return familias.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        if(position == 0)
            return -1;
        else
            return familias.get(position - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView spinnerText = (TextView) linha.findViewById(R.id.spinner_layout_text);
        if (position == 0) {
            // This is an exact class comparison: only an activity whose class is MaterialUI itself
            // gets the "select family" plural. Subclasses and all other activities get the
            // search-hint plural.
            if (activity.getClass().equals(MaterialUI.class)) {
                // The quantity is 1 when Utils.isAgencia() is true and 2 otherwise, which selects
                // the plural form; the same rule applies to the hint below.
                spinnerText.setText(activity.getResources().getQuantityString(R.plurals.descricao_selecione_a_familia, Utils.isAgencia() ? 1 : 2));
            } else {
                spinnerText.setText(activity.getResources().getQuantityString(R.plurals.descricao_hint_pesquisa_familia, Utils.isAgencia() ? 1 : 2));
            }
        } else {
            Familia familia = familias.get(position - 1);
            String descricaoFamilia;
            // A family with id 0 shows only its description. Any other family shows code and
            // description, for example "15 - Description".
            if (familia.getId() == 0) {
                descricaoFamilia = familia.getDescricao();
            } else {
                descricaoFamilia = familia.getCodigo() + " - " + familia.getDescricao();
            }
            spinnerText.setText(descricaoFamilia);
        }
        return linha;
    }
}
