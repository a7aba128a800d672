/*
 * Gives the perfect-store checklist activity screen its database lookups: activities, products,
 * families, purchase history and client mix. Each method builds a fresh DAO over the `db`
 * connection opened by `BaseUIHelper` and returns what it gives. On a `DAOException`, most methods
 * log through `Main.handleException`, show an error alert on the screen and return a fallback
 * value instead of throwing. The fallbacks are null, an empty list, false, true or 0, depending on
 * the method. Callers therefore get a usable default and learn of the failure only through the
 * alert.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.MixClienteDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RelacionamentoLojaPerfeita;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AtividadeChecklistLojaPerfeitaUIHelper extends BaseUIHelper{

    /**
     * Screen passed to the superclass so the database is opened with its context; it also supplies
     * the string resources and owns the error dialogs.
     */
    private final Activity atividadeChecklistLojaPerfeitaUI;

    public AtividadeChecklistLojaPerfeitaUIHelper(Activity atividadeChecklistLojaPerfeitaUI) {
        super(atividadeChecklistLojaPerfeitaUI);
        this.atividadeChecklistLojaPerfeitaUI = atividadeChecklistLojaPerfeitaUI;
    }

    /**
     * Loads the activity with every column in `Atividade.COLUNAS`. On a lookup error it returns
     * null after the alert, so callers must check for null before using the result.
     */
    public Atividade restaurarAtividadePorId(Long idAtividade) {
        Atividade atividade = null;
        try {
            atividade = new AtividadeDAO(this.db).pesquisar(idAtividade, Atividade.COLUNAS, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeChecklistLojaPerfeitaUI, TipoAlerta.ERRO, atividadeChecklistLojaPerfeitaUI.getString(R.string.erro_listar, atividadeChecklistLojaPerfeitaUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
        }
        return atividade;
    }


    /**
     * Same pattern for a product, keyed by an `Integer` id. It returns null when the lookup fails.
     */
    public Produto restaurarProdutoPorId(Integer id) {
        Produto produto = null;
        try {
            produto = new ProdutoDAO(db).pesquisar(id, Produto.COLUNAS, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeChecklistLojaPerfeitaUI, TipoAlerta.ERRO, atividadeChecklistLojaPerfeitaUI.getString(R.string.erro_listar, atividadeChecklistLojaPerfeitaUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
        }
        return produto;
    }

    /**
     * Asks `ExecucaoModeloChecklistAtividadeDAO` whether an execution exists for this activity and
     * relationship. A failed query reports false, the same as "not executed".
     */
    public boolean foiExecutada(Atividade atividade, RelacionamentoLojaPerfeita perfeita) {
        try {
            return new ExecucaoModeloChecklistAtividadeDAO(this.db).existe(atividade, perfeita);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeChecklistLojaPerfeitaUI, TipoAlerta.ERRO, atividadeChecklistLojaPerfeitaUI.getString(R.string.erro_listar, atividadeChecklistLojaPerfeitaUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
        }
        return false;
    }

    /**
     * Delegates to `ProdutoDAO.listarComHistoricoDeCompras` with the client and candidate
     * products. On error the empty list created first is returned, so an error looks like "no
     * products" except for the alert.
     */
    public List<Produto> listarComHistorico(Cliente cliente, List<Produto> produtos) {
        List<Produto> listaProdutos = new ArrayList<Produto>();
        try {
            listaProdutos = new ProdutoDAO(db).listarComHistoricoDeCompras(cliente, produtos);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeChecklistLojaPerfeitaUI, TipoAlerta.ERRO, atividadeChecklistLojaPerfeitaUI.getString(R.string.erro_listar, atividadeChecklistLojaPerfeitaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
        }
        return listaProdutos;
    }

    /**
     * Same as `listarComHistorico`, but the DAO call is `listarComMixCliente`. It falls back to an
     * empty list on error.
     */
    public List<Produto> listarComMixCliente(Cliente cliente, List<Produto> produtos) {
        List<Produto> listaProdutos = new ArrayList<Produto>();
        try {
            listaProdutos = new ProdutoDAO(db).listarComMixCliente(cliente, produtos);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeChecklistLojaPerfeitaUI, TipoAlerta.ERRO, atividadeChecklistLojaPerfeitaUI.getString(R.string.erro_listar, atividadeChecklistLojaPerfeitaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
        }
        return listaProdutos;
    }

    /**
     * The DAO result picks the branch. Only when `isAtividadeExtraObrigatoria` returns 2 does the
     * answer depend on whether an execution exists for the activity and family; for example, 2
     * with no execution gives false. Any other value, such as 1 or 0, gives true, and a query
     * error also gives true.
     */
    public boolean isAtividadeObrigatoria(Cliente cliente, Date dataHoje, Atividade atividade, Familia familia) {
        try {
            AtividadeDAO atividadeDAO = new AtividadeDAO(db);
            int obrigatoria = atividadeDAO.isAtividadeExtraObrigatoria(cliente, dataHoje, atividade, familia);
            if(obrigatoria == 2)
                return new ExecucaoModeloChecklistAtividadeDAO(db).existe(atividade, familia);
            else
                return true;
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeChecklistLojaPerfeitaUI, TipoAlerta.ERRO, atividadeChecklistLojaPerfeitaUI.getString(R.string.erro_listar, atividadeChecklistLojaPerfeitaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
        }
        return true;
    }

    public List<Familia> listarPertenceAoRoteiro(Roteiro roteiro) {
        List<Familia> listaFamilias = new ArrayList<Familia>();
        try {
            listaFamilias = new FamiliaDAO(db).listarPertenceAoRoteiro(roteiro);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeChecklistLojaPerfeitaUI, TipoAlerta.ERRO, atividadeChecklistLojaPerfeitaUI.getString(R.string.erro_listar, atividadeChecklistLojaPerfeitaUI.getString(R.string.familia)) + ": " + e.getMessage(), null, null, null).show();
        }
        return listaFamilias;
    }

    /**
     * Returns the last-purchase quantity from the client's history for this product. For example,
     * a record with `getQtdUltimaCompra()` of 12 gives 12. No record or a query error gives 0.
     */
    public int restaurarEstoque(Cliente cliente, Produto produto) {
        int quantidade = 0;
        try {
            HistoricoCliente historicoCliente = new HistoricoClienteDAO(db).pesquisar(cliente, produto, false);
            if(historicoCliente != null)
                quantidade = historicoCliente.getQtdUltimaCompra();
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeChecklistLojaPerfeitaUI, TipoAlerta.ERRO, atividadeChecklistLojaPerfeitaUI.getString(R.string.erro_listar, atividadeChecklistLojaPerfeitaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
        }
        return quantidade;
    }

    /**
     * Unlike the other methods, it only logs the failure, shows no alert and returns false.
     */
    public boolean existeMix(Cliente cliente) {
        try {
            return new MixClienteDAO(db).existe(cliente);
        } catch (DAOException e) {
            Main.handleException(e);
            return false;
        }
    }
}
