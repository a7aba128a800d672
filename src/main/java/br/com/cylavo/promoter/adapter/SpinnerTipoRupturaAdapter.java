/*
 * Feeds a spinner with stock-out types behind a placeholder row showing R.string.selecione.
 * Position p above 0 maps to list element p - 1, whose label is the string resource named by its
 * getStringId and whose id is its ordinal.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.enuns.TipoRuptura;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerTipoRupturaAdapter extends BaseAdapter {

	private final List<TipoRuptura> tiposRupturas;
	
	private final Activity activity;
	
	public SpinnerTipoRupturaAdapter(List<TipoRuptura> tiposRupturas, Activity activity) {
		this.tiposRupturas = tiposRupturas;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The +1 is the placeholder row at position 0.
		return tiposRupturas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0? null : tiposRupturas.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The placeholder reports -1, and other rows report the ordinal of their enum constant,
		// regardless of its place in the list.
		return position == 0? -1 : tiposRupturas.get(position - 1).ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
		TextView text = (TextView) row.findViewById(R.id.spinner_layout_text);
		if (position == 0) {
			text.setText(activity.getString(R.string.selecione));
		} else {
			TipoRuptura tipoRuptura = tiposRupturas.get(position - 1);
			// getStringId gives a resource id, resolved here through the activity.
			text.setText(activity.getString(tipoRuptura.getStringId()));
		}
		return row;
	}
}
