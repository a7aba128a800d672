/*
 * Lists rejected photos that still have no justification and finds the notification tied to a
 * photo, for the rejected photos screen, both through DAOs on the inherited db field.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.ui.FotoReprovadaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class FotoReprovadaUIHelper extends BaseUIHelper {

    private final FotoReprovadaUI fotoReprovadaUI;

    public FotoReprovadaUIHelper(FotoReprovadaUI context) {
        super(context);
        this.fotoReprovadaUI = context;
    }

    /**
     * Returns null, not an empty list, after any exception, once the error has been reported and
     * shown, so callers must check for null.
     */
    public List<Foto> getListaFotosReprovadas() {
        try {
            FotoDAO fotoDAO = new FotoDAO(db);
            return fotoDAO.listarFotosReprovadasSemJustificativa(true);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(fotoReprovadaUI, TipoAlerta.ERRO, fotoReprovadaUI.getString(R.string.erro_listar, fotoReprovadaUI.getString(R.string.foto)) + ": " + e.getMessage(), null, null, null).show();
        }

        return null;
    }

    /**
     * A DAOException is only printed; the caller gets null and no dialog is shown.
     */
    public Notificacao pesquisarNotificacao(Foto foto) {
        try {
            NotificacaoDAO dao = new NotificacaoDAO(db);
            return dao.pesquisar(foto, true);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
