/*
 * Persists expiry-date survey records (PesquisaValidade) in the SQLite table pesquisa_validade and
 * reads them back, using the db handle and tabela name inherited from GenericoDAO. salvar flattens
 * an object into ContentValues and chooses insert or update by first looking the id up, while
 * every read path turns cursor rows back into objects through criarObjeto. When recursivo is true,
 * criarObjeto loads the related Atividade, Cliente and Produto through their own DAOs on the same
 * db; otherwise it attaches objects that carry only the id. Dates are stored as text in yyyy-MM-dd
 * or yyyy-MM-dd HH:mm:ss form, so plain string comparison orders them and the range filters rely
 * on that. Two integer flags drive the workflow: sincronizado marks records already sent, and
 * verificada marks expiry alerts already seen.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoUnitario;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PesquisaValidadeDAO extends GenericoDAO<Integer, PesquisaValidade>{

	/**
	 * Binds the generic DAO to the pesquisa_validade table, so inherited helpers such as
	 * pesquisar, apagar and salvar(values, update) work on this table.
	 */
	public PesquisaValidadeDAO(SQLiteDatabase db) {
		super("pesquisa_validade", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return this.recriarTabela(PesquisaValidade.CREATE_TABLE);
	}

	@Override
	public boolean salvar(PesquisaValidade pesquisaValidade) throws DAOException{
		ContentValues values = new ContentValues();
		// Applies only to a new record (no id yet) that carries an alert date. Unless the
		// FREQUENCIA_ALERTA_VENCIMENTO preference is exactly "porVisita", the record is stored as
		// already verified, so listarNaoVerificada will not return it. With "porVisita", the flag
		// keeps whatever value the object already holds.
		if(pesquisaValidade.getId() == null && pesquisaValidade.getDataAlerta() != null){
			String preferenciaAlerta = Utils.getPreferencia(String.class, Main.getAppContext(),"FREQUENCIA_ALERTA_VENCIMENTO");
			if(!"porVisita".equals(preferenciaAlerta))
				pesquisaValidade.setVerificada(true);
		}
		values.put("_id", pesquisaValidade.getId());
		// A record without an activity is stored with id_atividade 0 rather than NULL. Cliente and
		// produto have no such fallback, so both must be set before saving.
		values.put("id_atividade", pesquisaValidade.getAtividade()!=null ? pesquisaValidade.getAtividade().getId(): 0L);
		values.put("id_cliente", pesquisaValidade.getCliente().getId());
		// data_realizado keeps the time of day, while data_validade and data_alerta keep only the
		// day. The day-range queries below depend on this split.
		values.put("data_realizado", Utils.formatarDate(pesquisaValidade.getRealizado(), "yyyy-MM-dd HH:mm:ss"));
		values.put("data_validade", Utils.formatarDate(pesquisaValidade.getValidade(), "yyyy-MM-dd"));
		values.put("id_produto", pesquisaValidade.getProduto().getId());
		values.put("quantidade", pesquisaValidade.getQuantidade());
		// A null unit type is saved as UNIDADE. The enum name is written so that criarObjeto can
		// restore it with TipoUnitario.valueOf.
		values.put("tipo_unitario", (pesquisaValidade.getTipoUnitario()==null ? TipoUnitario.UNIDADE : pesquisaValidade.getTipoUnitario()).name());
		values.put("levantamento_estoque", pesquisaValidade.isLevantamentoEstoque());
		values.put("sincronizado", pesquisaValidade.getSincronizado());
		values.put("verificada", pesquisaValidade.isVerificada());
		values.put("numero_lote", pesquisaValidade.getNumeroLote());
		values.put("data_alerta", Utils.formatarDate(pesquisaValidade.getDataAlerta(), "yyyy-MM-dd"));
		values.put("quantidade_ultima_compra", pesquisaValidade.getQntdUltimaCompra());
		// The record is updated when a row with this id already exists and inserted otherwise. The
		// lookup is non-recursive, so only the record's own row is read.
		boolean update = this.pesquisar(pesquisaValidade.getId(),PesquisaValidade.COLUNAS, false) != null;
		if(this.salvar(values,update)){
			// Copies the _id held in values back into the object, narrowed from Long to int. Later
			// calls that address the row by id, such as apagar, marcarComoVerificada and
			// marcarPesquisaValidadeSincronizada, need it.
			if(values.containsKey("_id")) pesquisaValidade.setId(values.getAsLong("_id").intValue());
			return true;
		}
		return false;
	}

	@Override
	public boolean apagar(PesquisaValidade pesquisaValidade) throws DAOException{
		// Deletes the single row whose _id equals the record's id.
		return this.apagar(String.valueOf(pesquisaValidade.getId()),"pesquisa_validade");
	}

	@Override
	public List<PesquisaValidade> listar(boolean recursivo,String ...orderBy) throws DAOException{
		List<PesquisaValidade> list = null;
		Cursor cursor = null;
		try{
			list = new ArrayList<PesquisaValidade>();
			// Reads every row with no filter. Ordering comes from the column names passed in
			// orderBy.
			cursor = db.query(tabela, PesquisaValidade.COLUNAS, null,null,null,null,this.criarOrderBy(orderBy));
			while(cursor.moveToNext())
				list.add(this.criarObjeto(cursor, recursivo));
		}catch(Exception e){
			// Any failure, including one raised inside criarObjeto, is rethrown as a DAOException
			// with the localized list-error message. The cursor is closed in finally either way.
			final String format = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Lists records inside a day range, optionally for one client. The inner joins with produto
	 * and familia drop records whose product or family row is missing, and they exclude every
	 * family whose descricao contains "---".
	 */
	public List<PesquisaValidade> listar(Date inicio,Date fim, Cliente cliente,boolean recursivo,boolean validadeData, String ...orderBy) throws DAOException{
		List<PesquisaValidade> list = null;
		Cursor cursor = null;
		try{
			list = new ArrayList<PesquisaValidade>();
			final StringBuilder sbSql = new StringBuilder();
			final String dataColumn;
			sbSql.append("SELECT pv.* FROM ")
				.append("pesquisa_validade").append(" pv ")
				.append(" INNER JOIN ").append("produto").append(" p ")
				.append(" ON pv.").append("id_produto").append(" = p.").append("_id")
				.append(" INNER JOIN ").append("familia").append(" f ")
				.append(" ON p.").append("id_familia").append(" = f.").append("_id");
			// With validadeData the range applies to the expiry date, which is already stored as
			// yyyy-MM-dd. Otherwise data_realizado is cut to its day with DATE(), so a row stamped
			// yyyy-MM-dd 17:45:00 still matches an end bound of yyyy-MM-dd.
			if(validadeData){
				dataColumn = "data_validade";
				sbSql.append(" WHERE pv.").append(dataColumn).append(" BETWEEN ? AND ? ");
			}else{
				dataColumn = "data_realizado";
				sbSql.append(" WHERE DATE(pv.").append(dataColumn).append(") BETWEEN ? AND ? ");
			}
			sbSql.append(" AND f.").append("descricao").append(" NOT LIKE  '%---%' ");
			// When the UNIDADE preference is "rspromocoes", the result is further narrowed to the
			// most recent day on which any survey was done: for that client when one is given,
			// across all clients otherwise.
			final String unidadeNome = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
			final String[] args;
			if(cliente!=null){
				if("rspromocoes".equals(unidadeNome)){
					// The subquery finds the client's latest survey day, and only rows from that
					// day pass. If that day falls outside the requested range, the result is
					// empty. The client id fills two placeholders, one in the outer query and one
					// in the subquery.
					sbSql.append(" AND ").append("id_cliente").append(" = ? ").append(" AND DATE(").append("data_realizado")
						.append(") = ").append("( SELECT DATE(MAX( ").append("data_realizado")
						.append(")) FROM ").append("pesquisa_validade").append(" WHERE ").append("id_cliente")
						.append(" = ? )");
					// The argument order must follow the placeholders: range start, range end,
					// client id, client id. Both bounds are formatted as yyyy-MM-dd, so any time
					// part returned by getInicio or getFinal is dropped.
					args = new String[]{Utils.formatarDate(Utils.getInicio(inicio),"yyyy-MM-dd"),Utils.formatarDate(Utils.getFinal(fim),"yyyy-MM-dd"),String.valueOf(cliente.getId()),String.valueOf(cliente.getId())};
				}else{
					sbSql.append(" AND pv.").append("id_cliente").append(" = ? ");
					args = new String[]{Utils.formatarDate(Utils.getInicio(inicio),"yyyy-MM-dd"),Utils.formatarDate(Utils.getFinal(fim),"yyyy-MM-dd"),String.valueOf(cliente.getId())};
				}
			}else{
				if("rspromocoes".equals(unidadeNome)){
					sbSql.append(" AND DATE(").append("data_realizado")
						.append(") = ").append("( SELECT DATE(MAX( ").append("data_realizado")
						.append(")) FROM ").append("pesquisa_validade")
						.append(" )");
					// Both branches without a client bind only the two range bounds, because the
					// rspromocoes subquery here has no placeholder.
					args = new String[]{Utils.formatarDate(Utils.getInicio(inicio),"yyyy-MM-dd"),Utils.formatarDate(Utils.getFinal(fim),"yyyy-MM-dd")};
				}else{
					args = new String[]{Utils.formatarDate(Utils.getInicio(inicio),"yyyy-MM-dd"),Utils.formatarDate(Utils.getFinal(fim),"yyyy-MM-dd")};
				}
			}
			// The ORDER BY clause is built from the caller's orderBy columns through criarOrderBy,
			// as in the unfiltered listar.
			sbSql.append(" ORDER BY ").append(this.criarOrderBy(orderBy));
			cursor = db.rawQuery(sbSql.toString(),args);
			while(cursor.moveToNext()){
				PesquisaValidade pv = this.criarObjeto(cursor, recursivo);
				// Records whose produto or cliente ended up null are skipped, so every returned
				// item has both set.
				if(pv.getProduto()!=null && pv.getCliente() != null)
					list.add(pv);
			}
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Runs the same query as the date-range listar with one extra condition, verificada = 0, so it
	 * returns only alerts that have not been acknowledged. The join filters and the rspromocoes
	 * latest-day rule are unchanged.
	 */
	public List<PesquisaValidade> listarNaoVerificada(Date inicio,Date fim, Cliente cliente,boolean recursivo,boolean validadeData, String ...orderBy) throws DAOException{
		List<PesquisaValidade> list = null;
		Cursor cursor = null;
		try{
			list = new ArrayList<PesquisaValidade>();
			final StringBuilder sbSql = new StringBuilder();
			final String dataColumn;
			sbSql.append("SELECT pv.* FROM ")
				.append("pesquisa_validade").append(" pv ")
				.append(" INNER JOIN ").append("produto").append(" p ")
				.append(" ON pv.").append("id_produto").append(" = p.").append("_id")
				.append(" INNER JOIN ").append("familia").append(" f ")
				.append(" ON p.").append("id_familia").append(" = f.").append("_id");
			if(validadeData){
				dataColumn = "data_validade";
				sbSql.append(" WHERE pv.").append(dataColumn).append(" BETWEEN ? AND ? ");
			}else{
				dataColumn = "data_realizado";
				sbSql.append(" WHERE DATE(pv.").append(dataColumn).append(") BETWEEN ? AND ? ");
			}
			// This placeholder sits right after the two range bounds, so its value 0 is always the
			// third argument in every branch below.
			sbSql.append(" AND ").append("verificada").append(" = ? ");
			sbSql.append(" AND f.").append("descricao").append(" NOT LIKE  '%---%' ");
			final String unidadeNome = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
			final String[] args;
			if(cliente!=null){
				if("rspromocoes".equals(unidadeNome)){
					sbSql.append(" AND ").append("id_cliente").append(" = ? ").append(" AND DATE(").append("data_realizado")
						.append(") = ").append("( SELECT DATE(MAX( ").append("data_realizado")
						.append(")) FROM ").append("pesquisa_validade").append(" WHERE ").append("id_cliente")
						.append(" = ? )");
					// Argument order: start, end, 0 for verificada, then the client id twice for
					// the outer filter and the subquery.
					args = new String[]{Utils.formatarDate(Utils.getInicio(inicio),"yyyy-MM-dd"),Utils.formatarDate(Utils.getFinal(fim),"yyyy-MM-dd"),String.valueOf(0),String.valueOf(cliente.getId()),String.valueOf(cliente.getId())};
				}else{
					sbSql.append(" AND pv.").append("id_cliente").append(" = ? ");
					args = new String[]{Utils.formatarDate(Utils.getInicio(inicio),"yyyy-MM-dd"),Utils.formatarDate(Utils.getFinal(fim),"yyyy-MM-dd"),String.valueOf(0),String.valueOf(cliente.getId())};
				}
			}else{
				if("rspromocoes".equals(unidadeNome)){
					sbSql.append(" AND DATE(").append("data_realizado")
						.append(") = ").append("( SELECT DATE(MAX( ").append("data_realizado")
						.append(")) FROM ").append("pesquisa_validade")
						.append(" )");
					args = new String[]{Utils.formatarDate(Utils.getInicio(inicio),"yyyy-MM-dd"),Utils.formatarDate(Utils.getFinal(fim),"yyyy-MM-dd"),String.valueOf(0)};
				}else{
					args = new String[]{Utils.formatarDate(Utils.getInicio(inicio),"yyyy-MM-dd"),Utils.formatarDate(Utils.getFinal(fim),"yyyy-MM-dd"),String.valueOf(0)};
				}
			}
			sbSql.append(" ORDER BY ").append(this.criarOrderBy(orderBy));
			cursor = db.rawQuery(sbSql.toString(),args);
			while(cursor.moveToNext()){
				PesquisaValidade pv = this.criarObjeto(cursor, recursivo);
				// As in listar, records lacking a produto or cliente are left out.
				if(pv.getProduto()!=null && pv.getCliente() != null)
					list.add(pv);
			}
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	@Override
	protected PesquisaValidade criarObjeto(Cursor cursor, boolean recursivo) throws DAOException{
		PesquisaValidade pesquisaValidade = new PesquisaValidade();
		int idx = 0;
		if((idx = cursor.getColumnIndex("_id")) != -1) pesquisaValidade.setId(cursor.getInt(idx));
		if((idx = cursor.getColumnIndex("id_atividade"))!=-1){
			if(recursivo){
				// In recursive mode the full Atividade is loaded. In non-recursive mode only an
				// Atividade holding the stored id is created, which can be the 0 written by salvar
				// when there was no activity.
				AtividadeDAO dao = new AtividadeDAO(db);
				pesquisaValidade.setAtividade(dao.pesquisar(cursor.getLong(idx),Atividade.COLUNAS, recursivo));
			}else{
				pesquisaValidade.setAtividade(new Atividade(Long.valueOf(cursor.getLong(idx))));
			}
		}
		if((idx = cursor.getColumnIndex("id_cliente")) != -1){
			if(recursivo){
				ClienteDAO dao = new ClienteDAO(db);
				pesquisaValidade.setCliente(dao.pesquisar(cursor.getInt(idx),Cliente.COLUNAS, recursivo));
			}else{
				pesquisaValidade.setCliente(new Cliente(Integer.valueOf(cursor.getInt(idx))));
			}
		}
		if((idx = cursor.getColumnIndex("data_realizado")) != -1){
			final String dateStr = cursor.getString(idx);
			// Older records store only the date, without the time
			if(dateStr.length()==10)
				pesquisaValidade.setRealizado(Utils.parseDate(dateStr, "yyyy-MM-dd"));
			else
				pesquisaValidade.setRealizado(Utils.parseDate(dateStr, "yyyy-MM-dd HH:mm:ss"));
		}
		if((idx = cursor.getColumnIndex("data_validade")) != -1) pesquisaValidade.setValidade(Utils.parseDate(cursor.getString(idx),"yyyy-MM-dd"));
		if((idx = cursor.getColumnIndex("id_produto")) != -1){
			if(recursivo){
				ProdutoDAO dao = new ProdutoDAO(db);
				pesquisaValidade.setProduto(dao.pesquisar(cursor.getInt(idx), Produto.COLUNAS, recursivo));
			}else{
				pesquisaValidade.setProduto(new Produto(Integer.valueOf(cursor.getInt(idx))));
			}
		}
		if((idx = cursor.getColumnIndex("quantidade")) != -1) pesquisaValidade.setQuantidade(cursor.getInt(idx));
		// The stored text must be a TipoUnitario constant name, because valueOf throws on anything
		// else and the caller wraps that in a DAOException.
		if((idx = cursor.getColumnIndex("tipo_unitario")) != -1) pesquisaValidade.setTipoUnitario(TipoUnitario.valueOf(cursor.getString(idx)));
		// Boolean columns are stored as integers; 0 reads as false and any other value as true.
		// The same rule applies to sincronizado and verificada.
		if((idx = cursor.getColumnIndex("levantamento_estoque")) != -1) pesquisaValidade.setLevantamentoEstoque(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
		if((idx = cursor.getColumnIndex("sincronizado")) != -1) pesquisaValidade.setSincronizado(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
		if((idx = cursor.getColumnIndex("numero_lote")) != -1) pesquisaValidade.setNumeroLote(cursor.getString(idx));
		// In listarUltimaPesquisaProdutoCliente this column is the MIN aggregate aliased back to
		// data_alerta, so the same code reads it.
		if((idx = cursor.getColumnIndex("data_alerta")) != -1) pesquisaValidade.setDataAlerta(Utils.parseDate(cursor.getString(idx), "yyyy-MM-dd"));
		if((idx = cursor.getColumnIndex("verificada")) != -1) pesquisaValidade.setVerificada(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
		if((idx = cursor.getColumnIndex("quantidade_ultima_compra")) != -1) pesquisaValidade.setQntdUltimaCompra(cursor.getInt(idx));
		return pesquisaValidade;
	}

	public List<PesquisaValidade> listarNaoEnviado(boolean recursivo)throws DAOException{
		List<PesquisaValidade> list = null;
		Cursor cursor = null;
		try{
			list = new ArrayList<PesquisaValidade>();
			// Selects records with sincronizado = 0 in ascending _id order. The "LIMIT 10"
			// appended to the order-by text caps each call at ten rows. Once these are marked
			// synced, the next call returns the following ten.
			cursor = db.query(tabela, PesquisaValidade.COLUNAS, "sincronizado = ? ", new String[]{String.valueOf(0)},null,null,"_id LIMIT 10");
			while(cursor.moveToNext()) list.add(this.criarObjeto(cursor, recursivo));
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Returns every record of the client whose data_realizado falls within the given day. It
	 * compares stored timestamps as text against the start and end returned by getInicio and
	 * getFinal, both formatted with the time of day.
	 */
	public List<PesquisaValidade> listarNaoEnviado(Cliente cliente,Date data, boolean recursivo)throws DAOException{
		List<PesquisaValidade> list = null;
		Cursor cursor = null;
		try{
			StringBuilder selection = new StringBuilder();
			selection.append("id_cliente").append(" = ? ")
			.append(" AND ").append("data_realizado").append(" >= ? ")
			.append(" AND ").append("data_realizado").append(" <= ? ");
			list = new ArrayList<PesquisaValidade>();
			cursor = db.query(tabela, PesquisaValidade.COLUNAS, selection.toString(), new String[]{
					String.valueOf(cliente.getId()),
					Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
					Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss")},null,null,null);
			while(cursor.moveToNext()) list.add(this.criarObjeto(cursor, recursivo));
		}catch(Exception e){
			// The error message combines the client id and the day in dd/MM/yyyy form to identify
			// the failed lookup.
			final String format = Main.getAppContext().getString(R.string.erro_listar_id, tabela,cliente.getId() + " " + Utils.formatarDate(data, "dd/MM/yyyy"));
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	public boolean apagar(Atividade atividade)throws DAOException{
		try{
			// Deletes every record linked to the activity, not just one.
			return db.delete(tabela, "id_atividade = ? ", new String[]{String.valueOf(atividade.getId())}) != -1;
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_apagar_id,tabela,String.valueOf(atividade.getId()));
			throw new DAOException(format, e);
		}
	}

	public PesquisaValidade pesquisar(Atividade atividade,boolean recursivo) throws DAOException{
		Cursor cursor = null;
		try{
			// Returns the first matching row of the activity, in no defined order, or null when
			// the activity has no record.
			cursor = db.query(tabela, PesquisaValidade.COLUNAS,"id_atividade = ? ", new String[]{String.valueOf(atividade.getId())},null,null,null);
			if(cursor.moveToNext())
				return this.criarObjeto(cursor, recursivo);
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_pesquisar_id,tabela,String.valueOf(atividade.getId()));
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return null;
	}

	public boolean existeNaoEnviado(Roteiro roteiro) throws DAOException{
		Cursor cursor = null;
		try{
			final StringBuilder sbSql = new StringBuilder();
			// Links records to a route through atividade and roteiro_rotina. It returns true as
			// soon as one unsynced record of any activity in the route is found, and false when
			// none exists.
			sbSql.append("SELECT ").append(" p.").append("_id")
			.append(" FROM ").append("pesquisa_validade").append(" p ")
			.append(" INNER JOIN ").append("atividade").append(" a ")
			.append(" ON p.").append("id_atividade").append(" = a.").append("_id")
			.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ")
			.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
			.append(" WHERE ").append(" rr.").append("id_roteiro").append(" = ? ")
			.append(" AND p.").append("sincronizado").append(" = ? ");
			final String[] args = {String.valueOf(roteiro.getId()),String.valueOf(0)};
			cursor = db.rawQuery(sbSql.toString(),args);
			if(cursor.moveToNext()) return true;
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_pesquisar_id,tabela,String.valueOf(roteiro.getId()));
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return false;
	}

	public List<PesquisaValidade> listar(Roteiro roteiro) throws DAOException{
		List<PesquisaValidade> list = null;
		Cursor cursor = null;
		try{
			list = new ArrayList<PesquisaValidade>();
			final StringBuilder sbSql = new StringBuilder();
			// Reads only five columns, so criarObjeto fills id, validade, quantidade, numero_lote
			// and a fully loaded produto. Activity, client and the other fields stay unset.
			sbSql.append("SELECT ").append(" p.").append("_id")
				.append(", ").append(" p.").append("data_validade")
				.append(", ").append(" p.").append("quantidade")
				.append(", ").append(" p.").append("numero_lote")
				.append(", ").append(" p.").append("id_produto")
				.append(" FROM ").append("pesquisa_validade").append(" p ")
				.append(" INNER JOIN ").append("atividade").append(" a ")
				.append(" ON p.").append("id_atividade").append(" = a.").append("_id")
				.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ")
				.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
				.append(" WHERE ").append(" rr.").append("id_roteiro").append(" = ? ");
			final String[] args = {String.valueOf(roteiro.getId())};
			cursor = db.rawQuery(sbSql.toString(),args);
			while(cursor.moveToNext()) list.add(this.criarObjeto(cursor, true));
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_pesquisar_id,tabela,String.valueOf(roteiro.getId()));
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	public PesquisaValidade pesquisar(Cliente cliente, Produto produto,Date data,boolean recursivo) throws DAOException{
		Cursor cursor = null;
		try{
			StringBuilder selection = new StringBuilder();
			// Returns the first record for this client and product surveyed on the given day, or
			// null when there is none. The bounds come from getInicio and getFinal, formatted with
			// the time of day.
			selection.append("id_cliente").append(" = ? ")
			.append(" AND ").append("data_realizado").append(" >= ? ")
			.append(" AND ").append("data_realizado").append(" <= ? ")
			.append(" AND ").append("id_produto").append(" = ? ");
			cursor = db.query(tabela, PesquisaValidade.COLUNAS, selection.toString(), new String[]{
					String.valueOf(cliente.getId()),
					Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
					Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss"),
					String.valueOf(produto.getId())},null,null,null);
			if(cursor.moveToNext()) return this.criarObjeto(cursor, recursivo);
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_listar_id, tabela,cliente.getId() + " " + Utils.formatarDate(data, "dd/MM/yyyy"));
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return null;
	}

	public PesquisaValidade pesquisar(Cliente cliente, Produto produto,Date data,Date validade,boolean recursivo) throws DAOException{
		Cursor cursor = null;
		try{
			final StringBuilder selection = new StringBuilder();
			// Matches like the previous pesquisar but also requires the exact expiry day. This
			// tells apart several records of the same product on the same visit.
			selection.append("id_cliente").append(" = ? ")
			.append(" AND ").append("data_realizado").append(" >= ? ")
			.append(" AND ").append("data_realizado").append(" <= ? ")
			.append(" AND ").append("id_produto").append(" = ? ")
			.append(" AND ").append("data_validade").append(" = ? ");
			cursor = db.query(tabela, PesquisaValidade.COLUNAS, selection.toString(), new String[]{
					String.valueOf(cliente.getId()),
					Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
					Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss"),
					String.valueOf(produto.getId()),
					Utils.formatarDate(validade, "yyyy-MM-dd")},null,null,null);
			if(cursor.moveToNext()) return this.criarObjeto(cursor, recursivo);
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_listar_id, tabela,cliente.getId() + " " + Utils.formatarDate(data, "dd/MM/yyyy"));
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Sets verificada to 1 on the row with this id. The method returns true whenever no exception
	 * occurs, even if no row matched.
	 */
	public boolean marcarComoVerificada(PesquisaValidade pv) throws DAOException{
		try{
			final ContentValues values = new ContentValues();
			values.put("verificada", Boolean.TRUE);
			db.update(tabela, values, "_id = ?", new String[]{String.valueOf(pv.getId())});
			return true;
		}catch(Exception e){
			throw new DAOException("Erro ao marcar para verificada.",e);
		}
	}

	/**
	 * Clears verificada on every record of this product and client whose alert date equals
	 * dataAlerta, compared as yyyy-MM-dd. Those records then show up again in listarNaoVerificada.
	 */
	public boolean marcarComoNaoVerificada(Integer idProduto, Integer idCliente, Date dataAlerta) throws DAOException{
		try{
			final ContentValues values = new ContentValues();
			values.put("verificada", Boolean.FALSE);
			final StringBuilder whereClause = new StringBuilder();
			whereClause.append("id_produto").append(" = ? ")
			.append(" AND ").append("id_cliente").append(" = ? ")
			.append(" AND ").append("data_alerta").append(" = ? ");
			final String[] args = {String.valueOf(idProduto), String.valueOf(idCliente), Utils.formatarDate(dataAlerta, "yyyy-MM-dd")};
			db.update(tabela, values, whereClause.toString(), args);
			return true;
		}catch(Exception e){
			throw new DAOException("Erro ao marcar para não verificada.",e);
		}
	}

	public List<PesquisaValidade> listarUltimaPesquisaProdutoCliente() throws DAOException{
		List<PesquisaValidade> list = null;
		Cursor cursor = null;
		try{
			list = new ArrayList<PesquisaValidade>();
			final StringBuilder sbSql = new StringBuilder();
			// Returns one row per client and product pair, carrying the earliest alert date of
			// that pair. No _id is selected, so the resulting objects have no id; being
			// non-recursive, they hold only client and product ids.
			sbSql.append("SELECT ")
				.append("id_cliente")
				.append(", ").append("id_produto")
				.append(", MIN(").append("data_alerta").append(") as ").append("data_alerta")
				.append(" FROM ").append("pesquisa_validade")
				.append(" GROUP BY ").append("id_cliente").append(", ").append("id_produto").append(" ");
			cursor = db.rawQuery(sbSql.toString(),null);
			while(cursor.moveToNext()){
				final PesquisaValidade pv = this.criarObjeto(cursor,false);
				if(pv.getProduto()!=null && pv.getCliente() != null)
					list.add(pv);
			}
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Moves the alert date to today for this product and client, but only on records whose expiry
	 * day is still after today. The yyyy-MM-dd text compares in date order, so records that have
	 * already expired are not changed.
	 */
	public boolean alterarDataAlertaParaHoje(Integer idProduto, Integer idCliente) throws DAOException{
		try{
			final ContentValues values = new ContentValues();
			values.put("data_alerta",Utils.formatarDate(new Date(), "yyyy-MM-dd"));
			final StringBuilder whereClause = new StringBuilder();
			whereClause.append("id_produto").append(" = ? ")
			.append(" AND ").append("id_cliente").append(" = ? ")
			.append(" AND ").append("data_validade").append(" > ? ");
			final String[] args = {String.valueOf(idProduto), String.valueOf(idCliente), Utils.formatarDate(new Date(), "yyyy-MM-dd")};
			db.update(tabela, values, whereClause.toString(), args);
			return true;
		}catch(Exception e){
			throw new DAOException("Erro ao marcar para não verificada.",e);
		}
	}

	public List<PesquisaValidade> listar(RoteiroRotina roteiroRotina,Produto produto)throws DAOException{
		List<PesquisaValidade> list = null;
		Cursor cursor = null;
		try{
			list = new ArrayList<PesquisaValidade>();
			final StringBuilder sbSql = new StringBuilder();
			// Selects the records of one routine step (roteiro_rotina) for one product. Eight
			// columns are read, and with recursivo true the atividade, cliente and produto are
			// fully loaded.
			sbSql.append("SELECT ").append(" p.").append("_id")
			.append(", ").append(" p.").append("data_validade")
			.append(", ").append(" p.").append("quantidade")
			.append(", ").append(" p.").append("numero_lote")
			.append(", ").append(" p.").append("id_cliente")
			.append(", ").append(" p.").append("id_atividade")
			.append(", ").append(" p.").append("data_realizado")
			.append(", ").append(" p.").append("id_produto")
			.append(" FROM ").append("pesquisa_validade").append(" p ")
			.append(" INNER JOIN ").append("atividade").append(" a ")
			.append(" ON p.").append("id_atividade").append(" = a.").append("_id")
			.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ")
			.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
			.append(" WHERE ").append(" rr.").append("_id").append(" = ? ")
			.append(" AND ").append(" p.").append("id_produto")
			.append(" = ? ");
			final String[] args = {String.valueOf(roteiroRotina.getId()),String.valueOf(produto.getId())};
			cursor = db.rawQuery(sbSql.toString(),args);
			while(cursor.moveToNext())
				list.add(this.criarObjeto(cursor, true));
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_pesquisar_id,tabela,String.valueOf(roteiroRotina.getId()));
			throw new DAOException(format, e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Sets sincronizado to 1 on this record's row, which removes it from the results of
	 * listarNaoEnviado(boolean) and existeNaoEnviado.
	 */
	public void marcarPesquisaValidadeSincronizada(PesquisaValidade pesquisaValidade) throws DAOException{
		try{
			db.execSQL("UPDATE pesquisa_validade SET sincronizado = 1 WHERE _id = "+String.valueOf(pesquisaValidade.getId()));
		}catch(Exception e){
			final String format = Main.getAppContext().getString(R.string.erro_update_id, tabela,String.valueOf(pesquisaValidade.getId()));
			throw new DAOException(format, e);
		}
	}

}
