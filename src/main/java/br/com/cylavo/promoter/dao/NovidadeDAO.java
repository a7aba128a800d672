/*
 * Maps rows of the novidade table to Novidade objects and back, using the SQLiteDatabase passed to
 * the constructor and GenericoDAO's generic save, delete and lookup helpers. salvar builds
 * ContentValues and tells the generic save whether pesquisar already finds the id. Every read path
 * opens a cursor, turns each row into an object through criarObjeto and closes the cursor in
 * finally. pegaUltimaVersao scans all rows and picks the highest version with compararVersao,
 * which compares dotted version strings part by part instead of as plain text.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Novidade;
import br.com.cylavo.promoterandroid.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class NovidadeDAO extends GenericoDAO<Integer, Novidade> {

	public NovidadeDAO(SQLiteDatabase db) {
		super("novidade", db);
	}

	@Override
	public boolean salvar(Novidade objeto) throws DAOException {
		ContentValues values = new ContentValues();

		values.put("_id", objeto.getId());
		values.put("descricao", objeto.getDescricao());
		values.put("versao", objeto.getVersao());
		// tipo is stored as the enum constant name and read back with valueOf in criarObjeto, so
		// renaming a TipoNovidade constant makes rows saved under the old name unreadable.
		values.put("tipo", objeto.getTipo().name());

		// The second argument is true when a row with this id already exists, checked without
		// loading related objects.
		return salvar(values, this.pesquisar(objeto.getId(), Novidade.COLUNAS, false) != null);
	}

	@Override
	public boolean apagar(Novidade objeto) throws DAOException {
		return apagar(String.valueOf(objeto.getId()), "novidade");
	}

	@Override
	public List<Novidade> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
		Cursor cursor = null;
		List<Novidade> novidades = null;
		try {

			novidades = new ArrayList<Novidade>();
			cursor = this.db.query(this.tabela, Novidade.COLUNAS, null, null, null, null,
					criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				novidades.add(criarObjeto(cursor, carregarRelacionados));
			}
		} catch (Exception e) {
			// Any failure, including one while mapping a row, is rethrown as DAOException with the
			// localized listing message for this table.
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return novidades;
	}

	/**
	 * Retorna uma lista com as novidades de uma versao.
	 */
	public List<Novidade> listAllPorVersao(String versao, boolean carregarRelacionados) throws DAOException {
		Cursor cursor = null;
		List<Novidade> objetos = null;
		try {

			objetos = new ArrayList<Novidade>();
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("versao").append(" = ? ");
			String[] whereArgs = { versao };
			// The version is bound as a parameter and compared as text, so only exact matches
			// return; "1.2" does not match "1.2.0".
			cursor = this.db.query(this.tabela, Novidade.COLUNAS, whereClause.toString(), whereArgs, null, null, null);

			while (cursor.moveToNext()) {
				objetos.add(this.criarObjeto(cursor, carregarRelacionados));
			}
		} catch (Exception e) {
			throw new DAOException("Erro ao listar novidades ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return objetos;
	}

	public Novidade pegaUltimaVersao() throws DAOException {
		Cursor cursor = null;
		try {

			// Rows are compared part by part on the versao column; among equal versions the first
			// row of this descending order is kept.
			String orderBy = "versao DESC";
			cursor = this.db.query(this.tabela, Novidade.COLUNAS, null, null, null, null, orderBy);

			int melhor = -1;
			String melhorVersao = null;
			// Keeps the position of the highest version; an empty table falls through and yields null.
			while (cursor.moveToNext()) {
				String versao = cursor.getString(cursor.getColumnIndex("versao"));
				// The first row is always taken, and later rows replace it only when strictly
				// higher; "1.10" beats "1.9" even though text ordering puts "1.9" first.
				if (melhor == -1 || compararVersao(versao, melhorVersao) > 0) {
					melhor = cursor.getPosition();
					melhorVersao = versao;
				}
			}
			// The cursor is moved back to the saved position because the scan left it past the
			// last row.
			if (melhor != -1 && cursor.moveToPosition(melhor)) {
				return criarObjeto(cursor, true);
			}

		} catch (Exception e) {
			throw new DAOException("Erro ao carregar ultima versao ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns negative, zero or positive like compareTo, with null lower than any string and two
	 * nulls equal. Missing trailing parts count as "0", so "1.2" equals "1.2.0". All-digit parts
	 * are compared as BigInteger, so long digit runs cannot overflow, and any other pair falls
	 * back to String.compareTo.
	 */
	private static int compararVersao(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+")
					? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return this.recriarTabela(Novidade.CREATE_TABLE);
	}

	@Override
	protected Novidade criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException {
		Novidade objeto = new Novidade();
		// _id must be in the projection; the other columns are optional and stay unset when the
		// cursor lacks them.
		objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int columnIndex = cursor.getColumnIndex("descricao");
		if (columnIndex != -1) {
			objeto.setDescricao((cursor.getString(columnIndex)));
		}

		columnIndex = cursor.getColumnIndex("versao");
		if (columnIndex != -1) {
			objeto.setVersao((cursor.getString(columnIndex)));
		}

		columnIndex = cursor.getColumnIndex("tipo");
		if (columnIndex != -1) {
			objeto.setTipo(Novidade.TipoNovidade.valueOf(cursor.getString(columnIndex)));
		}

		return objeto;
	}

	public Novidade restoreByID(Integer id, boolean carregarRelacionados) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			// Only _id is selected, so criarObjeto returns an object with just its id set; the
			// result in effect tells whether the id exists, with null when no row matches.
			sql.append("SELECT ").append("n.").append("_id");
			sql.append(" FROM ").append("novidade").append(" n ");
			sql.append(" WHERE ").append("n.").append("_id").append(" = ? ");
			String whereArgs[] = { String.valueOf(id) };
			cursor = this.db.rawQuery(sql.toString(), whereArgs);

			if (cursor.moveToNext()) {
				return criarObjeto(cursor, carregarRelacionados);
			}
		} catch (Exception e) {
			throw new DAOException("Erro ao verificar se existem novidades  do id " + id, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
