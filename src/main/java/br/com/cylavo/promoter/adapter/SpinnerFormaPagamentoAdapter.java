/*
 * Offers payment methods in a spinner after a generic "select" prompt at position 0, whose item is
 * null. Position p shows the toString of list entry p - 1, so three methods give a count of four.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.enuns.FormaPagamento;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerFormaPagamentoAdapter extends BaseAdapter {
    private final List<FormaPagamento> formasPagamento;
    private final Activity activity;

    public SpinnerFormaPagamentoAdapter(List<FormaPagamento> formasPagamento, Activity activity) {
        this.formasPagamento = formasPagamento;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return formasPagamento.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return formasPagamento.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Only the prompt gets a distinct id, -1, and every payment method reports 0. Selections
        // must therefore be read through getItem or the position.
        if(position == 0)
            return -1;
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView spinnerText = (TextView) linha.findViewById(R.id.spinner_layout_text);
        if(position == 0){
            spinnerText.setText(activity.getString(R.string.selecione));
        } else {
            FormaPagamento formaPagamento = formasPagamento.get(position - 1);
            // The label is whatever toString returns for the FormaPagamento value.
            spinnerText.setText(formaPagamento.toString());
        }
        return linha;
    }
}
