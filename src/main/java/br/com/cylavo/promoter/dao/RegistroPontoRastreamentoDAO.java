/*
 * Persists timestamped latitude/longitude tracking points in the registro_ponto_has_rastreamento
 * table and maps them to and from RegistroPontoRastreamento objects. Timestamps are stored as
 * "yyyy-MM-dd HH:mm:ss" text, and every read builds objects through criarObjeto. The sincronizado
 * flag separates points still waiting to be sent, which listarNaoEnviado returns, from points
 * already sent. pesquisarPorData finds a point by its exact recorded second.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.RegistroPontoRastreamento;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegistroPontoRastreamentoDAO extends GenericoDAO<Integer, RegistroPontoRastreamento> {


	public RegistroPontoRastreamentoDAO(SQLiteDatabase db) {
		super("registro_ponto_has_rastreamento", db);
	}
	
	@Override
	public boolean salvar(RegistroPontoRastreamento obj) throws DAOException {

		ContentValues cv = new ContentValues();
		cv.put("_id", obj.getId());
		cv.put("data_hora_registro", Utils.formatarDate(obj.getDataHoraRegistro(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("latitude", obj.getLatitude());
		cv.put("longitude", obj.getLongitude());
		cv.put("sincronizado", obj.getSincronizado());

		// Checks whether a row with this id already exists and passes that result to the inherited
		// salvar together with the column values.
		return salvar(cv, pesquisar(obj.getId(), RegistroPontoRastreamento.COLUNAS, false) != null);
	}

	@Override
	public boolean apagar(RegistroPontoRastreamento obj) throws DAOException {
		return apagar(String.valueOf(obj.getId()), "registro_ponto_has_rastreamento");
	}

	@Override
	public List<RegistroPontoRastreamento> listar(boolean completo, String... campos)
			throws DAOException {

		Cursor cursor = null;
		List<RegistroPontoRastreamento> lista = null;

		// Query or mapping failures become a DAOException with a localized message, and the cursor
		// is closed in every case.
		try {
			lista = new ArrayList<RegistroPontoRastreamento>();
			cursor = this.db.query(this.tabela, RegistroPontoRastreamento.COLUNAS, null, null,
					null, null, criarOrderBy(campos));

			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
		} catch (Exception e) {
			String erroListar = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
			throw new DAOException(erroListar, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return lista;
	}
	
	@Override
	protected RegistroPontoRastreamento criarObjeto(Cursor cursor, boolean completo) throws DAOException {
		
		RegistroPontoRastreamento objeto = new RegistroPontoRastreamento();
		
		int column = cursor.getColumnIndex("_id");
		if(column != -1){
            objeto.setId(cursor.getInt(column));
        }

		column = cursor.getColumnIndex("data_hora_registro");
		if(column != -1){
			objeto.setDataHoraRegistro(Utils.parseDate(cursor.getString(column), "yyyy-MM-dd HH:mm:ss"));
		}
		column = cursor.getColumnIndex("latitude");
		if(column != -1){
			objeto.setLatitude(cursor.getDouble(column));
		}
		column = cursor.getColumnIndex("longitude");
		if(column != -1){
			objeto.setLongitude(cursor.getDouble(column));
		}
		column = cursor.getColumnIndex("sincronizado");
		if(column != -1){
			// Any nonzero stored integer is read as true.
			objeto.setSincronizado(cursor.getInt(column) == 0 ? false : true);
		}
		
		return objeto;
	}

    /**
     * Returns the points whose sincronizado is 0. The list is empty, not null, when everything has
     * been sent.
     */
    public List<RegistroPontoRastreamento> listarNaoEnviado() throws DAOException {

        Cursor cursor = null;
        List<RegistroPontoRastreamento> lista = null;

        try {

            lista = new ArrayList<RegistroPontoRastreamento>();
            cursor = db.query(tabela, RegistroPontoRastreamento.COLUNAS, "sincronizado = ? ", new String[] { String.valueOf(0) }, null, null, null);

            while (cursor.moveToNext()) {
                lista.add(criarObjeto(cursor, false));
            }
        } catch (Exception e) {
            String erroListar = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erroListar, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lista;
    }

    /**
     * Matches data_hora_registro exactly after formatting the argument to whole seconds. For
     * example, a Date at 10:15:30.250 and one at 10:15:30.900 both search for "…10:15:30". Returns
     * the first matching row, or null when nothing matches.
     */
    public RegistroPontoRastreamento pesquisarPorData(Date data) throws DAOException {

        Cursor cursor = null;

		try {
            cursor = db.query(tabela, RegistroPontoRastreamento.COLUNAS, "data_hora_registro = ? ", new String[] { Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss") }, null, null, null);

			// The loop body returns on the first row, so at most one object is built.
			while (cursor.moveToNext()) {
				return criarObjeto(cursor, false);
			}
		} catch (Exception e) {
            String erroListar = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erroListar, e);
		} finally {
			if (cursor != null) {
                cursor.close();
            }
		}

        return null;
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(RegistroPontoRastreamento.CREATE_TABLE);
    }
}
