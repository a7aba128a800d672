/*
 * Feeds a list view with one row per Grupo from the given list, which is held by reference. Each
 * row is built fresh from grupo_ui_linha.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists product groups as "codigo - descricao".
 */
public class ListaGrupoAdapter extends BaseAdapter {

	private final List<Grupo> grupos;
	private final Activity activity;

	public ListaGrupoAdapter(List<Grupo> grupos, Activity activity) {
		this.grupos = grupos;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return grupos.size();
	}

	@Override
	public Object getItem(int position) {
		return grupos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is narrowed with intValue and then widened to long. A null id throws a
		// NullPointerException.
		return grupos.get(position).getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Grupo grupo = grupos.get(position);

		// The recycled convertView is not reused; a new row is inflated on each call.
		convertView = activity.getLayoutInflater().inflate(R.layout.grupo_ui_linha, null);

		TextView tvDescricao = (TextView) convertView.findViewById(R.id.grupo_ui_tv_descricao);
		// String concatenation prints a null part as "null". For example, codigo "10" with a null
		// descricao shows "10 - null".
		tvDescricao.setText(grupo.getCodigo() + " - " + grupo.getDescricao());

		return convertView;
	}

}
