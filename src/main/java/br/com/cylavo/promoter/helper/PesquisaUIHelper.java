/*
 * Supplies the survey screen with data by opening a DAO on the inherited db for each call and
 * returning its result. Any DAOException is passed to Main.handleException and then shown as an
 * error alert built from a screen string plus the exception message, so it never reaches the
 * caller. The methods that read then return null instead of a result. The two writing methods,
 * criar and apagar, wrap the DAO call in a transaction that is marked successful only after the
 * call returns, and is closed in finally.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaDAO;
import br.com.cylavo.promoter.dao.PesquisaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.ui.PesquisaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * A classe Helper para as UI's referentes ao caso de uso Pesquisa
 */
public class PesquisaUIHelper extends BaseUIHelper {

    /**
     * Kept with its concrete type, next to what the base class receives, so alerts can be shown on
     * this screen and its resources read.
     */
    private final PesquisaUI pesquisaUI;

    public PesquisaUIHelper(PesquisaUI pesquisaUI) {
        super(pesquisaUI);
        this.pesquisaUI = pesquisaUI;
    }

    /**
     * Returns the clients ordered by razao_social, or null after showing an error alert.
     */
    public List<Cliente> getListaCliente() {
        List<Cliente> clientes;
        try {
            ClienteDAO dao = new ClienteDAO(db);
            clientes = dao.listar(true, "razao_social");
        } catch (DAOException e) {
            Main.handleException(e);
            // The plural quantity is 1 when Utils.isAgencia() is true and 2 otherwise, which picks
            // the wording of the plural resource; the exception message is its format argument.
            UIUtils.createAlertDialog(pesquisaUI,
                    TipoAlerta.ERRO,
                    pesquisaUI.getResources().getQuantityString(R.plurals.descricao_erro_listar_clientes, Utils.isAgencia() ? 1 : 2, e.getMessage()),
                    null, null, null).show();
            // Needed because clientes has no initial value; the caller must handle null.
            clientes = null;
        }
        return clientes;
    }

    public List<ModeloPesquisa> getListaModeloPesquisa() {
        List<ModeloPesquisa> modelosPesquisa = null;
        try {
            ModeloPesquisaDAO dao = new ModeloPesquisaDAO(db);
            modelosPesquisa = dao.listarAtivos(true, "descricao");
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(pesquisaUI,
                    TipoAlerta.ERRO,
                    pesquisaUI.getString(R.string.erro_listar_modelos_pesquisa) + ": " + e.getMessage(),
                    null,
                    null,
                    null).show();
        }
        // Stays null when listing failed, since the variable starts as null.
        return modelosPesquisa;
    }

    public List<Pesquisa> getListaExecucaoPesquisa(ModeloPesquisa modeloPesquisa) {
        List<Pesquisa> pesquisas = null;
        try {
            PesquisaDAO dao = new PesquisaDAO(db);
            // Sorted by data descending, so the newest runs come first.
            pesquisas = dao.listar(modeloPesquisa, true, new String[]{"data DESC"});
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(pesquisaUI,
                    TipoAlerta.ERRO,
                    pesquisaUI.getString(R.string.erro_listar_execucoes_pesquisa) + ": " + e.getMessage(),
                    null,
                    null,
                    null).show();
        }
        return pesquisas;
    }

    /**
     * Returns what the DAO finds for the given status, or null when the DAO throws.
     */
    public Pesquisa pesquisar(StatusPesquisa statusPesquisa) {
        Pesquisa p = null;
        try {
            PesquisaDAO dao = new PesquisaDAO(db);
            p = dao.pesquisar(statusPesquisa, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(pesquisaUI,
                    TipoAlerta.ERRO,
                    pesquisaUI.getString(R.string.erro_recuperar_pesquisa) + ": " + e.getMessage(),
                    null,
                    null,
                    null).show();
        }
        return p;
    }

    public Pesquisa criar(ModeloPesquisa modeloPesquisa, Cliente cliente) {
        Pesquisa p;
        try {
            // Opening the transaction before the DAO is built keeps every write made by dao.criar
            // inside it.
            db.beginTransactionWithListener(TransactionListener.getInstance());
            PesquisaDAO dao = new PesquisaDAO(db);
            p = dao.criar(modeloPesquisa, cliente);
            // Without this mark, endTransaction in finally rolls the insert back.
            db.setTransactionSuccessful();
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(pesquisaUI,
                    TipoAlerta.ERRO,
                    pesquisaUI.getString(R.string.erro_criar_pesquisa) + ": " + e.getMessage(),
                    null,
                    null,
                    null).show();
            // Null tells the caller creation failed; the transaction is then rolled back because
            // it was never marked successful.
            p = null;
        } finally {
            // Checked so endTransaction is skipped when beginTransaction itself threw and no
            // transaction is open.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return p;
    }

    /**
     * Deletes the survey in its own transaction; failures are only reported through the alert, so
     * callers cannot tell whether deletion happened.
     */
    public void apagar(Pesquisa pesquisa) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            PesquisaDAO dao = new PesquisaDAO(db);
            dao.apagar(pesquisa);
            db.setTransactionSuccessful();
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(pesquisaUI,
                    TipoAlerta.ERRO,
                    pesquisaUI.getString(R.string.erro_apagar_pesquisa) + ": " + e.getMessage(),
                    null,
                    null,
                    null).show();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
