/*
 * Runs promoter database actions through PromotorDAO. One calls alterarVizualizacaoMuralPromotor
 * inside a transaction, and the other looks a promoter up by IMEI. Neither passes an exception to
 * its caller. The update only prints failures, while the lookup shows an error alert, reports to
 * Main and returns null.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

public class MuralUiHelper extends BaseUIHelper {

    private final Context context;

    public MuralUiHelper(Context context) {
        super(context);
        this.context = context;
    }

    public void alterarVizualizacaoMuralPromotor(String numero) {
        try {
            // Any exception is swallowed after its stack trace is printed. The outer finally then
            // ends the transaction, and because setTransactionSuccessful was skipped, the change
            // is discarded.
            try {
                db.beginTransactionWithListener(TransactionListener.getInstance());
                new PromotorDAO(db).alterarVizualizacaoMuralPromotor(numero);
                db.setTransactionSuccessful();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public Promotor restaurarPromotorPorImei(String imei) {
        // Stays null when the DAO throws, so callers must expect a null result.
        Promotor promotor = null;
        try {
            promotor = new PromotorDAO(db).listarPromotorPorImei(imei, false);
        } catch (Exception e) {
            UIUtils.createAlertDialog(context,
                    TipoAlerta.ERRO,
                    context.getString(R.string.erro_pesquisar_promotor) + ": " + e.getMessage(),
                    null, null, null).show();
            Main.handleException(new PromoterException(context.getString(R.string.erro_salvar_registro_ponto), e));
        }
        return promotor;
    }
}
