/*
 * Renders one row per expense, showing the establishment, date and time, expense type, payment
 * form, value as currency, an optional photo tag and the sync state. One NumberFormat, built in
 * the constructor from Utils.getLocale, is reused by every getView call. Each label is prefixed
 * with a string resource read from the activity.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ListaDespesaAdapter extends BaseAdapter {

	private final List<Despesa> despesas;

	private final Activity activity;

	/**
	 * Currency format pinned to exactly two fraction digits. For example, 12.5 shows as 12.50 or
	 * 12,50 depending on the locale's separator, with that locale's currency symbol.
	 */
	private final NumberFormat numberFormat;

	public ListaDespesaAdapter(List<Despesa> despesas, Activity activity) {
		this.despesas = despesas;
		this.activity = activity;

		Locale locale = Utils.getLocale();
		numberFormat = NumberFormat.getCurrencyInstance(locale);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
	}

	@Override
	public int getCount() {
		return despesas.size();
	}

	@Override
	public Object getItem(int position) {
		return despesas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return despesas.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Despesa despesa = despesas.get(position);
		View view = activity.getLayoutInflater().inflate(
		        R.layout.despesa_ui_linha, null);

		TextView tvEstabelescimento = (TextView) view
		        .findViewById(R.id.despesa_ui_linha_tv_estabelescimento);
		tvEstabelescimento.setText(despesa.getEstabelecimento());

		TextView tvData = (TextView) view
		        .findViewById(R.id.despesa_ui_linha_tv_data);
		// Full timestamp down to the second, in day/month/year order.
		tvData.setText(activity.getString(R.string.str_data) + ": "
		        + Utils.formatarDate(despesa.getData(), "dd/MM/yyyy HH:mm:ss"));

		TextView tvTipoDespesa = (TextView) view
		        .findViewById(R.id.despesa_ui_linha_tv_tipo_despesa);
		tvTipoDespesa.setText(activity.getString(R.string.str_tipo) + ":"
		        + despesa.getTipoDespesa().getDescricao());

		TextView tvFormaPagamento = (TextView) view
		        .findViewById(R.id.despesa_ui_linha_tv_forma_pagamento);
		tvFormaPagamento.setText(activity.getString(R.string.str_pagamento)
		        + ": " + despesa.getFormaPagamento().toString());

		TextView tvValor = (TextView) view
		        .findViewById(R.id.despesa_ui_linha_tv_valor);
		tvValor.setText(activity.getString(R.string.valor) + ": "
		        + numberFormat.format(despesa.getValor()));

		TextView tvTagFoto = (TextView) view
		        .findViewById(R.id.despesa_ui_linha_tv_tag_foto);
		// Each expense is expected to carry a Foto object; only its tag may be null, and then the
		// tag line is hidden.
		if (despesa.getFoto().getTagFoto() != null) {
			tvTagFoto.setText("TagFoto: "
			        + despesa.getFoto().getTagFoto().getDescricao());
		} else {
			tvTagFoto.setVisibility(View.GONE);
		}

		TextView tvSincronizado = (TextView) view
		        .findViewById(R.id.despesa_ui_linha_tv_sincronizado);
		// The sync flag is shown as the localized yes or no string.
		tvSincronizado.setText(activity.getString(R.string.str_sincronizado)
		        + ": "
		        + (despesa.getSincronizado() ? activity
		                .getString(R.string.str_sim) : activity
		                .getString(R.string.str_nao)));

		return view;
	}

}
