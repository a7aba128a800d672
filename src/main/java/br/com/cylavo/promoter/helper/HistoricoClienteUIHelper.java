/*
 * Wraps the DAO queries behind a customer purchase-history screen: history rows by customer,
 * family, group, supplier, category or product, and the families, groups, suppliers, categories,
 * activities and validity surveys used to filter them. Each method builds a fresh DAO on the
 * inherited db. On a caught failure it passes the exception to Main.handleException, shows an
 * error alert, and returns an empty list or null, so the screen can keep rendering.
 * salvarAtividade is the one write path, and the one method that hands its DAOException back to
 * the caller.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.CategoriaDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.GrupoDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.PesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoricoClienteUIHelper extends BaseUIHelper {

    /**
     * Activity used to build alerts and look up string and plural resources; the same instance is
     * passed to the base class.
     */
    private final Activity historicoClienteUi;

    public HistoricoClienteUIHelper(Activity historicoClienteUi) {
        super(historicoClienteUi);
        this.historicoClienteUi = historicoClienteUi;
    }

    /**
     * Returns one page of a customer's history, with limit and offset passed unchanged to the DAO
     * along with the flag true. On failure the alert picks the singular plural form when
     * Utils.isAgencia() is true (quantity 1) and the plural form otherwise (quantity 2), and an
     * empty list comes back.
     */
    public List<HistoricoCliente> getListarHistoricoPorCliente(Cliente cliente, int limit, int offset) {
        try {
            return new HistoricoClienteDAO(db).listar(cliente, true, limit, offset);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getResources().getQuantityString(R.plurals.descricao_erro_listar_historico_cliente, Utils.isAgencia() ? 1 : 2) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<HistoricoCliente>();
        }
    }

    /**
     * A non-null customer narrows the group's families to those with purchase history for that
     * customer. A null customer lists the group's families with the flag false instead. Only
     * DAOException is caught, so other runtime exceptions reach the caller.
     */
    public List<Familia> getListaFamilias(Grupo grupo, Cliente cliente) {
        try {
            if (cliente != null) {
                return new FamiliaDAO(db).listarComHistoricoDeCompras(grupo, cliente);
            } else {
                return new FamiliaDAO(db).listar(grupo, false);
            }
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_listar, getResources().getQuantityString(R.plurals.descricao_familia, Utils.isAgencia() ? 1 : 2)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<Familia>();
        }
    }

    /**
     * History of the customer within one family, newest purchase first by data_ultima_compra. An
     * empty result means either no rows or a failed query that was already reported.
     */
    public List<HistoricoCliente> getListarHistoricoPorClienteFamilia(Cliente cliente, Familia familia){
        try{
            return new HistoricoClienteDAO(db).listar(cliente, familia, true, "data_ultima_compra desc");
        } catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getResources().getQuantityString(R.plurals.descricao_erro_listar_historico_cliente, Utils.isAgencia() ? 1 : 2) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<HistoricoCliente>();
        }
    }

    /**
     * Category history for the customer with the flag true. Only DAOException is caught, and the
     * alert is labelled with the str_historico_cliente resource.
     */
    public List<HistoricoCliente> getListarHistoricoPorCategoriaAgrupada(Cliente cliente, Categoria categoria) {
        try {
            return new HistoricoClienteDAO(db).listAll(categoria, cliente, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getString(R.string.erro_listar, historicoClienteUi.getString(R.string.str_historico_cliente)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<HistoricoCliente>();
        }
    }

    /**
     * Unlike the list methods here, a failure returns null rather than an empty list, so callers
     * must null-check before iterating.
     */
    public List<Categoria> getListarCategoria(Cliente cliente) {
        try {
            return new CategoriaDAO(db).listAllAgrupadaPorDescricao(cliente, true);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getString(R.string.erro_pesquisar_categoria) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Same ordering and error handling as the family query above, but the rows are selected by
     * supplier through listarPorFornecedor.
     */
    public List<HistoricoCliente> getListarHistoricoPorClienteFornecedor(Cliente cliente, Fornecedor fornecedor){
        try{
            return new HistoricoClienteDAO(db).listarPorFornecedor(cliente, fornecedor, true, "data_ultima_compra desc");
        } catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getResources().getQuantityString(R.plurals.descricao_erro_listar_historico_cliente, Utils.isAgencia() ? 1 : 2) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<HistoricoCliente>();
        }
    }

    /**
     * Returns the price survey for an activity, or null after a failed query. A null result
     * therefore does not by itself mean that no survey exists.
     */
    public PesquisaPreco pesquisar(Atividade atividade){
        PesquisaPrecoDAO dao = new PesquisaPrecoDAO(db);

        try {
            return dao.pesquisar(atividade, false);
        }catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getString(R.string.erro_pesquisar_pesquisa_preco) + ": " + e.getMessage(), null, null, null).show();
        }

        return null;
    }
    
    /**
     * Activities of a routine sorted by descricao_atividade; the overload below does the same for
     * a whole route. Both label their error with the str_ruptura resource.
     */
    public List<Atividade> getListaAtividade(RoteiroRotina rotina) {
        try {
            return new AtividadeDAO(db).listar(rotina, false, new String[]{"descricao_atividade"});
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getString(R.string.erro_listar, historicoClienteUi.getString(R.string.str_ruptura)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<Atividade>();
        }

    }
    
    public List<Atividade> getListaAtividade(Roteiro roteiro) {
        try {
            return new AtividadeDAO(db).listar(roteiro, false, new String[]{"descricao_atividade"});
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getString(R.string.erro_listar, historicoClienteUi.getString(R.string.str_ruptura)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<Atividade>();
        }

    }

    /**
     * dataInicial and the flag true go unchanged to listarNaoEnviado, and a failure yields an
     * empty list.
     */
    public List<PesquisaValidade> getListaPesquisaValidade(Cliente cliente, Date dataInicial) {
        try {

            return new PesquisaValidadeDAO(db).listarNaoEnviado(cliente, dataInicial, true);

        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getString(R.string.erro_listar, historicoClienteUi.getString(R.string.str_pesquisa_validade)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<PesquisaValidade>();
        }
    }

    /**
     * Saves an activity in its own transaction with the shared TransactionListener. There is no
     * catch, so a DAOException propagates after the finally block ends the transaction. Because
     * setTransactionSuccessful was never reached in that case, the save is not committed.
     */
    public void salvarAtividade(Atividade atividade) throws DAOException {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            new AtividadeDAO(db).salvar(atividade);
            // Success is marked only after salvar returns, so reaching endTransaction from here
            // commits the write.
            db.setTransactionSuccessful();
        } finally {
            // The inTransaction check keeps endTransaction from running when no transaction is
            // open, for example if beginTransactionWithListener itself failed.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns a single history row, not a list, for one customer and product. prioridade is passed
     * through where the other history queries use a fixed true, and null is returned on failure.
     */
    public HistoricoCliente getListarHistoricoPorClienteProduto(Cliente cliente, Produto produto, boolean prioridade) {
        try {
            return new HistoricoClienteDAO(db).listar(cliente, produto, prioridade, "data_ultima_compra desc");
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getResources().getQuantityString(R.plurals.descricao_erro_listar_historico_cliente, Utils.isAgencia() ? 1 : 2) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Suppliers tied to the route, with the flag true; only DAOException is caught.
     */
    public List<Fornecedor> getListaFornecedores(Roteiro roteiro) {
        try {
            return new FornecedorDAO(db).listarFornecedores(roteiro, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(HistoricoClienteUIHelper.this, TipoAlerta.ERRO, getString(R.string.erro_listar, getString(R.string.str_fornecedor)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<Fornecedor>();
        }
    }

    /**
     * Families with purchase history for the customer, without the group filter used by the
     * two-argument overload.
     */
    public List<Familia> getListaFamilias(Cliente cliente) {
        try {
            return new FamiliaDAO(db).listarComHistoricoDeCompras(cliente);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(HistoricoClienteUIHelper.this, TipoAlerta.ERRO, getString(R.string.erro_listar, getString(R.string.str_fornecedor)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<Familia>();
        }
    }

    /**
     * History of the customer within one group, newest purchase first by data_ultima_compra; an
     * empty list is returned on failure.
     */
    public List<HistoricoCliente> getListarHistoricoPorGrupoCliente(Grupo grupo, Cliente cliente){
        try{
            return new HistoricoClienteDAO(db).listarPorGrupo(cliente, grupo, true, "data_ultima_compra desc");
        } catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(historicoClienteUi, TipoAlerta.ERRO, historicoClienteUi.getResources().getQuantityString(R.plurals.descricao_erro_listar_historico_cliente, Utils.isAgencia() ? 1 : 2) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<HistoricoCliente>();
        }
    }

    /**
     * Same branching as the family lookup: a non-null customer gives groups with purchase history
     * for that customer, and a null customer lists the supplier's groups with the flag false.
     */
    public List<Grupo> getListaGrupos(Fornecedor fornecedor, Cliente cliente) {
        try {
            if (cliente != null) {
                return new GrupoDAO(db).listarComHistoricoDeCompras(fornecedor, cliente);
            } else {
                return new GrupoDAO(db).listar(fornecedor, false);
            }
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_listar, getString(R.string.str_grupo)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<Grupo>();
        }
    }
}
