/*
 * Fills a spinner with supervisors under a "select" prompt at position 0, with position n reading
 * list index n-1 in getItem, getItemId and getView. The Activity provides the inflater and the
 * prompt text, and real rows show each supervisor's id beside their name.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerSupervisorAdapter  extends BaseAdapter {
    private final List<Supervisor> supervisores;
    private final Activity activity;

    public SpinnerSupervisorAdapter(List<Supervisor> supervisores, Activity activity) {
        this.supervisores = supervisores;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Size plus one for the prompt row, so an empty list leaves only the prompt.
        return supervisores.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return supervisores.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 marks the prompt row, where getItem gives null.
        if (position == 0) {
            return -1;
        } else {
            return supervisores.get(position - 1).getId();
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
            Supervisor supervisor = supervisores.get(position - 1);
            // The label is id, a dash and the name, e.g. id 4 and name "Rui" give "4 - Rui".
            txtDescricao.setText(supervisor.getId() + " - " + supervisor.getNome());
        }
        return view1;
    }
}
