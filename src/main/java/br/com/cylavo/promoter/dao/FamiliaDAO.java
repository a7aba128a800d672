/*
 * Reads and writes Familia rows in the SQLite familia table through the database handle passed to
 * the constructor and the table name given to the base class. Every read builds a query, walks its
 * Cursor, and turns each row into a Familia with criarObjeto. The Cursor is closed in a finally
 * block, and any exception is rethrown as a DAOException carrying a localized message. Most
 * finders narrow families by joins: a supplier through grupo, a client's purchases through produto
 * and historico_cliente, a price-survey model, a route's activities, or merchandising material.
 * Passing true for dependents loads each family's full Grupo through a GrupoDAO that shares the
 * same database.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gives GenericoDAO the Integer key type and the Familia entity type; reads go through its db and
 * tabela fields and its criarOrderBy helper.
 */
public class FamiliaDAO extends GenericoDAO<Integer, Familia> {

	/**
	 * "familia" becomes the base class's table name, which the query-based finders and the error
	 * messages use.
	 */
	public FamiliaDAO(SQLiteDatabase db) {
		super("familia", db);
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		// Hands the DDL constant held by Familia to the base-class helper that rebuilds the table.
		return recriarTabela(Familia.CREATE_TABLE);
	}

	@Override
	public boolean salvar(Familia familia) throws DAOException {
		ContentValues valores = new ContentValues();
		valores.put("_id", familia.getId());
		valores.put("codigo", familia.getCodigo());
		valores.put("descricao", familia.getDescricao());
		valores.put("id_grupo", familia.getGrupo().getId());
		// The boolean goes into ContentValues; criarObjeto later reads the same column back as an
		// int and treats 0 as false.
		valores.put("foto_antes", familia.isFotoAntes());
		
		// Looks the id up without dependents, so the check costs one query and no Grupo load. The
		// flag passed on is true only when a row with this id is already stored.
		Familia f = pesquisar(familia.getId(), Familia.COLUNAS, false);
		return salvar(valores, f != null);
	}

	@Override
	public boolean apagar(Familia familia) throws DAOException {
		// Deletes by the family's id turned into a string; the second argument repeats the table
		// name.
		return apagar(String.valueOf(familia.getId()), "familia");
	}
	
