/*
 * Renders visit-route rows for a list view. Each row shows the client's document number and
 * company name, an optional standard-route line, the trade name, the address and the visit date.
 * Labels come from the activity's string resources. Every row is inflated anew, so any field left
 * untouched keeps the layout's default.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class RoteirosAdapter extends BaseAdapter {

    private final List<Roteiro> roteiros;
    private final Activity activity;
    /**
     * One formatter belongs to each adapter and is reused for every row's visit date as
     * day/month/four-digit year.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

    public RoteirosAdapter(List<Roteiro> roteiros, Activity activity) {
        this.roteiros = roteiros;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return roteiros.size();
    }

    @Override
    public Object getItem(int position) {
        return roteiros.get(position);
    }

    @Override
    public long getItemId(int position) {
        return roteiros.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Roteiro roteiro = roteiros.get(position);
        View linha = activity.getLayoutInflater().inflate(R.layout.roteiro_criado_ui_linha, null);

        TextView cnpjRazaoSocial = (TextView) linha.findViewById(R.id.lb_cnpj_razao_social);
        // getCliente is dereferenced without a check, so every route in the list must carry a
        // client.
        cnpjRazaoSocial.setText(roteiro.getCliente().getCpfCnpj() + " - " + roteiro.getCliente().getRazaoSocial());

        // The standard-route line is filled only when both the route and its description exist.
        // Otherwise the view keeps what the layout defines, since the row was just inflated.
        if (roteiro.getRoteiroPadrao() != null && roteiro.getRoteiroPadrao().getDescricao() != null) {
            TextView roteiroPadrao = (TextView) linha.findViewById(R.id.lb_roteiro_padrao);
            // Uses the locale from Utils.getLocale, giving label, id and description; id 7 with
            // description "Norte" gives "<label>: 7 - Norte". The %d conversion needs getId to
            // return an integral type.
            roteiroPadrao.setText(String.format(
                    Utils.getLocale(),
                    "%s: %d - %s",
                    activity.getString(R.string.str_roteiro_padrao),
                    roteiro.getRoteiroPadrao().getId(),
                    roteiro.getRoteiroPadrao().getDescricao())
            );
        }

        TextView fantasia = (TextView) linha.findViewById(R.id.lb_fantasia);
        // A missing trade name leaves only the label followed by ": ".
        fantasia.setText(activity.getString(R.string.str_fantasia)+": " + (roteiro.getCliente().getFantasia() != null ? roteiro.getCliente().getFantasia() : ""));

        TextView endereco = (TextView) linha.findViewById(R.id.lb_endereco);
        endereco.setText(activity.getString(R.string.str_endereco) + ": " + roteiro.getCliente().getEnderecoCompleto());

        TextView dataVisita = (TextView) linha.findViewById(R.id.lb_data_visita);
        // getDataVisita must not be null, because the formatter is given the value directly.
        dataVisita.setText(activity.getString(R.string.str_data_visita) + ": " + format.format(roteiro.getDataVisita()));

        return linha;
    }
}
