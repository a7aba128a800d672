package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists validity records: product, expiry date, quantity and batch. The client line is shown only
 * when mostrarCliente is true, that is when the list is not limited to one client.
 */
public class ListaAlertaVencimentoAdapter extends BaseAdapter {

    private final List<PesquisaValidade> pesquisasValidade;
    private final Activity activity;
    private final boolean mostrarCliente;

    public ListaAlertaVencimentoAdapter(List<PesquisaValidade> pesquisasValidade, Activity activity, boolean mostrarCliente) {
        this.pesquisasValidade = pesquisasValidade;
        this.activity = activity;
        this.mostrarCliente = mostrarCliente;
    }

    @Override
    public int getCount() {
        return pesquisasValidade.size();
    }

    @Override
    public Object getItem(int position) {
        return pesquisasValidade.get(position);
    }

    @Override
    public long getItemId(int position) {
        return pesquisasValidade.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PesquisaValidade pesquisaValidade = pesquisasValidade.get(position);

        View linha = activity.getLayoutInflater().inflate(R.layout.alerta_vencimento_ui_linha, null);

        if (pesquisaValidade.getProduto() != null) {
            TextView tvProduto = (TextView) linha.findViewById(R.id.alerta_vencimento_ui_linha_tv_produto);
            tvProduto.setText(pesquisaValidade.getProduto().getCodigo() + " - " + pesquisaValidade.getProduto().getDescricao());
        }

        TextView tvCliente = (TextView) linha.findViewById(R.id.alerta_vencimento_ui_linha_tv_cliente);
        if (mostrarCliente && pesquisaValidade.getCliente() != null) {
            tvCliente.setVisibility(View.VISIBLE);
            tvCliente.setText(pesquisaValidade.getCliente().getColCpfCnpjComRazaoSocial());
        } else tvCliente.setVisibility(View.GONE);

        StringBuilder builder = new StringBuilder(activity.getString(R.string.vencimento));
        builder.append(": ");
        builder.append(Utils.formatarDate(pesquisaValidade.getValidade(), "dd/MM/yyyy"));
        builder.append(" - ");
        builder.append(activity.getString(R.string.quantidade));
        builder.append(": ");
        builder.append(pesquisaValidade.getQuantidade());
        if (pesquisaValidade.getNumeroLote() != null && !pesquisaValidade.getNumeroLote().isEmpty()) {
            builder.append(" - Lote: ");
            builder.append(pesquisaValidade.getNumeroLote());
        }
        TextView tvVencimento = (TextView) linha.findViewById(R.id.alerta_vencimento_ui_linha_tv_vencimento);
        tvVencimento.setText(builder.toString());

        return linha;
    }
}
