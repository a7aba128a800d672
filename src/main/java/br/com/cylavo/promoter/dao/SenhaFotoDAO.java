/*
 * Persists photo-password records in the senha_foto SQLite table and reads them back, using
 * helpers inherited from the generic DAO superclass. salvar flattens the model into ContentValues,
 * storing dates as yyyy-MM-dd text and the related supplier, group and family as id columns, then
 * updates or inserts depending on whether the id is already stored. Every read maps rows through
 * criarObjeto. The scoped and unscoped searches each return one record whose date window contains
 * today and whose watermark flag matches, or null.
 */
package br.com.cylavo.promoter.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SenhaFotoDAO extends GenericoDAO<Integer, SenhaFoto> {

	public SenhaFotoDAO(SQLiteDatabase db) {
		super("senha_foto", db);
	}

	/**
	 * Builds one row from the model and lets the superclass write it. The existence check below
	 * does a non-recursive lookup by id, so a record whose id is already stored is updated and any
	 * other is inserted.
	 */
	@Override
	public boolean salvar(SenhaFoto senhaFoto) throws DAOException {
		ContentValues cv = new ContentValues();
		cv.put("_id", senhaFoto.getId());
		cv.put("descricao", senhaFoto.getDescricao());
		cv.put("senha", senhaFoto.getSenha());
		// Dates are stored as zero-padded year-month-day text, which lets the searches below
		// compare them with today's date using plain >= and <= operators.
		cv.put("data_inicial", Utils.formatarDate(senhaFoto.getDataInicial(), "yyyy-MM-dd"));
		cv.put("data_final", Utils.formatarDate(senhaFoto.getDataFinal(), "yyyy-MM-dd"));
		// A missing supplier, group or family is written as SQL NULL; rows with all three NULL are
		// the ones pesquisarSenhaFotoParaTodos finds.
		cv.put("id_fornecedor", senhaFoto.getFornecedor() != null ? senhaFoto.getFornecedor().getId() : null);
		cv.put("id_grupo", senhaFoto.getGrupo() != null ? senhaFoto.getGrupo().getId() : null);
		cv.put("id_familia", senhaFoto.getFamilia() != null ? senhaFoto.getFamilia().getId() : null);
		// Booleans go in through ContentValues and come back in criarObjeto as integers, where any
		// nonzero value reads as true.
		cv.put("marca_dagua", senhaFoto.isMarcaDagua());
		cv.put("visualizada", senhaFoto.isVisualizada());
		cv.put("path_foto", senhaFoto.getPathFoto());
		boolean update = pesquisar(senhaFoto.getId(), SenhaFoto.COLUNAS, false) != null;
		return salvar(cv, update);
	}

	@Override
	public boolean apagar(SenhaFoto senhaFoto) throws DAOException {
		return apagar(String.valueOf(senhaFoto.getId()), "senha_foto");
	}

	@Override
	public List<SenhaFoto> listar(boolean recursivo, String... ordenacao) throws DAOException {
		Cursor cursor = null;
		try {
			List<SenhaFoto> list = new ArrayList<SenhaFoto>();
			// Null selection and arguments read every row. criarOrderBy turns the given column
			// names into the ORDER BY clause, and each row is built by criarObjeto with the
			// caller's recursivo flag.
			cursor = db.query(tabela, SenhaFoto.COLUNAS, null, null, null, null, criarOrderBy(ordenacao));
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, recursivo));
			}
			return list;
		} catch (Exception e) {
			// Any failure, including one thrown while building a row, is rewrapped as a
			// DAOException with a localized message naming the table; the finally block closes the
			// cursor on both paths.
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(SenhaFoto.CREATE_TABLE);
	}
	
	/**
	 * The lint suppression covers the unchecked getColumnIndex call for _id, which yields -1 when
	 * the column is absent. Every other column is checked first, so a query may project a subset
	 * of columns but must include _id.
	 */
	@SuppressLint("Range")
	@Override
	protected SenhaFoto criarObjeto(Cursor cursor, boolean recursivo) throws DAOException {
		SenhaFoto senhaFoto = new SenhaFoto();
		senhaFoto.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		int columnIndex = cursor.getColumnIndex("descricao");
		if (columnIndex != -1) {
			senhaFoto.setDescricao(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("senha");
		if (columnIndex != -1) {
			senhaFoto.setSenha(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("data_inicial");
		if (columnIndex != -1) {
			senhaFoto.setDataInicial(Utils.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd"));
		}
		columnIndex = cursor.getColumnIndex("data_final");
		if (columnIndex != -1) {
			senhaFoto.setDataFinal(Utils.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd"));
		}
		columnIndex = cursor.getColumnIndex("id_fornecedor");
		if (columnIndex != -1) {
			// With recursivo set, the supplier is loaded in full through its own DAO on the same
			// database and the flag is passed on; otherwise an object holding only the id is
			// built. The group and family blocks follow the same rule.
			if (recursivo) {
				senhaFoto.setFornecedor(new FornecedorDAO(db).pesquisar(cursor.getInt(columnIndex), Fornecedor.COLUNAS, recursivo));
			} else {
				senhaFoto.setFornecedor(new Fornecedor(cursor.getInt(columnIndex)));
			}
		}
		columnIndex = cursor.getColumnIndex("id_grupo");
		if (columnIndex != -1) {
			if (recursivo) {
				senhaFoto.setGrupo(new GrupoDAO(db).pesquisar(cursor.getInt(columnIndex), Grupo.COLUNAS, recursivo));
			} else {
				senhaFoto.setGrupo(new Grupo(cursor.getInt(columnIndex)));
			}
		}
		columnIndex = cursor.getColumnIndex("id_familia");
		if (columnIndex != -1) {
			if (recursivo) {
				senhaFoto.setFamilia(new FamiliaDAO(db).pesquisar(cursor.getInt(columnIndex), Familia.COLUNAS, recursivo));
			} else {
				senhaFoto.setFamilia(new Familia(cursor.getInt(columnIndex)));
			}
		}
		columnIndex = cursor.getColumnIndex("marca_dagua");
		if (columnIndex != -1) {
			senhaFoto.setMarcaDagua(cursor.getInt(columnIndex) == 0 ? false : true);
		}
		columnIndex = cursor.getColumnIndex("visualizada");
		if (columnIndex != -1) {
			senhaFoto.setVisualizada(cursor.getInt(columnIndex) == 0 ? false : true);
		}
		columnIndex = cursor.getColumnIndex("path_foto");
		if (columnIndex != -1) {
			senhaFoto.setPathFoto(cursor.getString(columnIndex));
		}
		return senhaFoto;
	}
	
	/**
	 * Finds the record for one family and watermark flag whose date window includes today, with
	 * both ends inclusive: a row ending today still matches, one that ended yesterday does not.
	 * Returns null when nothing matches, and only the first row when several do, with no ORDER BY
	 * deciding which.
	 */
	public SenhaFoto pesquisarPorFamilia(Familia familia, boolean marcaDadgua, boolean recursivo) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT * FROM ").append(tabela)
				.append(" WHERE ").append("id_familia").append(" = ? ")
				.append(" AND ").append("data_final").append(" >= ? ")
				.append(" AND ").append("data_inicial").append(" <= ? ")
				.append(" AND ").append("marca_dagua").append(" = ? ");
			// Today's date is formatted twice because it fills two placeholders, and the flag is
			// sent as the text 1 or 0.
			String[] args = new String[] {String.valueOf(familia.getId()),
						Utils.formatarDate(new Date(), "yyyy-MM-dd"),
						Utils.formatarDate(new Date(), "yyyy-MM-dd"),
						String.valueOf(marcaDadgua ? 1 : 0)
			};
			cursor = db.rawQuery(builder.toString(), args);
			SenhaFoto p = null;
			if (cursor.moveToNext()) {
				p = criarObjeto(cursor, recursivo);
			}
			return p;
		} catch (Exception e) {
			// A null family also ends up here, since getId is called inside the try block.
			throw new DAOException("Erro ao pesquisar foto não enviada.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same lookup as pesquisarPorFamilia, filtered on the group id instead.
	 */
	public SenhaFoto pesquisarPorGrupo(Grupo grupo, boolean marcaDadgua, boolean recursivo) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT * FROM ").append(tabela)
				.append(" WHERE ").append("id_grupo").append(" = ? ")
				.append(" AND ").append("data_final").append(" >= ? ")
				.append(" AND ").append("data_inicial").append(" <= ? ")
				.append(" AND ").append("marca_dagua").append(" = ? ");
			String[] args = new String[] {String.valueOf(grupo.getId()),
						Utils.formatarDate(new Date(), "yyyy-MM-dd"),
						Utils.formatarDate(new Date(), "yyyy-MM-dd"),
						String.valueOf(marcaDadgua ? 1 : 0)
			};
			cursor = db.rawQuery(builder.toString(), args);
			SenhaFoto p = null;
			if (cursor.moveToNext()) {
				p = criarObjeto(cursor, recursivo);
			}
			return p;
		} catch (Exception e) {
			throw new DAOException("Erro ao pesquisar foto não enviada.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same lookup, filtered on the supplier id.
	 */
	public SenhaFoto pesquisarPorFornecedor(Fornecedor fornecedor, boolean marcaDadgua, boolean recursivo) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT * FROM ").append(tabela)
				.append(" WHERE ").append("id_fornecedor").append(" = ? ")
				.append(" AND ").append("data_final").append(" >= ? ")
				.append(" AND ").append("data_inicial").append(" <= ? ")
				.append(" AND ").append("marca_dagua").append(" = ? ");
			String[] args = new String[] {String.valueOf(fornecedor.getId()),
						Utils.formatarDate(new Date(), "yyyy-MM-dd"),
						Utils.formatarDate(new Date(), "yyyy-MM-dd"),
						String.valueOf(marcaDadgua ? 1 : 0)
			};
			cursor = db.rawQuery(builder.toString(), args);
			SenhaFoto p = null;
			if (cursor.moveToNext()) {
				p = criarObjeto(cursor, recursivo);
			}
			return p;
		} catch (Exception e) {
			throw new DAOException("Erro ao pesquisar foto não enviada.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Finds the record that applies to everyone: no supplier, group or family set, still within
	 * its date window today, and carrying the requested watermark flag.
	 */
	public SenhaFoto pesquisarSenhaFotoParaTodos(boolean marcaDadgua, boolean recursivo) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT * FROM ").append(tabela)
				.append(" WHERE ").append("id_fornecedor").append(" IS NULL ")
				.append(" AND ").append("id_familia").append(" IS NULL ")
				.append(" AND ").append("id_grupo").append(" IS NULL ")
				.append(" AND ").append("data_final").append(" >= ? ")
				.append(" AND ").append("data_inicial").append(" <= ? ")
				.append(" AND ").append("marca_dagua").append(" = ? ");
			String[] args = new String[] {
						Utils.formatarDate(new Date(), "yyyy-MM-dd"),
						Utils.formatarDate(new Date(), "yyyy-MM-dd"),
						String.valueOf(marcaDadgua ? 1 : 0)
			};
			cursor = db.rawQuery(builder.toString(), args);
			SenhaFoto p = null;
			if (cursor.moveToNext()) {
				p = criarObjeto(cursor, recursivo);
			}
			return p;
		} catch (Exception e) {
			throw new DAOException("Erro ao pesquisar foto não enviada.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Clears visualizada on every row because the update has no where clause. It returns true
	 * whatever number of rows changed; only a thrown exception signals failure.
	 */
	public boolean marcarTodasParaNaoVisualizada() throws DAOException {
		try {
			ContentValues cv = new ContentValues();
			cv.put("visualizada", false);
			db.update(tabela, cv, null, null);
			return true;
		} catch (Exception e) {
			throw new DAOException("Erro ao marcar para reenvio.", e);
		}
	}

}
