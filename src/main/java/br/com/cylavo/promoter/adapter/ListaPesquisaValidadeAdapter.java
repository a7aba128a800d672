/*
 * Lists products for a validity or price survey and shows, under each product, the survey entries
 * already recorded for it. The mode is fixed at construction: a non-null validity list shows
 * expiry dates and quantities, otherwise a non-null price list shows prices, and with both null
 * only the product line appears. For each row, matching entries are found by scanning the shared
 * list for that row's product, and a row with at least one entry gets the finished color. Callers
 * change those lists and then call refresh to redraw.
 */
package br.com.cylavo.promoter.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.ui.PesquisaValidadeAtividadeUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ListaPesquisaValidadeAdapter extends BaseAdapter {

    private final PesquisaValidadeAtividadeUI pesquisaValidadeAtividadeUI;
    private final List<Produto> produtos;
    private final List<PesquisaValidade> pesquisasValidade;
    private final List<PesquisaPreco> pesquisasPreco;
    private final AlertDialog alerta = null;

    public ListaPesquisaValidadeAdapter(List<Produto> produtos, PesquisaValidadeAtividadeUI pesquisaValidadeAtividadeUI, List<PesquisaValidade> pesquisasValidade, List<PesquisaPreco> pesquisasPreco) {

        this.produtos = produtos;
        this.pesquisaValidadeAtividadeUI = pesquisaValidadeAtividadeUI;
        this.pesquisasValidade = pesquisasValidade;
        this.pesquisasPreco = pesquisasPreco;
    }

    @Override
    public int getCount() {
        // A null product list counts as zero rows, so getView is never asked for a position in
        // that case.
        return produtos == null ? 0 : produtos.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        final Produto produto = produtos.get(position);

        View view = pesquisaValidadeAtividadeUI.getLayoutInflater().inflate(R.layout.pesquisa_validade_ui_linha, null);

        final TextView produtoDescricao = (TextView) view.findViewById(R.id.pesquisa_validade_ui_linha_produto);

        // The product line is the code, " - " and the description, followed by " - " and the
        // family description only when both the family and its description exist. For example,
        // "123 - Coffee 500g - Beverages".
        final StringBuilder builder = new StringBuilder(produto.getCodigo());
        builder.append(" - ");
        builder.append(produto.getDescricao());

        if (produto.getFamilia() != null && produto.getFamilia().getDescricao() != null){
            builder.append(" - ");
            builder.append(produto.getFamilia().getDescricao());
        }
        produtoDescricao.setText(builder.toString());

        // When both survey lists are given, the validity list takes precedence; the price branch
        // runs only when the validity list is null.
        if(pesquisasValidade != null) {
            //Pesquisa validade
            final List<PesquisaValidade> pesquisas = getPesquisas(produto);
            for (int i = 0; i < pesquisas.size(); i ++){

                // Entry i goes into the view tagged pesquisa_validade_ui_linha_pesquisa_(i+1), so
                // the third entry uses tag ..._3. The layout must carry one tagged view per entry,
                // because findViewWithTag returns null when a tag is absent.
                final TextView tvPesquisa = (TextView) view.findViewWithTag("pesquisa_validade_ui_linha_pesquisa_" + (i + 1));

                final StringBuilder builder2 = new StringBuilder(view.getContext().getString(R.string.vencimento));
                builder2.append(": ");
                builder2.append(Utils.formatarDate(pesquisas.get(i).getValidade(), "dd/MM/yyyy"));
                builder2.append(" - ");
                builder2.append(view.getContext().getString(R.string.quantidade));
                builder2.append(": ");
                builder2.append(pesquisas.get(i).getQuantidade());

                tvPesquisa.setText(builder2.toString());
                tvPesquisa.setVisibility(View.VISIBLE);
            }
            // The background switches to the finished color only when the product has at least one
            // entry; otherwise the layout's background stays.
            if (pesquisas.size() > 0) view.setBackgroundColor(view.getContext().getResources().getColor(R.color.finalizado_enviado));
        } else if(this.pesquisasPreco != null){
            //Pesquisa preço
            final List<PesquisaPreco> pesquisas = getPesquisasPreco(produto);
            for (int i = 0; i < pesquisas.size(); i ++){

                final TextView tvPesquisa = (TextView) view.findViewWithTag("pesquisa_validade_ui_linha_pesquisa_" + (i + 1));

                final StringBuilder builder2 = new StringBuilder(view.getContext().getString(R.string.preco));
                builder2.append(": ");
                builder2.append(pesquisas.get(i).getPrecoNosso());

                tvPesquisa.setText(builder2.toString());
                tvPesquisa.setVisibility(View.VISIBLE);
            }
            if (pesquisas.size() > 0) view.setBackgroundColor(view.getContext().getResources().getColor(R.color.finalizado_enviado));
        }

        return view;
    }

    /**
     * Redraws all rows after the caller has changed the shared product or survey lists.
     */
    public void refresh(){
        this.notifyDataSetChanged();
    }

    /**
     * Scans the whole validity list and keeps, in list order, the entries whose product is equal
     * to this row's product by Produto.equals. It runs once per row drawn, so the cost grows with
     * the number of rows times the number of entries.
     */
    private List<PesquisaValidade> getPesquisas(Produto produto){

        List<PesquisaValidade> pesquisas = new ArrayList<>();

        for (PesquisaValidade pesquisa : pesquisasValidade){
            if (produto.equals(pesquisa.getProduto())){
                pesquisas.add(pesquisa);
            }
        }
        return pesquisas;
    }

    /**
     * Works the same way as getPesquisas, but scans the price list.
     */
    private List<PesquisaPreco> getPesquisasPreco(Produto produto){

        List<PesquisaPreco> pesquisas = new ArrayList<>();

        for (PesquisaPreco pesquisa : pesquisasPreco){
            if (produto.equals(pesquisa.getProduto())){
                pesquisas.add(pesquisa);
            }
        }
        return pesquisas;
    }
}
