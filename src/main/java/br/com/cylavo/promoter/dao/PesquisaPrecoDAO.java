/*
 * Stores and reads price survey records in the local SQLite table pesquisa_preco, mapping each row
 * to and from a PesquisaPreco. salvar flattens the object into column values, and criarObjeto
 * rebuilds an object from any cursor, reading only the columns that cursor actually has. Queries
 * can filter by activity, product, route or sync status; the route queries join through atividade
 * and roteiro_rotina. For sending, listarNaoEnviado hands out unsynced rows in batches, and
 * marcarPesquisaDePrecoSincronizada flags each one once it has been sent.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoPreco;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class PesquisaPrecoDAO extends GenericoDAO<Integer, PesquisaPreco> {

	/**
	 * Binds the generic DAO to the pesquisa_preco table, so every inherited helper and the tabela
	 * field refer to it.
	 */
	public PesquisaPrecoDAO(SQLiteDatabase db) {
		super("pesquisa_preco", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(PesquisaPreco.CREATE_TABLE);
	}

	@Override
	public boolean salvar(PesquisaPreco objeto) throws DAOException {
		// The object must carry an activity, a client and a price type, because their values are
		// read without null checks; a missing one throws a NullPointerException before anything is
		// written.
		ContentValues cv = new ContentValues();
		cv.put("_id", objeto.getId());
		cv.put("id_atividade", objeto.getAtividade().getId());
		cv.put("id_cliente", objeto.getCliente().getId());
		cv.put("data",
				Utils.formatarDate(objeto.getData(), "yyyy-MM-dd HH:mm:ss"));
		// A missing family or product is stored as -1, and criarObjeto reads -1 back as no family
		// or product, so the two methods must keep using the same sentinel.
		cv.put("id_familia",
				objeto.getFamilia() != null ? objeto.getFamilia().getId() : -1);
		cv.put("id_produto",
				objeto.getProduto() != null ? objeto.getProduto().getId() : -1);
		cv.put("preco_nosso", objeto.getPrecoNosso());
		cv.put("id_quantidade", objeto.getQuantidade());
		cv.put("sugestao_pedido", objeto.getSugestaoPedido());
		cv.put("espaco_coletado", objeto.getEspacoColetado());
		cv.put("sincronizado", objeto.getSincronizado());
		cv.put("col_quantidade_frentes",
				objeto.getQuantidadeFrentes());
		// The price type is stored as its enum constant name and parsed back with
		// TipoPreco.valueOf, so renaming a constant makes rows already stored unreadable.
		cv.put("col_tipo_preco", objeto.getTipoPreco().name());

		// Looks the id up first so the generic salvar is told whether a row with this key already
		// exists.
		boolean existe = pesquisar(objeto.getId(),
				PesquisaPreco.COLUNAS, false) != null;
		boolean save = salvar(cv, existe);
		if (save) {
			// atualiza o id do objeto com a chave gravada
			if (cv.containsKey("_id")) {
				// Copies the _id held in cv back onto the object, turning the long into an int.
				objeto.setId(cv.getAsLong("_id").intValue());
			}
		}
		return save;
	}

	@Override
	public boolean apagar(PesquisaPreco objeto) throws DAOException {
		return apagar(String.valueOf(objeto.getId()), "pesquisa_preco");
	}

	@Override
	public List<PesquisaPreco> listar(boolean fetchAll, String... orderBy)
			throws DAOException {
		List<PesquisaPreco> lista = null;
		Cursor cursor = null;
		try {
			lista = new ArrayList<PesquisaPreco>();
			// Null selection and arguments return every row, in the order built by criarOrderBy
			// from the given column names.
			cursor = db.query(tabela, PesquisaPreco.COLUNAS, null,
					null, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, fetchAll));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lista;
	}

	@Override
	protected PesquisaPreco criarObjeto(Cursor cursor, boolean fetchAll)
			throws DAOException {
		// Each column is read only when getColumnIndex finds it, so cursors with fewer columns
		// still work; fields whose column is absent keep the new object's defaults.
		PesquisaPreco p = new PesquisaPreco();
		p.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		int colunaIndex = cursor.getColumnIndex("id_atividade");
		if (colunaIndex != -1) {
			// With fetchAll the related activity is loaded in full through its own DAO on the same
			// database, which costs one extra query per row; otherwise only an id stub is
			// attached.
			if (fetchAll) {
				p.setAtividade(new AtividadeDAO(db).pesquisar(
						cursor.getLong(colunaIndex), Atividade.COLUNAS,
						fetchAll));
			} else {
				p.setAtividade(new Atividade(cursor.getLong(colunaIndex)));
			}

		}
		colunaIndex = cursor.getColumnIndex("id_cliente");
		if (colunaIndex != -1) {
			Cliente c = null;
			if (fetchAll) {
				c = new ClienteDAO(db).pesquisar(cursor.getInt(colunaIndex),
						Cliente.COLUNAS, fetchAll);
			} else {
				c = new Cliente(cursor.getInt(colunaIndex));
			}
			p.setCliente(c);
		}
		colunaIndex = cursor.getColumnIndex("data");
		if (colunaIndex != -1) {
			String data = cursor.getString(colunaIndex);
			// A stored value of exactly 10 characters is treated as date only, with no time part;
			// any other length is parsed with the full date and time pattern that salvar writes.
			if (data.length() == 10) {
				p.setData(Utils.parseDate(data, "yyyy-MM-dd"));
			} else {
				p.setData(Utils.parseDate(data, "yyyy-MM-dd HH:mm:ss"));
			}
		}

		colunaIndex = cursor.getColumnIndex("id_familia");
		if (colunaIndex != -1) {
			int val = cursor.getInt(colunaIndex);
			if (val != -1) {
				Familia familia = null;
				if (fetchAll) {
					familia = new FamiliaDAO(db).pesquisar(val,
							Familia.COLUNAS, fetchAll);
				} else {
					familia = new Familia(val);
				}
				p.setFamilia(familia);
			}
		}

		colunaIndex = cursor.getColumnIndex("id_produto");
		if (colunaIndex != -1) {
			int val = cursor.getInt(colunaIndex);
			if (val != -1) {
				Produto produto = null;
				if (fetchAll) {
					produto = new ProdutoDAO(db).pesquisar(val,
							Produto.COLUNAS, fetchAll);
				} else {
					produto = new Produto(val);
				}
				p.setProduto(produto);
			}
		}

		colunaIndex = cursor.getColumnIndex("preco_nosso");
		if (colunaIndex != -1) {
			p.setPrecoNosso(cursor.getDouble(colunaIndex));
		}
		colunaIndex = cursor.getColumnIndex("id_quantidade");
		if (colunaIndex != -1) {
			p.setQuantidade(cursor.getInt(colunaIndex));
		}
		colunaIndex = cursor.getColumnIndex("sincronizado");
		if (colunaIndex != -1) {
			// Any nonzero stored value maps to TRUE and only 0 maps to FALSE, matching the 0
			// filter in the unsynced queries and the 1 written on marking.
			p.setSincronizado(cursor.getInt(colunaIndex) == 0 ? Boolean.FALSE
					: Boolean.TRUE);
		}
		colunaIndex = cursor.getColumnIndex("sugestao_pedido");
		if (colunaIndex != -1) {
			p.setSugestaoPedido(cursor.getInt(colunaIndex));
		}

		colunaIndex = cursor.getColumnIndex("espaco_coletado");
		if (colunaIndex != -1) {
			p.setEspacoColetado(cursor.getInt(colunaIndex));
		}

		colunaIndex = cursor.getColumnIndex("col_quantidade_frentes");
		if (colunaIndex != -1) {
			// Keeps SQL NULL as null instead of letting getInt turn it into 0, so an unanswered
			// front count stays different from zero fronts.
			p.setQuantidadeFrentes(cursor.isNull(colunaIndex) ? null : cursor
					.getInt(colunaIndex));
		}

		colunaIndex = cursor.getColumnIndex("col_tipo_preco");
		if (colunaIndex != -1) {
			p.setTipoPreco(TipoPreco.valueOf(cursor.getString(colunaIndex)));
		}
		return p;
	}

	public List<PesquisaPreco> listarNaoEnviado(boolean fetchAll)
			throws DAOException {
		List<PesquisaPreco> lista = null;
		Cursor cursor = null;
		try {
			lista = new ArrayList<PesquisaPreco>();
			// Appending LIMIT 10 to the ORDER BY text returns at most 10 unsynced rows, lowest _id
			// first. Callers repeat the call after marking each row as synced until the list comes
			// back empty.
			cursor = db.query(tabela, PesquisaPreco.COLUNAS,
					"sincronizado" + " = ? ", new String[] { String
							.valueOf(0) }, null, null, "_id" + " LIMIT 10");
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, fetchAll));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lista;
	}

	public PesquisaPreco pesquisar(Atividade a, boolean fetchAll) throws DAOException {
		PesquisaPreco objeto = null;
		Cursor cursor = null;
		try {
			cursor = db.query(tabela, PesquisaPreco.COLUNAS, "id_atividade"
					+ " = ? ", new String[] { String
					.valueOf(a.getId()) }, null, null, null);
			// Only the first matching row is returned, with no ordering, so if one activity has
			// several surveys, which one comes back is not fixed. Null is returned when there is
			// no match.
			if (cursor.moveToNext()) {
				objeto = criarObjeto(cursor, fetchAll);
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_pesquisar_id, tabela,
					String.valueOf(a.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return objeto;
	}

	public PesquisaPreco pesquisar(Atividade a, Produto p, boolean fetchAll) throws DAOException {
		PesquisaPreco objeto = null;
		Cursor cursor = null;
		try {
			// Matches on both the activity and the product id; as above, only the first matching
			// row is returned, or null.
			cursor = db.query(tabela, PesquisaPreco.COLUNAS, "id_atividade"
					+ " = ? "
					+ " AND " + "id_produto" + " = ?", new String[] {
					String.valueOf(a.getId()), String.valueOf(p.getId()) },
					null, null, null);
			if (cursor.moveToNext()) {
				objeto = criarObjeto(cursor, fetchAll);
			}
		} catch (Exception e) {
			// The error message reports only the activity id, not the product id.
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_pesquisar_id, tabela,
					String.valueOf(a.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return objeto;
	}

	public List<PesquisaPreco> listar(Roteiro roteiro) throws DAOException {
		List<PesquisaPreco> lista = null;
		Cursor cursor = null;
		try {
			lista = new ArrayList<PesquisaPreco>();
			StringBuilder sql = new StringBuilder();
			// The column list leaves out sincronizado and col_tipo_preco, so criarObjeto skips
			// those fields and the objects returned here do not carry the sync flag or the price
			// type.
			sql.append("SELECT ");
			sql.append(" " + "p" + "." + "_id" + ", ");
			sql.append(" " + "p" + "." + "id_cliente" + ", ");
			sql.append(" " + "p" + "." + "id_familia" + ", ");
			sql.append(" " + "p" + "." + "id_produto" + ", ");
			sql.append(" " + "p" + "." + "data" + ", ");
			sql.append(" " + "p" + "." + "preco_nosso" + ", ");
			sql.append(" " + "p" + "." + "id_atividade" + ", ");
			sql.append(" " + "p" + "." + "id_quantidade" + ", ");
			sql.append(" " + "p" + "." + "sugestao_pedido" + ", ");
			sql.append(" " + "p" + "." + "col_quantidade_frentes" + ", ");
			sql.append(" " + "p" + "." + "espaco_coletado" + " FROM "
					+ "pesquisa_preco" + " p ");
			// A survey belongs to a route when its activity's roteiro_rotina row points to that
			// route; a survey whose activity or roteiro_rotina row is missing is dropped by the
			// inner joins.
			sql.append(" INNER JOIN " + "atividade" + " a " + " ON " + "p"
					+ "." + "id_atividade" + " = a." + "_id" + " INNER JOIN "
					+ "roteiro_rotina" + " rr " + " ON a."
					+ "id_roteirorotina" + " = rr." + "_id" + " WHERE " + " rr."
					+ "id_roteiro" + " = ? ");
			cursor = db.rawQuery(sql.toString(), new String[] { String
					.valueOf(roteiro.getId()) });
			while (cursor.moveToNext()) {
				// Always loads related entities in full, so every row returned also runs lookups
				// for its activity, client, family and product.
				lista.add(criarObjeto(cursor, true));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_pesquisar_id, tabela,
					String.valueOf(roteiro.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lista;
	}

	public boolean apagar(Atividade a) throws DAOException {
		try {
			// Removes every survey of the activity. delete returns a row count, so the method also
			// returns true when no row matched.
			return db.delete(tabela, "id_atividade" + " = ? ",
					new String[] { String.valueOf(a.getId()) }) != -1;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_apagar_id, tabela,
					String.valueOf(a.getId())), e);
		}
	}

	/**
	 * Verifica se existe uma pesquisa com dados não enviados para o servidor
	 * 
	 * @param r
	 *            Roteiro
	 * @return { true, false }
	 * @throws DAOException
	 */
	public boolean existeNaoEnviado(Roteiro r) throws DAOException {
		Cursor cursor = null;
		boolean existe = false;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append(" " + "p" + "." + "_id");
			sql.append(" FROM " + "pesquisa_preco" + " p ");
			sql.append(" INNER JOIN " + "atividade" + " a " + " ON " + "p"
					+ "." + "id_atividade" + " = a." + "_id" + " INNER JOIN "
					+ "roteiro_rotina" + " rr " + " ON a."
					+ "id_roteirorotina" + " = rr." + "_id" + " WHERE " + " rr."
					+ "id_roteiro" + " = ? ");
			// Uses the same route join as listar(Roteiro) and adds the unsynced filter; stepping
			// to the first row is enough to answer, so the remaining rows are never read.
			sql.append(" AND " + "p" + "." + "sincronizado" + " = ? ");
			cursor = db.rawQuery(sql.toString(), new String[] {
					String.valueOf(r.getId()), String.valueOf(0) });
			// moveToNext is true only if at least one unsynced survey exists for the route.
			existe = cursor.moveToNext();
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_pesquisar_id, tabela,
					String.valueOf(r.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return existe;
	}

	public boolean existe(Roteiro r, Produto p) throws DAOException {
		Cursor cursor = null;
		boolean existe = false;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append(" " + "p" + "." + "_id");
			sql.append(" FROM " + "pesquisa_preco" + " p ");
			sql.append(" INNER JOIN " + "atividade" + " a " + " ON " + "p"
					+ "." + "id_atividade" + " = a." + "_id" + " INNER JOIN "
					+ "roteiro_rotina" + " rr " + " ON a."
					+ "id_roteirorotina" + " = rr." + "_id" + " WHERE " + " rr."
					+ "id_roteiro" + " = ? ");
			// Checks whether any activity on the route already has a survey for this product, the
			// same join narrowed to one product id.
			sql.append(" AND " + "p" + "." + "id_produto" + " = ? ");
			cursor = db.rawQuery(sql.toString(), new String[] {
					String.valueOf(r.getId()), String.valueOf(p.getId()) });
			existe = cursor.moveToNext();
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_pesquisar_id, tabela,
					String.valueOf(r.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return existe;
	}

	public void marcarPesquisaDePrecoSincronizada(PesquisaPreco pp) throws DAOException {
		try {
			String id = String.valueOf(pp.getId());
			// Sets the sync flag to 1 for this record only, so listarNaoEnviado and
			// existeNaoEnviado stop returning it.
			String sql = "UPDATE " + "pesquisa_preco" + " SET " + "sincronizado"
					+ " = 1 WHERE " + "_id" + " = " + id;
			db.execSQL(sql);
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_update_id, tabela, String.valueOf(pp.getId())), e);
		}
	}
}
