/*
 * Feeds a list view with RelacionamentoLojaPerfeita entries, one row per entry, and supports text
 * filtering. The constructor stores the given list in both entidades and entidadesBackup.
 * getCount, getItem and getView read entidades. The filter always searches entidadesBackup and
 * then swaps its result into entidades before calling notifyDataSetChanged. When a row is drawn,
 * the helper decides whether the entry was already done for the activity, which colors the row.
 * Under Utils.isAgencia and Utils.isFirstTrade the helper also supplies a stock total for Produto
 * entries.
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

import br.com.cylavo.promoter.helper.AtividadeChecklistLojaPerfeitaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RelacionamentoLojaPerfeita;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ListaLojaPerfeitaAdapter extends BaseAdapter implements Filterable {

    // --------------------------------------------------------------------------------------------
    // Atributos
    // --------------------------------------------------------------------------------------------
    private final Activity activity;
    /**
     * The list currently shown; publishResults replaces it with either entidadesBackup itself or a
     * new filtered list, so it is the only list the display methods should read.
     */
    private List<RelacionamentoLojaPerfeita> entidades;
    /**
     * Holds the same list object passed to the constructor, not a copy. The filter only reads it,
     * so an empty query brings back the full list.
     */
    private final List<RelacionamentoLojaPerfeita> entidadesBackup;
    private final AtividadeChecklistLojaPerfeitaUIHelper atividadeChecklistLojaPerfeitaUIHelper;
    private final Atividade atividade;

    private final String unidade;

    // --------------------------------------------------------------------------------------------
    // Construtor
    // --------------------------------------------------------------------------------------------
    public ListaLojaPerfeitaAdapter(List<RelacionamentoLojaPerfeita> entidades, Activity activity, AtividadeChecklistLojaPerfeitaUIHelper atividadeChecklistLojaPerfeitaUIHelper, Atividade atividade)
    {
        this.entidades = entidades;
        this.activity = activity;
        this.entidadesBackup = entidades;
        this.atividadeChecklistLojaPerfeitaUIHelper = atividadeChecklistLojaPerfeitaUIHelper;
        this.atividade = atividade;

        // Read once when the adapter is built, so a later change to the UNIDADE preference does
        // not reach an existing adapter.
        this.unidade = Utils.getPreferencia(String.class, activity, "UNIDADE");
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view stays empty instead of failing; getItem
        // and getView do no such check and rely on not being called when the count is zero.
        if(entidades != null)
            return entidades.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i)
    {
        return entidades.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is narrowed with intValue before being widened to long, so an id beyond the int
        // range wraps; for example 4294967297 becomes 1.
        return entidades.get(i).getId().intValue();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RelacionamentoLojaPerfeita relacionamentoLojaPerfeita = entidades.get(i);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Every call inflates a new row and ignores the recycled view. Because of this, the
        // background color set below for finished entries never carries over to an unfinished row.
        view = inflater.inflate(R.layout.atividade_checklist_loja_perfeita_ui_linha, null);

        TextView tvCodigoEMarca = view.findViewById(R.id.atividade_checklist_loja_perfeita_ui_tv_codigo_e_marca);

        // Only Produto entries get the brand and stock treatment, and only under Utils.isAgencia;
        // every other case falls to the else branch, which shows the code alone.
        if (Utils.isAgencia() && relacionamentoLojaPerfeita instanceof Produto)
        {
            Produto produto = (Produto) relacionamentoLojaPerfeita;

            Familia familia = produto.getFamilia();

            // The brand is appended only when the family and its description both exist, giving
            // "<code label>: 123 / <brand label>: ABC"; otherwise the row shows just "<code
            // label>: 123".
            if (familia == null || familia.getDescricao() == null)
                tvCodigoEMarca.setText(String.format("%s: %s", view.getResources().getString(R.string.str_codigo), relacionamentoLojaPerfeita.getCodigo()));
            else
                tvCodigoEMarca.setText(String.format("%s: %s / %s: %s", view.getResources().getString(R.string.str_codigo), relacionamentoLojaPerfeita.getCodigo(), view.getResources().getString(R.string.str_marca), ((Produto) relacionamentoLojaPerfeita).getFamilia().getDescricao()));

            if (Utils.isFirstTrade())
            {
                // The stock comes from the helper, using the client reached through atividade →
                // roteiroRotina → roteiro → cliente; every link in that chain must be non-null.
                // The stock view is made visible only here.
                int totalEstoque = atividadeChecklistLojaPerfeitaUIHelper.restaurarEstoque( atividade.getRoteiroRotina().getRoteiro().getCliente(), ((Produto) relacionamentoLojaPerfeita) );

                TextView tvEstoque = view.findViewById( R.id.atividade_checklist_loja_perfeita_ui_tv_estoque );
                tvEstoque.setVisibility( View.VISIBLE );
                tvEstoque.setText( String.format( "%s: %d", view.getResources().getString(R.string.estoque), totalEstoque ) );
            }

        }
        else
            tvCodigoEMarca.setText( String.format( "%s: %s", view.getResources().getString(R.string.str_codigo), relacionamentoLojaPerfeita.getCodigo() ) );


        TextView tvDescricao = view.findViewById(R.id.atividade_checklist_loja_perfeita_ui_tv_descricao);
        // The number is the position in the current, possibly filtered, list plus one, so
        // numbering restarts after filtering; the third match shows "3 - description".
        tvDescricao.setText( String.format( "%d - %s", i + 1, relacionamentoLojaPerfeita.getDescricao() ) );

        // Entries the helper reports as done get the finalizado_enviado background; others keep
        // the layout's default.
        if ( atividadeChecklistLojaPerfeitaUIHelper.foiExecutada( atividade, relacionamentoLojaPerfeita ) )
        {
            view.setBackgroundColor(activity.getResources().getColor(R.color.finalizado_enviado));
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<RelacionamentoLojaPerfeita> filtered = new ArrayList<>();

                // The query is lowercased with the app's locale so the match ignores case; the
                // incoming CharSequence must not be null.
                String chave = charSequence.toString().toLowerCase(Utils.getLocale());

                // An empty query hands back the backup list object itself rather than a copy.
                if(chave.isEmpty()) {
                    results.count = entidadesBackup.size();
                    results.values = entidadesBackup;
                } else {
                    for(RelacionamentoLojaPerfeita visita : entidadesBackup) {
                        // An entry matches if its id as text, its lowercased description or its
                        // lowercased code contains the key. For example, key "12" matches id 312
                        // or code "AB12". Description and code must be non-null.
                        if(visita.getId().toString().contains(chave) || visita.getDescricao().toLowerCase(Utils.getLocale()).contains(chave) || visita.getCodigo().toLowerCase(Utils.getLocale()).contains(chave))
                            filtered.add(visita);
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so entidades is only reassigned on the UI thread, just before the list
                // is told to redraw.
                entidades = (List<RelacionamentoLojaPerfeita>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
