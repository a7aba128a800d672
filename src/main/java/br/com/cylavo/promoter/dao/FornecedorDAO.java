/*
 * Data access for the fornecedor table on top of GenericoDAO, which supplies the database handle,
 * table name, id lookup and insert-or-update logic. Saving asks pesquisar whether the id already
 * exists and then chooses update or insert. The listing methods build SQL, walk the cursor and
 * turn each row into a Fornecedor through criarObjeto, always closing the cursor in finally.
 * Roteiro-based listing runs one join query per activity type and merges the results into a
 * TreeSet, so each supplier appears once and in Fornecedor's natural order. Any failure is
 * rethrown as a DAOException carrying a localized message.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FornecedorDAO extends GenericoDAO<Integer, Fornecedor> {

	/**
	 * The table name passed up becomes the tabela field that every inherited query and update
	 * uses.
	 */
	public FornecedorDAO(SQLiteDatabase database) {
		super("fornecedor", database);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return super.recriarTabela(Fornecedor.CREATE_TABLE);
	}

	@Override
	public boolean salvar(final Fornecedor f) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", f.getId());
		values.put("codigo", f.getCodigo());
		values.put("descricao", f.getDescricao());
		// Update versus insert is decided by whether a row with this id already exists; a null id
		// makes pesquisar return null, so the entity is inserted.
		boolean update = pesquisar(f.getId(), Fornecedor.COLUNAS, false) != null;
		return super.salvar(values, update);
	}

	@Override
	public boolean apagar(final Fornecedor f) throws DAOException {
		// Deletes by primary key, passing the id as a string because GenericoDAO.apagar binds it
		// as a selection argument.
		return super.apagar(String.valueOf(f.getId()), "fornecedor");
	}

	@Override
	public List<Fornecedor> listar(final boolean completo, final String... orderBy) throws DAOException {
		Cursor c = null;
		try {
			List<Fornecedor> lista = new ArrayList<Fornecedor>();
			// A null order-by string from criarOrderBy leaves the result in SQLite's default
			// order.
			c = db.query(tabela, Fornecedor.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
			while (c.moveToNext()) {
				lista.add(criarObjeto(c, completo));
			}
			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Runs listarPorRoteiro once for each of the activity type ids 1, 2, 3 and 8, then merges the
	 * four lists. A supplier linked to the roteiro through more than one type is returned only
	 * once.
	 */
	public List<Fornecedor> listarFornecedores(Roteiro r, final boolean completo) throws DAOException {
		// TreeSet removes duplicates by comparison rather than by equals, so two suppliers are
		// merged when Fornecedor's compareTo treats them as equal.
		Set<Fornecedor> listaUnica = new TreeSet<Fornecedor>();
		listaUnica.addAll(listarPorRoteiro(r, new TipoAtividade(1), completo));
		listaUnica.addAll(listarPorRoteiro(r, new TipoAtividade(2), completo));
		listaUnica.addAll(listarPorRoteiro(r, new TipoAtividade(3), completo));
		listaUnica.addAll(listarPorRoteiro(r, new TipoAtividade(8), completo));
		
		return new ArrayList<Fornecedor>(listaUnica);
	}
	
	/**
	 * Builds a join from fornecedor down to roteiro_rotina that depends on how the activity type
	 * links an atividade to catalog items, then filters by the roteiro id.
	 */
	private List<Fornecedor> listarPorRoteiro(Roteiro r, TipoAtividade tipoAtividade, final boolean completo) throws DAOException {
		Cursor c = null;
		try {
			List<Fornecedor> lista = new ArrayList<Fornecedor>();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT DISTINCT ");
			sb.append("f.").append("_id").append(", ");
			sb.append("f.").append("codigo").append(", "); 
			sb.append("f.").append("descricao"); 
			sb.append(" FROM ").append("fornecedor").append(" f ");
			
			// Type 1 reaches the supplier through a product: fornecedor, grupo, familia, produto,
			// atividade_has_produto, atividade.
			if (tipoAtividade.getId().intValue() == 1) {
				sb.append(" INNER JOIN ").append("grupo").append(" g ");
				sb.append(" ON f.").append("_id").append(" = g.").append("id_fornecedor");
				
				sb.append(" INNER JOIN ").append("familia").append(" fa ");
				sb.append(" ON g.").append("_id").append(" = fa.").append("id_grupo");
				
				sb.append(" INNER JOIN ").append("produto").append(" p ");
				sb.append(" ON fa.").append("_id").append(" = p.").append("id_familia");
				
				sb.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
				sb.append(" ON ap.").append("id_produto").append(" = p.").append("_id");
				
				sb.append(" INNER JOIN ").append("atividade").append(" a ");
				sb.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
				
				sb.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
				sb.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
			} else if (tipoAtividade.getId().intValue() == 2) {
				sb.append(" INNER JOIN ").append("grupo").append(" g ");
				sb.append(" ON f.").append("_id").append(" = g.").append("id_fornecedor");
				
				sb.append(" INNER JOIN ").append("familia").append(" fa ");
				sb.append(" ON g.").append("_id").append(" = fa.").append("id_grupo");
				
				sb.append(" INNER JOIN ").append("atividade_has_familia").append(" af ");
				sb.append(" ON af.").append("id_familia").append(" = fa.").append("_id");
				
				sb.append(" INNER JOIN ").append("atividade").append(" a ");
				sb.append(" ON a.").append("_id").append(" = af.").append("id_atividade");
				
				sb.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
				sb.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
			} else if (tipoAtividade.getId().intValue() == 3) {
				sb.append(" INNER JOIN ").append("grupo").append(" g ");
				sb.append(" ON f.").append("_id").append(" = g.").append("id_fornecedor");
				
				sb.append(" INNER JOIN ").append("atividade_has_grupo").append(" ag ");
				sb.append(" ON ag.").append("id_grupo").append(" = g.").append("_id");
				
				sb.append(" INNER JOIN ").append("atividade").append(" a ");
				sb.append(" ON a.").append("_id").append(" = ag.").append("id_atividade");
				
				sb.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
				sb.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
			} else if (tipoAtividade.getId().intValue() == 8) {
				sb.append(" INNER JOIN ").append("atividade_has_fornecedor").append(" af ");
				sb.append(" ON af.").append("id_fornecedor").append(" = f.").append("_id");
				
				sb.append(" INNER JOIN ").append("atividade").append(" a ");
				sb.append(" ON a.").append("_id").append(" = af.").append("id_atividade");
				
				sb.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
				sb.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
			}
			
			// All four branches alias the roteiro_rotina join as rr, so this single filter applies
			// to whichever branch was taken. The roteiro id is bound as a parameter rather than
			// concatenated.
			sb.append(" WHERE rr.").append("id_roteiro").append(" = ? ");
			String args[] = {String.valueOf(r.getId())};
			
			c = db.rawQuery(sb.toString(), args);
			while (c.moveToNext()) {
				lista.add(criarObjeto(c, completo));
			}
			
			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Lists only suppliers that own at least one material_merchandising row. DISTINCT collapses
	 * suppliers that own several materials, and the result is sorted by description.
	 */
	public List<Fornecedor> listarComMaterialMerchandising() throws DAOException {
		Cursor c = null;
		try {
			List<Fornecedor> lista = new ArrayList<Fornecedor>();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT DISTINCT ");
			sb.append(" f.").append("_id").append(", "); 
			sb.append(" f.").append("codigo").append(", "); 
			sb.append(" f.").append("descricao"); 
			sb.append(" FROM ").append("fornecedor").append(" f ");
			
			sb.append(" INNER JOIN ").append("material_merchandising").append(" m ");
			sb.append(" ON f.").append("_id").append(" = m.").append("id_fornecedor");
			
			sb.append(" ORDER BY f.").append("descricao"); 
			
			c = db.rawQuery(sb.toString(), null);
			while (c.moveToNext()) {
				lista.add(criarObjeto(c, false));
			}
			
			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	protected Fornecedor criarObjeto(final Cursor c, final boolean completo) {
		Fornecedor f = new Fornecedor();
		f.setId(c.getInt(c.getColumnIndex("_id")));
		
		int i = c.getColumnIndex("codigo");
		if (i != -1) {
			f.setCodigo(c.getString(i));
		}
		
		i = c.getColumnIndex("descricao");
		if (i != -1) {
			f.setDescricao(c.getString(i));
		}
		return f;
	}
	
	/**
	 * Lists the suppliers whose products appear in the given client's purchase history. The query
	 * climbs from each history row to its product, familia, grupo and finally the owning supplier.
	 */
	public List<Fornecedor> listarComHistoricoDeCompras(Cliente cliente) throws DAOException {
		Cursor c = null;
		try {
			List<Fornecedor> lista = new ArrayList<Fornecedor>();
			
			StringBuilder sb = new StringBuilder();
			// DISTINCT is needed because a supplier with several purchased products would
			// otherwise appear once per history row.
			sb.append("SELECT DISTINCT ");
			sb.append(" f.").append("_id").append(", "); 
			sb.append(" f.").append("codigo").append(", "); 
			sb.append(" f.").append("descricao"); 
			
			sb.append(" FROM ").append("historico_cliente").append(" h ");
			
			sb.append(" INNER JOIN ").append("produto").append(" p ");
			sb.append(" ON h.").append("id_produto").append(" = p.").append("_id");
			
			sb.append(" INNER JOIN ").append("familia").append(" fa ");
			sb.append(" ON p.").append("id_familia").append(" = fa.").append("_id");
			
			sb.append(" INNER JOIN ").append("grupo").append(" gr ");
			sb.append(" ON fa.").append("id_grupo").append(" = gr.").append("_id");
			
			sb.append(" INNER JOIN ").append("fornecedor").append(" f ");
			sb.append(" ON gr.").append("id_fornecedor").append(" = f.").append("_id");
			
			sb.append(" WHERE ");
			sb.append(" h.").append("id_cliente").append(" = ? ");
			
			sb.append(" ORDER BY f.").append("descricao"); 
			
			String[] args = {String.valueOf(cliente.getId())};
			c = db.rawQuery(sb.toString(), args);
			while (c.moveToNext()) {
				lista.add(criarObjeto(c, false));
			}
			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public List<Fornecedor> listarLike(final String pesquisar, final boolean completo, final String... orderBy) throws DAOException {
		Cursor c = null;
		try {
			StringBuffer where = new StringBuffer();
			where.append("descricao").append(" LIKE ?");
			where.append(" OR ").append("codigo").append(" LIKE ?");
			// Wrapping the term in % on both sides makes it match anywhere in either column. For
			// example, "abc" becomes "%abc%" and matches a description or a code containing abc.
			String[] args = {"%" + pesquisar + "%", "%" + pesquisar + "%"};
			
			List<Fornecedor> lista = new ArrayList<Fornecedor>();
			c = db.query(tabela, Fornecedor.COLUNAS, where.toString(), args, null, null, criarOrderBy(orderBy));
			while (c.moveToNext()) {
				lista.add(criarObjeto(c, completo));
			}
			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, pesquisar);
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Fornecedor pesquisarPorDescricao(final String descricao) throws DAOException {
		Cursor c = null;
		try {
			StringBuffer where =new StringBuffer()
					.append("descricao").append(" = ? ");
			String args[] = {descricao};
			c = db.query(tabela, Fornecedor.COLUNAS, where.toString(), args, null, null, null);
			// If several rows share the description, only the first one the cursor returns is
			// used.
			if (c.moveToNext()) {
				return criarObjeto(c, true);
			}
			return null;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
