/*
 * Shows past standalone checklist runs as rows with the checklist model's description, the run
 * date and whether the run has been sent. The description is reached from the run through its
 * question to the model, so each run needs both set.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAvulso;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaExecucaoChecklistAvulsoAdapter extends BaseAdapter {

	private final List<ExecucaoModeloChecklistAvulso> execucoes;

	private final Activity activity;

	public ListaExecucaoChecklistAvulsoAdapter(
	        List<ExecucaoModeloChecklistAvulso> execucoes, Activity activity) {
		this.execucoes = execucoes;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return execucoes.size();
	}

	@Override
	public Object getItem(int position) {
		return execucoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return execucoes.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ExecucaoModeloChecklistAvulso execucao = execucoes.get(position);
		View view = activity.getLayoutInflater().inflate(
		        R.layout.execucao_checklist_avulso_ui_linha, null);
		TextView tvModelo = (TextView) view
		        .findViewById(R.id.execucao_checklist_avulso_ui_linha_tv_modelo);
		// Two-step chain: run to question to model; a run whose question or model is missing
		// cannot be drawn.
		tvModelo.setText(execucao.getModeloChecklistPergunta()
		        .getModeloChecklist().getDescricao());

		TextView tvDataExecucao = (TextView) view
		        .findViewById(R.id.execucao_checklist_avulso_ui_linha_tv_data);
		// Date only, without time, in day/month/year order.
		tvDataExecucao.setText(activity.getString(R.string.str_data) + ": "
		        + Utils.formatarDate(execucao.getDataHoraExecucao(),
		                "dd/MM/yyyy"));

		TextView tvStatus = (TextView) view
		        .findViewById(R.id.execucao_checklist_avulso_ui_linha_tv_status);
		// Status reads as the synchronized label once the run was sent, otherwise as the not-sent
		// label.
		tvStatus.setText(activity.getString(R.string.str_status)
		        + ": "
		        + (execucao.getSincronizado() ? activity
		                .getString(R.string.str_sincronizado) : activity
		                .getString(R.string.str_nao_enviado)));

		return view;
	}

}
