/*
 * Fills a list with one row per promoter, showing the name from getNome, and reports the promoter
 * id as the item id. getCount reads the list size directly, so the list must not be null, unlike
 * the null check in the product adapters.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaPromotorAdapter extends BaseAdapter {

	private final List<Promotor> promotores;

	private final Activity activity;

	public ListaPromotorAdapter(List<Promotor> promotores, Activity activity) {
		this.promotores = promotores;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return promotores.size();
	}

	@Override
	public Object getItem(int position) {
		return promotores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return promotores.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Promotor promotor = promotores.get(position);

		LayoutInflater inflater = activity.getLayoutInflater();

		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.promotor_ui_linha, null);

		TextView descricaoProduto = view.findViewById(R.id.promotor_ui_tv_nome);

		descricaoProduto.setText(promotor.getNome());

		return view;
	}

}
