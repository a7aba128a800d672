/*
 * Supplies purchasing-centre choices to a spinner, with a generic "select" prompt at position 0
 * whose item is null and whose id is -1. Real entries are shifted by one, so position p reads list
 * index p - 1; with two centres the count is three.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.CentralCompra;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerCentralCompraAdapter extends BaseAdapter{

    private final List<CentralCompra> centrais;
    private final Activity activity;

    public SpinnerCentralCompraAdapter(List<CentralCompra> centrais, Activity activity) {
        this.centrais = centrais;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return centrais.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return centrais.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the CentralCompra entry itself, while the number shown in the text
        // comes from its nested central, so the two values can differ.
        if(position == 0)
            return -1;
        else
            return centrais.get(position - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView spinnerText = (TextView) linha.findViewById(R.id.spinner_layout_text);
        if(position == 0){
            spinnerText.setText(activity.getString(R.string.selecione));
        } else {
            CentralCompra central = centrais.get(position - 1);
            // The text is the nested central's id and company name, for example "12 - Name";
            // getCentral must not be null for any entry.
            String descricaoCentral = central.getCentral().getId() + " - " + central.getCentral().getRazaoSocial();
            spinnerText.setText(descricaoCentral);
        }
        return linha;
    }
}
