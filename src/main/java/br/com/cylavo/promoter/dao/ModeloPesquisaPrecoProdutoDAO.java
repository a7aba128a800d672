/*
 * Persists and loads the link between a price survey model and a product. The competitor brands of
 * each link are kept in a junction table keyed by the link id. Saving and row mapping follow one
 * pattern: missing brand pairs are inserted, the link row then goes to the inherited save, and
 * criarObjeto builds each object plus its brand list. The listing by model and family joins the
 * product table to filter by family and sort by description. When the model uses history, it
 * switches to a query that also requires the product to appear in the client's purchase history.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoProduto;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModeloPesquisaPrecoProdutoDAO extends GenericoDAO<Integer, ModeloPesquisaPrecoProduto> {

	public ModeloPesquisaPrecoProdutoDAO(SQLiteDatabase db) {
		super("modelo_pesquisa_preco_has_produto", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		// The main table goes first; the brand junction table is recreated only if that succeeds,
		// otherwise false comes back without a second attempt.
		if (recriarTabela(ModeloPesquisaPrecoProduto.CREATE_TABLE)) {
			return recriarTabela(ModeloPesquisaPrecoProduto.ModeloPesquisaPrecoProdutoMarcaConcorrente.CREATE_TABLE);
		}
		return false;
	}

	@Override
	public boolean salvar(ModeloPesquisaPrecoProduto objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("id_modelo_pesquisa_preco", objeto.getModeloPesquisaPreco().getId());
		values.put("id_produto", objeto.getProduto().getId());

		// A null or empty brand list skips this block. Each pair (link id, brand id) is looked up
		// first and inserted only when absent, so repeated saves do not duplicate it. The link id
		// must be set before this runs.
		if (!(objeto.getMarcasConcorrentes() == null || objeto.getMarcasConcorrentes().isEmpty())) {
			for (MarcaConcorrente mc : objeto.getMarcasConcorrentes()) {
				String[] args = { String.valueOf(objeto.getId()), String.valueOf(mc.getId()) };

				StringBuilder where = new StringBuilder();
				where.append("id_modelo_pesquisa_preco_produto").append(" = ? ");
				where.append("AND ");
				where.append("id_marcaconcorrente").append(" = ? ");

				Cursor c = null;
				try {
					c = db.query("modelo_pesquisa_preco_has_produto_has_marcaconcorrrente",
							ModeloPesquisaPrecoProduto.ModeloPesquisaPrecoProdutoMarcaConcorrente.COLUNAS,
							where.toString(), args, null, null, null);
					if (c.getCount() == 0) {
						ContentValues valuesMarca = new ContentValues();
						valuesMarca.put("id_modelo_pesquisa_preco_produto", objeto.getId());
						valuesMarca.put("id_marcaconcorrente", mc.getId());
						db.insert("modelo_pesquisa_preco_has_produto_has_marcaconcorrrente", null, valuesMarca);
					}
				} finally {
					if (c != null)
						c.close();
				}

			}
		}

		// The existence check runs without dependencies, and its result goes to the inherited
		// salvar together with the column values.
		boolean existe = pesquisar(objeto.getId(), ModeloPesquisaPrecoProduto.COLUNAS, false) != null;
		return salvar(values, existe);
	}

	@Override
	public boolean apagar(ModeloPesquisaPrecoProduto objeto) throws DAOException {
		return apagar(String.valueOf(objeto.getId()), "modelo_pesquisa_preco_has_produto");
	}

	@Override
	public List<ModeloPesquisaPrecoProduto> listar(boolean carregarDependencias, String... orderBy)
			throws DAOException {
		Cursor c = null;
		try {
			List<ModeloPesquisaPrecoProduto> list = new ArrayList<>();
			// Reads every link, ordered as criarOrderBy builds; any failure is rewrapped with the
			// localized list error.
			c = db.query(tabela, ModeloPesquisaPrecoProduto.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
			while (c.moveToNext()) {
				ModeloPesquisaPrecoProduto item = criarObjeto(c, carregarDependencias);
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	protected ModeloPesquisaPrecoProduto criarObjeto(Cursor c, boolean carregarDependencias) throws DAOException {
		ModeloPesquisaPrecoProduto item = new ModeloPesquisaPrecoProduto();
		item.setId(c.getInt(c.getColumnIndex("_id")));

		int colunaModeloPesquisa = c.getColumnIndex("id_modelo_pesquisa_preco");
		if (colunaModeloPesquisa != -1) {
			if (carregarDependencias) {
				item.setModeloPesquisaPreco(new ModeloPesquisaPrecoDAO(db).pesquisar(c.getInt(colunaModeloPesquisa),
						ModeloPesquisaPreco.COLUNAS, carregarDependencias));
			} else {
				item.setModeloPesquisaPreco(new ModeloPesquisaPreco(c.getInt(colunaModeloPesquisa)));
			}
		}

		int colunaProduto = c.getColumnIndex("id_produto");
		if (colunaProduto != -1) {
			if (carregarDependencias) {
				item.setProduto(
						new ProdutoDAO(db).pesquisar(c.getInt(colunaProduto), Produto.COLUNAS, carregarDependencias));
			} else {
				item.setProduto(new Produto(c.getInt(colunaProduto)));
			}
		}

		// The brand list always ends up non-null, and empty when no junction row exists. Column 1
		// is id_marcaconcorrente, and each brand costs its own MarcaConcorrenteDAO lookup.
		String[] where = { String.valueOf(item.getId()) };
		StringBuilder query = new StringBuilder();
		query.append("SELECT ").append("id_modelo_pesquisa_preco_produto");
		query.append(", ").append("id_marcaconcorrente");
		query.append(" FROM ").append("modelo_pesquisa_preco_has_produto_has_marcaconcorrrente");
		query.append(" WHERE ").append("id_modelo_pesquisa_preco_produto").append(" = ? ");
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query.toString(), where);

			item.setMarcasConcorrentes(new ArrayList<MarcaConcorrente>());
			while (cursor.moveToNext()) {
				item.getMarcasConcorrentes().add(new MarcaConcorrenteDAO(db).pesquisar(cursor.getInt(1),
						MarcaConcorrente.COLUNAS, carregarDependencias));
			}
			cursor.close();
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela,
					String.valueOf(item.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return item;
	}

	/**
	 * Lista os produtos de uma Família no Modelo de Pesquisa de Preço,
	 * ordenados pela descrição.<br>
	 * Se o Modelo usar histórico, somente os produtos do histórico de compras
	 * do Cliente são listados.
	 * 
	 * @param modeloPesquisa
	 *            o Modelo de Pesquisa de Preço
	 * @param familia
	 *            a Familia dos produtos
	 * @param cliente
	 *            o Cliente que contém o histórico de compras
	 * @param carregarDependencias
	 *            deve retornar somente os IDs da entidade como valores
	 *            dependentes ou se deve carregar a entidade completa do banco.
	 * @return lista com os produtos da Pesquisa de Preço, vazia se não houver
	 *         Modelo
	 */
	public List<ModeloPesquisaPrecoProduto> listar(ModeloPesquisaPreco modeloPesquisa, Familia familia, Cliente cliente,
			boolean carregarDependencias) throws DAOException {

		// A null model yields the shared immutable empty list, so callers cannot add to it. A
		// model that uses history hands off entirely to listarComHistoricoDeCompras, which does
		// not receive carregarDependencias.
		if (modeloPesquisa == null) {
			return Collections.emptyList();
		} else if (modeloPesquisa.getUsarHistorico()) {
			return listarComHistoricoDeCompras(modeloPesquisa, familia, cliente);
		}

		Cursor c = null;
		try {
			List<ModeloPesquisaPrecoProduto> list = new ArrayList<>();

			// Joins each link to its product so the product's family can filter the rows and its
			// description can order them. Model 4 and family 9 bind {"4", "9"} and return the
			// model's products in family 9, sorted by description. A null familia fails inside the
			// try and is reported as a DAOException.
			StringBuilder query = new StringBuilder();
			query.append("SELECT DISTINCT ");
			query.append(" m.").append("_id").append(", ");
			query.append(" m.").append("id_modelo_pesquisa_preco").append(", ");
			query.append(" m.").append("id_produto");
			query.append(" FROM ").append("modelo_pesquisa_preco_has_produto").append(" m ");
			query.append(" INNER JOIN ");
			query.append("produto").append(" p ");
			query.append(" ON m.").append("id_produto");
			query.append(" = p.").append("_id");
			query.append(" WHERE ");
			query.append(" m.").append("id_modelo_pesquisa_preco").append(" = ? ");
			query.append(" AND ");
			query.append(" p.").append("id_familia").append(" = ? ");
			query.append(" ORDER BY p.");
			query.append("descricao");

			String[] where = { String.valueOf(modeloPesquisa.getId()), String.valueOf(familia.getId()) };
			c = db.rawQuery(query.toString(), where);
			while (c.moveToNext()) {
				ModeloPesquisaPrecoProduto item = criarObjeto(c, carregarDependencias);
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Lista os produtos do Modelo de Preço que constam no histórico de compras
	 * do Cliente.
	 * 
	 * @param modeloPesquisa
	 *            o Modelo de Pesquisa de Preço
	 * @param familia
	 *            a Familia dos produtos
	 * @param cliente
	 *            o Cliente que contém o histórico de compras
	 * @return a lista dos produtos do Modelo de Preço
	 * @throws DAOException
	 */
	private List<ModeloPesquisaPrecoProduto> listarComHistoricoDeCompras(ModeloPesquisaPreco modeloPesquisa,
			Familia familia, Cliente cliente) throws DAOException {
		// Uses the same join as the plain listing plus historico_cliente, so a product appears
		// only if the client has at least one history row for it. A product with several history
		// rows would repeat through the join; DISTINCT collapses those repeats because only link
		// columns are selected. Three ids are bound in order: model, family, client.
		Cursor c = null;
		try {
			List<ModeloPesquisaPrecoProduto> list = new ArrayList<>();

			StringBuilder query = new StringBuilder();
			query.append("SELECT DISTINCT ");
			query.append(" m.").append("_id").append(", ");
			query.append(" m.").append("id_modelo_pesquisa_preco").append(", ");
			query.append(" m.").append("id_produto");
			query.append(" FROM ").append("modelo_pesquisa_preco_has_produto").append(" m ");
			query.append(" INNER JOIN ");
			query.append("produto").append(" p ");
			query.append(" ON m.").append("id_produto");
			query.append(" = p.").append("_id");
			query.append(" INNER JOIN ");
			query.append("historico_cliente").append(" hc ");
			query.append(" ON hc.").append("id_produto");
			query.append(" = p.").append("_id");
			query.append(" WHERE ");
			query.append(" m.").append("id_modelo_pesquisa_preco").append(" = ? ");
			query.append(" AND ");
			query.append(" p.").append("id_familia").append(" = ? ");
			query.append(" AND ");
			query.append(" hc.").append("id_cliente").append(" = ? ");
			query.append(" ORDER BY p.");
			query.append("descricao");

			String[] where = { String.valueOf(modeloPesquisa.getId()), String.valueOf(familia.getId()),
					String.valueOf(cliente.getId()) };
			c = db.rawQuery(query.toString(), where);
			while (c.moveToNext()) {
				// Dependencies are always loaded here, so every row fetches its model, product and
				// brands in full.
				ModeloPesquisaPrecoProduto item = criarObjeto(c, true);
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Lista o Produto dependendo do seu Modelo de Pesquisa de Preço.
	 * 
	 * @param modeloPesquisa
	 *            o Modelo de Pesquisa de Preço
	 * @param produto
	 *            o Produto
	 * @param carregarDependencias
	 *            deve retornar somente os IDs da entidade como valores
	 *            dependentes ou se deve carregar a entidade completa do banco.
	 * @return o Produto do Modelo, ou null se não for encontrado
	 * @throws DAOException
	 */
	public ModeloPesquisaPrecoProduto listarPorModeloEProduto(ModeloPesquisaPreco modeloPesquisa, Produto produto,
			boolean carregarDependencias, String... orderBy) throws DAOException {
		// Finds the link for a model and product: model 4 and product 12 bind {"4", "12"}. Only
		// the first row is used, and null comes back when none matches; orderBy only matters when
		// several rows match.
		Cursor c = null;
		try {
			StringBuilder where = new StringBuilder();
			where.append("id_modelo_pesquisa_preco").append(" = ? ");
			where.append(" AND ");
			where.append("id_produto").append(" = ?");

			String[] whereArgs = { String.valueOf(modeloPesquisa.getId()), String.valueOf(produto.getId()) };
			ModeloPesquisaPrecoProduto item = null;
			c = db.query(tabela, ModeloPesquisaPrecoProduto.COLUNAS, where.toString(), whereArgs, null, null,
					criarOrderBy(orderBy));
			if (c.moveToFirst()) {
				item = criarObjeto(c, carregarDependencias);
			}
			return item;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela,
					String.valueOf(modeloPesquisa.getId())), e);
		} finally {
			if (c != null)
				c.close();
		}
	}
}
