/*
 * Screen logic for the expiry-alert view, working on the shared db handle from BaseUIHelper. It
 * lists validity surveys, deletes them, marks them as checked and saves a filled-in one. Each
 * write runs inside a transaction that is marked successful only after every step. Every failure
 * is passed to Main.handleException and shown to the user in an error dialog built on the alert
 * screen. The two listing methods return null on error, so callers must check for it.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ObjetoExcluidoDAO;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ObjetoExcluido;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.ui.AlertaVencimentoUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class AlertaVencimentoUIHelper extends BaseUIHelper {

    private final AlertaVencimentoUI alertaVencimentoUI;

    public AlertaVencimentoUIHelper(AlertaVencimentoUI alertaVencimentoUI)
    {
        super(alertaVencimentoUI);
        this.alertaVencimentoUI = alertaVencimentoUI;
    }

    /**
     * Asks the DAO for surveys in the date range and for the client, sorted by expiry date
     * ascending. It then removes, through the iterator, each survey whose realizado date gives the
     * same Utils.getInicio value as the current time. Removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    public List<PesquisaValidade> getListaPesquisaValidade(Date dataInicial, Date dataFinal, Cliente cliente, boolean habilitado)
    {
        try
        {
            List<PesquisaValidade> pesquisas = new PesquisaValidadeDAO(db).listar(dataInicial, dataFinal, cliente, true, habilitado, "data_validade ASC");

            Iterator<PesquisaValidade> itPesquisas = pesquisas.iterator();
            while (itPesquisas.hasNext())
            {
                PesquisaValidade pesquisa = itPesquisas.next();
                if(Utils.getInicio(pesquisa.getRealizado()).equals(Utils.getInicio(new Date()))) {
                    itPesquisas.remove();
                }
            }
            return pesquisas;
        }
        catch (DAOException e)
        {
            Main.handleException(e);
            UIUtils.createAlertDialog(alertaVencimentoUI, TipoAlerta.ERRO, "" + alertaVencimentoUI.getString(R.string.erro_listar, alertaVencimentoUI.getString(R.string.str_pesquisa_validade)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Same filtering as getListaPesquisaValidade, but the starting list comes from
     * listarNaoVerificada instead of listar. On a DAO error it also returns null after showing the
     * dialog.
     */
    public List<PesquisaValidade> getListaPesquisaValidadeNaoVerificada(Date dataInicial, Date dataFinal, Cliente cliente, boolean habilitado)
    {
        try
        {
            List<PesquisaValidade> pesquisas = new PesquisaValidadeDAO(db).listarNaoVerificada(dataInicial, dataFinal, cliente, true, habilitado, "data_validade ASC");

            Iterator<PesquisaValidade> itPesquisas = pesquisas.iterator();
            while (itPesquisas.hasNext())
            {
                PesquisaValidade pesquisa = itPesquisas.next();
                if(Utils.getInicio(pesquisa.getRealizado()).equals(Utils.getInicio(new Date()))) {
                    itPesquisas.remove();
                }
            }
            return pesquisas;
        }
        catch (DAOException e)
        {
            Main.handleException(e);
            UIUtils.createAlertDialog(alertaVencimentoUI, TipoAlerta.ERRO, "" + alertaVencimentoUI.getString(R.string.erro_listar, alertaVencimentoUI.getString(R.string.str_pesquisa_validade)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Before deleting, the survey is serialised with toJSONRoteiro and stored as an ObjetoExcluido
     * tagged with the class's simple name. The delete and that record share one transaction, so
     * either both are committed or neither is. A JSONException from the serialisation aborts the
     * method before the delete runs.
     */
    public void excluirPesquisaValidade(PesquisaValidade pesquisa)
    {
        try
        {
            db.beginTransactionWithListener(TransactionListener.getInstance());

            ObjetoExcluido obj = new ObjetoExcluido();
            obj.setTipoObjeto(PesquisaValidade.class.getSimpleName());
            obj.setDescricaoObjeto(pesquisa.toJSONRoteiro().toString());

            new PesquisaValidadeDAO(db).apagar(pesquisa);
            new ObjetoExcluidoDAO(db).salvar(obj);

            db.setTransactionSuccessful();
        }
        catch (DAOException | JSONException e)
        {
            Main.handleException(e);
            UIUtils.createAlertDialog(alertaVencimentoUI, TipoAlerta.ERRO, "" + alertaVencimentoUI.getString(R.string.erro_apagar, alertaVencimentoUI.getString(R.string.str_pesquisa_validade)) + ": " + e.getMessage(), null, null, null).show();
        }
        finally
        {
            // This branch is reached whenever setTransactionSuccessful was skipped, and ending the
            // transaction there rolls back the delete. The inTransaction check keeps
            // endTransaction from being called when no transaction is open.
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Any exception inside, not only DAOException, leaves the transaction unmarked, so the finally
     * block rolls it back.
     */
    public void marcarComoVerificada(PesquisaValidade pv) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());

            PesquisaValidadeDAO pvDAO = new PesquisaValidadeDAO(db);

            pvDAO.marcarComoVerificada(pv);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(alertaVencimentoUI, TipoAlerta.ERRO, alertaVencimentoUI.getString(R.string.erro_salvar, alertaVencimentoUI.getString(R.string.str_pesquisa_validade)) + ": " + e.getMessage(), null, null, null).show();

        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Saves the survey, marks its activity as executed at the survey's realizado time, and may
     * mark the activity's routine as executed. It returns true only if no exception was thrown. On
     * failure it returns false after the dialog, and the finally block still ends the transaction
     * without commit.
     */
    public boolean salvar(PesquisaValidade pesquisaValidade) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());

            // When the attached routine has id -1, a default routine is added to the same roteiro
            // through the DAO. That routine replaces it on the activity before any save, so the
            // later saves use the routine the DAO returned.
            if (pesquisaValidade.getAtividade().getRoteiroRotina()!=null &&
                    pesquisaValidade.getAtividade().getRoteiroRotina().getId() == -1)
            {
                RoteiroRotina rt = new RoteiroRotinaDAO(db).adicionaRotinaPadraoNoRoteiro(pesquisaValidade.getAtividade().getRoteiroRotina().getRoteiro());
                pesquisaValidade.getAtividade().setRoteiroRotina(rt);
            }

            PesquisaValidadeDAO pvDAO = new PesquisaValidadeDAO(db);


            pvDAO.salvar(pesquisaValidade);

            AtividadeDAO atividadeDAO = new AtividadeDAO(db);

            Atividade atividade = pesquisaValidade.getAtividade();
            atividade.setExecutado(true);
            atividade.setDataHoraExecucao(pesquisaValidade.getRealizado());

            atividadeDAO.salvar(atividade);

            // With FINALIZAR_ROTEIRO_COMPLETO off, saving one survey is enough to mark the routine
            // executed. With it on, the routine is marked only when no mandatory activity in it is
            // left unexecuted. In both cases it is saved only if it was not already executed,
            // which avoids a redundant write.
            if(!Utils.getPreferencia(Boolean.class, alertaVencimentoUI, "FINALIZAR_ROTEIRO_COMPLETO")){
                RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
                if(!roteiroRotina.getExecutado()){
                    roteiroRotina.setExecutado(true);
                    new RoteiroRotinaDAO(db).salvar(roteiroRotina);
                }
            }else{
                if(!atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())){
                    RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
                    if(!roteiroRotina.getExecutado()){
                        roteiroRotina.setExecutado(true);
                        new RoteiroRotinaDAO(db).salvar(roteiroRotina);
                    }
                }
            }
            // Records the execution time as text in the form yyyy-MM-dd HH:mm:ss under
            // ULTIMA_ATIVIDADE. This runs just before the commit is marked.
            Utils.putPreferencia(String.class, alertaVencimentoUI, "ULTIMA_ATIVIDADE", Utils.formatarDate(atividade.getDataHoraExecucao(), "yyyy-MM-dd HH:mm:ss"));

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(alertaVencimentoUI, TipoAlerta.ERRO, alertaVencimentoUI.getString(R.string.erro_salvar_pesquisa_validade) + ": " + e.getMessage(), null, null, null).show();
            return false;

        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return true;
    }


}
