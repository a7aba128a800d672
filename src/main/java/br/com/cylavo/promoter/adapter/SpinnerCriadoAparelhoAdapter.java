/*
 * Offers SimNao values in a spinner after a generic "select" prompt at position 0, whose item is
 * null. Each other position p shows the toString of list entry p - 1; a two-value list gives a
 * count of three.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.enuns.SimNao;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerCriadoAparelhoAdapter extends BaseAdapter {

    private final List<SimNao> simNaoList;
    private final Activity activity;

    public SpinnerCriadoAparelhoAdapter(List<SimNao> simNaoList, Activity activity) {
        this.simNaoList = simNaoList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return simNaoList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return simNaoList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every position, the prompt included, reports id 0. Callers therefore have to tell
        // entries apart by position or through getItem, not by item id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView spinnerText = (TextView) linha.findViewById(R.id.spinner_layout_text);
        if(position == 0){
            spinnerText.setText(activity.getString(R.string.selecione));
        } else {
            SimNao simNao = simNaoList.get(position - 1);
            // The label is whatever toString returns for the SimNao value.
            spinnerText.setText(simNao.toString());
        }
        return linha;
    }
}
