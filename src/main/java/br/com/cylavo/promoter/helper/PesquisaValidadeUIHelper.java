/*
 * Reads and saves expiry surveys tied to an activity (Atividade) on behalf of the survey screen,
 * using AtividadeDAO, PesquisaValidadeDAO, ModeloPesquisaValidadeDAO and RoteiroRotinaDAO on the
 * inherited database handle. Apart from pesquisar(Long), failures are handed to
 * Main.handleException and shown as an error alert, and the method returns null or false. salvar
 * runs inside one transaction on that handle. In it, salvar may first create a default routine,
 * then saves the activity as executed, the survey and the routine's executed flag. It then records
 * the last-activity preference and the service start time before committing.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaValidadeDAO;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.ui.PesquisaValidadeUI;
import br.com.cylavo.promoter.utils.SalvaHorarioInicioAtendimento;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

public class PesquisaValidadeUIHelper extends BaseUIHelper {

    private final PesquisaValidadeUI pesquisaVencimentoUI;

    public PesquisaValidadeUIHelper(PesquisaValidadeUI pesquisaVencimentoUI) {
        super(pesquisaVencimentoUI);
        this.pesquisaVencimentoUI = pesquisaVencimentoUI;
    }

    /**
     * Unlike the other lookups here, lets DAOException propagate to the caller instead of showing
     * an alert. It loads every column in Atividade.COLUNAS with the join enabled.
     */
    public Atividade pesquisar(Long id) throws DAOException {
        Atividade atividade;

        AtividadeDAO dao = new AtividadeDAO(db);
        String[] colunas = Atividade.COLUNAS;
        boolean comJoin = true;
        atividade = dao.pesquisar(id, colunas, comJoin);

        return atividade;
    }


    /**
     * Catches any Exception, not only DAOException, and reads without the join. On failure the
     * alert is shown and null returned.
     */
    public PesquisaValidade pesquisar(Atividade atividade) {
        PesquisaValidade validade;

        try {
            PesquisaValidadeDAO dao = new PesquisaValidadeDAO(db);
            boolean comJoin = false;
            validade = dao.pesquisar(atividade, comJoin);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(pesquisaVencimentoUI, TipoAlerta.ERRO,
                pesquisaVencimentoUI.getString(R.string.erro_pesquisar_validade)+": "+e.getMessage(), null, null, null).show();
            return null;
        }

        return validade;
    }

    /**
     * Returns true only after setTransactionSuccessful has run. Any exception before that leaves
     * the transaction unmarked, so endTransaction in the finally block rolls back every write made
     * here, and the method shows an alert and returns false.
     */
    public boolean salvar(PesquisaValidade pesquisaVencimento) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());

            // Rotina com id -1 ainda não existe no roteiro: adiciona a rotina padrão
            if (pesquisaVencimento.getAtividade().getRoteiroRotina() != null && pesquisaVencimento.getAtividade().getRoteiroRotina().getId().intValue() == -1) {
                // Assumes getAtividade() is non-null and, when a routine is set, that its id is
                // non-null. The routine returned by the DAO replaces the placeholder on the
                // activity so the saves below refer to a stored routine.
                RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                RoteiroRotina roteiroRotina = roteiroRotinaDAO.adicionaRotinaPadraoNoRoteiro(pesquisaVencimento.getAtividade().getRoteiroRotina().getRoteiro());
                pesquisaVencimento.getAtividade().setRoteiroRotina(roteiroRotina);
            }

            // Salva a atividade
            AtividadeDAO atividadeDAO = new AtividadeDAO(db);
            Atividade atividade = pesquisaVencimento.getAtividade();

            atividade.setExecutado(true);
            // The execution timestamp is taken from the survey's realizado value, so it is also
            // the value later written to ULTIMA_ATIVIDADE.
            atividade.setDataHoraExecucao(pesquisaVencimento.getRealizado());

            atividadeDAO.salvar(atividade);

            pesquisaVencimento.setAtividade(atividade);

            PesquisaValidadeDAO dao = new PesquisaValidadeDAO(db);
            dao.salvar(pesquisaVencimento);

            // With this preference on, the routine is marked executed only when no mandatory
            // activity of it remains unexecuted. With it off, the routine is marked executed right
            // away. In both branches the routine is saved only if it was not already executed,
            // avoiding a redundant write.
            boolean autoFinalizarRoteiro = Utils.getPreferencia(Boolean.class, pesquisaVencimentoUI,
                "FINALIZAR_ROTEIRO_COMPLETO");
            if (autoFinalizarRoteiro) {
                // Runs after the activity was saved as executed on the same handle and inside the
                // same transaction.
                if (!atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())) {
                    RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
                    if (!roteiroRotina.getExecutado()) {
                        roteiroRotina.setExecutado(true);
                        RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                        roteiroRotinaDAO.salvar(roteiroRotina);
                    }
                }
            } else {
                RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
                if (!roteiroRotina.getExecutado()) {
                    roteiroRotina.setExecutado(true);
                    RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                    roteiroRotinaDAO.salvar(roteiroRotina);
                }
            }

            // Stored as text in the "yyyy-MM-dd HH:mm:ss" pattern.
            Utils.putPreferencia(String.class, pesquisaVencimentoUI, "ULTIMA_ATIVIDADE",
                Utils.formatarDate(atividade.getDataHoraExecucao(), "yyyy-MM-dd HH:mm:ss"));

            // Receives the same db handle, so work done through it shares this transaction. It
            // also requires the routine to carry its roteiro.
            new SalvaHorarioInicioAtendimento(atividade.getRoteiroRotina().getRoteiro(), atividade, db).salvar();

            db.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(pesquisaVencimentoUI, TipoAlerta.ERRO,
                pesquisaVencimentoUI.getString(R.string.erro_salvar_pesquisa_validade)+": "+e.getMessage(), null, null, null).show();
            return false;
        } finally {
            // Guards endTransaction for the case where beginTransactionWithListener threw before a
            // transaction was opened.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Loads the survey template for the activity with the join enabled. Failures show the same
     * alert text as pesquisar(Atividade) and return null.
     */
    public ModeloPesquisaValidade pesquisarModeloPesquisaValidade(Atividade atividade) {
        ModeloPesquisaValidade modeloValidade;
        try {
            ModeloPesquisaValidadeDAO dao = new ModeloPesquisaValidadeDAO(db);
            boolean comJoin = true;

            modeloValidade = dao.pesquisarModeloPesquisaValidade(atividade, comJoin);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(pesquisaVencimentoUI, TipoAlerta.ERRO,
                pesquisaVencimentoUI.getString(R.string.erro_pesquisar_validade)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
        return modeloValidade;
    }

}
