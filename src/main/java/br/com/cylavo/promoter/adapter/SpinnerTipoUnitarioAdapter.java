/*
 * Feeds a spinner with unit types, one row per list element and no placeholder. Each row is
 * labelled by the string resource from getStringId and identified by its enum ordinal.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.enuns.TipoUnitario;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerTipoUnitarioAdapter extends BaseAdapter {

	private final List<TipoUnitario> tiposUnitarios;
	
	private final Activity activity;
	
	public SpinnerTipoUnitarioAdapter(List<TipoUnitario> tiposUnitarios, Activity activity) {
		this.tiposUnitarios = tiposUnitarios;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// No placeholder here, so an empty list gives an empty spinner.
		return tiposUnitarios.size();
	}

	@Override
	public Object getItem(int position) {
		return tiposUnitarios.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the ordinal of the constant, not its position. If the list is in a different
		// order from the enum, position 0 may report a different id.
		return tiposUnitarios.get(position).ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
		TextView text = (TextView) row.findViewById(R.id.spinner_layout_text);
		// Positions map straight onto list indexes, with no shift.
		TipoUnitario tipoUnitario = tiposUnitarios.get(position);
		text.setText(activity.getString(tipoUnitario.getStringId()));
		return row;
	}
}
