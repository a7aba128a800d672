/*
 * Feeds a spinner with the supplier list plus one leading placeholder row, so position 0 means no
 * choice and position n maps to list index n-1. getCount, getItem, getItemId and getView all apply
 * this same shift of one, and the Activity supplies both the layout inflater and the placeholder's
 * string resource.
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

public class SpinnerFornecedorAdapter extends BaseAdapter {
    private final List<Fornecedor> fornecedores;
    private final Activity activity;

    public SpinnerFornecedorAdapter(List<Fornecedor> fornecedores, Activity activity) {
        this.fornecedores = fornecedores;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One extra slot for the placeholder: an empty list still yields one row, and a list of 3
        // suppliers yields 4 rows.
        return fornecedores.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return fornecedores.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // The placeholder has no supplier behind it, so it reports id -1, matching the null that
        // getItem returns for position 0; callers must check for this before using a selection.
        if (position == 0) {
            return -1;
        } else {
            return fornecedores.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView)view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione_o_fornecedor));
        }
        else {
            Fornecedor fornecedor = fornecedores.get(position - 1);
            txtDescricao.setText(fornecedor.getDescricao());
        }
        return view1;
    }
}
