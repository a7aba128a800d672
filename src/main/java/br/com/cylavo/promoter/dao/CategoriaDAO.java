/*
 * Reads and writes the categoria table, where each category belongs to a Familia through
 * id_familia. salvar builds ContentValues and picks insert or update by looking the id up first.
 * Every read goes through criarObjeto, which either loads the full Familia with a FamiliaDAO on
 * the same database or sets one holding just the id. Besides the plain listing, categories can be
 * listed for a family, for a family narrowed to products in a client's mix, or by the client's
 * purchase history grouped by description. Read failures become DAOException, and cursors are
 * closed in finally.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoriaDAO extends GenericoDAO<Integer, Categoria>{

	public CategoriaDAO(SQLiteDatabase db) {
		super("categoria", db);
	}

	@Override
	public boolean salvar(Categoria categoria) throws DAOException {
		boolean update = false;
		
		ContentValues cv = new ContentValues();
		cv.put("_id", categoria.getId());
		cv.put("descricao", categoria.getDescricao());
		cv.put("ativo", categoria.getAtivo());
		// The category must carry a Familia, since its id is read without a null check.
		cv.put("id_familia", categoria.getFamilia().getId());
		
		// An existing id means update; otherwise the inherited salvar inserts.
		update = this.pesquisar(categoria.getId(), Categoria.COLUNAS, false) != null ? true : false;

		
		return salvar(cv, update);
	}

	@Override
	public boolean apagar(Categoria categoria) throws DAOException {
		return this.apagar(String.valueOf(categoria.getId()), "categoria");
	}

	@Override
	public List<Categoria> listar(boolean carregarRelacionados, String... orderBy)
			throws DAOException {
			Cursor cursor = null;
	
			try{
				List<Categoria> lista = new ArrayList<Categoria>();
				
				cursor = db.query(tabela, Categoria.COLUNAS, null, null, null, null, this.criarOrderBy(orderBy));
				
				while (cursor.moveToNext()) {
					lista.add(criarObjeto(cursor, carregarRelacionados));
				}
				
				return lista;
			} catch (Exception e) {
				throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(Categoria.CREATE_TABLE);
	}

	@Override
	protected Categoria criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException {
		Categoria categoria = new Categoria();
		
		categoria.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		
		int index = cursor.getColumnIndex("descricao");
		if(index != -1){
			categoria.setDescricao(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex("ativo");
		if(index != -1){
			categoria.setAtivo(cursor.getInt(index) == 0 ? false : true);
		}
		
		index = cursor.getColumnIndex("id_familia");
		if(index != -1){
			// Loading related objects runs one extra query per category row, and the flag is
			// passed on to FamiliaDAO so the nested loading continues there.
			if(carregarRelacionados){
				FamiliaDAO dao = new FamiliaDAO(db);
				categoria.setFamilia(dao.pesquisar(cursor.getInt(index), Familia.COLUNAS, carregarRelacionados));
			} else {
				// Without loading, the Familia holds only its id, which is enough for salvar to
				// write id_familia back.
				categoria.setFamilia(new Familia(Integer.valueOf(cursor.getInt(index))));
			}
		}
		
		return categoria;
	}	
	
	public List<Categoria> listAllPorFamilia(Familia familia, boolean carregarRelacionados) throws DAOException {
		// A null family gives an empty, immutable list without touching the database.
		if(familia == null){
			return Collections.emptyList();
		}
		Cursor cursor = null;
		
		try {
			List<Categoria> lista = new ArrayList<Categoria>();
			
			String sql = "id_familia = ? ";
			String[] desc = new String[1];
			desc[0] = String.valueOf(familia.getId());
			
			// Results are always ordered by descricao, unlike listar, where the caller picks the
			// order.
			cursor = db.query(tabela, Categoria.COLUNAS, sql, desc, null, null, this.criarOrderBy("descricao"));
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarRelacionados));
			}
			
			return lista;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(familia.getId())), e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}	
	}
	
	public List<Categoria> getListaCategoriasPorFamiliaComHistorico(Familia familia, Cliente cliente) throws DAOException {
		Cursor cursor = null;
		
		try {
				if(familia == null){
					return Collections.emptyList();
				}
				List<Categoria> lista = new ArrayList<Categoria>();
				
				StringBuilder sql = new StringBuilder();
				// DISTINCT is needed because a category with several products in the client's mix
				// would otherwise come back once per product; the INNER JOIN on pro._id drops
				// categories without such products despite the LEFT JOIN.
				sql.append("SELECT DISTINCT ")
					.append(" cat.* ")
					.append(" FROM ").append("categoria").append(" cat ")
					.append(" LEFT JOIN ").append("produto").append(" pro ")
					.append(" ON cat.").append("_id").append(" = pro.").append("id_categoria")
					.append(" INNER JOIN ").append("mix_cliente").append(" mc ")
					.append(" ON mc.").append("id_produto").append(" = pro.").append("_id")
					.append(" WHERE ")
					.append(" cat.").append("id_familia").append("  = ?  ")
					.append(" AND ")
					.append(" mc.").append("id_cliente").append("  = ?  ")
					.append(" ORDER BY cat.").append("descricao");
				
				String[] desc = new String[2];
				desc[0] = String.valueOf(familia.getId());
				// The client is read only when the family is not null, and then it must not be
				// null.
				desc[1] = String.valueOf(cliente.getId());
			
				cursor = db.rawQuery(sql.toString(), desc);
			
				while (cursor.moveToNext()) {
					lista.add(criarObjeto(cursor, true));
				}				
				// Falls back to every category of the family when the client has nothing mixed
				// there: family 3 with no mix_cliente row for client 10 yields all categories of
				// family 3, and both paths load the Familia.
				return lista.isEmpty() ? this.listAllPorFamilia(familia, true) : lista;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	public List<Categoria> listAllAgrupadaPorDescricao(Cliente cliente, boolean carregarRelacionados) throws DAOException {
		Cursor cursor = null;
		
		try {
			List<Categoria> lista = new ArrayList<Categoria>();
			
			StringBuilder sql = new StringBuilder();
			// Gives one row per distinct description among categories of products in the client's
			// history; when two categories share a description, SQLite returns the columns of one
			// of them, and the query does not fix which.
			sql.append("SELECT ")
				.append("c").append(".").append("*")
				.append(" FROM ").append("categoria").append(" c ")
				.append(" INNER JOIN ").append("produto").append(" p ")
				.append(" ON ")
				.append("p").append(".").append("id_categoria").append(" = c.").append("_id")
				.append(" INNER JOIN ").append("historico_cliente").append(" hc ")
				.append(" ON ")
				.append("hc").append(".").append("id_produto").append(" = p.").append("_id")
				.append(" WHERE ")
				.append("hc").append(".").append("id_cliente").append(" = ? ")
				.append(" GROUP BY ")
				.append("c").append(".").append("descricao");
			
			String[] desc = new String[1];
			desc[0] = String.valueOf(cliente.getId());
			
			cursor = db.rawQuery(sql.toString(), desc);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarRelacionados));
			}
			
			return lista;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}	
	}

}
