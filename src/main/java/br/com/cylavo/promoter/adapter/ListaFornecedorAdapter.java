/*
 * Backs a list view with the supplier list passed in: count, items and ids are read straight from
 * that list, and each row shows the supplier's description.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaFornecedorAdapter extends BaseAdapter {
	
	private final List<Fornecedor> fornecedores;
	private final Activity activity;

	public ListaFornecedorAdapter(List<Fornecedor> fornecedores, Activity activity) {
		this.fornecedores = fornecedores;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return fornecedores.size();
	}

	@Override
	public Object getItem(int position) {
		return fornecedores.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The Long id is cut to int before being widened to the long that the list view expects.
		return fornecedores.get(position).getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Fornecedor fornecedor = fornecedores.get(position);
		
		// Every call inflates a new row, so convertView is never reused and no view holder is
		// needed.
		convertView = activity.getLayoutInflater().inflate(R.layout.fornecedor_ui_linha, null);
		
		TextView tvDescricao = (TextView) convertView.findViewById(R.id.fornecedor_ui_tv_descricao);
		tvDescricao.setText(fornecedor.getDescricao());
		
		return convertView;
	}
	
}
