/*
 * Maps rows of the SQLite "grupo" table to and from Grupo objects, building on a generic base
 * class that supplies saving, deleting, lookup by id and ORDER BY construction. Every listing
 * method runs a query and turns each cursor row into a Grupo through criarObjeto. Each one closes
 * the cursor in a finally block and wraps any failure in a DAOException with a localized message
 * naming the table. The supplier link is either loaded fully through FornecedorDAO or left as a
 * Fornecedor holding only its id, depending on carregarRelacionados.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GrupoDAO extends GenericoDAO<Integer, Grupo> {
	
	public GrupoDAO(SQLiteDatabase database) {
		super("grupo", database);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(Grupo.CREATE_TABLE);
	}	

	@Override
	public boolean salvar(Grupo obj) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", obj.getId());
		values.put("codigo", obj.getCodigo());
		values.put("descricao", obj.getDescricao());
		// The group must already have a supplier set, since its id is read here before anything is
		// written.
		values.put("id_fornecedor", obj.getFornecedor().getId());
		
		// An existing row with the same id makes the base class update instead of insert; the
		// lookup skips related loading because only its presence matters.
		return salvar(values, pesquisar(obj.getId(), Grupo.COLUNAS, false) != null);
	}	
	
	@Override
	public boolean apagar(Grupo obj) throws DAOException {
		return apagar(String.valueOf(obj.getId()), "grupo");
	}

	@Override
	public List<Grupo> listar(boolean carregarRelacionados, String... colunasOrderBy) throws DAOException {
		Cursor cursor = null;
		try {
			List<Grupo> lista = new ArrayList<Grupo>();
			cursor = db.query(tabela, Grupo.COLUNAS, null, null, null, null, criarOrderBy(colunasOrderBy));
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarRelacionados));
			}
			return lista;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}	

	@Override
	protected Grupo criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException {
		Grupo grupo = new Grupo();
		// _id is read without checking its index, so every query feeding this method must select
		// _id, while the remaining columns are optional and are simply left unset when absent.
		grupo.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int columnIndex = cursor.getColumnIndex("codigo");
		if (columnIndex != -1) {
			grupo.setCodigo(cursor.getString(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex("descricao");
		if (columnIndex != -1) {
			grupo.setDescricao(cursor.getString(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex("id_fornecedor");
		if (columnIndex != -1) {
			if (carregarRelacionados) {
				// Runs one extra supplier query per row on the same database, passing the flag on
				// so the supplier's own relations load too.
				grupo.setFornecedor(new FornecedorDAO(db).pesquisar(cursor.getInt(columnIndex), Fornecedor.COLUNAS, carregarRelacionados));
			} else {
				// Without related loading the supplier carries only its id.
				grupo.setFornecedor(new Fornecedor(Integer.valueOf(cursor.getInt(columnIndex))));
			}
		}
		return grupo;
	}
	
	public List<Grupo> listar(Fornecedor fornecedor, boolean carregarRelacionados) throws DAOException {
		// A null supplier returns an immutable empty list without touching the database.
		if (fornecedor == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			List<Grupo> lista = new ArrayList<Grupo>();
			String selection = "id_fornecedor = ? ";
			String[] selectionArgs = new String[]{String.valueOf(fornecedor.getId())};
			// Results are always sorted by descricao here, whatever order the caller might want.
			cursor = db.query(tabela, Grupo.COLUNAS, selection, selectionArgs, null, null, criarOrderBy("descricao"));
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarRelacionados));
			}
			return lista;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(fornecedor.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}	
	
	public List<Grupo> listarComHistoricoDeCompras(Fornecedor fornecedor, Cliente cliente) throws DAOException {
		if (fornecedor == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			List<Grupo> lista = new ArrayList<Grupo>();
			
			// Walks purchase history to product to family to group, so a group appears once per
			// client and supplier even when several of its products were bought; for example, two
			// purchased products from the same family still yield one row.
			StringBuilder sql = 
					new StringBuilder("SELECT DISTINCT ") 
							.append(" gr.").append("_id").append(", ")
							.append(" gr.").append("codigo").append(", ")
							.append(" gr.").append("descricao").append(", ")
							.append(" gr.").append("id_fornecedor")
						.append(" FROM ").append("historico_cliente").append(" h ") 
						.append(" INNER JOIN ").append("produto").append(" p ").append(" ON h.").append("id_produto").append(" = p.").append("_id")
						.append(" INNER JOIN ").append("familia").append(" fa ").append(" ON p.").append("id_familia").append(" = fa.").append("_id")
						.append(" INNER JOIN ").append("grupo").append(" gr ").append(" ON fa.").append("id_grupo").append(" = gr.").append("_id")
						.append(" WHERE ")
							.append(" h.").append("id_cliente").append(" = ? ")
							.append(" AND ")
							.append(" gr.").append("id_fornecedor").append(" = ? ")
						.append(" ORDER BY gr.").append("descricao");
			
			// Arguments follow placeholder order, client first, then supplier; cliente must be
			// non-null, and a null one surfaces as a DAOException from the catch below.
			String[] selectionArgs = new String[]{String.valueOf(cliente.getId()), String.valueOf(fornecedor.getId())};
			cursor = db.rawQuery(sql.toString(), selectionArgs);
			
			while (cursor.moveToNext()) {
				// Related objects are never loaded here, so each supplier holds only its id.
				lista.add(criarObjeto(cursor, false));
			}
			return lista;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public List<Grupo> listarLike(String texto, boolean carregarRelacionados, String... colunasOrderBy) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuffer descricao = new StringBuffer()
				.append("descricao LIKE ?")
				.append(" OR ")
				.append("codigo LIKE ?");
			// The text is wrapped in wildcards for both columns, so "ab" matches a descricao or
			// codigo such as "cabo"; a null text becomes the literal pattern "%null%".
			String[] selectionArgs = new String[]{"%" + texto + "%", "%" + texto + "%"};
			
			List<Grupo> lista = new ArrayList<Grupo>();
			cursor = db.query(tabela, Grupo.COLUNAS, descricao.toString(), selectionArgs, null, null, criarOrderBy(colunasOrderBy));
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarRelacionados));
			}
			return lista;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, texto), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
