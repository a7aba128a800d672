/*
 * Persists and loads the link between a price survey model and a product family. The competitor
 * brands attached to each link live in a separate junction table keyed by the link id. Saving
 * inserts any missing brand pairs first and then hands the link row to the inherited save. Reading
 * turns each cursor row into an object through criarObjeto, which fetches the brand list with its
 * own query and, on request, loads the model and family through their DAOs.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ModeloPesquisaPrecoFamiliaDAO extends GenericoDAO<Integer, ModeloPesquisaPrecoFamilia> {

	public ModeloPesquisaPrecoFamiliaDAO(SQLiteDatabase db) {
		super("modelo_pesquisa_preco_has_familia", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		if (recriarTabela(ModeloPesquisaPrecoFamilia.CREATE_TABLE)) {
			return recriarTabela(ModeloPesquisaPrecoFamilia.ModeloPesquisaPrecoFamiliaMarcaConcorrente.CREATE_TABLE);
		}
		return false;
	}

	@Override
	public boolean salvar(ModeloPesquisaPrecoFamilia objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("id_modelo_pesquisa_preco", objeto.getModeloPesquisaPreco().getId());
		values.put("id_familia", objeto.getFamilia().getId());

		// Skipped when the brand list is null or empty. Otherwise each pair (link id, brand id) is
		// looked up and inserted only if no row matches, so saving the same object twice adds no
		// duplicate pairs. The junction rows take objeto.getId(), so the id must already be set.
		if (!(objeto.getMarcasConcorrentes() == null || objeto.getMarcasConcorrentes().isEmpty())) {
			for (MarcaConcorrente mc : objeto.getMarcasConcorrentes()) {
				String[] args = { String.valueOf(objeto.getId()), String.valueOf(mc.getId()) };

				StringBuilder where = new StringBuilder();
				where.append("id_modelo_pesquisa_preco_familia").append(" = ? ");
				where.append("AND ");
				where.append("id_marcaconcorrente").append(" = ? ");

				// The cursor is closed in finally; query failures are not wrapped here and
				// propagate as they are.
				Cursor c = null;
				try {
					c = db.query("modelo_pesquisa_preco_has_familia_has_marcaconcorrrente",
							ModeloPesquisaPrecoFamilia.ModeloPesquisaPrecoFamiliaMarcaConcorrente.COLUNAS,
							where.toString(), args, null, null, null);
					if (c.getCount() == 0) {
						ContentValues valuesMarca = new ContentValues();
						valuesMarca.put("id_modelo_pesquisa_preco_familia", objeto.getId());
						valuesMarca.put("id_marcaconcorrente", mc.getId());
						db.insert("modelo_pesquisa_preco_has_familia_has_marcaconcorrrente", null, valuesMarca);
					}
				} finally {
					if (c != null)
						c.close();
				}

			}
		}

		// The existence check loads without dependencies; the inherited salvar receives whether a
		// row with this id was found.
		boolean existe = pesquisar(objeto.getId(), ModeloPesquisaPrecoFamilia.COLUNAS, false) != null;
		return salvar(values, existe);
	}

	@Override
	public boolean apagar(ModeloPesquisaPrecoFamilia objeto) throws DAOException {
		return apagar(String.valueOf(objeto.getId()), "modelo_pesquisa_preco_has_familia");
	}

	@Override
	public List<ModeloPesquisaPrecoFamilia> listar(boolean carregarDependencias, String... orderBy)
			throws DAOException {
		Cursor c = null;
		try {
			List<ModeloPesquisaPrecoFamilia> list = new ArrayList<>();
			// No filter, so every link row is read, in the order criarOrderBy builds from the
			// given columns. Any failure, including one from criarObjeto, is rewrapped with the
			// localized list error.
			c = db.query(tabela, ModeloPesquisaPrecoFamilia.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
			while (c.moveToNext()) {
				ModeloPesquisaPrecoFamilia item = criarObjeto(c, carregarDependencias);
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
	protected ModeloPesquisaPrecoFamilia criarObjeto(Cursor c, boolean carregarDependencias) throws DAOException {
		ModeloPesquisaPrecoFamilia item = new ModeloPesquisaPrecoFamilia();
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

		int colunaFamilia = c.getColumnIndex("id_familia");
		if (colunaFamilia != -1) {
			if (carregarDependencias) {
				item.setFamilia(new FamiliaDAO(db).pesquisar(c.getInt(colunaFamilia), Familia.COLUNAS,
						carregarDependencias));
			} else {
				item.setFamilia(new Familia(c.getInt(colunaFamilia)));
			}
		}

		// The brand list is always set and is empty, not null, when the junction table has no rows
		// for this id. Column 1 is id_marcaconcorrente, and each brand is a separate
		// MarcaConcorrenteDAO lookup, so a link with three brands costs three more queries.
		String[] where = { String.valueOf(item.getId()) };
		StringBuilder query = new StringBuilder();
		query.append("SELECT ").append("id_modelo_pesquisa_preco_familia");
		query.append(", ").append("id_marcaconcorrente");
		query.append(" FROM ").append("modelo_pesquisa_preco_has_familia_has_marcaconcorrrente");
		query.append(" WHERE ").append("id_modelo_pesquisa_preco_familia").append(" = ? ");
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
	 * Lista as Famílias associadas a um Modelo de Pesquisa de Preço.
	 * 
	 * @param modeloPesquisa
	 *            o Modelo de Pesquisa de Preço
	 * @param carregarDependencias
	 *            deve retornar somente os IDs da entidade como valores
	 *            dependentes ou se deve carregar a entidade completa do banco.
	 * @param orderBy
	 *            as colunas de ordenação
	 * @return lista com as Famílias do Modelo de Pesquisa de Preço
	 */
	public List<ModeloPesquisaPrecoFamilia> listar(ModeloPesquisaPreco modeloPesquisa, boolean carregarDependencias,
			String... orderBy) throws DAOException {
		// Filters links by model id; model 5 binds {"5"} and returns every family linked to it,
		// possibly none.
		Cursor c = null;
		try {
			List<ModeloPesquisaPrecoFamilia> list = new ArrayList<>();
			StringBuilder where = new StringBuilder();
			where.append("id_modelo_pesquisa_preco").append(" = ? ");
			String[] whereArgs = { String.valueOf(modeloPesquisa.getId()) };

			c = db.query(tabela, ModeloPesquisaPrecoFamilia.COLUNAS, where.toString(), whereArgs, null, null,
					criarOrderBy(orderBy));
			while (c.moveToNext()) {
				ModeloPesquisaPrecoFamilia item = criarObjeto(c, carregarDependencias);
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela,
					String.valueOf(modeloPesquisa.getId())), e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Lista a Pesquisa de Preço dependendo do seu Modelo e Família.
	 * 
	 * @param modeloPesquisa
	 *            o Modelo de Pesquisa de Preço
	 * @param familia
	 *            a Familia dos produtos
	 * @param carregarDependencias
	 *            deve retornar somente os IDs da entidade como valores
	 *            dependentes ou se deve carregar a entidade completa do banco.
	 * @return a Pesquisa de Preço, ou null se não for encontrada
	 * @throws DAOException
	 */
	public ModeloPesquisaPrecoFamilia listarPorModeloEFamilia(ModeloPesquisaPreco modeloPesquisa, Familia familia,
			boolean carregarDependencias, String... orderBy) throws DAOException {
		// Both ids are bound in order: model 3 and family 7 give {"3", "7"}. Only the first
		// matching row becomes an object, and null is returned when none matches. The error
		// message quotes only the model id.
		Cursor c = null;
		try {
			StringBuilder where = new StringBuilder();
			where.append("id_modelo_pesquisa_preco").append(" = ? ");
			where.append(" AND ");
			where.append("id_familia").append(" = ?");

			String[] whereArgs = { String.valueOf(modeloPesquisa.getId()), String.valueOf(familia.getId()) };
			ModeloPesquisaPrecoFamilia item = null;
			c = db.query(tabela, ModeloPesquisaPrecoFamilia.COLUNAS, where.toString(), whereArgs, null, null,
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
