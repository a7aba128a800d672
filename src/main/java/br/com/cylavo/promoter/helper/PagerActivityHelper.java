/*
 * Wraps promoter lookups and saves for the pager screen around the db handle inherited from
 * BaseUIHelper. Lookups return null on failure. The IMEI lookup and the save also show an error
 * dialog and pass the error to Main.handleException, and the save runs inside its own transaction.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PagerActivity;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

public class PagerActivityHelper extends BaseUIHelper {

	private PromotorDAO promotorDAO;
	private final PagerActivity pagerActivity;

	public PagerActivityHelper(PagerActivity pagerActivity) {
		super(pagerActivity);
		this.pagerActivity = pagerActivity;
	}

	/**
	 * Any exception from the DAO is caught, shown in a dialog and wrapped for Main.handleException
	 * before null is returned, so callers must check for null.
	 */
	public Promotor restaurarPromotorPorImei(String imei)  {
		Promotor promotor;
		try {
			promotor = new PromotorDAO(db).listarPromotorPorImei(imei, false);
		} catch (Exception e) {
			UIUtils.createAlertDialog(
					pagerActivity,
					TipoAlerta.ERRO,
					pagerActivity.getString(R.string.erro_pesquisar_promotor)+": "+e.getMessage(),
					null,
					null,
					null).show();

			Main.handleException(new PromoterException(pagerActivity.getString(R.string.erro_salvar_registro_ponto), e));
			return null;
		}
		return promotor;
	}

	public void salvarPromotor(Promotor promotor) {
		try {
			// The transaction opens before the save so the finally block can always end it;
			// setTransactionSuccessful runs only if salvar returns without throwing.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			new PromotorDAO(db).salvar(promotor);
			db.setTransactionSuccessful();
		} catch (DAOException e) {
			e.printStackTrace();
			UIUtils.createAlertDialog(
					pagerActivity,
					TipoAlerta.ERRO,
					e.getMessage(),
					null,
					null,
					null).show();

			Main.handleException(new PromoterException(e.getMessage(), e));
		}finally {
			// On a DAOException an error dialog is shown and the exception is passed to
			// Main.handleException; the transaction ends without being marked successful,
			// so the save is rolled back.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}

	}

	/**
	 * Passes the cpf argument to the same IMEI lookup with the flag set to true; failures are only
	 * printed, with no dialog, and null is returned.
	 */
	public Promotor getPromotor(String cpf) {
		Promotor promotor = null;
		try {
			promotor = new PromotorDAO(db).listarPromotorPorImei(cpf,true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return promotor;
	}

}
