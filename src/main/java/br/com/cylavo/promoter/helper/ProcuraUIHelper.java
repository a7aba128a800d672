/*
 * Backs the search screen with lookups of clients, families, products, groups, suppliers,
 * promoters, cities, states and competitor brands, and also saves a client and runs a background
 * client search. Most methods create a DAO on the inherited database handle and return its result.
 * On DAOException they hand the exception to Main.handleException, show an error alert and return
 * null. buscarCliente is the asynchronous path: it starts a ClienteAsyncTask that reports to the
 * caller's Handler. cancelarBuscaRoteiros stops that task through the shared clienteAsyncTask
 * field.
 */
package br.com.cylavo.promoter.helper;

import android.os.AsyncTask;
import android.os.Handler;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.asynctask.ClienteAsyncTask;
import br.com.cylavo.promoter.dao.CidadeDAO;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.EstadoDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.GrupoDAO;
import br.com.cylavo.promoter.dao.MarcaConcorrenteDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.ui.ProcuraUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ProcuraUIHelper extends BaseUIHelper {

    private final ProcuraUI procuraClienteUI;
    /**
     * Holds the task last started by buscarCliente. It is null before any search and after
     * cancelarBuscaRoteiros. Starting a new search overwrites it without cancelling the previous
     * task.
     */
    private ClienteAsyncTask clienteAsyncTask;

    public ProcuraUIHelper(ProcuraUI procuraClienteUI) {
        super(procuraClienteUI);
        this.procuraClienteUI = procuraClienteUI;
    }

    /**
     * Filters by text, state and city in the given order. The alert's plural form is picked with
     * quantity 1 when Utils.isAgencia() is true and 2 otherwise. The exception message is passed
     * as a format argument instead of being appended.
     */
    public List<Cliente> getListaCliente(String filtrarPelaDescricao, Estado estado, Cidade cidade, String ordem) {
        try {
            ClienteDAO dao = new ClienteDAO(db);
            boolean somenteSql = true;

            return dao.listarLike(filtrarPelaDescricao, estado, cidade, ordem, somenteSql);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getResources().getQuantityString(R.plurals.descricao_erro_listar_clientes, Utils.isAgencia() ? 1 : 2,
                    e.getMessage()), null, null, null).show();
            return null;
        }
    }

    /**
     * Family, product, group and supplier searches share this shape: a text filter, ordering by
     * "descricao" and the somenteSql flag set to false. Here the plural resource takes no format
     * argument, so the message is appended after ": ".
     */
    public List<Familia> getListaFamilia(String filtrarPelaDescricao) {
        try {
            FamiliaDAO dao = new FamiliaDAO(db);
            boolean somenteSql = false;
            String ordem = "descricao";

            return dao.listarLike(filtrarPelaDescricao, somenteSql, ordem);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getResources().getQuantityString(R.plurals.descricao_erro_listar_familias, Utils.isAgencia() ? 1 : 2)+": "
                    +e.getMessage(), null, null, null).show();
            return null;
        }
    }

    public List<Produto> getListaProduto(String filtrarPelaDescricao) {
        try {
            ProdutoDAO dao = new ProdutoDAO(db);
            boolean somenteSql = false;
            String ordem = "descricao";

            return dao.listarLike(filtrarPelaDescricao, somenteSql, ordem);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_listar_produtos)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    public List<Grupo> getListaGrupo(String filtrarPelaDescricao) {
        try {
            GrupoDAO dao = new GrupoDAO(db);
            boolean somenteSql = false;
            String ordem = "descricao";

            return dao.listarLike(filtrarPelaDescricao, somenteSql, ordem);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_listar_grupos)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    public List<Fornecedor> getListaFornecedor(String filtrarPelaDescricao) {
        try {
            FornecedorDAO dao = new FornecedorDAO(db);
            boolean somenteSql = false;
            String ordem = "descricao";

            return dao.listarLike(filtrarPelaDescricao, somenteSql, ordem);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_listar_fornecedores)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * cdPromotor is forwarded to the DAO alongside the text filter, and results are ordered by
     * "nome".
     */
    public List<Promotor> getListaPromotores(String filtrarPelaDescricao, Integer cdPromotor) {
        try {
            PromotorDAO dao = new PromotorDAO(db);
            boolean somenteSql = false;
            String ordem = "nome";

            return dao.listarLike(filtrarPelaDescricao, somenteSql, cdPromotor, ordem);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_listar_promotores)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Returns the promoter the DAO finds for the given IMEI, or null on failure. The failure alert
     * reuses the promoter-list error text.
     */
    public Promotor restaurarPromotorAparelho(String imei) {
        try {
            PromotorDAO dao = new PromotorDAO(db);
            boolean somenteSql = true;

            return dao.listarPromotorPorImei(imei, somenteSql);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_listar_promotores)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Text search over cities ordered by "nome". The overload taking an Estado lists a state's
     * cities instead.
     */
    public List<Cidade> getListaCidade(String filtrarPelaDescricao) {
        try {
            CidadeDAO dao = new CidadeDAO(db);
            boolean somenteSql = true;
            String ordem = "nome";

            return dao.listarLike(filtrarPelaDescricao, somenteSql, ordem);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_listar_cidades)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Loads every column in Cidade.COLUNAS with the join enabled.
     */
    public Cidade getCidade(Integer id) {
        try {
            CidadeDAO dao = new CidadeDAO(db);
            boolean comJoin = true;
            return dao.pesquisar(id, Cidade.COLUNAS, comJoin);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_pesquisar_cidade)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Calls clienteDAO.salvar unconditionally inside a transaction; what happens to an existing
     * client depends on that DAO. It returns the same instance on success. On any Exception it
     * returns null without showing an alert, so the caller must report the failure itself.
     */
    public Cliente inserirClienteSeNaoExiste(Cliente cliente) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());

            //Salva o cliente
            ClienteDAO clienteDAO = new ClienteDAO(db);
            clienteDAO.salvar(cliente);

            db.setTransactionSuccessful();
            return cliente;
        } catch (Exception e) {
            Main.handleException(e);
            return null;
        } finally {
            // Runs in every case. When setTransactionSuccessful has not been reached, the save is
            // rolled back.
            db.endTransaction();
        }
    }

    public void buscarCliente(Handler handler, String filtrarPelaDescricao, Estado estado, Cidade cidade, String ordem) {
        try {
            // A null or empty filter becomes a single space (for example, "" becomes " "), so the
            // task always receives a non-empty string.
            filtrarPelaDescricao = filtrarPelaDescricao == null || filtrarPelaDescricao.length() == 0 ? " " : filtrarPelaDescricao;

            clienteAsyncTask = new ClienteAsyncTask(procuraClienteUI, handler, filtrarPelaDescricao, estado, cidade, ordem);
            // THREAD_POOL_EXECUTOR lets this search run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            clienteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getResources().getQuantityString(R.plurals.descricao_erro_buscar_clientes, Utils.isAgencia() ? 1 : 2,
                    e.getMessage()), null, null, null).show();
        }
    }

    /**
     * Dismisses the task's progress before cancelling it with interruption allowed, then drops the
     * reference so a repeated call does nothing.
     */
    public void cancelarBuscaRoteiros() {
        if (clienteAsyncTask != null) {
            clienteAsyncTask.progressDismiss();
            clienteAsyncTask.cancel(true);
            clienteAsyncTask = null;
        }
    }

    /**
     * Lists all states ordered by "nome". The alert fills the generic list template with the state
     * label.
     */
    public List<Estado> getListaEstado() {
        try {
            EstadoDAO dao = new EstadoDAO(db);
            boolean somenteSql = false;
            String ordem = "nome";
            return dao.listar(somenteSql, ordem);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_listar, procuraClienteUI.getString(R.string.estado))+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Lists the cities of the given state. The error text fills the generic list template with the
     * city label.
     */
    public List<Cidade> getListaCidade(Estado estado) {
        try {
            CidadeDAO dao = new CidadeDAO(db);
            boolean somenteSql = false;
            return dao.listar(estado, somenteSql);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_listar, procuraClienteUI.getString(R.string.cidade))+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Looks up a product by its code string with the join enabled and returns null on failure.
     */
    public Produto getProduto(String codigo) {
        try {
            ProdutoDAO dao = new ProdutoDAO(db);
            boolean comJoin = true;
            return dao.pesquisar(codigo, comJoin);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_pesquisar, procuraClienteUI.getString(R.string.produto))+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Lists competitor brands matching the description. Errors use the generic lookup template
     * with the brand label.
     */
    public List<MarcaConcorrente> getListMarcaConcorrente(String descricao) {
        try {
            MarcaConcorrenteDAO dao = new MarcaConcorrenteDAO(db);
            boolean somenteSql = false;
            return dao.listarPorDescricao(descricao, somenteSql);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(procuraClienteUI, TipoAlerta.ERRO,
                procuraClienteUI.getString(R.string.erro_pesquisar, procuraClienteUI.getString(R.string.marca_concorrente))+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

}
