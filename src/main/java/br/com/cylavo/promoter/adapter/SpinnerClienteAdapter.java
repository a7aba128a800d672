/*
 * Presents clients in a spinner using a two-line layout, with a prompt at position 0 whose item is
 * null and whose id is -1. Client rows show the document number and company name on the first line
 * and the full address on the second. Position p reads list index p - 1.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerClienteAdapter extends BaseAdapter {

    private final List<Cliente> clientes;
    private final Activity activity;

    public SpinnerClienteAdapter(List<Cliente> clientes, Activity activity) {
        this.clientes = clientes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return clientes.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0)
            return null;
        else
            return clientes.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        if(position == 0)
            return -1;
        else
            return clientes.get(position - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = activity.getLayoutInflater().inflate(R.layout.spinner_cliente, null);
        TextView tvRazaoSocial = (TextView) linha.findViewById(R.id.spinner_cliente_tv_razao_social);
        TextView tvEndereco = (TextView) linha.findViewById(R.id.spinner_cliente_tv_endereco);
        if(position == 0){
            // The prompt is a plural resource whose quantity is 1 when Utils.isAgencia() is true
            // and 2 otherwise, so the two cases select different plural forms. The address line is
            // not set here and keeps its layout default.
            tvRazaoSocial.setText(activity.getResources().getQuantityString(R.plurals.descricao_selecione_o_cliente, Utils.isAgencia() ? 1 : 2));
        } else {
            Cliente cliente = clientes.get(position - 1);
            String codigoCliente = cliente.getCpfCnpj();
            tvRazaoSocial.setText(codigoCliente + " - " + cliente.getRazaoSocial());
            // The address line joins the endereco string, ": " and the client's full address.
            tvEndereco.setText(new StringBuilder(activity.getString(R.string.endereco)).append(": ").append(cliente.getEnderecoCompleto()).toString());
        }
        return linha;
    }
}
