/*
 * Presents promoters in a spinner under a "select" prompt at position 0, with position n reading
 * list index n-1 in every method. The Activity is used for the inflater and the prompt text, and
 * real rows show each promoter's id beside their name.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerPromotorAdapter extends BaseAdapter {
    private final List<Promotor> promotores;
    private final Activity activity;

    public SpinnerPromotorAdapter(List<Promotor> promotores, Activity activity) {
        this.promotores = promotores;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Size plus one for the prompt, so the spinner always has at least one row.
        return promotores.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return promotores.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 stands for the prompt row, where getItem gives null.
        if (position == 0) {
            return -1;
        } else {
            return promotores.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView)view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione));
        }
        else {
            Promotor promotor = promotores.get(position - 1);
            // The label is id, a dash and the name, e.g. id 7 and name "Ana" give "7 - Ana".
            txtDescricao.setText(promotor.getId() + " - " + promotor.getNome());
        }
        return view1;
    }
}
