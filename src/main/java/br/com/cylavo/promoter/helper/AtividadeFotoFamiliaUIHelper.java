/*
 * Lists product families for the photo-by-family activity, filtered either by supplier or by
 * group. Both overloads use a new `FamiliaDAO` on the inherited connection. A `DAOException` is
 * logged, reported in an error alert on the screen and answered with an empty list.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AtividadeFotoFamiliaUIHelper extends BaseUIHelper {

    /**
     * Activity passed to the superclass to open the database; it also supplies strings and owns
     * the alerts.
     */
    private final Activity atividadeFotoFamiliaUI;

    public AtividadeFotoFamiliaUIHelper(Activity atividadeFotoFamiliaUI) {
        super(atividadeFotoFamiliaUI);
        this.atividadeFotoFamiliaUI = atividadeFotoFamiliaUI;
    }

    /**
     * Families of a supplier, passing false as the DAO's second argument. Failure leaves the empty
     * list built first.
     */
    public List<Familia> getListaFamilias(Fornecedor fornecedor) {
        List<Familia> familias = new ArrayList<Familia>();
        try {
            familias = new FamiliaDAO(db).listar(fornecedor, false);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeFotoFamiliaUI, TipoAlerta.ERRO, atividadeFotoFamiliaUI.getString(R.string.erro_listar, atividadeFotoFamiliaUI.getString(R.string.familia)) + ": " + e.getMessage(), null, null, null).show();
        }
        return familias;
    }

    /**
     * Same as the supplier overload, but filtered by group.
     */
    public List<Familia> getListaFamilias(Grupo grupo) {
        List<Familia> familias = new ArrayList<Familia>();
        try {
            familias = new FamiliaDAO(db).listar(grupo, false);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeFotoFamiliaUI, TipoAlerta.ERRO, atividadeFotoFamiliaUI.getString(R.string.erro_listar, atividadeFotoFamiliaUI.getString(R.string.familia)) + ": " + e.getMessage(), null, null, null).show();
        }
        return familias;
    }
}
