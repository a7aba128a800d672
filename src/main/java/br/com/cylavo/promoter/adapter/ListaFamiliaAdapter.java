/*
 * Lists product families with code and description and supports text filtering. familiasBackup
 * keeps the full list from the constructor, while familias points at what is displayed. The filter
 * always searches the full list, and publishResults swaps the displayed list and notifies the
 * view. Families whose stock and facings are done get the finished color.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ListaFamiliaAdapter extends BaseAdapter implements Filterable {

	private List<Familia> familias;

	private final Activity activity;

	/**
	 * The same list object as the initial familias; filtering only reassigns familias and leaves
	 * this one as it is.
	 */
	private final List<Familia> familiasBackup;

	public ListaFamiliaAdapter(List<Familia> familias, Activity activity) {
		this.familias = familias;
		this.activity = activity;
		this.familiasBackup = familias;
	}

	@Override
	public int getCount() {
		return familias.size();
	}

	@Override
	public Object getItem(int position) {
		return familias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return familias.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Familia familia = familias.get(position);

		View view = activity.getLayoutInflater().inflate(
		        R.layout.familia_ui_linha, null);

		TextView tvDescricao = (TextView) view
		        .findViewById(R.id.familia_ui_tv_descricao);
		tvDescricao.setText(familia.getCodigo() + " - "
		        + familia.getDescricao());

		// Only finished families change color; the others keep the layout default.
		if (familia.isEstoqueEFrentesConcluido()) {
			view.setBackgroundColor(activity.getResources().getColor(
			        R.color.finalizado_enviado));
		}

		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<Familia> filtroFamilia = new ArrayList<Familia>();
				// The query is lowercased with the app locale. Descriptions are lowercased too,
				// but codes are not. So "abc" matches the description "ABC Foods", but "ab1" does
				// not match the code "AB1".
				String texto = constraint.toString().toLowerCase(
				        Utils.getLocale());

				// An empty query restores the full list rather than running the loop.
				if (texto.isEmpty()) {
					results.count = familiasBackup.size();
					results.values = familiasBackup;
				} else {
					// filtra sempre a lista completa, nao a ja filtrada
					for (Familia familia : familiasBackup) {
						if (familia.getCodigo().contains(texto)
						        || familia
						                .getDescricao()
						                .toLowerCase(Utils.getLocale())
						                .contains(texto)) {
							filtroFamilia.add(familia);
						}
					}
					results.count = filtroFamilia.size();
					results.values = filtroFamilia;
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
			        FilterResults results) {
				// Reassigning the displayed list and then notifying makes getCount and getView
				// read the filtered result.
				familias = (List<Familia>) results.values;
				notifyDataSetChanged();

			}
		};
	}

}
