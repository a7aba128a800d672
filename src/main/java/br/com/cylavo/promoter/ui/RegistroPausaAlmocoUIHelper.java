/*
 * Handles database work for the lunch-break screen, on the connection that BaseUIHelper keeps in
 * db. salvar writes a PausaAlmoco inside a transaction. restoreByInicioPausa looks up a record by
 * the start of its break, and existeRoteiroParaHoje asks RoteiroDAO whether a route exists for
 * today. Each method passes its errors to Main.handleException: restore then returns null and the
 * route check returns false. salvar also shows an error dialog and returns false.
 */
package br.com.cylavo.promoter.ui;

import android.content.Context;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PausaAlmocoDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.BaseUIHelper;
import br.com.cylavo.promoter.model.PausaAlmoco;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;

public class RegistroPausaAlmocoUIHelper extends BaseUIHelper {

	private Context context;

	public RegistroPausaAlmocoUIHelper(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Salva a instancia da {@link PausaAlmoco} no banco de dados
	 * 
	 * @param pausaAlmoco
	 *            A instancia a ser salva
	 * @return True se foi salva, {@code false} caso contrario.
	 */
	public boolean salvar(PausaAlmoco pausaAlmoco) {
		try {
			// Inicia a transacao com o banco de dados
			db.beginTransactionWithListener(TransactionListener.getInstance());
			// Every save clears the synchronized flag, for new records and updates alike.
			pausaAlmoco.setSincronizado(false);

			// A record with no date takes its exit time as its date. For example, a break leaving
			// at 12:05 gets that timestamp as its data.
			if(pausaAlmoco.getData() == null) {
				pausaAlmoco.setData(pausaAlmoco.getSaidaAlmoco());
			}

			boolean salvou = new PausaAlmocoDAO(db).salvar(pausaAlmoco);

			// The transaction is marked successful whenever the DAO returns without throwing, even
			// if it returns false.
			db.setTransactionSuccessful();
			return salvou;
		} catch (Exception e) {

			// Shows the error to the user first, then logs it with the same localized text.
			UIUtils
					.createAlertDialog(context, TipoAlerta.ERRO,
							context.getString(R.string.erro_ao_salvar_pausa_almoco) + ": " + e.getMessage(), null, null,
							null)
					.show();
			Main.handleException(new PromoterException(context.getString(R.string.erro_ao_salvar_pausa_almoco), e));
			return false;
		} finally {
			// endTransaction commits if setTransactionSuccessful ran and rolls back otherwise. The
			// inTransaction check covers a failure in beginTransactionWithListener itself.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	public PausaAlmoco restoreByInicioPausa(Date dataHoraSaida) {
		try {
			return new PausaAlmocoDAO(db).restoreByInicioPausa(dataHoraSaida, false);
		} catch (DAOException e) {
			Main.handleException(new PromoterException(context.getString(R.string.str_erro), e));
			return null;
		}
	}

	public boolean existeRoteiroParaHoje() {
		// Starts false, so a DAOException is reported as "no route today", which leaves the lunch
		// button disabled.
		boolean existeRoteiro = false;

		try {
			RoteiroDAO roteiroDAO = new RoteiroDAO(this.db);
			existeRoteiro = roteiroDAO.existeRoteiroParaHoje();
		} catch (DAOException e) {
			Main.handleException(new PromoterException(context.getString(R.string.str_erro), e));
		}

		return existeRoteiro;
	}



}
