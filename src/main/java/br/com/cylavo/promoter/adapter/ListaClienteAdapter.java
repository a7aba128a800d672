/*
 * Renders clients as rows showing document number and company name, trade name and full address.
 * When hosted by ProcuraUI, it first refreshes each client's city through that screen's search,
 * then reads the address.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.ui.ProcuraUI;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaClienteAdapter extends BaseAdapter {

    private final List<Cliente> clientes;
    private final Activity activity;

    public ListaClienteAdapter(List<Cliente> clientes, Activity activity) {
        this.clientes = clientes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.clientes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.clientes.get(position);
    }

    @Override
    public long getItemId(int position) {
        Cliente cliente = this.clientes.get(position);
        return cliente.getId().intValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Cliente cliente = this.clientes.get(position);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        // A fresh row is inflated per call and the recycled view is not reused.
        View linha = inflater.inflate(R.layout.cliente_ui_linha, null);

        TextView razaoSocial = linha.findViewById(R.id.cliente_ui_tv_razao);
        razaoSocial.setText(cliente.getCpfCnpj() + " - " + cliente.getRazaoSocial());

        TextView fantasia = linha.findViewById(R.id.cliente_ui_tv_fantasia);
        // A missing trade name shows the label followed by an empty value.
        fantasia.setText(this.activity.getString(R.string.fantasia) + ": " + (cliente.getFantasia() != null ? cliente.getFantasia() : ""));

        if (activity instanceof ProcuraUI) {
            // The looked-up city is stored back on the Cliente in the shared list, so it persists
            // after the row is drawn. The client's current city must be non-null so its id can be
            // read. This step runs before the address text is read.
            cliente.setCidade(((ProcuraUI) activity).pesquisarCidade(cliente.getCidade().getId()));
        }

        TextView endereco = linha.findViewById(R.id.cliente_ui_tv_endereco);
        endereco.setText(this.activity.getString(R.string.str_endereco) + ": " + cliente.getEnderecoCompleto());

        return linha;

    }

}
