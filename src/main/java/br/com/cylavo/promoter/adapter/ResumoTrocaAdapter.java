/*
 * Shows one summary row per exchange record in a list view, inflating a new row for each position.
 * Each row holds the company name, trade name, month, average sales, average exchanges and a
 * percentage, all read straight from the list passed to the constructor. Nothing is cached between
 * calls, so every getView reads the record's current values.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.ResumoTroca;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class ResumoTrocaAdapter extends BaseAdapter {

    private final List<ResumoTroca> resumoTrocas;
    private final Activity activity;

    public ResumoTrocaAdapter(List<ResumoTroca> resumoTrocas, Activity activity) {
        this.resumoTrocas = resumoTrocas;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return resumoTrocas.size();
    }

    @Override
    public Object getItem(int position) {
        return resumoTrocas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return resumoTrocas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResumoTroca resumoTroca = resumoTrocas.get(position);
        View linha = activity.getLayoutInflater().inflate(R.layout.list_view_resumo_troca_ui_linha, null);

        TextView razaoSocial = (TextView) linha.findViewById(R.id.tv_resumo_troca_razao_social);
        razaoSocial.setText(resumoTroca.getRazaoSociial());

        TextView fantasia = (TextView) linha.findViewById(R.id.tv_resumo_troca_fantasia);
        // A null trade name is shown as empty text instead of passing null to setText.
        fantasia.setText(resumoTroca.getFantasia() != null ? resumoTroca.getFantasia() : "");

        TextView data = (TextView) linha.findViewById(R.id.tv_resumo_troca_data_valor);
        // Only the month and four-digit year are shown, so records from the same month display the
        // same value; getData must not be null here.
        data.setText(new SimpleDateFormat("MM/yyyy").format(resumoTroca.getData()));

        TextView mediaVenda = (TextView) linha.findViewById(R.id.tv_resumo_troca_media_venda_valor);
        // Both averages get the "R$ " prefix and two decimal places from Utils.formatarDouble.
        mediaVenda.setText("R$ " + Utils.formatarDouble(resumoTroca.getMediaVenda(), 2));

        TextView mediaTroca = (TextView) linha.findViewById(R.id.tv_resumo_troca_media_troca_valor);
        mediaTroca.setText("R$ " + Utils.formatarDouble(resumoTroca.getMediaTroca(), 2));

        TextView percentual = (TextView) linha.findViewById(R.id.tv_resumo_troca_percentual_valor);
        // getPercentual holds a fraction that is scaled by 100 here: 0.1234 becomes 12.34 and is
        // shown as "12.34%". The decimal separator follows the device's default locale, so a
        // Portuguese locale gives "12,34%".
        percentual.setText(String.format("%.2f", resumoTroca.getPercentual() * 100) + "%");

        return linha;
    }
}
