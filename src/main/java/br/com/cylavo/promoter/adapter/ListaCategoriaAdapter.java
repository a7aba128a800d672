/*
 * Shows product categories for one activity in a filterable list. Each row is coloured by
 * AtividadeCategoriaUIHelper's stock-break, executed and before-photo checks for that activity and
 * category. The list received at construction is kept as a backup. The filter replaces the
 * displayed list with a subset of that backup, or with the backup itself, then refreshes the view.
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

import br.com.cylavo.promoter.helper.AtividadeCategoriaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ListaCategoriaAdapter extends BaseAdapter implements Filterable {

    /**
     * Not final, because publishResults replaces it with the filter's result list.
     */
    private List<Categoria> categorias;
    private final Activity activity;
    /**
     * Starts as the same list object as categorias and is never reassigned, so it stays the full
     * source that every filter pass searches.
     */
    private final List<Categoria> categoriasBackup;

    private final AtividadeCategoriaUIHelper atividadeCategoriaUIHelper;
    private final Atividade atividade;

    public ListaCategoriaAdapter(List<Categoria> categorias,
                                 Activity activity,
                                 AtividadeCategoriaUIHelper atividadeCategoriaUIHelper,
                                 Atividade atividade) {
        this.categorias = categorias;
        this.activity = activity;
        this.categoriasBackup = categorias;
        this.atividadeCategoriaUIHelper = atividadeCategoriaUIHelper;
        this.atividade = atividade;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        if (this.categorias != null) {
            return this.categorias.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.categorias.get(position);
    }

    @Override
    public long getItemId(int position) {
        Categoria categoria = this.categorias.get(position);
        return categoria.getId().intValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Categoria categoria = this.categorias.get(position);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View linha = inflater.inflate(R.layout.categoria_ui_linha, null);

        TextView descricao = linha.findViewById(R.id.categoria_ui_tv_descricao);
        // Rows show the id before the description, e.g. "12 - Bebidas", and the filter matches on
        // either part.
        descricao.setText(categoria.getId() + " - " + categoria.getDescricao());

        // A stock break sets the background colour and white text first. An executed or
        // before-photo state then replaces the background, but the white text stays.
        if (this.atividadeCategoriaUIHelper.temRuptura(this.atividade, categoria)) {
            linha.setBackgroundColor(this.activity.getResources().getColor(R.color.ruptura));
            descricao.setTextColor(this.activity.getResources().getColor(R.color.white));
        }

        // Executed takes precedence over having a before photo.
        if (this.atividadeCategoriaUIHelper.jaFoiExecutada(this.atividade, categoria)) {
            linha.setBackgroundColor(this.activity.getResources().getColor(R.color.finalizado_enviado));
        } else if (this.atividadeCategoriaUIHelper.temFotoAntes(this.atividade, categoria)) {
            linha.setBackgroundColor(this.activity.getResources().getColor(R.color.em_execucao));
        }

        return linha;

    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                List<Categoria> filteredItems = new ArrayList<>();
                // Descriptions are matched case-insensitively using the app locale. Ids are
                // matched as digit substrings, so "2" matches ids 2, 12 and 20.
                String textoFiltro = constraint.toString().toLowerCase(Utils.getLocale());

                if (textoFiltro.isEmpty()) {

                    // Empty text restores the backup list itself, not a copy.
                    filterResults.count = categoriasBackup.size();
                    filterResults.values = categoriasBackup;

                } else {

                    // Filters over the full list so that shortening the text widens the results again
                    for (Categoria categoria : categoriasBackup) {

                        String id = categoria.getId().toString();
                        String descricao = categoria.getDescricao().toLowerCase(Utils.getLocale());

                        if ((id.contains(textoFiltro)) || (descricao.contains(textoFiltro))) {
                            filteredItems.add(categoria);
                        }

                    }

                    filterResults.count = filteredItems.size();
                    filterResults.values = filteredItems;

                }

                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast is unchecked, but both branches above store a List of Categoria, so it
                // holds for results from this filter.
                categorias = (List<Categoria>) results.values;
                notifyDataSetChanged();
            }

        };

        return filter;

    }

}
