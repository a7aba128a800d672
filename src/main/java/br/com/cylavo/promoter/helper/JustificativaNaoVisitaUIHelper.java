/*
 * Supports the non-visit justification screen: it loads the route by id, lists the non-visit
 * reasons the customer may use, and saves the justification. The save path matches the
 * attachment-screen helper, which sets the route status to JUSTIFICADO_SEM_EXECUCAO, writes the
 * route and then the justification in one transaction, and returns a boolean. Every caught failure
 * goes to Main.handleException and is shown as an alert built from string resources.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.JustificativaNaoVisitaDAO;
import br.com.cylavo.promoter.dao.MotivoNaoVisitaDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class JustificativaNaoVisitaUIHelper extends BaseUIHelper{

    /**
     * Screen used both as the base-class context and as the owner of the error alerts and string
     * lookups.
     */
    private final JustificativaNaoVisitaUI context;

    public JustificativaNaoVisitaUIHelper(JustificativaNaoVisitaUI context) {
        super(context);
        this.context = context;
    }

    /**
     * Loads the route with all of Roteiro.COLUNAS and the flag true. null is returned after a
     * failed query, once the alert has been shown.
     */
    public Roteiro getRoteiro(Integer idRoteiro){
        try {
            return new RoteiroDAO(db).pesquisar(idRoteiro, Roteiro.COLUNAS, true);
        } catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getString(R.string.erro_pesquisar_roteiros) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Returns only the active reasons, ordered by descricao, that
     * Utils.removerMotivosNaoVisitaSemPermissao keeps for this customer; null on failure.
     */
    public List<MotivoNaoVisita> getListaMotivoNaoVisita(Cliente cliente) {
        try {
            return Utils.removerMotivosNaoVisitaSemPermissao(new MotivoNaoVisitaDAO(db).listarAtivos(true, "descricao"), cliente);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getString(R.string.erro_listar_motivo_nao_visita) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * The route is saved before the justification within one transaction. If the second save
     * throws, ending the transaction without the success mark undoes the first save too, and the
     * method returns false.
     */
    public boolean salvarJustificativaNaoVisita(JustificativaNaoVisita visita) {
        JustificativaNaoVisitaDAO justificativaNaoVisitaDAO = null;
        RoteiroDAO roteiroDAO = null;
        try {

            db.beginTransactionWithListener(TransactionListener.getInstance());
            Roteiro roteiro = visita.getRoteiro();
            roteiro.setStatus(Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO);
            roteiroDAO = new RoteiroDAO(db);
            roteiroDAO.salvar(roteiro);
            justificativaNaoVisitaDAO = new JustificativaNaoVisitaDAO(db);
            justificativaNaoVisitaDAO.salvar(visita);
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getString(R.string.erro_salvar_justificativa) + ": " + e.getMessage(), null, null, null).show();
            return false;
        } finally {
            // Ends the transaction on both the true and the false return paths, and it is
            // committed only if setTransactionSuccessful ran.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
