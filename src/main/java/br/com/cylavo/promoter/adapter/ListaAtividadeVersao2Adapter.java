/*
 * Builds the rows of the activity list shown by AtividadeVersao2UI, combining each Atividade with
 * data looked up through AtividadeUIHelper: mandatory marks, photo password, service time and
 * sub-activities. The duplicate, remove and sub-activity buttons each make the row's activity the
 * UI's current one before acting. getView highlights the row whose activity matches that current
 * one. Which buttons appear depends on Promoter.UND and on the activity's id, execution state and
 * type id.
 */
package br.com.cylavo.promoter.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.helper.AtividadeUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TempoAtendimento;
import br.com.cylavo.promoter.ui.AtividadeVersao2UI;
import br.com.cylavo.promoter.ui.FotoViewUI;
import br.com.cylavo.promoter.ui.SubAtividadeUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class ListaAtividadeVersao2Adapter extends BaseAdapter {

    private final List<Atividade> atividades;
    private final AtividadeVersao2UI atividadeUI;
    private final AtividadeUIHelper atividadeUIHelper;

    public ListaAtividadeVersao2Adapter(List<Atividade> atividades, AtividadeVersao2UI atividadeUI, AtividadeUIHelper atividadeUIHelper) {
        this.atividades = atividades;
        this.atividadeUI = atividadeUI;
        this.atividadeUIHelper = atividadeUIHelper;
    }

    @Override
    public int getCount() {
        return this.atividades.size();
    }

    @Override
    public Object getItem(int position) {
        return this.atividades.get(position);
    }

    @Override
    public long getItemId(int position) {
        Atividade atividade = this.atividades.get(position);
        return atividade.getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Atividade atividade = this.atividades.get(position);
        // Each call inflates a new row from the same layout as the simpler activity list and
        // ignores the recycled view. The visibility defaults below therefore start from the layout
        // every time.
        View linha = atividadeUI.getLayoutInflater().inflate(R.layout.atividade_ui_linha, null);

        ImageView fotoProduto = linha.findViewById(R.id.atividade_ui_foto_produto);

        fotoProduto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check runs at click time, so taps are ignored when the product has no photo.
                // The viewer receives the product path and a display-only flag.
                if (atividade.getProduto() != null && atividade.getProduto().getFoto() != null) {
                    Intent intent = new Intent(atividadeUI, FotoViewUI.class);
                    intent.putExtra("FOTO_S3", atividade.getProduto().getPath());
                    intent.putExtra("APENAS EXIBICAO", true);
                    atividadeUI.startActivity(intent);
                }
            }

        });

        // The product image starts hidden and is shown for any activity with a product. A picture
        // is loaded only when the product has a photo, using a presigned URL generated from the
        // product path.
        fotoProduto.setVisibility(View.GONE);
        if (atividade.getProduto() != null) {
            fotoProduto.setVisibility(View.VISIBLE);
            if (atividade.getProduto().getFoto() != null) {
                Glide.with(atividadeUI.getBaseContext())
                        .load(Utils.generatePresignedUrlRequest(atividade.getProduto().getPath()))
                        .centerCrop()
                        .into(fotoProduto);
            }
        }

        TextView descricao = linha.findViewById(R.id.atividade_ui_tv_descricao);
        // Rows are numbered from 1. For example, position 0 with a mandatory mark and family
        // "bebidas" reads "1 - * Description - BEBIDAS".
        StringBuilder builder = new StringBuilder((position + 1) + " - ");
        if (Promoter.UND.equals("milton") && atividade.getTipoAtividade().getObrigatorio()) {
            builder.append("* ");
        } else if (atividade.getQuantidadeMinimaExecucaoSemana() > 0) {
            Roteiro roteiro = atividade.getRoteiroRotina().getRoteiro();
            if (roteiro != null) {
                boolean isObrigatoria = atividadeUIHelper.isObrigatoriaPorQuantidadeMinima(roteiro.getCliente(), roteiro.getDataVisita(), atividade);
                if (isObrigatoria) {
                    builder.append("* ");
                }
            }
        }
        builder.append(atividade.getDescricao());
        if (atividade.getProduto() != null && atividade.getProduto().getFamilia() != null && atividade.getProduto().getFamilia().getDescricao() != null) {
            builder.append(" - ").append(atividade.getProduto().getFamilia().getDescricao().toUpperCase(Utils.getLocale()));
        }
        descricao.setText(builder.toString());

        TextView minimoExecucao = linha.findViewById(R.id.atividade_ui_tv_minimo_execucao);
        // Only type id 8 with a positive weekly minimum shows the count. For example, 3 gives " (3
        // ", then the plural form chosen for 3, then the frequency, then ")".
        if (atividade.getTipoAtividade().getId().equals(8) && atividade.getQuantidadeMinimaExecucaoSemana() > 0) {
            minimoExecucao.setText(" (" + atividade.getQuantidadeMinimaExecucaoSemana() + " " + atividadeUI.getResources().getQuantityString(R.plurals.plural_vez, atividade.getQuantidadeMinimaExecucaoSemana()) + " " + atividade.getFrequenciaQuantidadeMinimaExecucao() + ")");
            minimoExecucao.setVisibility(View.VISIBLE);
        }

        TextView tipoAtividade = linha.findViewById(R.id.atividade_ui_tv_tipo_atividade);
        tipoAtividade.setText(atividadeUI.getString(R.string.str_tipo) + ": " + atividade.getTipoAtividade().getDescricao());

        // A validity research model replaces the type line with its research model type.
        if (atividade.getModeloPesquisaValidade() != null) {
            tipoAtividade.setText(
                    atividadeUI.getString(R.string.str_tipo) + ": " +
                    atividade.getModeloPesquisaValidade().getTipoModeloPesquisa().toString()
            );
        }

        // Duplicate and remove buttons exist only for checklist activities in the "malwee", "pro"
        // and "teste" units.
        if (atividade.getModeloChecklist() != null && (Promoter.UND.equals("malwee") || Promoter.UND.equals("pro") || Promoter.UND.equals("teste"))) {

            // Duplicate appears for positive ids that are executed; remove appears for negative
            // ids not yet executed. No activity shows both, and an id of 0 shows neither.
            if (atividade.getId() > 0 && atividade.getExecutado()) {
                ImageView botaoDuplicar = linha.findViewById(R.id.atividade_ui_ib_duplicar);
                botaoDuplicar.setVisibility(View.VISIBLE);
                botaoDuplicar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        atividadeUI.setAtividade(atividade);
                        atividadeUI.novaAtividade();
                    }
                });
            }

            if (atividade.getId() < 0 && !atividade.getExecutado()) {
                ImageView botaoRemover = linha.findViewById(R.id.atividade_ui_ib_remover);
                botaoRemover.setVisibility(View.VISIBLE);
                botaoRemover.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        atividadeUI.setAtividade(atividade);
                        atividadeUI.removerAtividade();
                    }
                });
            }

        }

        // Sub-activity navigation exists only in the "rad" unit, and only when the helper reports
        // sub-activities. The whole Atividade is passed as the ATIVIDADE extra.
        if (Promoter.UND.equals("rad") && atividadeUIHelper.existeSubAtividade(atividade)) {

            ImageView botaoSubAtividade = linha.findViewById(R.id.atividade_ui_ib_sub_atividade);
            botaoSubAtividade.setVisibility(View.VISIBLE);
            botaoSubAtividade.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    atividadeUI.setAtividade(atividade);

                    Intent intent = new Intent(atividadeUI, SubAtividadeUI.class);
                    intent.putExtra("ATIVIDADE", atividade);
                    atividadeUI.startActivity(intent);
                }
            });

        }

        // The UI's current activity is matched with equals. Any stock or status colour set further
        // down replaces this highlight background.
        if (atividadeUI.getAtividade() != null && atividadeUI.getAtividade().equals(atividade)) {
            linha.setBackgroundColor(atividadeUI.getResources().getColor(R.color.atividade_selecionada));
        }

        // getSenhaFoto must return an object for every activity, since only the password inside it
        // is null-checked. The password line appears only when a password exists.
        SenhaFoto senhaFoto = this.atividadeUIHelper.getSenhaFoto(atividade);

        TextView senhaFotoAtividade = linha.findViewById(R.id.atividade_ui_tv_senha_foto_atividade);
        senhaFotoAtividade.setVisibility(View.GONE);
        if (senhaFoto.getSenha() != null) {
            senhaFotoAtividade.setText(atividadeUI.getString(R.string.str_senha) + ": " + senhaFoto.getSenha());
            senhaFotoAtividade.setVisibility(View.VISIBLE);
        }

        TextView tempoAtendimentoAtividade = linha.findViewById(R.id.atividade_ui_tv_tempo_atendimento);
        tempoAtendimentoAtividade.setVisibility(View.GONE);

        TextView inicioAtendimentoAtividade = linha.findViewById(R.id.atividade_ui_tv_inicio_atendimento);
        inicioAtendimentoAtividade.setVisibility(View.GONE);

        // Service time and start/end lines appear only for type id 2. A time of 15 reads "Tempo
        // Atendimento: 15 minutos ".
        if (atividade.getTipoAtividade().getId().equals(2)) {

            TempoAtendimento tempoAtendimento = this.atividadeUIHelper.getTempoAtendimento(atividade);
            if (tempoAtendimento != null) {
                String minutos = ": " + tempoAtendimento.getTempo();
                tempoAtendimentoAtividade.setText("Tempo Atendimento" + minutos + " minutos ");
                tempoAtendimentoAtividade.setVisibility(View.VISIBLE);
            }

            // The start/end line appears once a start time exists.
            if (atividade.getInicioTempoAtendimento() != null) {
                inicioAtendimentoAtividade.setText(String.format("Inicio: %s Fim: %s",
                                                                 Utils.formatarDate(atividade.getInicioTempoAtendimento(), "dd/MM/yyyy HH:mm:ss"),
                                                                 Utils.formatarDate(atividade.getFimTempoAtendimento(), "dd/MM/yyyy HH:mm:ss"))
                );
                inicioAtendimentoAtividade.setVisibility(View.VISIBLE);
            }

        }

        // Same state priority as the basic list: out of stock, then executed, then in execution.
        // Here the password and minimum lines are turned white as well.
        if (!atividade.getEstoque()) {
            linha.setBackgroundColor(atividadeUI.getResources().getColor(R.color.ruptura));
            descricao.setTextColor(this.atividadeUI.getResources().getColor(R.color.white));
            tipoAtividade.setTextColor(this.atividadeUI.getResources().getColor(R.color.white));
            senhaFotoAtividade.setTextColor(this.atividadeUI.getResources().getColor(R.color.white));
            minimoExecucao.setTextColor(this.atividadeUI.getResources().getColor(R.color.white));
        } else if (atividade.getExecutado()) {
            linha.setBackgroundColor(atividadeUI.getResources().getColor(R.color.finalizado_enviado));
        } else if (atividade.getExecucao()) {
            linha.setBackgroundColor(atividadeUI.getResources().getColor(R.color.em_execucao));
            descricao.setTextColor(this.atividadeUI.getResources().getColor(R.color.white));
            tipoAtividade.setTextColor(this.atividadeUI.getResources().getColor(R.color.white));
            senhaFotoAtividade.setTextColor(this.atividadeUI.getResources().getColor(R.color.white));
            minimoExecucao.setTextColor(this.atividadeUI.getResources().getColor(R.color.white));
        }

        return linha;
    }

}
