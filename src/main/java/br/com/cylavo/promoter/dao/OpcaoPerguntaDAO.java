/*
 * Stores the answer options of a question in opcao_pergunta and their links to checklist questions
 * in the opcao_pergunta_has_modelo_check_list_has_pergunta join table. salvar writes the option
 * row and then rewrites its links. criarObjeto rebuilds an option from a row and loads the owning
 * Pergunta through PerguntaDAO when related objects are requested. When carregarCondicionadas is
 * set, it also loads the linked ModeloChecklistPergunta objects through
 * ModeloChecklistPerguntaDAO. The two listar methods return either every option or only those of
 * one question; both close their cursor in finally and wrap failures in DAOException.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OpcaoPerguntaDAO extends GenericoDAO<Integer, OpcaoPergunta> {

	/**
	 * When false, criarObjeto skips the join-table query entirely and leaves
	 * perguntasCondicionadas unset; the one-argument constructor keeps it true.
	 */
	private boolean carregarCondicionadas = true;

	public OpcaoPerguntaDAO(SQLiteDatabase db) {
		super("opcao_pergunta", db);
	}
	
	public OpcaoPerguntaDAO(SQLiteDatabase db,boolean carregarCondicionadas) {
		super("opcao_pergunta", db);
		this.carregarCondicionadas = carregarCondicionadas;
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return this.recriarTabela(OpcaoPergunta.CREATE_TABLE);
	}

	@Override
	public boolean salvar(OpcaoPergunta opcaoPergunta) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", opcaoPergunta.getId());
		values.put("descricao", opcaoPergunta.getDescricao());
		// getPergunta() must not be null, because the option row always stores its question id.
		values.put("id_pergunta", opcaoPergunta.getPergunta().getId());
		// A null sequencia is stored as 0, so the column always holds a number.
		values.put("sequencia", opcaoPergunta.getSequencia() != null ? opcaoPergunta.getSequencia() : 0);
		values.put("pontos", opcaoPergunta.getPontos());
		boolean salvou = this.salvar(values, this.pesquisar(opcaoPergunta.getId(), OpcaoPergunta.COLUNAS, false) != null);
		if (salvou) {
			// Links are rewritten only when the list has entries; a null or empty list leaves the
			// existing join rows as they are.
			if (opcaoPergunta.getPerguntasCondicionadas() != null && !opcaoPergunta.getPerguntasCondicionadas().isEmpty()) {
				StringBuilder builder = new StringBuilder();
				builder.append("id_opcao_pergunta").append(" = ?");
				String[] whereArgs = {String.valueOf(opcaoPergunta.getId())};
				// All links of this option are removed first, so links dropped from the list are
				// gone before the current ones are inserted.
				this.db.delete("opcao_pergunta_has_modelo_check_list_has_pergunta", builder.toString(), whereArgs);
				
				for (ModeloChecklistPergunta condicionada : opcaoPergunta.getPerguntasCondicionadas()) {
					String[] args = {String.valueOf(opcaoPergunta.getId()), String.valueOf(condicionada.getId())};
					builder = new StringBuilder();
					builder.append("id_opcao_pergunta").append(" = ? AND ");
					builder.append("id_modelo_check_list_has_pergunta").append(" = ? ");
					Cursor cursor = null;
					try {
						cursor = this.db.query("opcao_pergunta_has_modelo_check_list_has_pergunta", 
											   OpcaoPergunta.OpcaoPerguntaModeloChecklistPergunta.COLUNAS, 
											   builder.toString(), 
											   args, 
											   null, 
											   null, 
											   null);
						// Checking before inserting stops duplicates in the list from producing
						// repeated pairs: when a question appears twice, only the first pass
						// inserts it.
						if (cursor.getCount() == 0) {
							values = new ContentValues();
							values.put("id_opcao_pergunta", opcaoPergunta.getId());
							values.put("id_modelo_check_list_has_pergunta", condicionada.getId());
							this.db.insert("opcao_pergunta_has_modelo_check_list_has_pergunta", null, values);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		}
		return salvou;
	}

	@Override
	public boolean apagar(OpcaoPergunta opcaoPergunta) throws DAOException {
		return this.apagar(String.valueOf(opcaoPergunta.getId()), "opcao_pergunta");
	}

	@Override
	public List<OpcaoPergunta> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
		Cursor cursor = null;
		List<OpcaoPergunta> opcaoPerguntas = null;
		try {
			
			opcaoPerguntas = new ArrayList<OpcaoPergunta>();
			cursor = this.db.query(this.tabela, 
								   OpcaoPergunta.COLUNAS, 
								   null, 
								   null, 
								   null, 
								   null, 
								   criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				opcaoPerguntas.add(this.criarObjeto(cursor, carregarRelacionados));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e); 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return opcaoPerguntas;
	}

	@Override
	protected OpcaoPergunta criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException {
		OpcaoPergunta objeto = new OpcaoPergunta();
		objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		
		int columnIndex = cursor.getColumnIndex("descricao");
		if (columnIndex != -1) {
			objeto.setDescricao(cursor.getString(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex("id_pergunta");
		if (columnIndex != -1) {
			// With related loading, the full Pergunta is read and the flag is passed on; otherwise
			// only a Pergunta holding the id is built.
			if (carregarRelacionados ) {
				objeto.setPergunta(new PerguntaDAO(this.db).pesquisar(cursor.getInt(columnIndex), Pergunta.COLUNAS, carregarRelacionados));
			} else {
				objeto.setPergunta(new Pergunta(Integer.valueOf(cursor.getInt(columnIndex))));
			}
		}
		
		columnIndex = cursor.getColumnIndex("sequencia");
		if (columnIndex != -1) {
			objeto.setSequencia(cursor.getInt(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex("pontos");
		if (columnIndex != -1) {
			objeto.setPontos(cursor.getDouble(columnIndex));
		}

		if (carregarCondicionadas) {
			
			Cursor cursorCondicionadas = null;
			try {
				StringBuilder builder = new StringBuilder();
				builder.append("SELECT ").append("id_opcao_pergunta").append(", ")
					   .append("id_modelo_check_list_has_pergunta").append(" FROM ")
					   .append("opcao_pergunta_has_modelo_check_list_has_pergunta").append(" WHERE ")
					   .append("id_opcao_pergunta").append(" = ? ");
				String[] whereArgs = {String.valueOf(objeto.getId())};
				cursorCondicionadas = this.db.rawQuery(builder.toString(), whereArgs);
				// The list is created before reading, so an option without links gets an empty
				// list rather than null.
				objeto.setPerguntasCondicionadas(new ArrayList<ModeloChecklistPergunta>());
				while (cursorCondicionadas.moveToNext()) {
					// Column 1 is id_modelo_check_list_has_pergunta; linked questions that
					// pesquisar no longer finds are skipped.
					ModeloChecklistPergunta condicionada = new ModeloChecklistPerguntaDAO(this.db).pesquisar(cursorCondicionadas.getInt(1), ModeloChecklistPergunta.COLUNAS, true);
					if (condicionada != null) {
						objeto.getPerguntasCondicionadas().add(condicionada);
					}
				}
				// Sorting uses ModeloChecklistPergunta's natural order, so the result does not
				// depend on the order of the join-table rows.
				Collections.sort(objeto.getPerguntasCondicionadas());
			} catch (Exception e) {
				// Errors while loading links are reported with this option's id in the localized
				// lookup message.
				throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, this.tabela, String.valueOf(objeto.getId())), e); 
			} finally {
				if (cursorCondicionadas != null) {
					cursorCondicionadas.close();
				}
			}
			
		}
		
		return objeto;
	}

	public List<OpcaoPergunta> listar(Pergunta pergunta, boolean carregarRelacionados, String... orderBy) throws DAOException {
		Cursor cursor = null;
		List<OpcaoPergunta> opcaoPerguntas = null;
		try {
			
			opcaoPerguntas = new ArrayList<OpcaoPergunta>();
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("id_pergunta").append(" = ? ");
			// Only options whose id_pergunta equals this question's id are returned, in the order
			// built by criarOrderBy.
			String[] whereArgs = {String.valueOf(pergunta.getId())};
			cursor = this.db.query(this.tabela, 
								   OpcaoPergunta.COLUNAS, 
								   whereClause.toString(), 
								   whereArgs, 
								   null, 
								   null, 
								   criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				opcaoPerguntas.add(this.criarObjeto(cursor, carregarRelacionados));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, this.tabela, String.valueOf(pergunta.getId())), e); 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return opcaoPerguntas;
	}
}
