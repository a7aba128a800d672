/*
 * Feeds a spinner with photo types, putting a placeholder row that shows R.string.selecione at
 * position 0 and list element p - 1 at each later position p. getItem returns null for the
 * placeholder.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerTipoFotoAdapter extends BaseAdapter {

    private final List<Foto.TipoFoto> tipoFotoList;

    private final Activity activity;

    public SpinnerTipoFotoAdapter(List<Foto.TipoFoto> tipoFotoList, Activity activity) {
        this.tipoFotoList = tipoFotoList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The +1 is the placeholder row, so three types give four rows.
        return tipoFotoList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : tipoFotoList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every row, placeholder included, reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView text = (TextView) row.findViewById(R.id.spinner_layout_text);
        if (position == 0) {
            text.setText(activity.getString(R.string.selecione));
        } else {
            // Shifted by one because row 0 is the placeholder, so row 1 shows element 0.
            text.setText(tipoFotoList.get(position - 1).getDescricao());
        }
        return row;
    }
}
