/*
 * Abstract base for the SQLite DAOs, holding the database handle and table name that subclasses
 * use in their queries. Subclasses define the table schema, listing, saving and the row-to-object
 * mapping in criarObjeto. Shared helpers handle lookup by _id, insert-or-update from
 * ContentValues, delete by id, order-by and IN-list builders, and row counts and id bounds.
 * Database errors are wrapped in DAOException with a localized message that names the table.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.io.Serializable;
import java.util.List;

public abstract class GenericoDAO<ID extends Serializable, TipoClasse extends Persistente<ID>> {

	protected SQLiteDatabase db;
	protected String tabela;

	protected GenericoDAO(final String tabela, final SQLiteDatabase db) {
		this.tabela = tabela;
		this.db = db;
	}

	public abstract boolean recriarTabela() throws DAOException;
	
	public abstract List<TipoClasse> listar(final boolean completo, final String... orderBy) throws DAOException;

	public abstract boolean salvar(final TipoClasse entity) throws DAOException;

	public abstract boolean apagar(final TipoClasse entity) throws DAOException;
	
	protected abstract TipoClasse criarObjeto(final Cursor c, final boolean completo) throws DAOException;

	/**
	 * Returns null right away for a null id without querying. Otherwise it maps only the first
	 * matching row through the subclass's criarObjeto.
	 */
	public TipoClasse pesquisar(final ID id, final String[] colunas, final boolean completo) throws DAOException {
		if (id == null) {
			return null;
		}
		Cursor c = null;
		try {
			String where = "_id = ? ";
			String args[] = { String.valueOf(id) };
			c = db.query(tabela, colunas, where, args, null, null, null);

			if (c.moveToNext()) {
				return criarObjeto(c, completo);
			}
			return null;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(id));
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Joins the given column expressions with commas. For example, ("descricao", "codigo DESC")
	 * becomes "descricao,codigo DESC". It returns null when no arguments are given, which the
	 * query methods treat as no ORDER BY.
	 */
	protected String criarOrderBy(final String... orderBy) {
		if (orderBy != null && orderBy.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (String o : orderBy) {
				sb.append(o).append(",");
			}
			// Removes the trailing comma added after the last element.
			sb.delete(sb.length() - 1, sb.length());
			return sb.toString();
		}
		return null;
	}
	
	protected boolean salvar(ContentValues values, boolean update) throws DAOException {
		try {
			if (update) {
				// The id is read before _id is removed, so the UPDATE matches the row by key while
				// leaving _id out of the SET columns.
				String args[] = { String.valueOf(values.getAsLong("_id")) };
				values.remove("_id");
				return db.update(tabela, values, "_id = ?", args) != -1 ? true : false;
			} else {
				long id =  db.insert(tabela, null, values);
				if (id != -1) {
					// Writes the generated row id back into the caller's ContentValues so it can
					// read the new key.
					values.put("_id", id);
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_salvar, tabela);
			throw new DAOException(msg, e);
		}
	}
	
	protected boolean apagar(String id, String tabela) throws DAOException {
		try {
			int apagados = db.delete(tabela, "_id = ? ", new String[] { id });
			return apagados != -1 ? true : false;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_apagar_id, tabela, id);
			throw new DAOException(msg, e);
		}
	}
	
	protected boolean recriarTabela(final String strSQL) throws DAOException {
		try {
			// Splits the script on semicolons and runs only the first two pieces, in order. A
			// script without a semicolon makes sql[1] fail, and that failure is rethrown as
			// DAOException.
			String[] sql = strSQL.split("[;]");
			db.execSQL(sql[0]);
			db.execSQL(sql[1]);
			return true;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_recriar, tabela);
			throw new DAOException(msg, e);
		}
	}
	
	/**
	 * Builds a placeholder list for an IN clause. For example, qtd 3 gives "?,?,?", which has
	 * 2*3-1 = 5 characters, matching the initial capacity.
	 */
	protected String parametrosIn(int qtd) {
	    StringBuilder sb = new StringBuilder(2 * qtd - 1);
	    sb.append("?");
	    for (int i = 1; i < qtd; ++i) {
	        sb.append(",?");
	    }
	    return sb.toString();
	}
	
	public int count() throws DAOException {
		Cursor c = null;
		try {
			String projection[] = { "_id" };
			c = db.query(tabela, projection, null, null, null, null, null);
			// The count comes from the cursor's row count over an _id-only projection, not from
			// SELECT COUNT.
			return c.getCount();
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Retorna o menor id cadastrado.
	 */
	public Number getMenorId() throws DAOException {
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT MIN(" + "_id" + ") "+ " FROM " + tabela, null);
			// MIN over an empty table still returns one row holding NULL, so the isNull check is
			// what produces the -1 result.
			if (c.moveToFirst() && !c.isNull(0)) {
				return c.getLong(0);
			}
			return -1L;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Returns one more than the highest ROWID. For example, rows with ROWIDs 1 to 5 give 6, and an
	 * empty table leaves id at 0 and gives 1.
	 */
	public Long getMaiorId() throws DAOException {
		Cursor cursor = null;
		Long id = 0L;
		
		try {
			String sql = "SELECT " + "ROWID" + " from " + tabela + " order by " + "ROWID" + " DESC limit 1";
			
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ++id;
	}
	
	/**
	 * Returns the product ids joined by commas, for example products 4 and 7 give "4,7". It
	 * returns null for a null or empty list.
	 */
	protected String montarWhereProdutos(List<Produto> produtos) {
		if (produtos == null || produtos.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Produto p : produtos) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(p.getId());
		}
		return sb.toString();
	}
}
