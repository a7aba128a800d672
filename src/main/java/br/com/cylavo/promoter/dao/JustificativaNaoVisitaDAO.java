package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Interface de acesso a entidade JustificativaNaoVisita na base de dados SQLite
 *
 */
public class JustificativaNaoVisitaDAO extends GenericoDAO<Long, JustificativaNaoVisita> {
	
	/**
	 * Binds this DAO to the justificativa_nao_visita table.
	 */
	public JustificativaNaoVisitaDAO(SQLiteDatabase db) {
		super("justificativa_nao_visita", db);
	}
	
	/**
	 * Recria tabela do banco de dados
	 * @return Retorna true caso recriação seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(JustificativaNaoVisita.CREATE_TABLE);
	}
	
	/**
	 * Salva a entidade na base de dados
	 * @param justificativaNaoVisita Entidade que é persistida na base de dados
	 * @return True caso operação de salvar seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean salvar(JustificativaNaoVisita justificativaNaoVisita) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", justificativaNaoVisita.getId());
		// This is the same zero-padded pattern used by criarObjeto and by the data_hora
		// comparisons below. Changing it on one side alone breaks parsing and ordering.
		values.put("data_hora", Utils.formatarDate(justificativaNaoVisita.getDataHora(), "yyyy-MM-dd HH:mm:ss"));
		// Roteiro and MotivoNaoVisita must be set. Only their ids are stored.
		values.put("id_roteiro", justificativaNaoVisita.getRoteiro().getId());
		values.put("id_motivo_nao_visita", justificativaNaoVisita.getMotivoNaoVisita().getId());
		// Stored as given. criarObjeto treats any nonzero stored value as true, and
		// listarNaoEnviados selects rows equal to 0.
		values.put("sincronizado", justificativaNaoVisita.getSincronizado());
		values.put("comentario", justificativaNaoVisita.getComentario());
		values.put("path_file", justificativaNaoVisita.getPathFile());
		values.put("comentario_revisor", justificativaNaoVisita.getComentarioRevisor());
		values.put("nome_revisor", justificativaNaoVisita.getNomeRevisor());
		// Projecting only _id is enough to learn whether the row exists, and therefore whether to
		// update or insert.
		boolean atualizar = pesquisar(justificativaNaoVisita.getId(), new String[] {"_id"} , false) != null;
		boolean status = salvar(values, atualizar);
		
		if(status) {
			// After success, the id left in values is copied back to the entity.
			if(values.containsKey("_id")) {
				justificativaNaoVisita.setId(values.getAsLong("_id"));
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Remove a entidade da base de dados
	 * @param justificativaNaoVisita Entidade que é removida da base de dados
	 * @return True caso operação de apagar seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean apagar(JustificativaNaoVisita justificativaNaoVisita) throws DAOException {
		return apagar(String.valueOf(justificativaNaoVisita.getId()), "justificativa_nao_visita");
	}
	
	/**
	 * Pesquisa a justificativa de um dado roteiro
	 * @param roteiro Roteiro responsável por pesquisar a justificativa.
	 * @param carregarRelacionados True caso as entidades relacionadas devem ser carregadas ou False caso contrário
	 * @return Entidade encontrada na base de dados
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	public JustificativaNaoVisita pesquisar(Roteiro roteiro, boolean carregarRelacionados) throws DAOException {
	 	JustificativaNaoVisita entidade = null;
	 	Cursor cursor = null;
	 	try {
	 		// A null roteiro yields null without querying. The finally block still runs, which is
	 		// why cursor is checked for null.
	 		if(roteiro == null){
	 			return null;
	 		}
	 		StringBuffer where = new StringBuffer().append("id_roteiro").append(" = ? ");
	 		String[] whereArgs = new String[] { String.valueOf(roteiro.getId()) };
			// If several justificativas share the roteiro, only the first row returned is used.
			// Without ORDER BY, which row that is can vary.
			cursor = db.query(tabela, JustificativaNaoVisita.COLUNAS, where.toString(), whereArgs, null, null, null);
			if (cursor.moveToNext()) {
				entidade = criarObjeto(cursor, carregarRelacionados);
			}
		} catch (Exception e) {
			// roteiro is non-null here, because the null case returned before any query.
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	 	return entidade;
	}
	
	/**
	 * Retorna se existe uma justificativa para um dado roteiro.
	 * @param roteiro Roteiro responsável por pesquisar a justificativa.
	 * @return Caso tenha uma justificativa salva no banco.
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	public boolean temJustificativa(Roteiro roteiro) throws DAOException {
		boolean existeJustificativa = false;
	 	Cursor cursor = null;
	 	try {
	 		// A null roteiro counts as having no justificativa.
	 		if(roteiro == null){
	 			return false;
	 		}
	 		StringBuffer where = new StringBuffer().append("id_roteiro").append(" = ? ");
	 		String[] whereArgs = new String[] { String.valueOf(roteiro.getId()) };
			cursor = db.query(tabela, JustificativaNaoVisita.COLUNAS, where.toString(), whereArgs, null, null, null);
			// Only the presence of a row matters. No object is built, so no related lookups
			// happen.
			if (cursor.moveToNext()) {
				existeJustificativa = true;
			}
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	 	return existeJustificativa;
	}
	
	/**
	 * Lista todos as entidades persistidas na base de dados
	 * @param carregarRelacionados True caso as entidades relacionadas devem ser carregadas ou False caso contrário
	 * @param orderBy Colunas utilizadas para ordenar o resultado da consulta
	 * @return Lista de entidades persistidas na base de dados
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public List<JustificativaNaoVisita> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
	 	List<JustificativaNaoVisita> list;
	 	Cursor cursor = null;
	 	try {
		 	list = new ArrayList<JustificativaNaoVisita>();
		 	cursor = db.query(tabela, JustificativaNaoVisita.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, carregarRelacionados));
			}	
		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e); 
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Cria o objeto a partir dos dados do cursor
	 * @param cursor Cursor onde estão os campos da entidade persistida
	 * @param carregarRelacionados True caso as entidades relacionadas devem ser carregadas ou False caso contrário
	 * @return Objeto criado a partir do cursor
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	protected JustificativaNaoVisita criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException {
		JustificativaNaoVisita justificativaNaoVisita = new JustificativaNaoVisita();
		// _id must be in the projection. The other columns are optional, and missing ones leave
		// the entity's defaults.
		justificativaNaoVisita.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		Integer colunaIndex;
		// DATA_HORA
		colunaIndex = cursor.getColumnIndex("data_hora");
		if (colunaIndex != -1) {
			justificativaNaoVisita.setDataHora(Utils.parseDate(cursor.getString(colunaIndex), "yyyy-MM-dd HH:mm:ss"));
		}
		// ID_ROTEIRO
		colunaIndex = cursor.getColumnIndex("id_roteiro");
		if (colunaIndex != -1) {
			// With carregarRelacionados, the full Roteiro and MotivoNaoVisita are queried for each
			// row and the flag is passed on. Otherwise the stubs carry just the id.
			if(carregarRelacionados) {
				RoteiroDAO roteiroDAO = new RoteiroDAO(db);
				justificativaNaoVisita.setRoteiro(roteiroDAO.pesquisar(cursor.getInt(colunaIndex), Roteiro.COLUNAS, carregarRelacionados));
			} else {
				justificativaNaoVisita.setRoteiro(new Roteiro(cursor.getInt(colunaIndex)));
			}
		}
		// ID_MOTIVO_NAO_VISITA
		colunaIndex = cursor.getColumnIndex("id_motivo_nao_visita");
		if (colunaIndex != -1) {
			if(carregarRelacionados) {
				MotivoNaoVisitaDAO motivoNaoVisitaDAO = new MotivoNaoVisitaDAO(db);
				justificativaNaoVisita.setMotivoNaoVisita(motivoNaoVisitaDAO.pesquisar(cursor.getInt(colunaIndex), MotivoNaoVisita.COLUNAS, carregarRelacionados));
			} else {
				justificativaNaoVisita.setMotivoNaoVisita(new MotivoNaoVisita(cursor.getInt(colunaIndex)));
			}
		}
		// SINCRONIZADO
		colunaIndex = cursor.getColumnIndex("sincronizado");
		if (colunaIndex != -1) {
			justificativaNaoVisita.setSincronizado(!(cursor.getInt(colunaIndex) == 0));
		}
		// COMENTARIO
		colunaIndex = cursor.getColumnIndex("comentario");
		if (colunaIndex != -1) {
			justificativaNaoVisita.setComentario(cursor.getString(colunaIndex));
		}
		// PATH_FILE
		colunaIndex = cursor.getColumnIndex("path_file");
		if (colunaIndex != -1) {
			justificativaNaoVisita.setPathFile(cursor.getString(colunaIndex));
		}
		// COMENTARIO_REVISOR
		colunaIndex = cursor.getColumnIndex("comentario_revisor");
		if (colunaIndex != -1) {
			justificativaNaoVisita.setComentarioRevisor(cursor.getString(colunaIndex));
		}
		// NOME_REVISOR
		colunaIndex = cursor.getColumnIndex("nome_revisor");
		if (colunaIndex != -1) {
			justificativaNaoVisita.setNomeRevisor(cursor.getString(colunaIndex));
		}
		return justificativaNaoVisita;	 	
	 }
	
	/**
	 * Lista todos as entidades que não foram enviadas para o servidor persistidas na base de dados
	 * @return Lista de entidades persistidas na base de dados
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	 public List<JustificativaNaoVisita> listarNaoEnviados() throws DAOException {
		List<JustificativaNaoVisita> list;
		Cursor cursor = null;
		try {
			StringBuilder where = new StringBuilder();
			String[] whereArgs = null;
			where.append("sincronizado").append(" = ? ");
			whereArgs = new String[] {
				String.valueOf(0)
			};
			list = new ArrayList<JustificativaNaoVisita>();
			// At most 10 rows are returned, oldest data_hora first, because LIMIT is appended to
			// the order-by text. Relations are never loaded here, so roteiro and motivo hold only
			// ids.
			cursor = db.query(tabela, JustificativaNaoVisita.COLUNAS, where.toString(), whereArgs, null, null, "data_hora" +" LIMIT 10");
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, false));
			}
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return list;
	 }
	 
	/**
	 * Lista as entidades anteriores à data atual que ainda não possuem comentário do revisor
	 * @return Lista de entidades persistidas na base de dados
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	 public List<JustificativaNaoVisita> listarNaoRevisados() throws DAOException {
		List<JustificativaNaoVisita> list;
		Cursor cursor = null;
		try {
			StringBuilder where = new StringBuilder();
			String[] whereArgs = null;
			where.append("data_hora").append(" < ? ")
				.append(" AND ")
				.append("comentario_revisor").append(" IS NULL ");

			// The current moment is formatted with the stored pattern so the text comparison is
			// chronological. Only entries strictly before the call and with a NULL reviewer
			// comment qualify, oldest first. Rows holding any non-null reviewer text are excluded.
			whereArgs = new String[] { Utils.formatarDate(new Date(), "yyyy-MM-dd HH:mm:ss") };
			list = new ArrayList<JustificativaNaoVisita>();
			cursor = db.query(tabela, JustificativaNaoVisita.COLUNAS, where.toString(), whereArgs, null, null, "data_hora" );
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, false));
			}
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return list;
	 }
	 
}
