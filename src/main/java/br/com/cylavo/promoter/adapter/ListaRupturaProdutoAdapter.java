/*
 * Lists products as checkable rows, where checking a product asks for a rupture reason in a dialog
 * and unchecking removes it. rupturaProdutoUI holds the chosen product and reason pairs:
 * existeProduto returns the reason stored for a product, or null, and that value drives each row's
 * checked state, reason text and colours. After every change, refresh rebuilds all rows from
 * rupturaProdutoUI, so the list always shows the stored pairs.
 */
package br.com.cylavo.promoter.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.ui.RupturaProdutoUI;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaRupturaProdutoAdapter extends BaseAdapter {

    private final List<Produto> produtos;
    private final List<MotivoRuptura> motivosRuptura;
    private final RupturaProdutoUI rupturaProdutoUI;
    /**
     * Holds the dialog that is currently open, so its click handler can close it once a reason is
     * picked.
     */
    private AlertDialog alerta = null;

    public ListaRupturaProdutoAdapter(List<Produto> produtos, List<MotivoRuptura> motivosRuptura, RupturaProdutoUI rupturaProdutoUI) {
        this.produtos = produtos;
        this.motivosRuptura = motivosRuptura;
        this.rupturaProdutoUI = rupturaProdutoUI;
    }

    @Override
    public int getCount() {
        return produtos.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        final Produto produto = produtos.get(position);
        // A non-null reason means the product is already marked as a rupture, and the same value
        // gives the text shown on the row.
        final MotivoRuptura ruptura = rupturaProdutoUI.existeProduto(produto);


        LayoutInflater inflater = rupturaProdutoUI.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so the row's state
        // comes only from existeProduto.
        View inflate = inflater.inflate(R.layout.ruptura_produto_ui_linha, null);

        final CheckBox cbSelecao = (CheckBox) inflate.findViewById(R.id.ruptura_produto_ui_linha_cb_selecao);
        // The box is checked before the listener is attached, so restoring a saved product does
        // not open the reason dialog.
        if (ruptura != null) {
            cbSelecao.setChecked(true);
        }
        cbSelecao.setText(produto.getDescricao());
        cbSelecao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking a box does not store anything yet. The product is added only after
                    // a reason is picked in the dialog.
                    exibirMotivosRuptura(produto);
                } else {
                    rupturaProdutoUI.removerProduto(produto);
                    refresh();
                }
            }
        });
        // Marked rows show "motivo: reason" and use white text on the rupture background.
        if (ruptura != null) {
            TextView tvMotivo = (TextView) inflate.findViewById(R.id.ruptura_produto_ui_linha_tv_motivo);
            tvMotivo.setVisibility(View.VISIBLE);
            tvMotivo.setText(rupturaProdutoUI.getString(R.string.str_motivo) + ": " + ruptura.getDescricao());
            int colo = rupturaProdutoUI.getResources().getColor(R.color.ruptura);
            inflate.setBackgroundColor(colo);
            int white = rupturaProdutoUI.getResources().getColor(R.color.white);
            cbSelecao.setTextColor(white);
            tvMotivo.setTextColor(white);
        }

        return inflate;
    }

    public void exibirMotivosRuptura(final Produto produto) {
        // The dialog's choices are the motivosRuptura passed to the constructor, each drawn with
        // the ruptura_produto_alerta layout.
        final ArrayAdapter<MotivoRuptura> adapter = new ArrayAdapter<MotivoRuptura>(rupturaProdutoUI, R.layout.ruptura_produto_alerta, motivosRuptura);
        final AlertDialog.Builder builder = new AlertDialog.Builder(rupturaProdutoUI);
        builder.setTitle(rupturaProdutoUI.getString(R.string.str_motivo_ruptura));
        // The second argument is the index of the preselected item, so the first reason appears
        // selected when the dialog opens. Tapping any item stores that reason for the product,
        // closes the dialog and rebuilds the list.
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rupturaProdutoUI.adicionarProduto(produto, adapter.getItem(which));
                // alerta is assigned before show below, so it refers to this dialog by the time
                // the user can tap.
                alerta.dismiss();
                refresh();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling stores nothing. Rebuilding the rows redraws the box the user checked
                // from whatever existeProduto now returns for that product.
                refresh();
            }
        });

        alerta = builder.create();
        alerta.show();
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }
}
