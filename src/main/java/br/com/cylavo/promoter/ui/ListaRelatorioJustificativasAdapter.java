/*
 * Binds a list of non-visit justifications to report rows, one row per item, with ids taken from
 * each item's getId. getView fills the promoter, client, city and state, reason, collaborator and
 * reviewer comments, reviewer name, visit date and justification timestamp. Each of these is set
 * only when its value is non-null. The reviewer labels start hidden and are shown only when their
 * value exists.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class ListaRelatorioJustificativasAdapter extends BaseAdapter {

    private final List<JustificativaNaoVisita> justificativaNaoVisitas;
    private final Activity activity;
    /**
     * Used for both the visit date and the date part of the justification timestamp; dataHora
     * supplies only the hour and minute.
     */
    SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale());
    SimpleDateFormat dataHora = new SimpleDateFormat("HH:mm", Utils.getLocale());

    public ListaRelatorioJustificativasAdapter(List<JustificativaNaoVisita> justificativaNaoVisitas, Activity activity) {
        this.justificativaNaoVisitas = justificativaNaoVisitas;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return justificativaNaoVisitas.size();
    }

    @Override
    public Object getItem(int i) {
        return justificativaNaoVisitas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The list order sets the positions, while the id comes from the model.
        return justificativaNaoVisitas.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        JustificativaNaoVisita justificativaNaoVisita = justificativaNaoVisitas.get(i);
        // A new row is inflated on every call and the passed-in view is not reused, so each row
        // starts from the layout's defaults.
        View v = activity.getLayoutInflater().inflate(R.layout.relatorio_justificativa_nao_visita_ui_linha, null);

        // getRoteiro() is dereferenced without a check here and below, so each item needs a route;
        // only the promoter, client, city and state inside it are null-checked.
        if (justificativaNaoVisita.getRoteiro().getPromotor() != null) {
            TextView tvNomePromotor = (TextView) v.findViewById(R.id.tv_nome_promotor);
            tvNomePromotor.setText(justificativaNaoVisita.getRoteiro().getPromotor().getNome());
        }
        TextView lbCliente = (TextView) v.findViewById(R.id.lb_cliente);
        // Quantity 1 picks the singular form of the client label when Utils.isAgencia() is true,
        // and 2 picks the plural form otherwise.
        lbCliente.setText(activity.getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2));
        if (justificativaNaoVisita.getRoteiro().getCliente() != null) {
            TextView tvNomeCliente = (TextView) v.findViewById(R.id.tv_nome_cliente);
            tvNomeCliente.setText(justificativaNaoVisita.getRoteiro().getCliente().getColCpfCnpjComRazaoSocial());
            if (justificativaNaoVisita.getRoteiro().getCliente().getCidade() != null) {
                TextView tvCidade = (TextView) v.findViewById(R.id.tv_cidade);
                tvCidade.setText(justificativaNaoVisita.getRoteiro().getCliente().getCidade().getNome());
                if (justificativaNaoVisita.getRoteiro().getCliente().getCidade().getEstado() != null) {
                    // Appends the state abbreviation to the city name, giving text such as
                    // "Campinas - SP"; a city without a state keeps just its name.
                    tvCidade.setText(tvCidade.getText() + " - " + justificativaNaoVisita.getRoteiro().getCliente().getCidade().getEstado().getSigla());
                }
            }
        }
        if (justificativaNaoVisita.getMotivoNaoVisita() != null) {
            TextView tvMotivo = (TextView) v.findViewById(R.id.tv_motivo);
            tvMotivo.setText(justificativaNaoVisita.getMotivoNaoVisita().getDescricao());
        }
        if (justificativaNaoVisita.getComentario() != null) {
            TextView tvComentarioColaborador = (TextView) v.findViewById(R.id.tv_comentario_colaborador);
            tvComentarioColaborador.setText(justificativaNaoVisita.getComentario());
        }
        // The label is hidden first and shown only when a reviewer comment exists, so rows without
        // a review show no empty caption.
        TextView lbComentarioRevisor = (TextView) v.findViewById(R.id.lb_comentario_revisor);
        lbComentarioRevisor.setVisibility(View.GONE);
        if (justificativaNaoVisita.getComentarioRevisor() != null) {
            TextView tvComentarioRevisor = (TextView) v.findViewById(R.id.tv_comentario_revisor);
            tvComentarioRevisor.setText(justificativaNaoVisita.getComentarioRevisor());
            lbComentarioRevisor.setVisibility(View.VISIBLE);
        }
        TextView lbUsuarioRevisor = (TextView) v.findViewById(R.id.lb_usuario_revisor);
        lbUsuarioRevisor.setVisibility(View.GONE);
        if (justificativaNaoVisita.getNomeRevisor() != null) {
            TextView tvUsuarioRevisor = (TextView) v.findViewById(R.id.tv_usuario_revisor);
            tvUsuarioRevisor.setText(justificativaNaoVisita.getNomeRevisor());
            lbUsuarioRevisor.setVisibility(View.VISIBLE);
        }
        if (justificativaNaoVisita.getRoteiro().getDataVisita() != null) {
            TextView tvDataVisita = (TextView) v.findViewById(R.id.tv_data_visita);
            tvDataVisita.setText(data.format(justificativaNaoVisita.getRoteiro().getDataVisita()));
        }
        if (justificativaNaoVisita.getDataHora() != null) {
            TextView tvJustificativa = (TextView) v.findViewById(R.id.tv_justificativa);
            // Combines both formatters into "dd/MM/yyyy HH:mm", using the same Date for both
            // parts.
            tvJustificativa.setText(data.format(justificativaNaoVisita.getDataHora()) + " " + dataHora.format(justificativaNaoVisita.getDataHora()));
        }


        return v;
    }


}
