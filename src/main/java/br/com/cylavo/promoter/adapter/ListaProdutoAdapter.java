/*
 * Lists products as "code - description" rows and filters them by a typed query. getFilter builds
 * a Filter whose performFiltering scans produtosBackup on the Filter's worker thread. Its
 * publishResults swaps the displayed produtos list and notifies the view. The list given to the
 * constructor is the source for every search, so clearing the query shows it again.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ListaProdutoAdapter extends BaseAdapter implements Filterable {

	/**
	 * List currently displayed; each published filter result replaces it, and a null list counts
	 * as empty in getCount.
	 */
	private List<Produto> produtos;
	/**
	 * Same list reference the constructor received; filtering only reads it and never reassigns
	 * it, so every query searches the full starting set.
	 */
	private final List<Produto> produtosBackup;
	private final Activity activity;

	public ListaProdutoAdapter(List<Produto> produtos, Activity activity) {
		this.produtos = produtos;
		this.activity = activity;
		this.produtosBackup = produtos;
	}

	@Override
	public int getCount() {
		return produtos != null ? produtos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return produtos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return produtos.get(position).getId().intValue();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Produto produto = produtos.get(position);

		LayoutInflater inflater = activity.getLayoutInflater();

		// A new row is inflated on every call with no parent; convertView is not reused.
		View view = inflater.inflate(R.layout.produto_ui_linha, null);

		TextView descricaoProduto = view.findViewById(R.id.produto_ui_tv_descricao);

		descricaoProduto.setText(produto.getCodigo() + " - " + produto.getDescricao());

		return view;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				produtos = (List<Produto>) results.values;

				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<Produto> filtered = new ArrayList<>();

				// The query is lowercased with the app locale; an empty query returns the whole
				// source list instead of building a filtered copy.
				String originalString = constraint.toString().toLowerCase(Utils.getLocale());

				if (originalString.isEmpty()) {
					results.count = produtosBackup.size();
					results.values = produtosBackup;
				} else {
					for (Produto p : produtosBackup) {
						// The code is matched as it is while the description is lowercased first,
						// so query "ab" matches description "Abacaxi" and only codes that
						// literally contain "ab".
						if (p.getCodigo()
							.contains(originalString) || p.getDescricao()
							.toLowerCase(Utils.getLocale())
							.contains(originalString)) {
							filtered.add(p);
						}
					}

					results.count = filtered.size();
					results.values = filtered;
				}

				return results;
			}
		};
		return filter;
	}
}
