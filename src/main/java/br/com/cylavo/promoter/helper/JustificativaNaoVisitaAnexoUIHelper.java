/*
 * Backs the attachment screen for justifying a stop that was not visited. It lists the non-visit
 * reasons the customer is permitted to use and saves a justification. Saving marks the
 * justification's Roteiro as JUSTIFICADO_SEM_EXECUCAO and writes the route and the justification
 * in one transaction, so either both are stored or neither is.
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
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaAnexoUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;

import java.util.List;

public class JustificativaNaoVisitaAnexoUIHelper extends BaseUIHelper {

    private final JustificativaNaoVisitaAnexoUI naoVisitaAnexoUI;

    public JustificativaNaoVisitaAnexoUIHelper(JustificativaNaoVisitaAnexoUI naoVisitaAnexoUI) {
        super(naoVisitaAnexoUI);
        this.naoVisitaAnexoUI = naoVisitaAnexoUI;
    }

    /**
     * Active reasons ordered by descricao are filtered by
     * Utils.removerMotivosNaoVisitaSemPermissao for this customer. On failure the method returns
     * null, not an empty list.
     */
    public List<MotivoNaoVisita> getListaMotivoNaoVisita(Cliente cliente) {
        try {
            return Utils.removerMotivosNaoVisitaSemPermissao(new MotivoNaoVisitaDAO(db).listarAtivos(true, "descricao"), cliente);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(naoVisitaAnexoUI, TipoAlerta.ERRO, "Erro ao listar os Motivos de Não Visita.: " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Returns true only when both writes succeeded and the transaction was marked successful. Any
     * exception shows an alert and returns false.
     */
    public boolean salvarJustificativaNaoVisita(JustificativaNaoVisita visita) {
        JustificativaNaoVisitaDAO justificativaNaoVisitaDAO = null;
        RoteiroDAO roteiroDAO = null;
        try {

            db.beginTransactionWithListener(TransactionListener.getInstance());
            Roteiro roteiro = visita.getRoteiro();
            // The status is changed on the in-memory Roteiro before it is saved, so that object
            // keeps the new status even if the transaction is not committed. A null route from
            // getRoteiro throws here and takes the false path.
            roteiro.setStatus(Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO);
            roteiroDAO = new RoteiroDAO(db);
            roteiroDAO.salvar(roteiro);
            justificativaNaoVisitaDAO = new JustificativaNaoVisitaDAO(db);
            justificativaNaoVisitaDAO.salvar(visita);
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(naoVisitaAnexoUI, TipoAlerta.ERRO, "Erro ao listar os Motivos de Não Visita.: " + e.getMessage(), null, null, null).show();
            return false;
        } finally {
            // Runs on both return paths. When setTransactionSuccessful has not run, ending the
            // transaction discards both the route write and the justification write.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
