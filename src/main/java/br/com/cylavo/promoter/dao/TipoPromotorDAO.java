/*
 * Maps TipoPromotor records, keyed by Long, to the tipo_promotor table. The row holds a descricao
 * and a modulo_supervisor column that salvar fills with the ordinal of the SimNao value from
 * getModuloSupervisao. criarObjeto reads that column back as text and maps it to a SimNao, while
 * salvar and listar follow the same check-then-delegate and wrap-errors pattern as the other DAOs.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.SimNao;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class TipoPromotorDAO extends GenericoDAO<Long, TipoPromotor> {

	public TipoPromotorDAO(SQLiteDatabase db) {
		super("tipo_promotor", db);
	}

	@Override
	public boolean salvar(TipoPromotor objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("descricao", objeto.getDescricao());
		// getModuloSupervisao() must be non-null; the stored value is the enum's ordinal, so
		// reordering the SimNao constants would change what existing rows mean.
		values.put("modulo_supervisor", objeto.getModuloSupervisao().ordinal());
		
		// The lookup only checks whether a row with this id exists; nested objects are not loaded.
		TipoPromotor obj = pesquisar(objeto.getId(), TipoPromotor.COLUNAS, false);

		boolean novo = true;
		if (obj != null) {
			novo = false;
		}
		// The negated flag is passed, so the inherited salvar receives true when this id is
		// already stored.
		return salvar(values, !novo);
	}

	@Override
	public boolean apagar(TipoPromotor objeto) throws DAOException {
		return apagar(String.valueOf(objeto.getId()), "tipo_promotor");
	}

	@Override
	public List<TipoPromotor> listar(boolean carregarObjetos, String... colunaOrdenadora) throws DAOException {
		List<TipoPromotor> lista = null;
		Cursor cursor = null;
		try {
			lista = new ArrayList<TipoPromotor>();
			cursor = db.query(tabela, TipoPromotor.COLUNAS, null, null, null, null, criarOrderBy(colunaOrdenadora));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarObjetos));
			}
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(erro, e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lista;
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(TipoPromotor.CREATE_TABLE);
	}

	@Override
	protected TipoPromotor criarObjeto(Cursor cursor, boolean carregarObjetos) throws DAOException {
		// The id is read as a long straight into the constructor, with no -1 check, so _id must be
		// in the projection.
		TipoPromotor object = new TipoPromotor(cursor.getLong((cursor.getColumnIndex("_id"))));
		int idx = cursor.getColumnIndex("descricao");
		if (idx != -1) {
			object.setDescricao((cursor.getString(idx)));
		}
		
		idx = cursor.getColumnIndex("modulo_supervisor");
		if (idx != -1) {
			// Only the text "0" maps to SIM; any other value, such as "1", and a NULL column,
			// where getString returns null and equals fails, map to NAO.
			object.setModuloSupervisao("0".equals(cursor.getString(idx)) ? SimNao.SIM : SimNao.NAO);
		}
		return object;
	}
}