	@Override
	public List<Familia> listar(boolean comDependentes, String... campos) throws DAOException {
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();

			// No selection or arguments, so the whole table is read in one query.
			c = db.query(tabela, Familia.COLUNAS, null, null, null, null, criarOrderBy(campos)); 
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, comDependentes);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			// c is still null if db.query itself threw, hence the check before closing.
			if(c != null) c.close();
		}
	}
	
	/**
	 * Substring search over descricao or codigo; the same padded pattern is bound to both
	 * placeholders.
	 */
	public List<Familia> listarLike(String termo, boolean comDependentes, String... campos) throws DAOException {
		Cursor c = null;
		try {
			StringBuffer where = new StringBuffer();
			where.append("descricao").append(" LIKE ?");
			where.append(" OR ").append("codigo").append(" LIKE ?");
			
			// The term is wrapped in % on both sides, so "ab" becomes "%ab%" and matches "cab" or
			// "abc". Any % or _ typed by the user also acts as a LIKE wildcard.
			String padrao = "%" + termo + "%";
			String[] args = {padrao, padrao};
			
			List<Familia> lista = new ArrayList<Familia>();

			c = db.query(tabela, Familia.COLUNAS, where.toString(), args, null, null, criarOrderBy(campos)); 
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, comDependentes);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			// The error message names the search term in place of an id.
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, termo);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}

	@Override
	protected Familia criarObjeto(Cursor c, boolean comDependentes) throws DAOException {
		Familia o = new Familia();
		// getColumnIndex returns -1 when _id is missing, and reading index -1 fails, so every
		// query here selects _id.
		o.setId(c.getInt(c.getColumnIndex("_id")));
		
		int i = c.getColumnIndex("codigo");
		if(i != -1) o.setCodigo(c.getString(i));

		i = c.getColumnIndex("descricao");
		if(i != -1) o.setDescricao(c.getString(i));

		i = c.getColumnIndex("id_grupo");
		if(i != -1) {
			// With dependents, a full Grupo is fetched through a second DAO on the same db, one
			// extra query per row. Without them, only a Grupo stub holding the id is attached.
			if(comDependentes) {
				GrupoDAO dao = new GrupoDAO(db);
				Grupo g = dao.pesquisar(c.getInt(i), Grupo.COLUNAS, comDependentes);
				o.setGrupo(g);
			} else {
				o.setGrupo(new Grupo(c.getInt(i)));	
			}
		}

		i = c.getColumnIndex("foto_antes");
		// Any non-zero value counts as true, not just 1.
		if(i != -1) o.setFotoAntes(c.getInt(i) == 0 ? false : true);

		return o;
	}
	
	/**
	 * Families whose group belongs to the given supplier, joined familia to grupo on id_grupo. A
	 * null supplier gives an empty list without touching the database.
	 */
	public List<Familia> listar(Fornecedor forn, boolean comDependentes) throws DAOException {
		if(forn == null) return Collections.emptyList();
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			// foto_antes is not selected, so families returned here never have setFotoAntes
			// called.
			sql.append("SELECT a.").append("_id");
			sql.append(", ").append(" a.").append("codigo");
			sql.append(", ").append(" a.").append("descricao");
			sql.append(", ").append(" a.").append("id_grupo");
			sql.append(" FROM ").append("familia").append(" a ");
			sql.append(" INNER JOIN ").append("grupo").append(" g ");
			sql.append(" ON a.").append("id_grupo");
			sql.append(" = g.").append("_id");
			sql.append(" WHERE g.").append("id_fornecedor");
			sql.append(" = ? ");
			sql.append(" ORDER BY a.").append("descricao");
			
			String[] args = {String.valueOf(forn.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, comDependentes);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			// forn is known to be non-null here because of the early return above, so its id can
			// go into the message.
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(forn.getId()));
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * Families of one supplier that the client has bought, traced from historico_cliente through
	 * produto and familia to grupo. cli must be non-null; a null cli raises an exception inside
	 * the try, which comes back as a DAOException.
	 */
	public List<Familia> listarComHistoricoDeCompras(Fornecedor forn, Cliente cli) throws DAOException {
		if(forn == null) return Collections.emptyList();
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			// DISTINCT is needed because one family is reached once per history row of each of its
			// products. Three purchases of two products in the same family still give one result.
			sql.append("SELECT DISTINCT ");
			sql.append(" fa.").append("_id");
			sql.append(", ").append(" fa.").append("codigo");
			sql.append(", ").append(" fa.").append("descricao");
			sql.append(", ").append(" fa.").append("id_grupo");
			sql.append(" FROM ").append("historico_cliente").append(" h ");
			sql.append(" INNER JOIN ").append("produto").append(" p ");
			sql.append(" ON h.").append("id_produto");
			sql.append(" = p.").append("_id");
			sql.append(" INNER JOIN ").append("familia").append(" fa ");
			sql.append(" ON p.").append("id_familia");
			sql.append(" = fa.").append("_id");
			sql.append(" INNER JOIN ").append("grupo").append(" gr ");
			sql.append(" ON fa.").append("id_grupo");
			sql.append(" = gr.").append("_id");
			sql.append(" WHERE ");
			sql.append(" h.").append("id_cliente");
			sql.append(" = ? ");
			sql.append(" AND ");
			sql.append(" gr.").append("id_fornecedor");
			sql.append(" = ? ");
			sql.append(" ORDER BY fa.").append("descricao");
			
			String[] args = {String.valueOf(cli.getId()), String.valueOf(forn.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				// Dependents are never loaded here, so each Grupo is only an id stub.
				Familia item = criarObjeto(c, false);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * Same join as the supplier variant, but the filter is on the group's own _id rather than on
	 * id_fornecedor.
	 */
	public List<Familia> listarComHistoricoDeCompras(Grupo g, Cliente cli) throws DAOException {
		if(g == null) return Collections.emptyList();
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ");
			sql.append(" fa.").append("_id");
			sql.append(", ").append(" fa.").append("codigo");
			sql.append(", ").append(" fa.").append("descricao");
			sql.append(", ").append(" fa.").append("id_grupo");
			sql.append(" FROM ").append("historico_cliente").append(" h ");
			sql.append(" INNER JOIN ").append("produto").append(" p ");
			sql.append(" ON h.").append("id_produto");
			sql.append(" = p.").append("_id");
			sql.append(" INNER JOIN ").append("familia").append(" fa ");
			sql.append(" ON p.").append("id_familia");
			sql.append(" = fa.").append("_id");
			sql.append(" INNER JOIN ").append("grupo").append(" gr ");
			sql.append(" ON fa.").append("id_grupo");
			sql.append(" = gr.").append("_id");
			sql.append(" WHERE ");
			sql.append(" h.").append("id_cliente");
			sql.append(" = ? ");
			sql.append(" AND ");
			sql.append(" gr.").append("_id");
			sql.append(" = ? ");
			sql.append(" ORDER BY fa.").append("descricao");
			
			String[] args = {String.valueOf(cli.getId()), String.valueOf(g.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, false);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * Every family the client has any purchase history for, across all suppliers. It has no null
	 * guard, so a null cli ends in a DAOException.
	 */
	public List<Familia> listarComHistoricoDeCompras(Cliente cli) throws DAOException {
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ");
			sql.append(" fa.").append("_id");
			sql.append(", ").append(" fa.").append("codigo");
			sql.append(", ").append(" fa.").append("descricao");
			sql.append(", ").append(" fa.").append("id_grupo");
			sql.append(" FROM ").append("historico_cliente").append(" h ");
			sql.append(" INNER JOIN ").append("produto").append(" p ");
			sql.append(" ON h.").append("id_produto");
			sql.append(" = p.").append("_id");
			sql.append(" INNER JOIN ").append("familia").append(" fa ");
			sql.append(" ON p.").append("id_familia");
			sql.append(" = fa.").append("_id");
			sql.append(" INNER JOIN ").append("grupo").append(" gr ");
			sql.append(" ON fa.").append("id_grupo");
			sql.append(" = gr.").append("_id");
			sql.append(" WHERE ");
			sql.append(" h.").append("id_cliente");
			sql.append(" = ? ");
			sql.append(" ORDER BY fa.").append("descricao");
			
			String[] args = {String.valueOf(cli.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, false);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * Families of one group, ordered by descricao. It uses the simple table query because no join
	 * is needed.
	 */
	public List<Familia> listar(Grupo g, boolean comDependentes) throws DAOException {
		if(g == null) return Collections.emptyList();
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuffer where = new StringBuffer();
			where.append("id_grupo").append(" = ? ");
			
			String[] args = {String.valueOf(g.getId())};

			c = db.query(tabela, Familia.COLUNAS, where.toString(), args, null, null, criarOrderBy("descricao"));
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, comDependentes);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(g.getId()));
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * Used only by listar(ModeloPesquisaPreco, Cliente) when the model asks for history. It keeps
	 * the model's families that also have products in this client's purchase history.
	 */
	private List<Familia> listarComHistoricoDeComprasEstoqueEFrentes(ModeloPesquisaPreco m, Cliente cli) throws DAOException {
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ");
			sql.append(" fa.").append("_id");
			sql.append(", ").append(" fa.").append("codigo");
			sql.append(", ").append(" fa.").append("descricao");
			sql.append(", ").append(" fa.").append("id_grupo");
			// Joins through modelo_pesquisa_preco_has_familia1, the same link table the
			// non-history branch of listar uses.
			sql.append(" FROM ").append("modelo_pesquisa_preco_has_familia1").append(" m ");
			sql.append(" INNER JOIN ").append("familia").append(" fa ");
			sql.append(" ON m.").append("id_familia");
			sql.append(" = fa.").append("_id");
			sql.append(" INNER JOIN ").append("produto").append(" p ");
			sql.append(" ON p.").append("id_familia");
			sql.append(" = fa.").append("_id");
			sql.append(" INNER JOIN ").append("historico_cliente").append(" hc ");
			sql.append(" ON hc.").append("id_produto");
			sql.append(" = p.").append("_id");
			sql.append(" WHERE ");
			sql.append(" m.").append("id_modelo_pesquisa_preco");
			sql.append(" = ? ");
			sql.append(" AND ");
			sql.append(" hc.").append("id_cliente");
			sql.append(" = ? ");
			sql.append(" ORDER BY fa.").append("descricao");
			
			String[] args = {String.valueOf(m.getId()), String.valueOf(cli.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, false);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * A null model gives an empty list. When getUsarHistorico is true, the result is narrowed to
	 * the client's purchases. Otherwise it is every family linked to the model, and cli is not
	 * used.
	 */
	public List<Familia> listar(ModeloPesquisaPreco m, Cliente cli) throws DAOException {
		if(m == null) return Collections.emptyList();
		
		if(m.getUsarHistorico()) {
			return listarComHistoricoDeComprasEstoqueEFrentes(m, cli);
		}
		
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			// DISTINCT collapses a family that is linked to the model more than once.
			sql.append("SELECT DISTINCT ");
			sql.append(" fa.").append("_id");
			sql.append(", ").append(" fa.").append("codigo");
			sql.append(", ").append(" fa.").append("descricao");
			sql.append(", ").append(" fa.").append("id_grupo");
			sql.append(" FROM ").append("modelo_pesquisa_preco_has_familia1").append(" m ");
			sql.append(" INNER JOIN ").append("familia").append(" fa ");
			sql.append(" ON m.").append("id_familia");
			sql.append(" = fa.").append("_id");
			sql.append(" WHERE ");
			sql.append(" m.").append("id_modelo_pesquisa_preco");
			sql.append(" = ? ");
			sql.append(" ORDER BY fa.").append("descricao");
			
			String[] args = {String.valueOf(m.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, false);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * Public history filter for a model. Unlike the private variant above, it joins through
	 * modelo_pesquisa_preco_has_familia and is not guarded against a null model.
	 */
	public List<Familia> listarComHistoricoDeCompras(ModeloPesquisaPreco m, Cliente cli) throws DAOException {
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ");
			sql.append(" fa.").append("_id");
			sql.append(", ").append(" fa.").append("codigo");
			sql.append(", ").append(" fa.").append("descricao");
			sql.append(", ").append(" fa.").append("id_grupo");
			sql.append(" FROM ").append("modelo_pesquisa_preco_has_familia").append(" m ");
			sql.append(" INNER JOIN ").append("familia").append(" fa ");
			sql.append(" ON m.").append("id_familia");
			sql.append(" = fa.").append("_id");
			sql.append(" INNER JOIN ").append("produto").append(" pro ");
			sql.append(" ON fa.").append("_id");
			sql.append(" = pro.").append("id_familia");
			sql.append(" INNER JOIN ").append("historico_cliente").append(" hc ");
			sql.append(" ON hc.").append("id_produto");
			sql.append(" = pro.").append("_id");
			sql.append(" WHERE ");
			sql.append(" m.").append("id_modelo_pesquisa_preco");
			sql.append(" = ? ");
			sql.append(" AND ");
			sql.append(" hc.").append("id_cliente");
			sql.append(" = ? ");
			sql.append(" ORDER BY fa.").append("descricao");
			
			String[] args = {String.valueOf(m.getId()), String.valueOf(cli.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, false);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * Families the client has bought, optionally limited to the given families. Dependents are
	 * loaded, so each row also costs a GrupoDAO lookup.
	 */
	public List<Familia> listarComHistoricoDeCompras(Cliente cli, List<Familia> familias) throws DAOException {
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ");
			sql.append(" fa.").append("_id");
			sql.append(", ").append(" fa.").append("codigo");
			sql.append(", ").append(" fa.").append("descricao");
			// This query selects foto_antes, so these results carry the flag, unlike the supplier
			// and group finders.
			sql.append(", ").append(" fa.").append("foto_antes");
			sql.append(", ").append(" fa.").append("id_grupo");
			sql.append(" FROM ").append("historico_cliente").append(" h ");
			sql.append(" INNER JOIN ").append("produto").append(" p ");
			sql.append(" ON h.").append("id_produto");
			sql.append(" = p.").append("_id");
			sql.append(" INNER JOIN ").append("familia").append(" fa ");
			sql.append(" ON p.").append("id_familia");
			sql.append(" = fa.").append("_id");
			sql.append(" INNER JOIN ").append("grupo").append(" gr ");
			sql.append(" ON fa.").append("id_grupo");
			sql.append(" = gr.").append("_id");
			sql.append(" WHERE ");
			sql.append(" h.").append("id_cliente");
			sql.append(" = ? ");
			
			// With a null or empty list there is no IN clause, and the result covers all of the
			// client's purchased families rather than none.
			String w = montarWhereFamilias(familias);
			if(w != null) {
				// The ids are numbers concatenated straight into the SQL, not bound. With [3, 7,
				// 12] this appends " AND fa._id in (3,7,12) ".
				sql.append(" AND fa.").append("_id").append(" in (").append(w).append(") ");
			}
			
			sql.append(" ORDER BY fa.").append("descricao");
			
			String[] args = {String.valueOf(cli.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, true);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}

	/**
	 * Families attached to activities of any routine in the given route. It goes from atividade
	 * through roteiro_rotina for the route filter and through atividade_has_familia for the family
	 * link.
	 */
	public List<Familia> listarPertenceAoRoteiro(Roteiro r) throws DAOException {
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ");
			sql.append(" fa.").append("_id");
			sql.append(", ").append(" fa.").append("codigo");
			sql.append(", ").append(" fa.").append("descricao");
			sql.append(", ").append(" fa.").append("foto_antes");
			sql.append(", ").append(" fa.").append("id_grupo");
			sql.append(" FROM ").append("atividade").append(" a ");
			sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
			sql.append(" ON a.").append("id_roteirorotina");
			sql.append(" = rr.").append("_id");
			sql.append(" INNER JOIN ").append("atividade_has_familia").append(" af ");
			sql.append(" ON a.").append("_id");
			sql.append(" = af.").append("id_atividade");
			sql.append(" INNER JOIN ").append("familia").append(" fa ");
			sql.append(" ON fa.").append("_id");
			sql.append(" = af.").append("id_familia");
			sql.append(" WHERE ");
			sql.append(" rr.").append("id_roteiro");
			sql.append(" = ? ");
			// The activity type is fixed in the SQL as the literal 2; only rows with that value
			// are kept.
			sql.append(" AND a.").append("id_tipoatividade").append(" = 2 ");
			sql.append(" ORDER BY fa.").append("descricao");
			
			String[] args = {String.valueOf(r.getId())};
			
			c = db.rawQuery(sql.toString(), args);
			
			while(c.moveToNext()) {
				// Loads the full Grupo for each family, one extra query per row.
				Familia item = criarObjeto(c, true);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * Turns the families into a comma-separated id list for an IN clause. It returns null for a
	 * null or empty list so the caller can skip the clause; duplicate ids are kept as they are.
	 */
	private String montarWhereFamilias(List<Familia> fams) {
		if(fams == null || fams.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(Familia f : fams) {
			if(sb.length() > 0) sb.append(",");
			sb.append(f.getId());
		}
		return sb.toString();
	}

	/**
	 * Exact, case-sensitive match on descricao. It returns the first matching row with its full
	 * Grupo, or null when nothing matches.
	 */
	public Familia pesquisarPorDescricao(String descricao) throws DAOException {
		Cursor c = null;
		try {
			StringBuffer where = new StringBuffer();
			where.append("descricao").append(" = ? ");
			
			String[] whereArgs = {descricao};
			
			c = db.query(tabela, Familia.COLUNAS, where.toString(), whereArgs, null, null, null);
			
			// The loop body returns at once, so at most one row is read even when several families
			// share a description.
			while(c.moveToNext()) {
				return criarObjeto(c, true);
			}
			return null;
		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}

	/**
	 * Families that have at least one merchandising material, each listed once thanks to DISTINCT.
	 */
	public List<Familia> listarComMaterialMerchandising() throws DAOException {
		Cursor c = null;
		try {
			List<Familia> lista = new ArrayList<Familia>();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT DISTINCT ");
			// Only _id, codigo and descricao are selected. Because id_grupo is left out,
			// criarObjeto sets no Grupo on these results.
			sb.append(" f.").append("_id");
			sb.append(", ").append(" f.").append("codigo");
			sb.append(", ").append(" f.").append("descricao");
			sb.append(" FROM ").append("familia").append(" f ");
			sb.append(" INNER JOIN ").append("material_merchandising").append(" m ");
			sb.append(" ON f.").append("_id");
			sb.append(" = m.").append("id_familia");
			sb.append(" ORDER BY f.").append("descricao");
			
			// There are no placeholders, so the argument array is null.
			c = db.rawQuery(sb.toString(), null);
			
			while(c.moveToNext()) {
				Familia item = criarObjeto(c, false);
				lista.add(item);
			}
			return lista;

		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null) c.close();
		}
	}

}
