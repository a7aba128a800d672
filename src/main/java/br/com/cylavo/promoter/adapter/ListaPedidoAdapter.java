/*
 * Lists orders as rows showing the client's CPF/CNPJ with company name, the order number (its id),
 * the finish time, the total with two decimals and whether the order was synchronized. Each row is
 * inflated fresh, its five views are looked up first, and they are then filled in the same order.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaPedidoAdapter extends BaseAdapter {

    private final List<Pedido> pedidos;
    private final Activity activity;

    public ListaPedidoAdapter(List<Pedido> pedidos, Activity activity) {
        this.pedidos = pedidos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pedidos.size();
    }

    @Override
    public Object getItem(int position) {
        return pedidos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Here the id is returned as is, without the narrowing to int that the other adapters
        // apply.
        return pedidos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Pedido pedido = pedidos.get(position);

        View view = activity.getLayoutInflater().inflate(R.layout.pedido_ui_linha, null);

        TextView tvCliente = (TextView) view.findViewById(R.id.pedido_ui_tv_cliente);
        TextView tvNumero = (TextView) view.findViewById(R.id.pedido_ui_tv_numero);
        TextView tvData = (TextView) view.findViewById(R.id.pedido_ui_tv_data);
        TextView tvTotal = (TextView) view.findViewById(R.id.pedido_ui_tv_total);
        TextView tvSincronizado = (TextView) view.findViewById(R.id.pedido_ui_tv_sincronizado);

        tvCliente.setText(pedido.getCliente().getColCpfCnpjComRazaoSocial());
        tvNumero.setText(activity.getString(R.string.str_pedido) + ": " + pedido.getId());
        // The date shown is getHoraFim, down to seconds, and its label comes from R.string.data
        // rather than str_data.
        tvData.setText(activity.getString(R.string.data) + ": " + Utils.formatarDate(pedido.getHoraFim(), "dd/MM/yyyy HH:mm:ss"));
        tvTotal.setText(activity.getString(R.string.str_total) + ": " + Utils.formatarDouble(pedido.getTotalPedido(), 2));
        // The sync flag maps to the localized yes or no string, the same way as in the
        // notification list.
        tvSincronizado.setText(activity.getString(R.string.str_sincronizado) + ": " + (pedido.getSincronizado() ? activity.getString(R.string.str_sim) : activity.getString(R.string.str_nao)));

        return view;
    }
}
