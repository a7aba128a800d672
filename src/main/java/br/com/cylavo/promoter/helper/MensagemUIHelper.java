/*
 * Gives screens access to stored messages: reads go straight through MensagemDAO, while marking as
 * read and saving each run inside their own database transaction started with the shared
 * TransactionListener instance. The two write methods catch DAOException, report it to Main, show
 * an error alert on the stored context and return false instead of throwing. The read method lets
 * DAOException reach the caller. The db handle comes from BaseUIHelper.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.MensagemDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Mensagem;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class MensagemUIHelper extends BaseUIHelper {

    /**
     * Kept so the write methods can build error alerts and look up localized strings.
     */
    private final Context context;

    public MensagemUIHelper(Context mContext) {
        super(mContext);
        context = mContext;
    }

    /**
     * No transaction or alert here, so a DAOException from listar goes straight to the caller.
     */
    public List<Mensagem> getListaMensagem(Persistente<? extends Number> persistenteOrigem) throws DAOException {
        return new MensagemDAO(db).listar(persistenteOrigem, true);
    }

    public boolean marcarMensagemComoLida(Persistente<? extends Number> persistenteOrigem) {
        try {
            // The transaction commits only if setTransactionSuccessful is reached, so a DAO
            // failure leaves it unmarked and the finally block rolls the changes back.
            db.beginTransactionWithListener(TransactionListener.getInstance());
            new MensagemDAO(db).marcarMensagemRecebidaComoLida(persistenteOrigem);
            db.setTransactionSuccessful();
            return true;
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this.context,
                    TipoAlerta.ERRO,
                    this.context.getString(R.string.erro_salvar, this.context.getString(R.string.str_mensagem)) + ": " + e.getMessage(),
                    null, null, null).show();
            return false;
        } finally {
            // Runs on every exit path, including exceptions other than DAOException, so the
            // transaction is never left open.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Uses the same commit-or-roll-back pattern as marcarMensagemComoLida and shows the same error
     * text.
     */
    public boolean salvar(Mensagem mensagem) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            new MensagemDAO(db).salvar(mensagem);
            db.setTransactionSuccessful();
            return true;
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this.context,
                    TipoAlerta.ERRO,
                    this.context.getString(R.string.erro_salvar, this.context.getString(R.string.str_mensagem)) + ": " + e.getMessage(),
                    null, null, null).show();
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
