/*
 * Feeds a list view with one row per Cidade from the given list, which the adapter holds by
 * reference and does not copy. The position argument indexes that list directly in getItem,
 * getItemId and getView.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists cities by name, followed by the state's abbreviation when the state is loaded.
 */
public class ListaCidadeAdapter extends BaseAdapter {

	private final List<Cidade> cidades;
	private final Activity activity;

	public ListaCidadeAdapter(List<Cidade> cidades, Activity activity) {
		this.cidades = cidades;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return cidades.size();
	}

	@Override
	public Object getItem(int position) {
		return cidades.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The Integer id is narrowed with intValue and then widened to long. A Cidade whose id is
		// null makes this throw a NullPointerException.
		return cidades.get(position).getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cidade cidade = cidades.get(position);

		// convertView is ignored, so every call inflates a new row, with no parent, from
		// cidade_ui_linha.
		convertView = activity.getLayoutInflater().inflate(R.layout.cidade_ui_linha, null);

		TextView tvNome = (TextView) convertView.findViewById(R.id.cidade_ui_tv_nome);
		// Both the estado and its sigla must be non-null to add the suffix. For example,
		// "Campinas" with sigla "SP" shows "Campinas - SP", and with no estado loaded it shows
		// "Campinas".
		if (cidade.getEstado() != null && cidade.getEstado().getSigla() != null) {
			tvNome.setText(cidade.getNome() + " - " + cidade.getEstado().getSigla());
		} else {
			tvNome.setText(cidade.getNome());
		}

		return convertView;
	}

}
