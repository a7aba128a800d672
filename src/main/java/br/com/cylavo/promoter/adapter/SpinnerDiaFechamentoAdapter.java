/*
 * Lists closing days in a spinner. Position 0 shows the str_ultimo_dia_mes string and returns a
 * null item with id -1. Each other position p shows the number at list index p - 1 as plain text.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerDiaFechamentoAdapter extends BaseAdapter {
    private final List<Integer> diasFechamento;
    private final Activity activity;

    public SpinnerDiaFechamentoAdapter(List<Integer> diasFechamento, Activity activity) {
        this.diasFechamento = diasFechamento;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return diasFechamento.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return diasFechamento.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The day number itself serves as the id, so with days [5, 10] position 2 reports id 10.
        // The Integer is unboxed and widened here, so a null entry would throw.
        if(position == 0)
            return -1;
        else
            return diasFechamento.get(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView spinnerText = (TextView) linha.findViewById(R.id.spinner_layout_text);
        if(position == 0){
            spinnerText.setText(activity.getString(R.string.str_ultimo_dia_mes));
        } else {
            // String.valueOf prints the number with no padding, so 5 shows as "5".
            String nome = String.valueOf(diasFechamento.get(position - 1));
            spinnerText.setText(nome);
        }
        return linha;
    }
}
