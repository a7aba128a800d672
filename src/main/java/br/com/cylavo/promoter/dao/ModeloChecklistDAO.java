/*
 * Persists checklist templates in modelo_checklist together with their links to products,
 * families, groups and suppliers, each kept in its own modelo_checklist_has_* table. salvar
 * inserts the missing link rows directly and then hands the template row to the base salvar as an
 * insert or an update. criarObjeto does the reverse: it reads the template columns and then
 * queries all four link tables, filling the related lists through the matching DAOs. The listar
 * overloads differ only in their WHERE clause, and each builds its entries through criarObjeto, so
 * every listed template also runs the link queries. recriarTabela rebuilds the template table and
 * its link tables together.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.FotoFornecedorFamiliaChecklist;
import br.com.cylavo.promoter.enuns.TipoModeloChecklist;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO que faz o gerenciamento de acesso a Checklist.
 */
public class ModeloChecklistDAO extends GenericoDAO<Integer, ModeloChecklist> {

	public ModeloChecklistDAO(SQLiteDatabase db) {
		super("modelo_checklist", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		// Each later call runs only while every earlier one succeeded, because && short-circuits;
		// after the first failure the remaining tables are not rebuilt and false is returned.
		boolean sucesso = recriarTabela(ModeloChecklist.CREATE_TABLE);
		sucesso = sucesso && recriarTabela(ModeloChecklistPergunta.CREATE_TABLE);
		sucesso = sucesso && recriarTabela(OpcaoPergunta.OpcaoPerguntaModeloChecklistPergunta.CREATE_TABLE);
		sucesso = sucesso && recriarTabela(ModeloChecklist.ModeloChecklistProduto.CREATE_TABLE);
		sucesso = sucesso && recriarTabela(ModeloChecklist.ModeloChecklistFamilia.CREATE_TABLE);
		sucesso = sucesso && recriarTabela(ModeloChecklist.ModeloChecklistGrupo.CREATE_TABLE);
		sucesso = sucesso && recriarTabela(ModeloChecklist.ModeloChecklistFornecedor.CREATE_TABLE);
		return sucesso;
	}

	@Override
	public boolean salvar(ModeloChecklist modeloChecklist) throws DAOException {
		Cursor cursor = null;

		try {
			ContentValues cv = new ContentValues();

			cv.put("_id", modeloChecklist.getId());
			cv.put("id_fornecedor", modeloChecklist.getIdFornecedor());
			cv.put("id_familia", modeloChecklist.getIdFamilia());
			cv.put("descricao", modeloChecklist.getDescricao());
			cv.put("ativo", modeloChecklist.getAtivo());
			cv.put("avulso", modeloChecklist.getAvulso());
			// The enum is stored by its name so that criarObjeto can read it back with valueOf;
			// getTipoModeloChecklist must not return null, since name() is called on it.
			cv.put("tipo_modelo_checklist", modeloChecklist.getTipoModeloChecklist().name());
			cv.put("usar_historico_compras", modeloChecklist.getUsarHistorico());

			// Only the first non-empty list is written, checked in the order products, families,
			// groups, suppliers; for example, a template with both products and families gets only
			// its product links saved. Links are only ever added here, so an entry removed from a
			// list keeps its row in the link table.
			if (modeloChecklist.getProdutos().size() > 0) {

				for (Produto produto : modeloChecklist.getProdutos()) {
					String[] args = new String[] { String.valueOf(modeloChecklist.getId()), String.valueOf(produto.getId()) };
					StringBuilder selection = new StringBuilder();

					selection.append("id_modelo_checklist");
					selection.append(" = ? AND ");
					selection.append("id_produto");
					selection.append(" = ? ");

					cursor = db.query("modelo_checklist_has_produto", ModeloChecklist.ModeloChecklistProduto.COLUNAS, selection.toString(), args, null, null, null);

					// The pair is inserted only when no (template, product) row exists yet, so
					// saving the same template twice does not duplicate links.
					if (cursor.getCount() == 0) {
						ContentValues cvProduto = new ContentValues();
						cvProduto.put("id_modelo_checklist", modeloChecklist.getId());
						cvProduto.put("id_produto", produto.getId());

						db.insert("modelo_checklist_has_produto", null, cvProduto);
					}

					// Each iteration closes its own cursor; the finally block closes the cursor
					// still held if a query or insert throws partway through the loop.
					cursor.close();
				}
			} else if (modeloChecklist.getFamilias().size() > 0) {
				for (Familia familia : modeloChecklist.getFamilias()) {
					String[] args = new String[] { String.valueOf(modeloChecklist.getId()), String.valueOf(familia.getId()) };
					StringBuilder selection = new StringBuilder();

					selection.append("id_modelo_checklist");
					selection.append(" = ? AND ");
					selection.append("id_familia");
					selection.append(" = ? ");

					cursor = db.query("modelo_checklist_has_familia", ModeloChecklist.ModeloChecklistFamilia.COLUNAS, selection.toString(), args, null, null, null);

					if (cursor.getCount() == 0) {
						ContentValues cvFamilia = new ContentValues();
						cvFamilia.put("id_modelo_checklist", modeloChecklist.getId());
						cvFamilia.put("id_familia", familia.getId());

						db.insert("modelo_checklist_has_familia", null, cvFamilia);
					}

					cursor.close();
				}
			} else if (modeloChecklist.getGrupos().size() > 0) {
				for (Grupo grupo : modeloChecklist.getGrupos()) {
					String[] args = new String[] { String.valueOf(modeloChecklist.getId()), String.valueOf(grupo.getId()) };
					StringBuilder selection = new StringBuilder();

					selection.append("id_modelo_checklist");
					selection.append(" = ? AND ");
					selection.append("id_grupo");
					selection.append(" = ? ");

					cursor = db.query("modelo_checklist_has_grupo", ModeloChecklist.ModeloChecklistGrupo.COLUNAS, selection.toString(), args, null, null, null);

					if (cursor.getCount() == 0) {
						ContentValues cvGrupo = new ContentValues();
						cvGrupo.put("id_modelo_checklist", modeloChecklist.getId());
						cvGrupo.put("id_grupo", grupo.getId());

						db.insert("modelo_checklist_has_grupo", null, cvGrupo);
					}

					cursor.close();
				}
			} else if (modeloChecklist.getFornecedores().size() > 0) {
				for (Fornecedor fornecedor : modeloChecklist.getFornecedores()) {
					String[] args = new String[] { String.valueOf(modeloChecklist.getId()), String.valueOf(fornecedor.getId()) };
					StringBuilder selection = new StringBuilder();

					selection.append("id_modelo_checklist");
					selection.append(" = ? AND ");
					selection.append("id_fornecedor");
					selection.append(" = ? ");

					cursor = db.query("modelo_checklist_has_fornecedor", ModeloChecklist.ModeloChecklistFornecedor.COLUNAS, selection.toString(), args, null, null, null);

					if (cursor.getCount() == 0) {
						ContentValues cvFamilia = new ContentValues();
						cvFamilia.put("id_modelo_checklist", modeloChecklist.getId());
						cvFamilia.put("id_fornecedor", fornecedor.getId());

						db.insert("modelo_checklist_has_fornecedor", null, cvFamilia);
					}

					cursor.close();
				}
			}

			// foto_fornecedor is added to the template values after the link rows are written; its
			// getter must not return null, since name() is called on it.
			cv.put("foto_fornecedor", modeloChecklist.getFotoFornecedorFamiliaChecklist().name());

			// An existing row with the same id makes the base salvar update instead of insert; the
			// lookup skips foreign objects because only existence matters.
			ModeloChecklist existente = pesquisar(modeloChecklist.getId(), ModeloChecklist.COLUNAS, false);

			boolean isAtualizar = existente != null;

			return salvar(cv, isAtualizar);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public boolean apagar(ModeloChecklist modeloChecklist) throws DAOException {
		return apagar(String.valueOf(modeloChecklist.getId()), "modelo_checklist");
	}

	@Override
	public List<ModeloChecklist> listar(boolean isCarregarValoresCampoMonoTextoELeitura, String... camposOrdenar) throws DAOException {
		List<ModeloChecklist> entidades = null;

		Cursor cursor = null;

		try {
			entidades = new ArrayList<ModeloChecklist>();

			cursor = db.query(tabela, ModeloChecklist.COLUNAS, null, null, null, null, criarOrderBy(camposOrdenar));

			while (cursor.moveToNext()) {
				entidades.add(criarObjeto(cursor, isCarregarValoresCampoMonoTextoELeitura));
			}

		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entidades;
	}

	public List<ModeloChecklist> listar(Boolean avulso, Boolean ativo, boolean isCarregarObjetosEstrangeiros, String... camposOrdenar) throws DAOException {
		List<ModeloChecklist> entidades = null;

		Cursor cursor = null;

		try {
			StringBuilder whereClause = new StringBuilder();

			whereClause.append("avulso");
			whereClause.append(" = ? AND ");
			whereClause.append("ativo");
			whereClause.append(" = ? ");

			// ativo and avulso are stored as 1 or 0, so each Boolean is mapped to that string. For
			// example, avulso=false and ativo=true give the args "0" and "1". A null argument
			// fails on unboxing inside the try block and is rethrown as a DAOException.
			String[] args = new String[] { String.valueOf(avulso ? 1 : 0), String.valueOf(ativo ? 1 : 0) };

			entidades = new ArrayList<ModeloChecklist>();

			cursor = db.query(tabela, ModeloChecklist.COLUNAS, whereClause.toString(), args, null, null, criarOrderBy(camposOrdenar));

			while (cursor.moveToNext()) {
				entidades.add(criarObjeto(cursor, isCarregarObjetosEstrangeiros));
			}

		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entidades;
	}

	public List<ModeloChecklist> listar(TipoModeloChecklist tipo, boolean isCarregarObjetosEstrangeiros, String... camposOrdenar) throws DAOException {
		List<ModeloChecklist> entidades = null;

		Cursor cursor = null;

		try {
			StringBuilder whereClause = new StringBuilder();

			whereClause.append("tipo_modelo_checklist");
			whereClause.append(" = ? ");
			whereClause.append(" AND ");
			whereClause.append("ativo");
			whereClause.append(" = ? ");

			// Only active templates of the given type are returned, and the type is matched by the
			// enum name that salvar writes.
			String[] args = new String[] { tipo.name(), String.valueOf(1) };

			entidades = new ArrayList<ModeloChecklist>();

			cursor = db.query(tabela, ModeloChecklist.COLUNAS, whereClause.toString(), args, null, null, criarOrderBy(camposOrdenar));

			while (cursor.moveToNext()) {
				entidades.add(criarObjeto(cursor, isCarregarObjetosEstrangeiros));
			}

		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entidades;
	}

	@Override
	protected ModeloChecklist criarObjeto(Cursor cursor, boolean isCarregarObjetosEstrangeiros) throws DAOException {
		ModeloChecklist modeloChecklist = new ModeloChecklist();

		// _id is read without a -1 check, so any query whose cursor is passed here must select
		// that column.
		modeloChecklist.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int indexCol = cursor.getColumnIndex("descricao");

		if (indexCol != -1) {
			modeloChecklist.setDescricao(cursor.getString(indexCol));
		}

		indexCol = cursor.getColumnIndex("id_fornecedor");

		if (indexCol != -1) {
			modeloChecklist.setIdFornecedor(cursor.getInt(indexCol));
		}

		indexCol = cursor.getColumnIndex("id_familia");

		if (indexCol != -1) {
			modeloChecklist.setIdFamilia(cursor.getInt(indexCol));
		}

		indexCol = cursor.getColumnIndex("ativo");

		if (indexCol != -1) {
			// Any non-zero value maps to true, which matches the 1 or 0 that the listar filters
			// compare against.
			modeloChecklist.setAtivo(cursor.getInt(indexCol) == 0 ? false : true);
		}

		indexCol = cursor.getColumnIndex("avulso");

		if (indexCol != -1) {
			modeloChecklist.setAvulso(cursor.getInt(indexCol) == 0 ? false : true);
		}

		indexCol = cursor.getColumnIndex("tipo_modelo_checklist");

		if (indexCol != -1) {
			// valueOf throws if the stored text is not a constant of the enum. This part is
			// outside the method's try block, so the exception reaches the caller; the listar
			// methods wrap it in a DAOException.
			modeloChecklist.setTipoModeloChecklist(TipoModeloChecklist.valueOf(cursor.getString(indexCol)));
		}

		indexCol = cursor.getColumnIndex("foto_fornecedor");

		if (indexCol != -1) {
			modeloChecklist.setFotoFornecedorFamiliaChecklist(FotoFornecedorFamiliaChecklist.valueOf(cursor.getString(indexCol)));
		}

		indexCol = cursor.getColumnIndex("usar_historico_compras");

		if (indexCol != -1) {
			modeloChecklist.setUsarHistorico(cursor.getInt(indexCol) == 0 ? false : true);
		}

		// The link lists are always loaded, whatever the flag; the flag only sets how deeply each
		// related object is loaded by its own DAO.
		Cursor cursorCL = null;

		try {
			String[] args = new String[] { String.valueOf(modeloChecklist.getId()) };
			StringBuilder sql = new StringBuilder();

			sql.append("SELECT ");
			sql.append("id_modelo_checklist");
			sql.append(", ");
			sql.append("id_produto");
			sql.append(" FROM ");
			sql.append("modelo_checklist_has_produto");
			sql.append(" WHERE ");
			sql.append("id_modelo_checklist");

			sql.append(" = ? ");
			// Column 1 of this result is the linked product id, which the loop below reads by
			// position.
			cursorCL = db.rawQuery(sql.toString(), args);

			while (cursorCL.moveToNext()) {
				// Each link row costs one lookup through the related DAO; for example, a template
				// with 3 products and 2 groups runs 4 link queries plus 5 lookups.
				modeloChecklist.getProdutos().add(new ProdutoDAO(db).pesquisar(Integer.valueOf(cursorCL.getInt(1)), Produto.COLUNAS, isCarregarObjetosEstrangeiros));
			}

			// Each cursor is closed before cursorCL is reassigned, so none is left open; finally
			// closes only the one still held when an exception occurs.
			cursorCL.close();

			args = new String[] { String.valueOf(modeloChecklist.getId()) };
			sql = new StringBuilder();

			sql.append("SELECT ");
			sql.append("id_modelo_checklist");
			sql.append(", ");
			sql.append("id_familia");
			sql.append(" FROM ");
			sql.append("modelo_checklist_has_familia");
			sql.append(" WHERE ");
			sql.append("id_modelo_checklist");

			sql.append(" = ? ");
			cursorCL = db.rawQuery(sql.toString(), args);

			while (cursorCL.moveToNext()) {
				modeloChecklist.getFamilias().add(new FamiliaDAO(db).pesquisar(Integer.valueOf(cursorCL.getInt(1)), Familia.COLUNAS, isCarregarObjetosEstrangeiros));
			}

			cursorCL.close();

			args = new String[] { String.valueOf(modeloChecklist.getId()) };
			sql = new StringBuilder();

			sql.append("SELECT ");
			sql.append("id_modelo_checklist");
			sql.append(", ");
			sql.append("id_grupo");
			sql.append(" FROM ");
			sql.append("modelo_checklist_has_grupo");
			sql.append(" WHERE ");
			sql.append("id_modelo_checklist");

			sql.append(" = ? ");
			cursorCL = db.rawQuery(sql.toString(), args);

			while (cursorCL.moveToNext()) {
				modeloChecklist.getGrupos().add(new GrupoDAO(db).pesquisar(Integer.valueOf(cursorCL.getInt(1)), Grupo.COLUNAS, isCarregarObjetosEstrangeiros));
			}

			cursorCL.close();

			args = new String[] { String.valueOf(modeloChecklist.getId()) };
			sql = new StringBuilder();

			sql.append("SELECT ");
			sql.append("id_modelo_checklist");
			sql.append(", ");
			sql.append("id_fornecedor");
			sql.append(" FROM ");
			sql.append("modelo_checklist_has_fornecedor");
			sql.append(" WHERE ");
			sql.append("id_modelo_checklist");

			sql.append(" = ? ");
			cursorCL = db.rawQuery(sql.toString(), args);

			while (cursorCL.moveToNext()) {
				modeloChecklist.getFornecedores().add(new FornecedorDAO(db).pesquisar(Integer.valueOf(cursorCL.getInt(1)), Fornecedor.COLUNAS, isCarregarObjetosEstrangeiros));
			}

			cursorCL.close();
		} catch (Exception e) {
			// A failure in any of the link queries or related lookups is rethrown as a
			// DAOException that carries the template id.
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(modeloChecklist.getId())), e);
		} finally {
			if (cursorCL != null) {
				cursorCL.close();
			}
		}

		return modeloChecklist;
	}
}
