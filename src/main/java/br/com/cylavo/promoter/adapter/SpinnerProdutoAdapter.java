/*
 * Shows products in a spinner after a "select" prompt at position 0, shifting every other position
 * down by one to reach the product list. The count, item and id methods use the same shift, and
 * getView picks the label format from the product's id.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerProdutoAdapter extends BaseAdapter {
    private final List<Produto> produtos;
    private final Activity activity;

    public SpinnerProdutoAdapter(List<Produto> produtos, Activity activity) {
        this.produtos = produtos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Adds the prompt row in front of the products, e.g. 5 products give 6 rows.
        return produtos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return produtos.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // The prompt row reports id -1 and a null item, so a selection at position 0 carries no
        // product.
        if (position == 0) {
            return -1;
        } else {
            return produtos.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView)view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione));
        }
        else {
            Produto produto = produtos.get(position - 1);
            // A product with id 0 shows only its description; otherwise code and description are
            // joined, e.g. code 40 and "Soap" give "40 - Soap".
            txtDescricao.setText((produto.getId() == 0) ? produto.getDescricao() : produto.getCodigo() + " - " + produto.getDescricao());
        }
        return view1;
    }
}
