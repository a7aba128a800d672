/*
 * Shows product survey entries as rows that display the product description, the expiry date
 * formatted as day/month/year, and the quantity. Each field is filled only when its value is
 * non-null, and otherwise the layout's default text stays in place.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.PesquisaProduto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class PesquisaProdutosAdapter extends BaseAdapter {

    private final List<PesquisaProduto> pesquisaProdutos;
    private final Activity activity;

    public PesquisaProdutosAdapter(List<PesquisaProduto> pesquisaProdutos, Activity activity) {
        this.pesquisaProdutos = pesquisaProdutos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pesquisaProdutos.size();
    }

    @Override
    public Object getItem(int position) {
        return pesquisaProdutos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is returned without the intValue narrowing that the other list adapters apply.
        return pesquisaProdutos.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PesquisaProduto pesquisaProduto = pesquisaProdutos.get(position);

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored.
        View v = inflater.inflate(R.layout.pesquisa_produto_ui_linha, null);

        if (pesquisaProduto.getProduto() != null) {
            TextView tvProduto = (TextView) v.findViewById(R.id.pesquisa_produto_ui_linha_tv_produto);
            tvProduto.setText(pesquisaProduto.getProduto().getDescricao());
        }

        if (pesquisaProduto.getValidade() != null) {
            TextView tvValidade = (TextView) v.findViewById(R.id.pesquisa_produto_ui_linha_tv_validade);
            // Utils.formatarDate receives the same two-digit day and month pattern that
            // PesquisaPrecoAdapter uses.
            tvValidade.setText(Utils.formatarDate(pesquisaProduto.getValidade(), "dd/MM/yyyy"));
        }

        if (pesquisaProduto.getQuantidade() != null) {
            TextView tvQuantidade = (TextView) v.findViewById(R.id.pesquisa_produto_ui_linha_tv_quantidade);
            // String.valueOf turns the quantity into plain text, with no grouping or unit.
            tvQuantidade.setText(String.valueOf(pesquisaProduto.getQuantidade()));
        }

        return v;
    }
}
