/*
 * Reads and writes product rows in the SQLite "produto" table, turning rows into Produto objects
 * and back. Every query method follows the same pattern: build a query (through db.query or a
 * hand-written SQL string), walk the cursor, turn each row into a Produto through criarObjeto,
 * close the cursor in finally, and rethrow any failure as a DAOException with a localized message.
 * The table name and the db handle are set on the superclass by the constructor. Related family
 * and category objects are loaded from their own DAOs on the same database, so one call may run
 * further queries.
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
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binds GenericoDAO to an Integer key and the Produto model; the queries below rely on the
 * inherited db and tabela fields and on inherited helpers such as criarOrderBy, pesquisar and
 * montarWhereProdutos.
 */
public class ProdutoDAO extends GenericoDAO<Integer, Produto>{

	/**
	 * The caller owns the open database; the fixed table name "produto" is what tabela holds in
	 * every query below.
	 */
	public ProdutoDAO(final SQLiteDatabase db) {
		super("produto", db);
	}

	/**
	 * Delegates to the superclass with the DDL constant kept on Produto, so the schema lives with
	 * the model rather than here.
	 */
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(Produto.CREATE_TABLE);
	}

	/**
	 * Copies every product field into ContentValues keyed by column name and hands them to the
	 * superclass save. The boolean passed with them comes from a lookup by id, so the base class
	 * is told whether a row with this id already exists.
	 */
	@Override
	public boolean salvar(final Produto produto) throws DAOException {
		final ContentValues valores = new ContentValues();
		valores.put("_id", produto.getId());
		valores.put("codigo", produto.getCodigo());
		valores.put("descricao", produto.getDescricao());
		// SQLite has no boolean column type here, so ruptura is kept as 1 for true and 0 for
		// false; criarObjeto reads any non-zero value back as true.
		valores.put("ruptura", produto.getRuptura() ? 1 : 0);
		// The family is read without a null check, so a product must carry a Familia before it is
		// saved.
		valores.put("id_familia", produto.getFamilia().getId());
		valores.put("preco_minimo", produto.getPrecoMinimo());
		valores.put("preco_maximo", produto.getPrecoMaximo());
		valores.put("preco_sugerido_venda", produto.getPrecoSugeridoVenda());
		valores.put("codigo_barras", produto.getCodigoBarras());
		valores.put("foto", produto.getFoto());
		valores.put("perc_preco_maximo", produto.getPercentualPrecoMaximo());
		valores.put("perc_preco_maximo_concorrente", produto.getPercentualPrecoMaximoConcorrente());
		valores.put("codigo_cliente", produto.getCodigoCliente());
		// Category is optional: with no Categoria the column gets SQL NULL instead of an id.
		valores.put("id_categoria", produto.getCategoria() != null ? produto.getCategoria().getId() : null);
		// Looks the id up with completo false so the existence check does not also load family and
		// category from their DAOs.
		return salvar(valores, pesquisar(produto.getId(), Produto.COLUNAS, false) != null);
	}

	/**
	 * Deletes by the product id turned into a string; the row is matched only on its key, so other
	 * fields on the object play no part.
	 */
	@Override
	public boolean apagar(final Produto produto) throws DAOException {
		return apagar(String.valueOf(produto.getId()), "produto");
	}

	/**
	 * Returns every product row, unfiltered, with the sort built by the inherited criarOrderBy
	 * from the varargs; with completo true each row also triggers family and category lookups.
	 */
	@Override
	public List<Produto> listar(final boolean completo, final String... param) throws DAOException {
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			// Selection and its arguments are null, so SQLite returns all rows of the table.
			cursor = db.query(tabela, Produto.COLUNAS, null, null, null, null, criarOrderBy(param));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Finds products whose description or code contains the given text anywhere, sorting by the
	 * columns passed in param.
	 */
	public List<Produto> listarLike(String like, final boolean completo, final String... param) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuffer where = new StringBuffer()
				.append("descricao LIKE ?")
				.append(" OR ")
				.append("codigo LIKE ?");
			// Wrapping in % turns LIKE into a substring test; for example "cafe" becomes "%cafe%"
			// and matches "Cafe Torrado" as well as code "XCAFE1", since SQLite LIKE ignores ASCII
			// case.
			final String filtro = "%" + like + "%";
			
			final List<Produto> lista = new ArrayList<Produto>();
			// The same filter string is bound twice, once for each ? in the two-clause OR.
			cursor = db.query(tabela, Produto.COLUNAS, where.toString(), new String[] {filtro, filtro}, null, null, criarOrderBy(param));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, like);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Builds one Produto from the current cursor row, setting only the fields whose columns are
	 * present. The raw SQL queries in this class select no id_categoria, so products from them
	 * come back without a category, while db.query calls with Produto.COLUNAS may include it.
	 */
	@Override
	protected Produto criarObjeto(final Cursor cursor, final boolean completo) throws DAOException {
		final Produto produto = new Produto();
		// The id is read without checking the index, so every query feeding this method must
		// select _id.
		produto.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		
		// getColumnIndex gives -1 for a column the query did not select; each such field then
		// keeps whatever the Produto constructor gave it.
		int index = cursor.getColumnIndex("codigo");
		if (index != -1) {
			produto.setCodigo(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex("descricao");
		if (index != -1) {
			produto.setDescricao(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex("ruptura");
		if (index != -1) {
			// Any non-zero stored value counts as ruptura true; only 0 counts as false.
			produto.setRuptura(cursor.getInt(index) == 0 ? false : true);
		}
		
		index = cursor.getColumnIndex("id_familia");
		if (index != -1) {
			// With completo true the family is fetched in full through FamiliaDAO, one extra query
			// per product row; with false only a Familia carrying the id is built, which avoids
			// that cost in long lists.
			if (completo) {
				FamiliaDAO dao = new FamiliaDAO(db);
				produto.setFamilia(dao.pesquisar(cursor.getInt(index), Familia.COLUNAS, completo));				
			}
			else {
				// This bare Familia holds just the id, so callers using completo false must not
				// expect its other fields to be filled.
				produto.setFamilia(new Familia(cursor.getInt(index)));
			}
		}
		
		index = cursor.getColumnIndex("preco_minimo");
		if (index != -1) {
			produto.setPrecoMinimo(cursor.getDouble(index));
		}
		
		index = cursor.getColumnIndex("preco_maximo");
		if (index != -1) {
			produto.setPrecoMaximo(cursor.getDouble(index));
		}
		
		index = cursor.getColumnIndex("preco_sugerido_venda");
		if (index != -1) {
			produto.setPrecoSugeridoVenda(cursor.getDouble(index));
		}
		
		index = cursor.getColumnIndex("codigo_barras");
		if (index != -1) {
			produto.setCodigoBarras(cursor.getString(index));
		}

		index = cursor.getColumnIndex("foto");
		if (index != -1) {
			produto.setFoto(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex("perc_preco_maximo");
		if (index != -1) {
			produto.setPercentualPrecoMaximo(cursor.getDouble(index));
		}
		
		index = cursor.getColumnIndex("perc_preco_maximo_concorrente");
		if (index != -1) {
			produto.setPercentualPrecoMaximoConcorrente(cursor.getDouble(index));
		}
		
		index = cursor.getColumnIndex("codigo_cliente");
		if (index != -1) {
			produto.setCodigoCliente(cursor.getString(index));
		}
		
		// Unlike the family, the category is always fetched through CategoriaDAO when the column
		// is there, and completo is passed on to control how deep that lookup goes.
		index = cursor.getColumnIndex("id_categoria");
		if (index != -1) {
			final CategoriaDAO dao = new CategoriaDAO(db);
			produto.setCategoria(dao.pesquisar(cursor.getInt(index), Categoria.COLUNAS, completo));
		}
		
		return produto;
	}

	/**
	 * Lists products by the ruptura flag alone, sorted by description.
	 */
	public List<Produto> listar(final boolean ruptura, final boolean completo) throws DAOException {
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();
			// The boolean is bound as the text "1" or "0" to match how salvar stored it.
			cursor = db.query(tabela, Produto.COLUNAS, "ruptura = ? ", new String[] {String.valueOf(ruptura ? 1 : 0)}, null, null, criarOrderBy("descricao"));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Lists the products of one supplier, reached through the chain product to family to group,
	 * since the supplier id lives on the group.
	 */
	public List<Produto> listar(final Fornecedor fornecedor, final boolean completo) throws DAOException {
		// A null supplier gives an immutable empty list without touching the database.
		if (fornecedor == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();
			
			// SELECT a._id, a.codigo, a.descricao, a.preco_maximo, a.preco_minimo, a.preco_sugerido_venda, a.ruptura, a.foto, a.perc_preco_maximo, a.perc_preco_maximo_concorrente, a.codigo_cliente, a.id_familia 
			// FROM produto a
			// INNER JOIN familia f ON a.id_familia = f._id
			// INNER JOIN grupo g ON f.id_grupo = g._id
			// WHERE g.id_fornecedor = ? 
			// ORDER BY a.descricao
			final StringBuilder sql = new StringBuilder();
			// The inner joins also drop products whose family or group row is missing, not only
			// those of other suppliers.
			sql.append("SELECT a.").append("_id").append(", ")
					.append(" a.").append("codigo").append(", ")
					.append(" a.").append("descricao").append(", ")
					.append(" a.").append("preco_maximo").append(", ")
					.append(" a.").append("preco_minimo").append(", ")
					.append(" a.").append("preco_sugerido_venda").append(", ")
					.append(" a.").append("ruptura").append(", ")
					.append(" a.").append("foto").append(", ")
					.append(" a.").append("perc_preco_maximo").append(", ")
					.append(" a.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" a.").append("codigo_cliente").append(", ")
					.append(" a.").append("id_familia")
					.append(" FROM ").append("produto").append(" a ")
					.append(" INNER JOIN ").append("familia").append(" f ")
					.append(" ON a.").append("id_familia").append(" = f.").append("_id")
					.append(" INNER JOIN ").append("grupo").append(" g ")
					.append(" ON f.").append("id_grupo").append(" = g.").append("_id")
					.append(" WHERE g.").append("id_fornecedor").append(" = ? ")
					.append(" ORDER BY a.").append("descricao");
			// The supplier id is the only bound argument, matching the single ? in the WHERE
			// clause.
			final String[] argumentos = {String.valueOf(fornecedor.getId())};
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(fornecedor.getId()));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Searches products by text, optionally narrowed to a family or, failing that, a group. The
	 * text is matched word by word against the description and as a whole against the code.
	 */
	public List<Produto> listar(final String descricao, final Grupo grupo, final Familia familia, final boolean completo) throws DAOException {
		if (descricao == null) {
			return Collections.emptyList();
		}
		// Splits on single spaces after trimming, so "  arroz  tipo 1 " gives the words "arroz",
		// "tipo" and "1"; two spaces in a row yield an empty word, whose "%%" pattern matches
		// every non-null description.
		String desc[] = descricao.trim().split(" ");
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();
			final List<String> argumentos = new ArrayList<String>();
			
			// Every word of the description must appear in it, or the whole text in the code
			final StringBuilder sql = new StringBuilder();
			sql.append("SELECT p.").append("_id").append(", ")
					.append(" p.").append("codigo").append(", ")
					.append(" p.").append("descricao").append(", ")
					.append(" p.").append("preco_maximo").append(", ")
					.append(" p.").append("preco_minimo").append(", ")
					.append(" p.").append("preco_sugerido_venda").append(", ")
					.append(" p.").append("ruptura").append(", ")
					.append(" p.").append("foto").append(", ")
					.append(" p.").append("perc_preco_maximo").append(", ")
					.append(" p.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" p.").append("codigo_cliente").append(", ")
					.append(" p.").append("id_familia")
					.append(" FROM ").append("produto").append(" p ")
					.append(" INNER JOIN ").append("familia").append(" f ")
					.append(" ON p.").append("id_familia").append(" = f.").append("_id")
					.append(" INNER JOIN ").append("grupo").append(" g ")
					.append(" ON f.").append("id_grupo").append(" = g.").append("_id")
					.append(" WHERE (");
			// For "arroz 5kg" this appends " ( p.descricao LIKE ? AND p.descricao LIKE ?) OR ",
			// binding "%arroz%" and "%5kg%", so both words must appear in any order.
			if (descricao.trim().length() >0 ) {
				for (int i=0; i < desc.length;i++){
					if (i==0)
						sql.append(" (");
					else
						sql.append(" AND ");
					sql.append(" p.").append("descricao LIKE ?");
					argumentos.add("%" + desc[i] + "%");
				}
				// The closing parenthesis ends the AND group of words; the OR that follows lets a
				// code match stand on its own.
				sql.append(") OR ");
			}
			else{
				// Blank or whitespace-only text takes this branch: the pattern becomes "%" plus
				// the untrimmed text plus "%", so an empty string gives "%%" and matches every
				// non-null description.
				sql.append(" p.").append("descricao LIKE ?");
				argumentos.add("%" + descricao + "%");
				sql.append(" OR ");
			}
			// This final ")" closes the parenthesis opened after WHERE, so the family or group
			// filter added next applies to the whole text match.
			sql.append(" p.").append("codigo LIKE ?")
					.append(")");
			// The code is matched against the full, untrimmed search text, not against single
			// words.
			argumentos.add("%" + descricao + "%");
			
			// Family wins over group: when both are given only the family id is used, since a
			// family already belongs to a single group.
			if (familia != null) {
				sql.append(" AND p.").append("id_familia").append(" = ").append(familia.getId());
			}
			else if (grupo != null) {
				sql.append(" AND f.").append("id_grupo").append(" = ").append(grupo.getId());
			}
			sql.append(" ORDER BY p.").append("descricao");
			
			// The placeholders were appended in the same order the arguments were added, which is
			// what ties each ? to its value.
			cursor = db.rawQuery(sql.toString(), argumentos.toArray(new String[argumentos.size()]));
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, descricao);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Lists a supplier's products that appear in the purchase history of one client, always
	 * loading family and category in full.
	 */
	public List<Produto> listarComHistoricoDeCompras(final Fornecedor fornecedor, final Cliente cliente) throws DAOException {
		if (fornecedor == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			final StringBuilder sql = new StringBuilder();
			// DISTINCT is needed because a client can have several history rows for the same
			// product; every selected column comes from produto, so such rows collapse into one.
			sql.append("SELECT DISTINCT ")
					.append(" p.").append("_id").append(", ")
					.append(" p.").append("codigo").append(", ")
					.append(" p.").append("descricao").append(", ")
					.append(" p.").append("ruptura").append(", ")
					.append(" p.").append("preco_minimo").append(", ")
					.append(" p.").append("preco_maximo").append(", ")
					.append(" p.").append("preco_sugerido_venda").append(", ")
					.append(" p.").append("foto").append(", ")
					.append(" p.").append("perc_preco_maximo").append(", ")
					.append(" p.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" p.").append("codigo_cliente").append(", ")
					.append(" p.").append("id_familia")
					.append(" FROM ").append("historico_cliente").append(" h ")
					.append(" INNER JOIN ").append("produto").append(" p ")
					.append(" ON h.").append("id_produto").append(" = p.").append("_id")
					.append(" INNER JOIN ").append("familia").append(" fa ")
					.append(" ON p.").append("id_familia").append(" = fa.").append("_id")
					.append(" INNER JOIN ").append("grupo").append(" gr ")
					.append(" ON fa.").append("id_grupo").append(" = gr.").append("_id")
					.append(" WHERE ")
					.append(" h.").append("id_cliente").append(" = ? ")
					.append(" AND ")
					.append(" gr.").append("id_fornecedor").append(" = ? ")
					.append(" ORDER BY p.").append("descricao");
			// The order of the two arguments follows the placeholders: client id first, then
			// supplier id.
			final String[] argumentos = { String.valueOf(cliente.getId()), String.valueOf(fornecedor.getId()) };
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				// completo is fixed to true here, so every returned product carries its full
				// family.
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same text search as the four-argument listar, but limited to products in the client's
	 * purchase history and always fully loaded.
	 */
	public List<Produto> listarComHistoricoDeCompras(final String descricao, final Grupo grupo, final Familia familia, final Cliente cliente) throws DAOException {
		if (descricao == null) {
			return Collections.emptyList();
		}
		String desc[] = descricao.trim().split(" ");
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();
			final List<String> argumentos = new ArrayList<String>();
			// The client id is added first because its ? is the first placeholder in the WHERE
			// clause.
			argumentos.add(String.valueOf(cliente.getId()));

			final StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ")
					.append(" p.").append("_id").append(", ")
					.append(" p.").append("codigo").append(", ")
					.append(" p.").append("descricao").append(", ")
					.append(" p.").append("ruptura").append(", ")
					.append(" p.").append("preco_minimo").append(", ")
					.append(" p.").append("preco_maximo").append(", ")
					.append(" p.").append("preco_sugerido_venda").append(", ")
					.append(" p.").append("foto").append(", ")
					.append(" p.").append("perc_preco_maximo").append(", ")
					.append(" p.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" p.").append("codigo_cliente").append(", ")
					.append(" p.").append("id_familia")
					.append(" FROM ").append("historico_cliente").append(" h ")
					.append(" INNER JOIN ").append("produto").append(" p ")
					.append(" ON h.").append("id_produto").append(" = p.").append("_id")
					.append(" INNER JOIN ").append("familia").append(" fa ")
					.append(" ON p.").append("id_familia").append(" = fa.").append("_id")
					.append(" INNER JOIN ").append("grupo").append(" gr ")
					.append(" ON fa.").append("id_grupo").append(" = gr.").append("_id")
					.append(" WHERE h.").append("id_cliente").append(" = ? ");
			
			// Checks the untrimmed length, so whitespace-only text still takes the word loop,
			// where the single empty word gives "%%".
			if (descricao.length()> 0 ) {
				for (int i=0; i< desc.length; i++) {
					sql.append(" AND ");
					// Only the first word opens the two parentheses; for "leite po" this yields "
					// AND (( p.descricao LIKE ? AND p.descricao LIKE ?) OR p.codigo LIKE ?)".
					if (i == 0)
						sql.append(" ((");
					sql.append(" p.").append("descricao LIKE ?");
					argumentos.add("%" + desc[i] + "%");
				}
				sql.append(") ");
			}
			else {
				// Empty text opens a single parenthesis, which the code clause appended next
				// closes.
				sql.append(" AND (p.").append("descricao LIKE ?");
				argumentos.add("%" + descricao + "%");
			}
			// This closes the outer group in both branches, so the client filter stays ANDed with
			// the whole description-or-code test.
			sql.append(" OR p.").append("codigo LIKE ?)");
			argumentos.add("%" + descricao + "%");

			
			// As in listar, the family takes priority over the group and its id is written
			// straight into the SQL.
			if (familia != null) {
				sql.append(" AND p.").append("id_familia").append(" = ").append(familia.getId());
			}
			else if (grupo != null) {
				sql.append(" AND fa.").append("id_grupo").append(" = ").append(grupo.getId());
			}
			sql.append(" ORDER BY p.").append("descricao");
			
			cursor = db.rawQuery(sql.toString(), argumentos.toArray(new String[argumentos.size()]));
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Lists the client's previously bought products inside one group, matched on the group key
	 * reached through the family.
	 */
	public List<Produto> listarComHistoricoDeCompras(final Grupo grupo, final Cliente cliente) throws DAOException {
		if (grupo == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			final StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ")
					.append(" p.").append("_id").append(", ")
					.append(" p.").append("codigo").append(", ")
					.append(" p.").append("descricao").append(", ")
					.append(" p.").append("ruptura").append(", ")
					.append(" p.").append("preco_minimo").append(", ")
					.append(" p.").append("preco_maximo").append(", ")
					.append(" p.").append("preco_sugerido_venda").append(", ")
					.append(" p.").append("foto").append(", ")
					.append(" p.").append("perc_preco_maximo").append(", ")
					.append(" p.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" p.").append("codigo_cliente").append(", ")
					.append(" p.").append("id_familia")
					.append(" FROM ").append("historico_cliente").append(" h ")
					.append(" INNER JOIN ").append("produto").append(" p ")
					.append(" ON h.").append("id_produto").append(" = p.").append("_id")
					.append(" INNER JOIN ").append("familia").append(" fa ")
					.append(" ON p.").append("id_familia").append(" = fa.").append("_id")
					.append(" INNER JOIN ").append("grupo").append(" gr ")
					.append(" ON fa.").append("id_grupo").append(" = gr.").append("_id")
					.append(" WHERE ")
					.append(" h.").append("id_cliente").append(" = ? ")
					.append(" AND ")
					.append(" gr.").append("_id").append(" = ? ")
					.append(" ORDER BY p.").append("descricao");
			// Client id first, then group id, in the order of the two placeholders.
			final String[] argumentos = { String.valueOf(cliente.getId()), String.valueOf(grupo.getId()) };
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Lists the client's previously bought products of one family; the group join stays in the
	 * query, so a product whose group row is missing is left out.
	 */
	public List<Produto> listarComHistoricoDeCompras(final Familia familia, final Cliente cliente) throws DAOException {
		if (familia == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			final StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ")
					.append(" p.").append("_id").append(", ")
					.append(" p.").append("codigo").append(", ")
					.append(" p.").append("descricao").append(", ")
					.append(" p.").append("ruptura").append(", ")
					.append(" p.").append("preco_minimo").append(", ")
					.append(" p.").append("preco_maximo").append(", ")
					.append(" p.").append("preco_sugerido_venda").append(", ")
					.append(" p.").append("foto").append(", ")
					.append(" p.").append("perc_preco_maximo").append(", ")
					.append(" p.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" p.").append("codigo_cliente").append(", ")
					.append(" p.").append("id_familia")
					.append(" FROM ").append("historico_cliente").append(" h ")
					.append(" INNER JOIN ").append("produto").append(" p ")
					.append(" ON h.").append("id_produto").append(" = p.").append("_id")
					.append(" INNER JOIN ").append("familia").append(" fa ")
					.append(" ON p.").append("id_familia").append(" = fa.").append("_id")
					.append(" INNER JOIN ").append("grupo").append(" gr ")
					.append(" ON fa.").append("id_grupo").append(" = gr.").append("_id")
					.append(" WHERE ")
					.append(" h.").append("id_cliente").append(" = ? ")
					.append(" AND ")
					.append(" fa.").append("_id").append(" = ? ")
					.append(" ORDER BY p.").append("descricao");
			// Client id first, then family id, matching the placeholder order.
			final String[] argumentos = { String.valueOf(cliente.getId()), String.valueOf(familia.getId()) };
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Lists products from the client's purchase history, optionally kept to the ids of a given
	 * product list.
	 */
	public List<Produto> listarComHistoricoDeCompras(final Cliente cliente, final List<Produto> produtos) throws DAOException {
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			//SELECT DISTINCT  p._id, p.codigo, p.descricao, p.ruptura, p.preco_minimo, p.preco_maximo, p.preco_sugerido_venda, p.foto, p.perc_preco_maximo, p.perc_preco_maximo_concorrente, p.codigo_cliente, p.id_familia 
			//FROM historico_cliente h 
			//INNER JOIN produto p ON h.id_produto = p._id 
			//INNER JOIN familia fa ON p.id_familia = fa._id 
			//INNER JOIN grupo gr ON fa.id_grupo = gr._id 
			//WHERE h.id_cliente = ? [AND p._id in (...)] ORDER BY p.descricao
			final StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ")
					.append(" p.").append("_id").append(", ")
					.append(" p.").append("codigo").append(", ")
					.append(" p.").append("descricao").append(", ")
					.append(" p.").append("ruptura").append(", ")
					.append(" p.").append("preco_minimo").append(", ")
					.append(" p.").append("preco_maximo").append(", ")
					.append(" p.").append("preco_sugerido_venda").append(", ")
					.append(" p.").append("foto").append(", ")
					.append(" p.").append("perc_preco_maximo").append(", ")
					.append(" p.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" p.").append("codigo_cliente").append(", ")
					.append(" p.").append("id_familia")
					.append(" FROM ").append("historico_cliente").append(" h ")
					.append(" INNER JOIN ").append("produto").append(" p ")
					.append(" ON h.").append("id_produto").append(" = p.").append("_id")
					.append(" INNER JOIN ").append("familia").append(" fa ")
					.append(" ON p.").append("id_familia").append(" = fa.").append("_id")
					.append(" INNER JOIN ").append("grupo").append(" gr ")
					.append(" ON fa.").append("id_grupo").append(" = gr.").append("_id")
					.append(" WHERE ")
					.append(" h.").append("id_cliente").append(" = ? ");
			
			// The inherited helper builds the contents of the IN list; a null result means no
			// product filter is added and the whole history comes back.
			String filtrosProdutos = montarWhereProdutos(produtos);
			
			// Only the client id is bound; the product ids go into the SQL text itself, so the
			// argument array keeps one entry either way.
			if (filtrosProdutos != null){
				sql
					.append(" AND p.").append("_id").append(" in (")
					.append(filtrosProdutos)
					.append(") ");
			}
			
			sql.append(" ORDER BY p.").append("descricao");
			final String[] argumentos = { String.valueOf(cliente.getId()) };
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same as the history version above but reads the client's mix table, so it lists the products
	 * assigned to the client rather than those bought.
	 */
	public List<Produto> listarComMixCliente (final Cliente cliente, final List<Produto> produtos) throws DAOException {
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			//SELECT DISTINCT  p._id, p.codigo, p.descricao, p.ruptura, p.preco_minimo, p.preco_maximo, p.preco_sugerido_venda, p.foto, p.perc_preco_maximo, p.perc_preco_maximo_concorrente, p.codigo_cliente, p.id_familia 
			//FROM mix_cliente h 
			//INNER JOIN produto p ON h.id_produto = p._id 
			//INNER JOIN familia fa ON p.id_familia = fa._id 
			//INNER JOIN grupo gr ON fa.id_grupo = gr._id 
			//WHERE h.id_cliente = ? [AND p._id in (...)] ORDER BY p.descricao
			final StringBuilder sql = new StringBuilder();
			// The alias h is reused for mix_cliente, keeping the rest of the query identical to
			// the history version.
			sql.append("SELECT DISTINCT ")
					.append(" p.").append("_id").append(", ")
					.append(" p.").append("codigo").append(", ")
					.append(" p.").append("descricao").append(", ")
					.append(" p.").append("ruptura").append(", ")
					.append(" p.").append("preco_minimo").append(", ")
					.append(" p.").append("preco_maximo").append(", ")
					.append(" p.").append("preco_sugerido_venda").append(", ")
					.append(" p.").append("foto").append(", ")
					.append(" p.").append("perc_preco_maximo").append(", ")
					.append(" p.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" p.").append("codigo_cliente").append(", ")
					.append(" p.").append("id_familia")
					.append(" FROM ").append("mix_cliente").append(" h ")
					.append(" INNER JOIN ").append("produto").append(" p ")
					.append(" ON h.").append("id_produto").append(" = p.").append("_id")
					.append(" INNER JOIN ").append("familia").append(" fa ")
					.append(" ON p.").append("id_familia").append(" = fa.").append("_id")
					.append(" INNER JOIN ").append("grupo").append(" gr ")
					.append(" ON fa.").append("id_grupo").append(" = gr.").append("_id")
					.append(" WHERE ")
					.append(" h.").append("id_cliente").append(" = ? ");
			
			String filtrosProdutos = montarWhereProdutos(produtos);
			
			if (filtrosProdutos != null){
				sql
					.append(" AND p.").append("_id").append(" in (")
					.append(filtrosProdutos)
					.append(") ");
			}
			
			sql.append(" ORDER BY p.").append("descricao");
			final String[] argumentos = { String.valueOf(cliente.getId())};
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Lists the products of one group through their family, without joining the group table, since
	 * the family row already carries id_grupo.
	 */
	public List<Produto> listar(final Grupo grupo, final boolean completo) throws DAOException {
		if (grupo == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();
			
			// SELECT a._id, a.codigo, a.descricao, a.preco_maximo, a.preco_minimo, a.preco_sugerido_venda, a.ruptura, a.foto, a.perc_preco_maximo, a.perc_preco_maximo_concorrente, a.codigo_cliente, a.id_familia 
			// FROM produto a
			// INNER JOIN familia f ON a.id_familia = f._id
			// WHERE f.id_grupo = ? 
			// ORDER BY a.descricao
			final StringBuilder sql = new StringBuilder();
			// Column order differs from other queries, which is harmless because criarObjeto looks
			// columns up by name.
			sql.append("SELECT a.").append("_id").append(", ")
					.append(" a.").append("codigo").append(", ")
					.append(" a.").append("descricao").append(", ")
					.append(" a.").append("preco_maximo").append(", ")
					.append(" a.").append("preco_minimo").append(", ")
					.append(" a.").append("preco_sugerido_venda").append(", ")
					.append(" a.").append("ruptura").append(", ")
					.append(" a.").append("foto").append(", ")
					.append(" a.").append("perc_preco_maximo").append(", ")
					.append(" a.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" a.").append("codigo_cliente").append(", ")
					.append(" a.").append("id_familia")
					.append(" FROM ").append("produto").append(" a ")
					.append(" INNER JOIN ").append("familia").append(" f ")
					.append(" ON a.").append("id_familia").append(" = f.").append("_id")
					.append(" WHERE f.").append("id_grupo").append(" = ? ")
					.append(" ORDER BY a.").append("descricao");
			final String[] argumentos = {String.valueOf(grupo.getId())};
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(grupo.getId()));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Lists a family's products with a plain query on the product table, sorted by description.
	 */
	public List<Produto> listar(final Familia familia, final boolean completo) throws DAOException {
		if (familia == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();
			// Goes through db.query with Produto.COLUNAS, so unlike the raw SQL lists these rows
			// may also carry id_categoria.
			cursor = db.query(tabela, Produto.COLUNAS, "id_familia = ? ", new String[] {String.valueOf(familia.getId())}, null, null, criarOrderBy("descricao"));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(familia.getId()));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Lists products that belong to both a family and a category; either one being null gives an
	 * empty list.
	 */
	public List<Produto> listar(final Familia familia, final Categoria categoria, final boolean completo) throws DAOException {
		if (familia == null || categoria == null) {
			return Collections.emptyList();
		}
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();
			final StringBuilder sql = new StringBuilder();
			// Only the WHERE clause is built here; db.query adds SELECT, FROM and ORDER BY around
			// it.
			sql.append("id_familia").append(" = ? ")
					.append(" AND ")
					.append("id_categoria").append(" = ? ");
			final String[] argumentos = {String.valueOf(familia.getId()),String.valueOf(categoria.getId())};
			cursor = db.query(tabela, Produto.COLUNAS, sql.toString(), argumentos, null, null, criarOrderBy("descricao"));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(familia.getId()));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Finds a product by its exact barcode, or returns null when none matches.
	 */
	public Produto pesquisar(final String codigoBarras, final boolean completo) throws DAOException {
		Cursor cursor = null;
		try {
			// With no ORDER BY, if several rows share a barcode the one returned is whichever
			// SQLite yields first.
			cursor = db.query(tabela, Produto.COLUNAS, "codigo_barras = ? ", new String[] {codigoBarras}, null, null, null);
			// Only the first row is read; the early return still runs the finally block, so the
			// cursor is closed.
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, completo);
			}
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, codigoBarras);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when the cursor had no rows, since errors are rethrown from the catch.
		return null;
	}
	
	/**
	 * Lists the products linked to a price-survey model that the client has also bought, joining
	 * the model's product table with the purchase history.
	 */
	public List<Produto> listarComHistoricoDeCompras(final ModeloPesquisaPreco modelo, final Cliente cliente) throws DAOException {
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			//SELECT DISTINCT  pro._id, pro.codigo, pro.descricao, pro.preco_maximo, pro.preco_minimo, pro.preco_sugerido_venda, pro.ruptura, pro.foto, pro.perc_preco_maximo, pro.perc_preco_maximo_concorrente, pro.codigo_cliente, pro.id_familia 
			//FROM modelo_pesquisa_preco_has_produto m 
			//INNER JOIN produto pro ON m.id_produto = pro._id 
			//INNER JOIN historico_cliente hc ON hc.id_produto = pro._id
			//WHERE m.id_modelo_pesquisa_preco = ? AND hc.id_cliente = ? ORDER BY pro.descricao
			final StringBuilder sql = new StringBuilder();
			// No family or group join here, so products are kept even when their family row is
			// absent.
			sql.append("SELECT DISTINCT ")
					.append(" pro.").append("_id").append(", ")
					.append(" pro.").append("codigo").append(", ")
					.append(" pro.").append("descricao").append(", ")
					.append(" pro.").append("preco_maximo").append(", ")
					.append(" pro.").append("preco_minimo").append(", ")
					.append(" pro.").append("preco_sugerido_venda").append(", ")
					.append(" pro.").append("ruptura").append(", ")
					.append(" pro.").append("foto").append(", ")
					.append(" pro.").append("perc_preco_maximo").append(", ")
					.append(" pro.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" pro.").append("codigo_cliente").append(", ")
					.append(" pro.").append("id_familia")
					.append(" FROM ").append("modelo_pesquisa_preco_has_produto").append(" m ")
					.append(" INNER JOIN ").append("produto").append(" pro ")
					.append(" ON m.").append("id_produto").append(" = pro.").append("_id")
					.append(" INNER JOIN ").append("historico_cliente").append(" hc ")
					.append(" ON hc.").append("id_produto").append(" = pro.").append("_id")
					.append(" WHERE ")
					.append(" m.").append("id_modelo_pesquisa_preco").append(" = ? ")
					.append(" AND ")
					.append(" hc.").append("id_cliente").append(" = ? ")
					.append(" ORDER BY pro.").append("descricao");
			// Model id first, then client id, matching the two placeholders.
			final String[] argumentos = { String.valueOf(modelo.getId()), String.valueOf(cliente.getId()) };
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Lists products from any of the given families that appear in the client's purchase history,
	 * fully loaded.
	 */
	public List<Produto> getListaProdutoPorFamiliaComHistorico(List<Familia> familias, Cliente cliente) throws DAOException {
		// Builds a comma list of family ids outside the try, so a failure here is not wrapped in
		// DAOException; for families 3 and 7 it gives "3, 7".
		StringBuilder familiasIn = new StringBuilder();
	    for(Familia familia : familias){
	    	if (familiasIn.length() > 0) {
	    		familiasIn.append(", ");
	        }
	    	familiasIn.append(familia.getId());    
	    }
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			// Products of the given families that the client has bought
			String filtroFamilia = " in ( " + familiasIn + " ) ";
			// Only the client id is bound; the family ids are part of the SQL text.
			final String[] argumentos = { String.valueOf(cliente.getId())};
			
			// The IN text is spliced between "fa._id" and the client filter, giving for example
			// "fa._id in ( 3, 7 )  AND id_cliente = ?".
			cursor = db.rawQuery("SELECT DISTINCT " +
									" pro._id,  pro.codigo,  pro.descricao,  pro.preco_maximo,  pro.preco_minimo,  pro.preco_sugerido_venda, " +
									" pro.ruptura,  pro.foto,  pro.perc_preco_maximo,  pro.perc_preco_maximo_concorrente,  pro.codigo_cliente,  pro.id_familia" +
									" FROM produto pro " +
									" INNER JOIN familia fa " +
									" ON pro.id_familia = fa._id" +
									" INNER JOIN historico_cliente hc " +
									" ON hc.id_produto = pro._id" +
									" WHERE " +
									" fa._id" + filtroFamilia + " AND id_cliente = ? " +
									" ORDER BY pro.descricao", argumentos);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * Lists every product from the given families, with no client or history filter.
	 */
	public List<Produto> getListaProdutoPorFamiliaSemHistorico(List<Familia> familias) throws DAOException {
		StringBuilder familiasIn = new StringBuilder();
	    for(Familia familia : familias){
	    	if (familiasIn.length() > 0) {
	    		familiasIn.append(", ");
	        }
	    	familiasIn.append(familia.getId());    
	    }
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			// All products of the given families
			String filtroFamilia = " in ( " + familiasIn + " ) ";
			
			// No placeholders appear in this query, so null is passed as the argument array.
			cursor = db.rawQuery("SELECT DISTINCT " +
									" pro._id,  pro.codigo,  pro.descricao,  pro.preco_maximo,  pro.preco_minimo,  pro.preco_sugerido_venda, " +
									" pro.ruptura,  pro.foto,  pro.perc_preco_maximo,  pro.perc_preco_maximo_concorrente,  pro.codigo_cliente,  pro.id_familia" +
									" FROM produto pro " +
									" INNER JOIN familia fa " +
									" ON pro.id_familia = fa._id" +
									" WHERE " +
									" fa._id" + filtroFamilia + 
									" ORDER BY pro.descricao",null);
			
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, true));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Lists products linked to a shelf-life survey model that the client has bought, with the same
	 * join shape as the price-survey version.
	 */
	public List<Produto> listarComHistoricoDeCompras(final ModeloPesquisaValidade modelo, final Cliente cliente) throws DAOException {
		Cursor cursor = null;
		try {
			final List<Produto> lista = new ArrayList<Produto>();

			//SELECT DISTINCT  pro._id, pro.codigo, pro.descricao, pro.preco_maximo, pro.preco_minimo, pro.preco_sugerido_venda, pro.ruptura, pro.foto, pro.perc_preco_maximo, pro.perc_preco_maximo_concorrente, pro.codigo_cliente, pro.id_familia 
			//FROM modelo_pesquisa_validade_has_produto m 
			//INNER JOIN produto pro ON m.id_produto = pro._id 
			//INNER JOIN historico_cliente hc ON hc.id_produto = pro._id
			//WHERE m.id_modelo_pesquisa_validade = ? AND hc.id_cliente = ? ORDER BY pro.descricao
			final StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ")
					.append(" pro.").append("_id").append(", ")
					.append(" pro.").append("codigo").append(", ")
					.append(" pro.").append("descricao").append(", ")
					.append(" pro.").append("preco_maximo").append(", ")
					.append(" pro.").append("preco_minimo").append(", ")
					.append(" pro.").append("preco_sugerido_venda").append(", ")
					.append(" pro.").append("ruptura").append(", ")
					.append(" pro.").append("foto").append(", ")
					.append(" pro.").append("perc_preco_maximo").append(", ")
					.append(" pro.").append("perc_preco_maximo_concorrente").append(", ")
					.append(" pro.").append("codigo_cliente").append(", ")
					.append(" pro.").append("id_familia")
					.append(" FROM ").append("modelo_pesquisa_validade_has_produto").append(" m ")
					.append(" INNER JOIN ").append("produto").append(" pro ")
					.append(" ON m.").append("id_produto").append(" = pro.").append("_id")
					.append(" INNER JOIN ").append("historico_cliente").append(" hc ")
					.append(" ON hc.").append("id_produto").append(" = pro.").append("_id")
					.append(" WHERE ")
					.append(" m.").append("id_modelo_pesquisa_validade").append(" = ? ")
					.append(" AND ")
					.append(" hc.").append("id_cliente").append(" = ? ")
					.append(" ORDER BY pro.").append("descricao");
			final String[] argumentos = { String.valueOf(modelo.getId()), String.valueOf(cliente.getId()) };
			cursor = db.rawQuery(sql.toString(), argumentos);
			
			while (cursor.moveToNext()) {
				// Unlike the other history lists, completo is false here, so each product gets
				// only a Familia built from its id and no category.
				lista.add(criarObjeto(cursor, false));
			}
			return lista;
		} catch (final Exception e) {
			final String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
