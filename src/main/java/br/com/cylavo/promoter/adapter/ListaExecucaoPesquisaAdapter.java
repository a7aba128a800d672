/*
 * Lists price surveys with the client's document and name, full address and date, and color-codes
 * each row by status and sync state. A survey in progress, a finished survey not yet sent and a
 * finished survey already sent each get their own background. Other statuses keep the layout's
 * default look.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaExecucaoPesquisaAdapter extends BaseAdapter {

	private final List<Pesquisa> pesquisas;

	private final Activity activity;

	public ListaExecucaoPesquisaAdapter(List<Pesquisa> pesquisas,
	        Activity activity) {
		this.pesquisas = pesquisas;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return pesquisas.size();
	}

	@Override
	public Object getItem(int position) {
		return pesquisas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return pesquisas.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Pesquisa pesquisa = pesquisas.get(position);
		View view = activity.getLayoutInflater().inflate(
		        R.layout.pesquisa_ui_linha, null);
		TextView tvCliente = (TextView) view
		        .findViewById(R.id.pesquisa_ui_linha_tv_cliente);
		// Client document and company name joined by " - ".
		tvCliente.setText(pesquisa.getCliente().getCpfCnpj() + " - "
		        + pesquisa.getCliente().getRazaoSocial());

		TextView tvEnderecoCliente = (TextView) view
		        .findViewById(R.id.pesquisa_ui_linha_tv_endereco);
		tvEnderecoCliente.setText(activity.getString(R.string.endereco) + ": "
		        + pesquisa.getCliente().getEnderecoCompleto());

		TextView tvData = (TextView) view
		        .findViewById(R.id.pesquisa_ui_linha_tv_data);
		tvData.setText(activity.getString(R.string.str_data) + ": "
		        + Utils.formatarDate(pesquisa.getData(), "dd/MM/yyyy"));

		// Checked in order: in progress first, then finished, split by the sync flag.
		if (pesquisa.getStatus().equals(StatusPesquisa.EXECUCAO)) {

			view.setBackgroundColor(activity.getResources().getColor(
			        R.color.em_execucao));
			// In-progress and unsent rows use white text; sent rows use black.
			tvCliente.setTextColor(Color.WHITE);
			tvEnderecoCliente.setTextColor(Color.WHITE);
			tvData.setTextColor(Color.WHITE);
		} else if (pesquisa.getStatus().equals(StatusPesquisa.FINALIZADA)
		        && !pesquisa.getSincronizado()) {
			view.setBackgroundColor(activity.getResources().getColor(
			        R.color.finalizado_promotor));
			tvCliente.setTextColor(Color.WHITE);
			tvEnderecoCliente.setTextColor(Color.WHITE);
			tvData.setTextColor(Color.WHITE);
		} else if (pesquisa.getStatus().equals(StatusPesquisa.FINALIZADA)
		        && pesquisa.getSincronizado()) {
			view.setBackgroundColor(activity.getResources().getColor(
			        R.color.finalizado_enviado));
			// Black text goes with the sent-row background, matching the two white-text cases
			// above.
			tvCliente.setTextColor(Color.BLACK);
			tvEnderecoCliente.setTextColor(Color.BLACK);
			tvData.setTextColor(Color.BLACK);
		}

		return view;
	}

}
