/*
 * Supplies the category-activity screen with data from the shared db handle of BaseUIHelper: the
 * activity itself, categories of a family that have history for a client, products, and
 * per-category status. Status covers whether the category is done, whether it has a before photo,
 * and whether it has a stockout. Every failure is passed to Main.handleException and then shown in
 * an error dialog on the given Activity. Each method then returns a neutral value (null, an empty
 * list or false), so the caller cannot tell an error from an empty or negative result.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.CategoriaDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.RupturaCategoriaDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AtividadeCategoriaUIHelper extends BaseUIHelper
{
    private final Activity atividadeCategoriaUI;

    public AtividadeCategoriaUIHelper(Activity atividadeCategoriaUI)
    {
        super(atividadeCategoriaUI);
        this.atividadeCategoriaUI = atividadeCategoriaUI;
    }

    /**
     * Loads the activity with Atividade.COLUNAS and the DAO's true flag. It returns null, not an
     * empty object, when the DAO fails.
     */
    public Atividade restaurarAtividadePorId(Long atividadeId)
    {
        try
        {
            return new AtividadeDAO(db).pesquisar(atividadeId, Atividade.COLUNAS, true);
        }
        catch (DAOException e)
        {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeCategoriaUI, TipoAlerta.ERRO, atividadeCategoriaUI.getString(R.string.erro_listar, atividadeCategoriaUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Returns a new empty ArrayList on error, so callers can iterate without a null check.
     */
    public List<Categoria> listAllCategoriasPorFamilia(Familia familia, Cliente cliente)
    {
        try
        {
            return new CategoriaDAO(db).getListaCategoriasPorFamiliaComHistorico(familia, cliente);
        }
        catch (DAOException e)
        {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeCategoriaUI, TipoAlerta.ERRO, atividadeCategoriaUI.getString(R.string.erro_listar, atividadeCategoriaUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<>();
        }
    }

    public List<Produto> getListaProdutos(Familia familia, Categoria categoria)
    {
        try
        {
            return new ProdutoDAO(db).listar(familia, categoria, false);
        }
        catch (DAOException e)
        {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeCategoriaUI, TipoAlerta.ERRO, atividadeCategoriaUI.getString(R.string.erro_listar, atividadeCategoriaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<>();
        }
    }

    /**
     * The QUANTIDADE_FOTOS_ANTES_DEPOIS preference is read from the application context, not from
     * this Activity, and it picks between two rules. One rule counts photos. The other only checks
     * that at least one DEPOIS photo exists.
     */
    public boolean jaFoiExecutada(Atividade atividade, Categoria obj){
        try {

            if(Utils.getPreferencia(Boolean.class, Main.getAppContext(), "QUANTIDADE_FOTOS_ANTES_DEPOIS")){
                int antes = new FotoDAO(db).countFotosAtividades(atividade, obj, Foto.TipoFoto.ANTES);
                int depois = new FotoDAO(db).countFotosAtividades(atividade, obj, Foto.TipoFoto.DEPOIS);

                // The count rule needs at least one DEPOIS photo and no fewer DEPOIS than ANTES
                // photos. For example, ANTES 2 and DEPOIS 1 gives false, 2 and 2 gives true, 0 and
                // 0 gives false, and 0 and 1 gives true.
                return antes <= depois && depois > 0;
            }else {
                return new FotoDAO(db).existe(atividade, obj, Foto.TipoFoto.DEPOIS);
            }
        }catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeCategoriaUI, TipoAlerta.ERRO, atividadeCategoriaUI.getString(R.string.erro_listar, atividadeCategoriaUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        }
    }

    public boolean temFotoAntes(Atividade atividade, Categoria obj) {
        try {
            return new FotoDAO(db).existe(atividade, obj, Foto.TipoFoto.ANTES);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeCategoriaUI, TipoAlerta.ERRO, atividadeCategoriaUI.getString(R.string.erro_listar, atividadeCategoriaUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
            return false;

        }
    }
    /**
     * A DAO error yields false after the dialog. The dialog uses the category listing message,
     * like the other status checks here.
     */
    public boolean temRuptura(Atividade atividade, Categoria obj) {
        try
        {
            return new RupturaCategoriaDAO(db).temRuptura(atividade, obj);
        }
        catch (DAOException e)
        {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeCategoriaUI, TipoAlerta.ERRO, atividadeCategoriaUI.getString(R.string.erro_listar, atividadeCategoriaUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        }
    }
}
