/*
 * Backs the family-level screen of the stock and shelf-front survey. It lists the families of a
 * price survey model for a client, and it checks whether one family is complete for a route. Both
 * methods build their DAOs over the inherited db field. On failure they report through
 * Main.handleException and an error dialog on the activity instead of throwing, and return a
 * fallback value.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaPrecoProdutoDAO;
import br.com.cylavo.promoter.dao.PesquisaPrecoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoProduto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Collections;
import java.util.List;

public class EstoqueFrenteFamiliaUIHelper extends BaseUIHelper {

    /**
     * Kept as an Activity so the error dialogs and string and plural lookups below can use it as
     * their context.
     */
    private final Activity activity;

    public EstoqueFrenteFamiliaUIHelper(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Never returns null: on any exception the error is reported and an empty list comes back, so
     * callers can iterate the result without a check.
     */
    public List<Familia> getListaFamilia(ModeloPesquisaPreco modeloPesquisaPreco, Cliente cliente) {
        try {
            FamiliaDAO familiaDAO = new FamiliaDAO(db);
            return familiaDAO.listar(modeloPesquisaPreco, cliente);
        } catch (Exception e) {
            Main.handleException(e);
            // The quantity passed to getQuantityString picks the singular form of the family label
            // when Utils.isAgencia() is true and the plural form otherwise.
            UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_listar, activity.getResources().getQuantityString(R.plurals.descricao_familia,Utils.isAgencia() ? 1 : 2)) + ": " + e.getMessage(), null, null, null).show();
        }

        return Collections.emptyList();
    }

    /**
     * A family is complete when every product of its model has either a PesquisaPreco record or a
     * rupture registered for the route. The first product with neither ends the loop with false.
     * Example: for products A and B, where A has a PesquisaPreco row and B only a rupture, the
     * result is true. An empty product list also gives true.
     */
    public boolean todasAsAtividadeForamExecutadas(Familia familia, Roteiro roteiro, ModeloPesquisaPreco modeloPesquisaPreco) {
        try {
            ModeloPesquisaPrecoProdutoDAO modeloPesquisaPrecoProdutoDAO = new ModeloPesquisaPrecoProdutoDAO(db);
            PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
            AtividadeDAO atividadeDAO = new AtividadeDAO(db);

            List<ModeloPesquisaPrecoProduto> modeloPesquisaPrecoProdutos = modeloPesquisaPrecoProdutoDAO.listar(modeloPesquisaPreco, familia, roteiro.getCliente(), false);
            for (ModeloPesquisaPrecoProduto modeloPesquisaPrecoProduto : modeloPesquisaPrecoProdutos) {
                boolean preenchidoEstoque = pesquisaPrecoDAO.existe(roteiro, modeloPesquisaPrecoProduto.getProduto());
                boolean preenchidoRuptura = atividadeDAO.temRuptura(roteiro, modeloPesquisaPrecoProduto.getProduto());
                if (!preenchidoEstoque && !preenchidoRuptura) {
                    return false;
                }
            }
            return true;
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_listar, activity.getResources().getQuantityString(R.plurals.descricao_familia,Utils.isAgencia() ? 1 : 2)) + ": " + e.getMessage(), null, null, null).show();
        }

        // Reached only after a DAOException, so an error reads as an incomplete family.
        return false;
    }
}
