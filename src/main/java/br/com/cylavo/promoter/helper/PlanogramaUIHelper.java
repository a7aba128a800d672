/*
 * Wraps PlanogramaDAO queries for an Activity: listing all planograms, listing them by supplier or
 * by family for a client, and checking whether any exists for such a pair. Each method builds a
 * fresh DAO on the database handle inherited from BaseUIHelper. On any Exception, each method
 * hands it to Main.handleException and shows an error alert built from the same message resource.
 * It then returns null for the lists or false for the checks.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PlanogramaDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Planograma;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class PlanogramaUIHelper extends BaseUIHelper {

    /**
     * Kept as an Activity so the error dialogs and string lookups have a screen to attach to.
     */
    private final Activity context;

    public PlanogramaUIHelper(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns null on failure, so callers distinguish a failed load from an empty result only by
     * checking for null.
     */
    public List<Planograma> getListaPlanograma() {
        try {
            PlanogramaDAO dao = new PlanogramaDAO(db);
            return dao.listar(true);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(context, TipoAlerta.ERRO,
                context.getString(R.string.erro_listar_planogramas)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Filters by both the supplier and the client. A failure here shows the same alert text as the
     * full listing.
     */
    public List<Planograma> getListaPlanogramaPorFornecedor(Fornecedor fornecedor, Cliente cliente) {
        try {
            PlanogramaDAO dao = new PlanogramaDAO(db);
            return dao.listarPorFornecedor(fornecedor, cliente, true);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(context, TipoAlerta.ERRO,
                context.getString(R.string.erro_listar_planogramas)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Same as the supplier listing, but filtered by family and client.
     */
    public List<Planograma> getListaPlanogramaPorFamilia(Familia familia, Cliente cliente) {
        try {
            PlanogramaDAO dao = new PlanogramaDAO(db);
            return dao.listarPorFamilia(familia, cliente, true);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(context, TipoAlerta.ERRO,
                context.getString(R.string.erro_listar_planogramas)+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Returns false both when no planogram exists and when the query fails. In the failure case
     * the error alert is shown as well.
     */
    public boolean getTemPlanogramaPorFamilia(Familia familia, Cliente cliente) {
        try {
            PlanogramaDAO dao = new PlanogramaDAO(db);
            return dao.temPlanogramaPorFamilia(familia, cliente);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(context, TipoAlerta.ERRO,
                context.getString(R.string.erro_listar_planogramas)+": "+e.getMessage(), null, null, null).show();
            return false;
        }
    }

    /**
     * Same contract as the family check, keyed by supplier and client.
     */
    public boolean getTemPlanogramaPorFornecedor(Fornecedor fornecedor, Cliente cliente) {
        try {
            PlanogramaDAO dao = new PlanogramaDAO(db);
            return dao.temPlanogramaPorFornecedor(fornecedor, cliente);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(context, TipoAlerta.ERRO,
                context.getString(R.string.erro_listar_planogramas)+": "+e.getMessage(), null, null, null).show();
            return false;
        }
    }

}
