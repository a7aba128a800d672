/*
 * Feeds a spinner with expense types behind a leading placeholder row. Position 0 shows the
 * R.string.selecione text and maps to no item, and each later position p shows the description of
 * list element p - 1.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.TipoDespesa;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerTipoDespesaAdapter extends BaseAdapter {

	private final List<TipoDespesa> tiposDespesa;

	private final Activity activity;
	
	public SpinnerTipoDespesaAdapter(List<TipoDespesa> tiposDespesa, Activity activity) {
		this.tiposDespesa = tiposDespesa;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The extra row is the placeholder, so an empty list still yields a count of 1.
		return tiposDespesa.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0? null : tiposDespesa.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Only the placeholder gets -1, and every real row shares id 0.
		return position == 0? -1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
		TextView text = (TextView) row.findViewById(R.id.spinner_layout_text);
		if (position == 0) {
			text.setText(activity.getString(R.string.selecione));
		} else {
			TipoDespesa tipoDespesa = tiposDespesa.get(position - 1);
			text.setText(tipoDespesa.getDescricao());
		}
		return row;
	}
}
