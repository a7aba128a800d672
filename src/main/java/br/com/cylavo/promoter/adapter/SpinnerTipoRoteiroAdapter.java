/*
 * Feeds a spinner with route types behind a placeholder row showing R.string.selecione. Position p
 * above 0 maps to list element p - 1, labelled by its toString and identified by its enum ordinal.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.enuns.TipoRoteiro;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerTipoRoteiroAdapter extends BaseAdapter {

	private final List<TipoRoteiro> tiposRoteiros;
	
	private final Activity activity;
	
	public SpinnerTipoRoteiroAdapter(List<TipoRoteiro> tiposRoteiros, Activity activity) {
		this.tiposRoteiros = tiposRoteiros;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The +1 accounts for the placeholder, so an empty list gives one row.
		return tiposRoteiros.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0? null : tiposRoteiros.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Ids are enum ordinals, so they follow declaration order of TipoRoteiro and not list
		// order, and the placeholder gets -1.
		return position == 0? -1 : tiposRoteiros.get(position - 1).ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
		TextView text = (TextView) row.findViewById(R.id.spinner_layout_text);
		if (position == 0) {
			text.setText(activity.getString(R.string.selecione));
		} else {
			TipoRoteiro tipoRoteiro = tiposRoteiros.get(position - 1);
			// The label comes from toString, not from a string resource.
			text.setText(tipoRoteiro.toString());
		}
		return row;
	}
}
