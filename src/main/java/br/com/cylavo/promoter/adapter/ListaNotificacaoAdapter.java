/*
 * Renders notifications as list rows whose content depends on the notification type id: types
 * 1000, 1001 and 1002 get their own handling of the client, comment, type and date lines, and
 * every other type shows the client plus a date taken either from the text in getNomeCliente or
 * from the first photo. The client, comment and type views are filled, shown or hidden across two
 * separate branch chains, so both chains must agree on which type uses which view. Every row ends
 * with a localized yes or no sync line.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaNotificacaoAdapter extends BaseAdapter {

    private final List<Notificacao> notificacoes;
    private final Activity activity;

    public ListaNotificacaoAdapter(List<Notificacao> notificacoes, Activity activity) {
        this.notificacoes = notificacoes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return notificacoes.size();
    }

    @Override
    public Object getItem(int position) {
        return notificacoes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return notificacoes.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Notificacao notificacao = notificacoes.get(position);

        View view = activity.getLayoutInflater().inflate(R.layout.notificacao_ui_linha, null);

        TextView tvCliente = (TextView) view.findViewById(R.id.notificacao_ui_tv_cliente);
        TextView tvComentario = (TextView) view.findViewById(R.id.notificacao_ui_tv_comentario);
        // For type 1000 the client line is hidden and the comment line shows the first photo's
        // promoter note. With no photos the comment view is still made visible but keeps the
        // layout's own text.
        if (notificacao.getTipoNotificacao().getId().intValue() == 1000){
            // FOTO DE QUILOMETRAGEM
            tvCliente.setVisibility(View.GONE);
            tvComentario.setVisibility(View.VISIBLE);
            if (!notificacao.getFotos().isEmpty()){
               tvComentario.setText(activity.getString(R.string.str_kilometragem) + ": " + notificacao.getFotos().get(0).getObsPromotor());
            }
        }else if (notificacao.getTipoNotificacao().getId().intValue() == 1001) {
            // REGISTRO DE PONTO
            tvCliente.setText(activity.getString(R.string.str_registro_ponto).toUpperCase());
        }else if (notificacao.getTipoNotificacao().getId().intValue() == 1002){
            // When a client object is attached, the line reads its CPF/CNPJ, then " - ", then its
            // company name. The same format is used in the fallback branch below.
            if (notificacao.getCliente() != null){
                // PASSAGEM DE ONIBUS COM CLIENTE
                tvCliente.setText(notificacao.getCliente().getCpfCnpj() + " - " + notificacao.getCliente().getRazaoSocial());
            }else {
                // PASSAGEM DE ONIBUS
                tvCliente.setText(activity.getString(R.string.str_passagem_onibus).toUpperCase());
            }

        }else {
            if(notificacao.getCliente() != null){
                tvCliente.setText(notificacao.getCliente().getCpfCnpj() + " - " + notificacao.getCliente().getRazaoSocial());
            }else{
                // With no client object, the free-text client name is shown instead.
                tvCliente.setText(String.valueOf(notificacao.getNomeCliente()));
            }
        }

        TextView tvTipo = (TextView) view.findViewById(R.id.notificacao_ui_tv_tipo);
        // The type line is filled for every type, and only type 1001 hides it again further down.
        tvTipo.setText(activity.getString(R.string.str_tipo_de_notificacao) + ": " + notificacao.getTipoNotificacao().getDescricao());

        // Types 1001 and 1002 take their date, with time of day, from getRegistroPonto. Type 1002
        // also shows the fare in the comment line, and that fare is read from getEnderecoCliente.
        // Type 1001 hides the type line instead.
        if (notificacao.getTipoNotificacao().getId().intValue() == 1001
                ||notificacao.getTipoNotificacao().getId().intValue() == 1002){

            // QUANDO EH REGISTRO DE PONTO OU PASSAGEM DE ONIBUS
            if (notificacao.getTipoNotificacao().getId().intValue() == 1002){
                tvComentario.setText(activity.getString(R.string.str_valor_passagem) + ": " + notificacao.getEnderecoCliente());
                tvComentario.setVisibility(View.VISIBLE);
            }else {
                tvTipo.setVisibility(View.GONE);
            }

            TextView tvData = (TextView) view.findViewById(R.id.notificacao_ui_tv_data);
            tvData.setText(activity.getString(R.string.str_data) + ": " +
                    Utils.formatarDate(notificacao.getRegistroPonto(), "dd/MM/yyyy HH:mm:ss"));

        }else {

            // Every other type, including 1000, reaches this branch. When there is neither a
            // checklist model nor a photo, the date view keeps its layout text.
            TextView tvData = (TextView) view.findViewById(R.id.notificacao_ui_tv_data);
            // For checklist notifications the date is read from getNomeCliente as text in
            // yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy HH:mm:ss; other types use the first
            // photo's date when there is one.
            if (notificacao.getTipoNotificacao().getModeloChecklist() != null){

                // QUANDO É UMA NOTIFICACAO COM MODELO CHECKLIST
                String data = Utils.formatarDate(Utils.parseDate(notificacao.getNomeCliente(),
                        "yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy HH:mm:ss");
                tvData.setText(activity.getString(R.string.str_data) + ": " + data);

            }else {

                // QUANDO NAO TIVER MODELO DE CHECKLIST, ONDE MOSTRAR A DATA DA FOTO
                if (!notificacao.getFotos().isEmpty()){
                    // Only the first photo in the list supplies the date, even when several photos
                    // are attached.
                    tvData.setText(activity.getString(R.string.str_data) + ": " +
                            Utils.formatarDate(((Foto) notificacao.getFotos().get(0)).getData(), "dd/MM/yyyy HH:mm:ss"));
                }
            }

        }

        TextView tvSincronizado = (TextView) view.findViewById(R.id.notificacao_ui_tv_sincronizado);
        // The sync flag maps to the localized yes or no string.
        tvSincronizado.setText(activity.getString(R.string.str_sincronizado) + ": " + (notificacao.getSincronizado() ? activity.getString(R.string.str_sim) : activity.getString(R.string.str_nao)));

        return view;
    }
}
