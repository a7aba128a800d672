/*
 * Reads the photos linked to an activity and flags a photo for resending, both through FotoDAO on
 * the base helper's database; DAO errors propagate to the caller.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;

import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Foto;

import java.util.Arrays;
import java.util.List;

public class ShareUIHelper extends BaseUIHelper {

	public ShareUIHelper(Context context) {
		super(context);
	}

	public List<Foto> listAllFotosAtividade(Atividade atividade) throws DAOException {
		return new FotoDAO(db).listarFotoPorAtividade(atividade, true);
	}

	/**
	 * The photo is flagged for resending by its name only. If marcarParaReenvio throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls the change back.
	 */
	public void salvarFoto(Foto foto) throws DAOException {
		db.beginTransactionWithListener(TransactionListener.getInstance());
		try {
			new FotoDAO(db).marcarParaReenvio(Arrays.asList(foto.getNome()));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
