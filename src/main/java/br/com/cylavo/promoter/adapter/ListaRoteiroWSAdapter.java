/*
 * Lists roteiros on RoteiroExecutarUI with a download button in each row. getView fills in the
 * client document and company name, the trade name and the street address. The button passes the
 * row's roteiro to the host's baixarRoteiro, so the adapter itself performs no download work.
 */
package br.com.cylavo.promoter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.ui.RoteiroExecutarUI;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaRoteiroWSAdapter extends BaseAdapter {

    private final List<Roteiro> roteiros;
    private final RoteiroExecutarUI roteiroExecutarUI;


    public ListaRoteiroWSAdapter(List<Roteiro> roteiros,
                                 RoteiroExecutarUI roteiroExecutarUI) {
        this.roteiros = roteiros;
        this.roteiroExecutarUI = roteiroExecutarUI;


    }


    public int getCount() {
        return roteiros.size();
    }

    public Object getItem(int position) {
        return roteiros.get(position);
    }

    public long getItemId(int position) {
        // The row id is the roteiro id through intValue() widened to long; a null id throws
        // NullPointerException.
        return roteiros.get(position).getId().intValue();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Declared final so the download listener can capture the roteiro of this row.
        final Roteiro roteiro = roteiros.get(position);

        LayoutInflater layoutInflater = roteiroExecutarUI.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.roteiro_executar_ui_linha, null);

        TextView tv_razao = (TextView) view.findViewById(
                R.id.roteiro_executar_ui_tv_razao);
        // Every roteiro must have a non-null client, since it is read here without a check.
        tv_razao.setText(roteiro.getCliente().getCpfCnpj() + " - " + roteiro.getCliente().getRazaoSocial());

        TextView tv_fantasia = (TextView) view.findViewById(
                R.id.roteiro_executar_ui_tv_fantasia);
        tv_fantasia.setText(roteiroExecutarUI.getString(R.string.str_fantasia) + ": " +
                (roteiro.getCliente().getFantasia() != null ? roteiro.getCliente().getFantasia() : ""));

        TextView tv_endereco = (TextView) view.findViewById(
                R.id.roteiro_executar_ui_tv_endereco);
        // Shows only getEndereco, not the full address used by the other roteiro adapters; a null
        // address leaves the label followed by ": ".
        tv_endereco.setText(roteiroExecutarUI.getString(R.string.str_endereco) + ": " +
                (roteiro.getCliente().getEndereco() != null ? roteiro.getCliente().getEndereco() : ""));

        ImageButton ib_baixar = (ImageButton) view.findViewById(
                R.id.roteiro_executar_ui_ib_baixar);
        // The listener is bound to this row's roteiro when the row is built, and since each call
        // inflates a new row, every button targets the roteiro at its own position.
        ib_baixar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                roteiroExecutarUI.baixarRoteiro(roteiro);
            }
        });
        return view;
    }
}
