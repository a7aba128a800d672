/*
 * Maps the pais table to Pais objects through GenericoDAO. salvar checks for an existing row by
 * id, salvarCargaInicial writes without that check, and listar maps every row through criarObjeto.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Pais;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class PaisDAO extends GenericoDAO<Integer, Pais> {

	public PaisDAO(SQLiteDatabase db) {
		super("pais", db);
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		return this.recriarTabela(Pais.CREATE_TABLE);
	}
	
	@Override
	public boolean salvar(Pais objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("nome", objeto.getNome());
		values.put("sigla", objeto.getSigla());
		// true is passed when pesquisar already finds a country with this id, checked without
		// related loading.
		return this.salvar(values, this.pesquisar(objeto.getId(), Pais.COLUNAS, false) != null);
	}

	public boolean salvarCargaInicial(Pais p) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", p.getId());
		values.put("nome", p.getNome());
		values.put("sigla", p.getSigla());
		// Skips the existence lookup and always passes false, saving one query per row; the
		// generic save is told that no row with this id exists.
		return this.salvar(values, false);
	}
	
	@Override
	public boolean apagar(Pais objeto) throws DAOException {
		return this.apagar(String.valueOf(objeto.getId()), "pais");
	}
	
	@Override
	public List<Pais> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
		Cursor cursor = null;
		List<Pais> paises = null;
		try {
			
			paises = new ArrayList<Pais>();
			cursor = this.db.query(this.tabela, 
								   Pais.COLUNAS, 
								   null, 
								   null, 
								   null, 
								   null, 
								   criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				paises.add(this.criarObjeto(cursor, carregarRelacionados));
			}
		} catch (Exception e) {
			// Any failure during the query or while mapping rows is rethrown as DAOException with
			// the localized listing message.
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e); 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paises;
	}
	
	@Override
	protected Pais criarObjeto(Cursor cursor, boolean carregarRelacionados) {
		Pais objeto = new Pais();
		// _id must be in the projection, while nome and sigla stay unset when the cursor lacks
		// them; carregarRelacionados is not read here.
		objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		
		int columnIndex = cursor.getColumnIndex("nome");
		if (columnIndex != -1) {
			objeto.setNome(cursor.getString(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex("sigla");
		if (columnIndex != -1) {
			objeto.setSigla(cursor.getString(columnIndex));
		}
		
		return objeto;
	}
}
