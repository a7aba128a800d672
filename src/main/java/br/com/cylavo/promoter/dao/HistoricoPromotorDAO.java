package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.HistoricoPromotor;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Interface de acesso a entidade HistoricoPromotor na base de dados SQLite
 */
public class HistoricoPromotorDAO extends GenericoDAO<Integer, HistoricoPromotor> {

	/**
	 * Binds this DAO to the historico_promotor table. The inherited tabela field used by every
	 * query below holds that name.
	 */
	public HistoricoPromotorDAO(SQLiteDatabase db) {
		super("historico_promotor", db);
	}
	
	/**
	 * Recria tabela do banco de dados
	 * @return Retorna true caso recriação seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(HistoricoPromotor.CREATE_TABLE);
	}
	
	/**
	 * Salva a entidade na base de dados
	 * @param historicoPromotor Entidade que é persistida na base de dados
	 * @return Retorna true caso operação de salvar seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean salvar(HistoricoPromotor historicoPromotor) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", historicoPromotor.getId());	
		values.put("acao", historicoPromotor.getAcao());	
		// Dates are stored as zero-padded text with the most significant field first, so SQLite
		// text comparison and ORDER BY data_hora follow chronological order. For example, month 09
		// sorts before 10. apagarAnteriores and listarNaoEnviado depend on this, and criarObjeto
		// must parse with the same pattern.
		values.put("data_hora", Utils.formatarDate(historicoPromotor.getDataHora(), "yyyy-MM-dd HH:mm:ss"));	
		values.put("descricao_acao", historicoPromotor.getDescricaoAcao());
		// Stored as 1 or 0. criarObjeto reads any nonzero value as true, and listarNaoEnviado
		// selects rows equal to 0.
		values.put("sincronizado", historicoPromotor.getSincronizado() ? 1 : 0);

		// Whether a row with this id already exists decides between update and insert.
		boolean atualizar = pesquisar(historicoPromotor.getId(), HistoricoPromotor.COLUNAS, false) != null;

		boolean status = salvar(values, atualizar);
		
		if(status) {
			// After a successful save, the id left in values is copied back to the entity. It is
			// narrowed from long to int to match the Integer key.
			if(values.containsKey("_id")) {
				historicoPromotor.setId(values.getAsLong("_id").intValue());
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Remove a entidade da base de dados
	 * @param historicoPromotor Entidade que é removida da base de dados
	 * @return Retorna true caso operação de apagar seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean apagar(HistoricoPromotor historicoPromotor) throws DAOException {
		return apagar(String.valueOf(historicoPromotor.getId()), "historico_promotor");
	}
	
	/**
	 * Lista todos as entidades persistidas na base de dados
	 * @param carregarRelacionados True caso as entidades relacionadas devem ser carregadas ou False caso contrário
	 * @param orderBy Colunas utilizadas para ordenar o resultado da consulta
	 * @return Lista de entidades persistidas na base de dados
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public List<HistoricoPromotor> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
	 	List<HistoricoPromotor> list;
	 	Cursor cursor = null;
	 	try {
		 	list = new ArrayList<HistoricoPromotor>();
		 	cursor = db.query(tabela, HistoricoPromotor.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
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
	protected HistoricoPromotor criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException {
		HistoricoPromotor historicoPromotor = new HistoricoPromotor();
		// _id is read without a -1 check, so every projection used here must include it. The other
		// columns are optional, and a column absent from the cursor leaves the entity's default
		// untouched.
		historicoPromotor.setId(cursor.getInt(cursor.getColumnIndex("_id")));		
		// ACAO
		int colunaIndex = cursor.getColumnIndex("acao");
		if (colunaIndex != -1) {
			historicoPromotor.setAcao(cursor.getString(colunaIndex));
		}		
		// DATA_HORA
		colunaIndex = cursor.getColumnIndex("data_hora");
		if (colunaIndex != -1) {
			historicoPromotor.setDataHora(Utils.parseDate(cursor.getString(colunaIndex), "yyyy-MM-dd HH:mm:ss"));
		}
		// DESCRICAO_ACAO
		colunaIndex = cursor.getColumnIndex("descricao_acao");
		if (colunaIndex != -1) {
			historicoPromotor.setDescricaoAcao(cursor.getString(colunaIndex));
		}
		// SINCRONIZADO
		colunaIndex = cursor.getColumnIndex("sincronizado");
		if (colunaIndex != -1) {
			historicoPromotor.setSincronizado(!(cursor.getInt(colunaIndex) == 0));
		}		
		return historicoPromotor;	 	
	}

	/**
	 * Lista todos os históricos da base de dados que não foram enviados para o servidor.
	 * @param carregarRelacionados True caso as entidades relacionadas devem ser carregadas ou False caso contrário
	 * @return Lista de entidades persistidas na base de dados
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	 public List<HistoricoPromotor> listarNaoEnviado(boolean carregarRelacionados) throws DAOException {
		List<HistoricoPromotor> list;
		Cursor cursor = null;
		try {
			StringBuilder where = new StringBuilder();
			String[] whereArgs = null;
			where.append("sincronizado").append(" = ? ");
			whereArgs = new String[] {
				String.valueOf(0)
			};
			list = new ArrayList<HistoricoPromotor>();
			// The LIMIT is appended to the order-by argument, so each call returns at most the 10
			// oldest unsynchronised entries by data_hora.
			cursor = db.query(tabela, HistoricoPromotor.COLUNAS, where.toString(), whereArgs, null, null, "data_hora" +" LIMIT 10");
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, carregarRelacionados));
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
	  * Pesquisa pelo último histórico que tem a ação passada por parâmetro.
	  * @param acao É a ação que será usada para pesquisar no banco
	  * @return O último histórico com a ação passada por parâmetro
	  * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	  */
	 public HistoricoPromotor pesquisarUltimo(String acao) throws DAOException {
		HistoricoPromotor entidade = null;
		Cursor cursor = null;
		try {
			// "Last" means highest _id, not latest data_hora. The limit "1" gives a single row,
			// and null is returned when no entry has this action.
			cursor = db.query(tabela, HistoricoPromotor.COLUNAS, "acao" + " = ? ", new String[]{acao}, null, null, criarOrderBy("_id" + " DESC") ,"1");
			if (cursor.moveToNext()) {
				entidade = criarObjeto(cursor, true);
			}
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
            throw new DAOException(msg, e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return entidade;
	 }
	 
	 /**
	  * Apaga todos os registros com data menor que a data passada por parâmetro
	  * @param date Data inferior que os históricos serão apagados
	  * @return True caso tenha apagado, false caso não tenha apagado
	  * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	  */
	 public boolean apagarAnteriores(Date date) throws DAOException {
		boolean result = false;
		try {
			String where = "data_hora < ? ";
			String[] whereArgs = new String[] { Utils.formatarDate(date, "yyyy-MM-dd HH:mm:ss") };
			int status = db.delete(tabela, where, whereArgs);
			// delete reports a row count, so result is true whenever no exception occurs,
			// including when nothing was older than date. The comparison is strict, so an entry
			// stamped exactly at date is kept.
			result = (status != -1);
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_apagar_id, tabela, String.valueOf(date));
            throw new DAOException(msg, e);
		}
		
		return result;
	 }
}
