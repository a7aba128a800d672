/*
 * Feeds a spinner with notification types behind a placeholder row. Position 0 shows
 * R.string.selecione, returns a null item and id -1, and each later position p maps to list
 * element p - 1, labelled by its description.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerTipoNotificacaoAdapter extends BaseAdapter {

	private final List<TipoNotificacao> tipoNotificacaos;
	
	private final Activity activity;
	
	public SpinnerTipoNotificacaoAdapter(List<TipoNotificacao> tipoNotificacaos, Activity activity) {
		this.tipoNotificacaos = tipoNotificacaos;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// One row more than the list holds, for the placeholder at position 0.
		return tipoNotificacaos.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the placeholder, so a caller reading the selected item must handle
		// null.
		return position == 0? null : tipoNotificacaos.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Real rows report the entry's own id, passed through intValue before widening to long,
		// while the placeholder reports -1.
		return position == 0? -1 : tipoNotificacaos.get(position - 1).getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
		TextView text = (TextView) row.findViewById(R.id.spinner_layout_text);
		if (position == 0) {
			text.setText(activity.getString(R.string.selecione));
		} else {
			TipoNotificacao tipoNotificacao = tipoNotificacaos.get(position - 1);
			text.setText(tipoNotificacao.getDescricao());
		}
		return row;
	}
}
