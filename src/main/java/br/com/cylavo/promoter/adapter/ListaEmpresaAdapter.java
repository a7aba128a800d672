/*
 * Lists unit names as plain single-line rows and puts a leading asterisk on the one matching the
 * UNIDADE preference. The preference is read once in the constructor, so a later change shows only
 * in a new adapter.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.utils.Utils;

import java.util.List;

public class ListaEmpresaAdapter extends BaseAdapter {

	private final List<String> menu;

	private final Activity activity;

	/**
	 * The comparison ignores case, so "Loja" in preferences marks "LOJA" in the list. When the
	 * preference is null, equalsIgnoreCase returns false and no row is marked.
	 */
	private String unidadeAtual;

	public ListaEmpresaAdapter(List<String> menu, Activity activity) {
		this.menu = menu;
		this.activity = activity;
		unidadeAtual = Utils.getPreferencia(String.class, activity, "UNIDADE");
	}

	@Override
	public int getCount() {
		return menu.size();
	}

	@Override
	public Object getItem(int position) {
		return menu.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the string's hash, so two equal names share an id.
		return menu.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater
		        .inflate(android.R.layout.simple_list_item_1, null);
		TextView txt = (TextView) view.findViewById(android.R.id.text1);
		String texto = menu.get(position);
		StringBuilder sb = new StringBuilder();
		if (texto.equalsIgnoreCase(unidadeAtual)) {
			sb.append("* ");
		}
		txt.setText(sb.append(texto).toString());
		return view;
	}

}
