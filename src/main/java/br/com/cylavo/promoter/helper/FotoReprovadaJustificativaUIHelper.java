/*
 * Saves the justification given for a rejected photo and looks up the notification tied to a
 * photo. salvar accepts either a text observation or a justification photo. It stores the
 * justification photo first and then the updated rejected photo in one transaction, then closes
 * the screen. With neither input it only shows a warning.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.ui.FotoReprovadaJustificativaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

public class FotoReprovadaJustificativaUIHelper extends BaseUIHelper {

    private final FotoReprovadaJustificativaUI fotoReprovadaJustificativaUI;

    public FotoReprovadaJustificativaUIHelper(FotoReprovadaJustificativaUI context) {
        super(context);
        this.fotoReprovadaJustificativaUI = context;
    }

    public void salvar(Foto foto) {

        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            // At least one of the two is required; either one alone is enough.
            if(foto.getObsPromotor() != null  || foto.getFotoJustificativa() != null) {
                // A justificativa fica pendente de envio até a próxima replicação
                foto.setStatus(Foto.StatusFoto.JUSTIFICATIVA_NAO_ENVIADA);
                FotoDAO dao = new FotoDAO(db);
                if (foto.getFotoJustificativa() != null) {
                    // Saved before the rejected photo, inside the same transaction.
                    dao.salvar(foto.getFotoJustificativa());
                }

                dao.salvar(foto);

                // The screen is finished before the commit in finally; the writes are still kept
                // because setTransactionSuccessful follows.
                fotoReprovadaJustificativaUI.finish();
            } else{
                UIUtils.createAlertDialog(fotoReprovadaJustificativaUI, TipoAlerta.AVISO, fotoReprovadaJustificativaUI.getString(R.string.validacao_informar_justificativa), null, null, null).show();
            }

            // Also reached on the warning path, where nothing was written, so an empty transaction
            // is committed there.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(fotoReprovadaJustificativaUI, TipoAlerta.ERRO, fotoReprovadaJustificativaUI.getString(R.string.erro_salvar, fotoReprovadaJustificativaUI.getString(R.string.str_justificativa)) + ": " + e.getMessage(), null, null, null).show();
        } finally {
            // Runs after both success and failure; after an exception setTransactionSuccessful was
            // never reached, so the writes are rolled back.
            db.endTransaction();
        }
    }

    /**
     * Unlike the other lookups, a DAOException here only prints the stack trace and returns null,
     * with no dialog.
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
