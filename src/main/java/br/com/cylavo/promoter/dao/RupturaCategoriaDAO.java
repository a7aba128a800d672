/*
 * Stores and queries category-level stock-out records in the SQLite table "ruptura_categoria",
 * relying on the inherited GenericoDAO helpers for saving, searching, deleting and recreating the
 * table. Each read runs a query, turns every row into a RupturaCategoria through criarObjeto,
 * closes the cursor and wraps any failure in a DAOException. When carregar is true, criarObjeto
 * loads the linked Atividade, Categoria and MotivoRuptura through their own DAOs on the same
 * database; otherwise it fills objects that hold only the id. temRuptura decides whether a
 * category counts as broken for an activity, either from a stored record or by counting
 * out-of-stock products on the same route.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.util.RupturaCategoria;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RupturaCategoriaDAO extends	GenericoDAO<Integer, RupturaCategoria> {

	public RupturaCategoriaDAO(SQLiteDatabase db) {
		super("ruptura_categoria", db);
	}

	@Override
	public boolean salvar(RupturaCategoria rupturaCategoria) throws DAOException {
		ContentValues dados = new ContentValues();
		dados.put("_id", rupturaCategoria.getId());
		
		if(rupturaCategoria.getAtividade() != null){
			dados.put("id_atividade", rupturaCategoria.getAtividade().getId());
		}
		
		dados.put("id_categoria", rupturaCategoria.getCategoria().getId());
		
		if (rupturaCategoria.getMotivoRuptura() != null)
			dados.put("id_motivo_ruptura", rupturaCategoria.getMotivoRuptura().getId());
		else
			dados.put("id_motivo_ruptura", 0);	
		
		dados.put("sincronizado", rupturaCategoria.getSincronizado());
		dados.put("observacao_ruptura", rupturaCategoria.getObservacaoRuptura());

		// The flag is true when pesquisar finds a row with this id and false otherwise; the
		// inherited salvar receives it together with the values.
		boolean atualizar = pesquisar(rupturaCategoria.getId(), RupturaCategoria.COLUNAS, false) != null;

		return salvar(dados, atualizar);
	}

	@Override
	public boolean apagar(RupturaCategoria rupturaCategoria) throws DAOException {
		return apagar(String.valueOf(rupturaCategoria.getId()), "ruptura_categoria");
	}
	
	@Override
	public List<RupturaCategoria> listar(boolean carregar, String... campos) throws DAOException {
		Cursor cursor = null;
		List<RupturaCategoria> rupturasCategoria = null;

		try {
			rupturasCategoria = new ArrayList<RupturaCategoria>();
			// criarOrderBy turns the optional field names into the ORDER BY clause, so calling
			// with no fields leaves the order up to SQLite.
			cursor = db.query(tabela, RupturaCategoria.COLUNAS, null, null, null, null, criarOrderBy(campos));

			while (cursor.moveToNext()) {
				rupturasCategoria.add(criarObjeto(cursor, carregar));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rupturasCategoria;
	}
	
	/**
	 * Returns the rows whose sincronizado column is 0, in no set order.
	 */
	public List<RupturaCategoria> listAllNaoSincronizado(boolean carregar) throws DAOException {
		Cursor cursor = null;
		
		List<RupturaCategoria> rupturasCategoria = null;
		
		try {
			rupturasCategoria = new ArrayList<RupturaCategoria>();

			StringBuilder selecao = new StringBuilder("sincronizado")
								.append(" = ? ");
			
			String[] selecaoArgs = new String[] { String.valueOf(0) };
		
			cursor = db.query(tabela, RupturaCategoria.COLUNAS, selecao.toString(), selecaoArgs, null, null, null);

			while (cursor.moveToNext()) {
				rupturasCategoria.add(criarObjeto(cursor, carregar));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id
					, tabela
					, ""), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return rupturasCategoria;
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(RupturaCategoria.CREATE_TABLE);
	}

	@Override
	protected RupturaCategoria criarObjeto(Cursor cursor, boolean carregar) throws DAOException {
		RupturaCategoria rupturaCategoria = new RupturaCategoria();

		int indice = cursor.getColumnIndex("_id");
		rupturaCategoria.setId(cursor.getInt(indice));

		indice = cursor.getColumnIndex("id_atividade");

		if (indice != -1) {
			if (carregar) {
				rupturaCategoria.setAtividade(new AtividadeDAO(db).pesquisar(cursor.getLong(indice),
						Atividade.COLUNAS, carregar));
			} else {
				rupturaCategoria.setAtividade(new Atividade(cursor.getLong(indice)));
			}
		}

		indice = cursor.getColumnIndex("id_categoria");

		if (indice != -1) {
			if (carregar) {
				rupturaCategoria.setCategoria(new CategoriaDAO(db).pesquisar(cursor.getInt(indice),
						Categoria.COLUNAS, carregar));
			} else {
				rupturaCategoria.setCategoria(new Categoria(cursor.getInt(indice)));
			}
		}
		
		indice = cursor.getColumnIndex("id_motivo_ruptura");

		if (indice != -1) {
			if (carregar) {
				rupturaCategoria.setMotivoRuptura(new MotivoRupturaDAO(db).pesquisar(cursor.getInt(indice)
						, MotivoRuptura.COLUNAS
						, carregar));
			} else {
				rupturaCategoria.setMotivoRuptura(new MotivoRuptura(cursor.getInt(indice)));
			}
		}

		indice = cursor.getColumnIndex("sincronizado");

		if (indice != -1) {
			// Any nonzero value is read as true; only 0 means not synchronized.
			rupturaCategoria.setSincronizado(cursor.getInt(indice) == 0
					? Boolean.FALSE : Boolean.TRUE);
		}
		
		indice = cursor.getColumnIndex("observacao_ruptura");

		if (indice != -1) {
			rupturaCategoria.setObservacaoRuptura(cursor.getString(indice));
		}

		return rupturaCategoria;
	}
	
	/**
	 * A category counts as broken if a record exists for this activity and category. Otherwise it
	 * counts as broken only when every product of the activity's family in that category is out of
	 * stock somewhere on the activity's route.
	 */
	public boolean temRuptura(Atividade atividade, Categoria categoria) throws DAOException{
		Cursor cursor = null;

		try {
			StringBuilder query = null;
			
			query = new StringBuilder("SELECT rc.").append("_id")
			 .append(" FROM ").append("ruptura_categoria").append(" rc ")
			 .append(" WHERE rc.").append("id_atividade").append(" = ? ")
			 .append(" AND rc.").append("id_categoria").append(" = ? ");
			
			String[] selecaoArgs = new String[] { String.valueOf(atividade.getId()),
												  String.valueOf(categoria.getId()) };
			
			cursor = db.rawQuery(query.toString(), selecaoArgs);
			
			// One matching row is enough; the id itself is not read.
			boolean rupturas = cursor.moveToNext();
			
			cursor.close();
			
			if(rupturas){
				return true;
			}else{
				ProdutoDAO daoProduto = new ProdutoDAO(db);
				// An empty product list means there is nothing to be out of stock, so the result
				// stays false.
				List<Produto> produtos = daoProduto.listar(atividade.getFamilia(), categoria, false);
				if (produtos.isEmpty()) 
					return rupturas;
				
				// Counts the distinct products of this category linked to any activity of the same
				// route whose estoque is 0.
				StringBuilder queryCount = new StringBuilder("SELECT count(distinct p.")
											.append("_id").append(") ")
											.append(" FROM ").append("atividade").append(" a ")
											.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ")
											.append(" on a.").append("id_roteirorotina").append(" = rr.").append("_id")
											.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ")
											.append(" on a.").append("_id").append(" = ap.").append("id_atividade")
											.append(" INNER JOIN ").append("produto").append(" p ")
											.append(" on p.").append("_id").append(" = ap.").append("id_produto")
											.append(" WHERE rr.").append("id_roteiro").append(" = ? ")
											.append(" AND a.").append("estoque").append(" = ? ")
											.append(" AND p.").append("id_categoria").append(" = ? ");
				
				// This path requires the activity's RoteiroRotina and its Roteiro to be set.
				String[] selecaoArgsCount = new String[] {String.valueOf(atividade.getRoteiroRotina().getRoteiro().getId())
														, String.valueOf(0)
														, String.valueOf(categoria.getId()) };
				
				cursor = db.rawQuery(queryCount.toString(), selecaoArgsCount);
				
				// The category is broken only when the count equals the number of products. For
				// example, 3 products with a count of 3 gives true, and a count of 2 gives false.
				if(cursor.moveToNext() && cursor.getInt(0) == produtos.size()){
					rupturas = true;
				}else{
					rupturas = false;
				}
				
				cursor.close();
				
				return rupturas;
			}

		} catch (Exception e) {
			throw new DAOException("Erro ao verificar se existem ruptura de categoria para atividade " + atividade.getId(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Filters by the activity alone when categoria is null, and by activity and category
	 * otherwise.
	 */
	public List<RupturaCategoria> pesquisarPorAtividade(Atividade atividade,
														Categoria categoria,
														boolean carregar) throws DAOException {
		
		Cursor cursor = null;

		List<RupturaCategoria> rupturasCategoria = null;

		try {
			rupturasCategoria = new ArrayList<RupturaCategoria>();
			
			StringBuilder selecao = new StringBuilder("id_atividade").append(" = ? ");
			
			String[] selecaoArgs = new String[] { String.valueOf(atividade.getId()) };
			
			if (categoria != null) {
				selecao.append(" AND ").append("id_categoria").append(" = ? ");
				selecaoArgs = new String[] { String.valueOf(atividade.getId()),
										String.valueOf(categoria.getId()) };
			}

			cursor = db.query(tabela, RupturaCategoria.COLUNAS
					, selecao.toString(), selecaoArgs, null, null, null);
			
			while (cursor.moveToNext()) {
				rupturasCategoria.add(criarObjeto(cursor, carregar));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id
					, tabela
					, ""), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return rupturasCategoria;
	}
	
	/**
	 * Deletes all the given records with a single statement keyed by their ids.
	 */
	public void apagarRupturaCategoria(List<RupturaCategoria> rupturasCategoria) throws DAOException {
		try {
			// Nothing to delete; an empty IN list would be invalid SQL
			if (rupturasCategoria.isEmpty())
				return;

			String[] parametros = new String[rupturasCategoria.size()];
			
			StringBuilder sql = new StringBuilder("DELETE FROM ").append("ruptura_categoria")
			    .append(" WHERE ").append("_id").append(" IN (");
			
			 // The ids are integers appended straight into the SQL. For ids 4 and 7 the loop
			 // leaves "... IN (4,7,", and the trailing comma is removed next.
			 for (RupturaCategoria rupturaCategoria : rupturasCategoria) {
			      sql.append(rupturaCategoria.getId()).append(",");
			 }
			 
			 sql.deleteCharAt(sql.length() - 1);
			 sql.append(")");
			 
			 db.execSQL(sql.toString());
			 
			 
		} catch (Exception e) {
			throw new DAOException("Erro ao excluir ruptura categoria ", e);
		}
	}
}
