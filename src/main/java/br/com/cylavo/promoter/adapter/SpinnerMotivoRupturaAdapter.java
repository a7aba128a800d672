/*
 * Offers stock-out reasons in a spinner behind a generic "select" prompt at position 0. Positions
 * from 1 read the list at position minus one in getItem, getItemId and getView alike, and the
 * Activity gives the inflater and the prompt's string resource.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerMotivoRupturaAdapter extends BaseAdapter {
    private final List<MotivoRuptura> motivosRupturas;
    private final Activity activity;

    public SpinnerMotivoRupturaAdapter(List<MotivoRuptura> motivosRupturas, Activity activity) {
        this.motivosRupturas = motivosRupturas;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The size grows by one for the prompt row, so an empty list leaves just the prompt.
        return motivosRupturas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return motivosRupturas.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 marks the prompt; for any other position the reason's own id is returned.
        if (position == 0) {
            return -1;
        } else {
            return motivosRupturas.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView) view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione));
        }
        else {
            // Position 1 maps to index 0, the first reason in the list.
            MotivoRuptura motivoRuptura = motivosRupturas.get(position - 1);
            txtDescricao.setText(motivoRuptura.getDescricao());
        }
        return view1;
    }
}
