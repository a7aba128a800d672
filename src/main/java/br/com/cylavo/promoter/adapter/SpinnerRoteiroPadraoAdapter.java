/*
 * Fills a spinner with standard routes, placing a "select" prompt at position 0 and the list after
 * it, so position n reads index n-1. getCount, getItem, getItemId and getView share that offset,
 * and the Activity provides the inflater and the prompt string.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerRoteiroPadraoAdapter extends BaseAdapter {
    private final List<RoteiroPadrao> roteirosPadrao;
    private final Activity activity;

    public SpinnerRoteiroPadraoAdapter(List<RoteiroPadrao> roteirosPadrao, Activity activity) {
        this.roteirosPadrao = roteirosPadrao;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One row more than the list holds, for the prompt in front.
        return roteirosPadrao.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return roteirosPadrao.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // The prompt row has no route, hence id -1 here and null from getItem.
        if (position == 0) {
            return -1;
        } else {
            return roteirosPadrao.get(position - 1).getId();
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
            RoteiroPadrao roteiroPadrao = roteirosPadrao.get(position - 1);
            // Rows join the route's id and description, e.g. id 3 and "North" give "3 - North".
            txtDescricao.setText(roteiroPadrao.getId() + " - " + roteiroPadrao.getDescricao());
        }
        return view1;
    }
}
