/*
 * Loads and saves the data of the stock and shelf-front survey screen, each read going through a
 * fresh DAO over the inherited db field. It covers the model's products for a family, ideal stock,
 * existing price entries, products, activities and the ideal shelf percentage. Read failures are
 * reported via Main.handleException plus an error dialog on EstoqueFrenteUI and become null, or an
 * empty list for getListaAtividade. salvar writes the entered PesquisaPreco rows and the activity
 * in one transaction. Before committing, it uses todasAsAtividadeForamExecutadas to decide whether
 * the activity is marked executed and finalized.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.EstoqueIdealDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaPrecoProdutoDAO;
import br.com.cylavo.promoter.dao.PercentualIdealGondolaDAO;
import br.com.cylavo.promoter.dao.PesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.EstoqueIdeal;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoProduto;
import br.com.cylavo.promoter.model.PercentualIdealGondola;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.ui.EstoqueFrenteUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EstoqueFrenteUIHelper extends BaseUIHelper {
    /**
     * The screen that owns this helper, used as the context for error dialogs and string
     * resources.
     */
    private final EstoqueFrenteUI estoqueFrenteUI;

    public EstoqueFrenteUIHelper(EstoqueFrenteUI context) {
        super(context);
        this.estoqueFrenteUI = context;
    }

    /**
     * Returns null, not an empty list, when the DAO fails, so callers must check for null. The
     * last listar argument is true here, while the completeness checks pass false.
     */
    public List<ModeloPesquisaPrecoProduto> getListaModeloPesquisaPrecoProduto(ModeloPesquisaPreco mpp, Familia familia, Cliente cliente) {

        try {
            ModeloPesquisaPrecoProdutoDAO mppDAO = new ModeloPesquisaPrecoProdutoDAO(db);
            return mppDAO.listar(mpp, familia, cliente, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_listar, estoqueFrenteUI.getString(R.string.str_modelos)) + ": " + e.getMessage(), null, null, null).show();
        }

        return null;
    }

    /**
     * A null result can come from the error path after the dialog is shown, so callers must handle
     * null.
     */
    public EstoqueIdeal getEstoqueIdeal(Cliente cliente, Produto produto) {
        try {
            EstoqueIdealDAO estoqueIdealDAO = new EstoqueIdealDAO(db);
            return estoqueIdealDAO.pesquisar(cliente, produto, false);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_pesquisar, estoqueFrenteUI.getString(R.string.str_estoque_ideal)) + ": " + e.getMessage(), null, null, null).show();

        }
        return null;
    }

    /**
     * Looks up the price entry of this activity for the product; null after a DAO failure.
     */
    public PesquisaPreco getPesquisaPreco(Atividade atividade, Produto produto) {
        try {
            PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
            return pesquisaPrecoDAO.pesquisar(atividade, produto, false);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_pesquisar, estoqueFrenteUI.getString(R.string.preco)) + ": " + e.getMessage(), null, null, null).show();


        }
        return null;
    }

    /**
     * Searches by id with the full Produto.COLUNAS column set; null after a DAO failure.
     */
    public Produto getProduto(Integer id) {
        try {
            ProdutoDAO dao = new ProdutoDAO(db);
            return dao.pesquisar(id, Produto.COLUNAS, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_pesquisar, estoqueFrenteUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
        }

        return null;
    }

    /**
     * Searches by id with the full Atividade.COLUNAS column set; null after a DAO failure.
     */
    public Atividade getAtividade(Long id) {
        try {
            AtividadeDAO dao = new AtividadeDAO(db);
            return dao.pesquisar(id, Atividade.COLUNAS, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_pesquisar, estoqueFrenteUI.getString(R.string.atividade)) + ": " + e.getMessage(), null, null, null).show();
        }

        return null;
    }

    /**
     * Looks up the ideal shelf percentage for the client and family; null after a DAO failure.
     */
    public PercentualIdealGondola getPercentualIdealGondola(Cliente cliente, Familia familia) {
        try {
            PercentualIdealGondolaDAO percentualIdealGondolaDAO = new PercentualIdealGondolaDAO(db);
            return percentualIdealGondolaDAO.pesquisar(cliente, familia, false);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_pesquisar, estoqueFrenteUI.getString(R.string.str_percentual_ideal_gondola)) + ": " + e.getMessage(), null, null, null).show();


        }
        return null;
    }

    /**
     * All price rows and the activity update share one transaction. If any save throws, the catch
     * shows the error and endTransaction in finally runs without setTransactionSuccessful, so
     * nothing is kept and false is returned. An empty list just skips the loop.
     */
    public boolean salvar(Atividade atividade, List<PesquisaPreco> pesquisaPrecos) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            for (PesquisaPreco pp : pesquisaPrecos) {
                PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
                pesquisaPrecoDAO.salvar(pp);
            }

            AtividadeDAO atividadeDAO = new AtividadeDAO(db);

            // The completeness check runs after the price rows are written and inside the same
            // transaction, so the rows just saved count toward it. If the check hits a
            // DAOException, it shows its own dialog and returns false. The activity is then saved
            // unfinalized, and the transaction still commits.
            boolean finalizada = todasAsAtividadeForamExecutadas(atividade.getRoteiroRotina().getRoteiro(), atividade.getModeloPesquisaPreco());
            if (finalizada) {
                // The executed flag and timestamp are set before salvar so the stored row carries
                // them; finalizar runs only for a complete survey.
                atividade.setExecutado(true);
                atividade.setDataHoraExecucao(new Date());
                atividadeDAO.salvar(atividade);
                atividadeDAO.finalizar(atividade);
            } else {
                atividadeDAO.salvar(atividade);
            }

            // Marks the transaction for commit; reached only when every save above succeeded.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_salvar, estoqueFrenteUI.getString(R.string.str_estoque)) + ": " + e.getMessage(), null, null, null).show();
        } finally {
            // endTransaction runs on both the success and the failure path, closing the
            // transaction opened at the top.
            if (db != null)
                db.endTransaction();
        }
        return false;
    }

    /**
     * Passes the column name descricao_atividade as the third argument. On a DAO failure an empty
     * list comes back, so callers never receive null.
     */
    public List<Atividade> getListaAtividade(RoteiroRotina roteiroRotina) {
        try {
            AtividadeDAO dao = new AtividadeDAO(db);
            return dao.listar(roteiroRotina, false, new String[]{"descricao_atividade"});
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_listar, estoqueFrenteUI.getString(R.string.str_ruptura)) + ": " + e.getMessage(), null, null, null).show();


        }
        return new ArrayList<Atividade>();
    }

    /**
     * Extends the per-family check to every family of the model for the client. It returns false
     * at the first product, in any family, that has neither a PesquisaPreco record nor a rupture
     * for the route. It returns true when all pass, including when there are no families or
     * products. Example: family F1 with product P1 filled and family F2 with product P2 empty
     * gives false at P2.
     */
    public boolean todasAsAtividadeForamExecutadas(Roteiro roteiro, ModeloPesquisaPreco modeloPesquisaPreco) {
        try {
            FamiliaDAO familiaDAO = new FamiliaDAO(db);
            ModeloPesquisaPrecoProdutoDAO modeloPesquisaPrecoProdutoDAO = new ModeloPesquisaPrecoProdutoDAO(db);
            PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
            AtividadeDAO atividadeDAO = new AtividadeDAO(db);

            List<Familia> familias = familiaDAO.listar(modeloPesquisaPreco, roteiro.getCliente());
            for (Familia familia : familias) {
                List<ModeloPesquisaPrecoProduto> modeloPesquisaPrecoProdutos = modeloPesquisaPrecoProdutoDAO.listar(modeloPesquisaPreco, familia, roteiro.getCliente(), false);
                for (ModeloPesquisaPrecoProduto modeloPesquisaPrecoProduto : modeloPesquisaPrecoProdutos) {
                    boolean preenchidoEstoque = pesquisaPrecoDAO.existe(roteiro, modeloPesquisaPrecoProduto.getProduto());
                    boolean preenchidoRuptura = atividadeDAO.temRuptura(roteiro, modeloPesquisaPrecoProduto.getProduto());
                    if (!preenchidoEstoque && !preenchidoRuptura) {
                        return false;
                    }
                }
            }

            return true;
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(estoqueFrenteUI, TipoAlerta.ERRO, estoqueFrenteUI.getString(R.string.erro_salvar, estoqueFrenteUI.getString(R.string.str_estoque)) + ": " + e.getMessage(), null, null, null).show();
        }
        // Reached only after a DAOException, so an error counts as incomplete and salvar then does
        // not finalize the activity.
        return false;
    }
}
