/*
 * Shows photo statuses in a spinner after a "select" prompt at position 0, so position n reads
 * status n-1 in getItem and getView. The Activity gives the inflater and the prompt text.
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

public class SpinnerStatusFotoAdapter extends BaseAdapter {
    private final List<Foto.StatusFoto> statusFotoList;
    private final Activity activity;

    public SpinnerStatusFotoAdapter(List<Foto.StatusFoto> statusFotoList, Activity activity) {
        this.statusFotoList = statusFotoList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One row more than there are statuses, for the prompt.
        return statusFotoList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 yields null; a selection there means no status was chosen.
        if (position == 0) {
            return null;
        } else {
            return statusFotoList.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position returns 0, so a chosen status is read through getItem rather than its id.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView)view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione));
        }
        else {
            Foto.StatusFoto statusFoto = statusFotoList.get(position - 1);
            txtDescricao.setText(statusFoto.getDescricao());
        }
        return view1;
    }
}
