/*
 * Stamps the service start and expected end time on a route's photo activity for one client and
 * product family. salvar runs only in agency mode and only for routes without a default route. It
 * resolves the activity's family through buscarFamiliaDeAtividade, reads the client's configured
 * service time for that family, and finds the matching activity in the route. The times are
 * written once: an activity that already has a start time is left as it is.
 */
package br.com.cylavo.promoter.utils;

import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.TempoAtendimentoDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklist;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.TempoAtendimento;

import java.util.Calendar;
import java.util.Date;

public class SalvaHorarioInicioAtendimento {

    private Cliente cliente;
    private Atividade atividade;
    private SQLiteDatabase db;
    private Roteiro roteiro;

    public SalvaHorarioInicioAtendimento(Roteiro roteiro, Atividade atividade, SQLiteDatabase db) {
        this.cliente = roteiro.getCliente();
        this.atividade = atividade;
        this.db = db;
        this.roteiro = roteiro;
    }

    public void salvar() throws DAOException {
        if (!Utils.isAgencia()) return;

        if (roteiro.getRoteiroPadrao() != null) return;

        TempoAtendimentoDAO tempoAtendimentoDAO = new TempoAtendimentoDAO(db);

        AtividadeDAO atividadeDao = new AtividadeDAO(db);
        // Resolving the family may query the database; a null result ends the method without
        // saving.
        Familia familiaDeAtividade = buscarFamiliaDeAtividade();

        if (familiaDeAtividade != null && cliente != null) {

            TempoAtendimento tempoAtendimento = tempoAtendimentoDAO.restorePorFamiliaCliente(cliente, familiaDeAtividade);

            if (tempoAtendimento != null) {
                // The activity updated here is the one found by family, client and route, which
                // need not be the activity passed to the constructor.
                Atividade atividadeHorario = new AtividadeDAO(db).pesquisarAtividadePorFotoFamiliaCliente(familiaDeAtividade, roteiro);
                // A start time already present is kept, so a second call never moves it.
                if (atividadeHorario != null && atividadeHorario.getInicioTempoAtendimento() == null) {
                    atividadeHorario.setInicioTempoAtendimento(new Date());


                    Calendar c = Calendar.getInstance();
                    c.setTime(atividadeHorario.getInicioTempoAtendimento());
                    // The end is the start plus the configured minutes, e.g. a start at 10:00 with
                    // tempo 30 gives an end at 10:30.
                    c.add(Calendar.MINUTE, tempoAtendimento.getTempo());
                    atividadeHorario.setFimTempoAtendimento(c.getTime());

                    atividadeDao.salvar(atividadeHorario);
                }
            }
        }

    }

    public Familia buscarFamiliaDeAtividade() throws DAOException {
        FamiliaDAO familiaDAO = new FamiliaDAO(db);

        // Sources are tried in order: the product's family, the activity's own family, the
        // checklist execution's family, then a family named inside parentheses in the description.
        if (atividade.getProduto() != null && atividade.getProduto().getFamilia() != null) return atividade.getProduto().getFamilia();

        if (atividade.getFamilia() != null) return atividade.getFamilia();

        if (atividade.getModeloChecklist() != null) {
            ExecucaoModeloChecklistAtividadeDAO dao = new ExecucaoModeloChecklistAtividadeDAO(db);
            ExecucaoModeloChecklist execucao = dao.pesquisar(atividade, false);
            if (execucao != null) {
                if (execucao.getFamilia() != null) {
                    return execucao.getFamilia();
                } else {
                    if (atividade.getDescricaoAtividade().contains("(") && atividade.getDescricaoAtividade().contains(")")){
                        int posicao1 = atividade.getDescricaoAtividade().indexOf("(");
                        int posicao2 = atividade.getDescricaoAtividade().indexOf(")");

                        // Uses the first '(' and the first ')', so "Visita (Limpeza)" looks up
                        // "Limpeza", while ")x(" is skipped because the closing mark comes first.
                        if (posicao2 > posicao1) {
                            Familia familia = familiaDAO.pesquisarPorDescricao(atividade.getDescricaoAtividade().substring(posicao1 + 1, posicao2));
                            if (familia != null) return familia;
                        }
                    }
                }
            }
        }

        // Null when no source yields a family, including when the name in parentheses matches no
        // stored family.
        return null;
    }
}
