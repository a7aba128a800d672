/*
 * Maps TipoDespesa records to the tipo_despesa table: a descricao, a floating-point cota, and
 * three flags ativo, observacao and justificativa stored as integers. salvar checks the id for an
 * existing row before delegating the write to GenericoDAO. listar returns every row, while
 * listarAtivos returns only rows whose ativo column equals 1. Both listings build each object
 * through criarObjeto, which reads back whichever of these columns the projection contains.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.TipoDespesa;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class TipoDespesaDAO extends GenericoDAO<Integer, TipoDespesa> {

	public TipoDespesaDAO(SQLiteDatabase db) {
		super("tipo_despesa", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(TipoDespesa.CREATE_TABLE);
	}

	@Override
	public boolean salvar(TipoDespesa tipoDespesa) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", tipoDespesa.getId());
		values.put("descricao", tipoDespesa.getDescricao());
		values.put("cota", tipoDespesa.getCota());
        values.put("ativo", tipoDespesa.getAtivo());
        values.put("observacao", tipoDespesa.getObservacao());
        values.put("justificativa", tipoDespesa.getJustificativa());
		

		// Looks the id up only to learn whether a row exists; nested objects are not loaded.
		TipoDespesa obj = pesquisar(tipoDespesa.getId(), TipoDespesa.COLUNAS, false);

		boolean novo = true;
		if (obj != null) {
			novo = false;
		}

		// The negated flag is passed, so the inherited salvar receives true when this id is
		// already stored.
		return salvar(values, !novo);
	}

	@Override
	public boolean apagar(TipoDespesa tipo) throws DAOException {
		return apagar(String.valueOf(tipo.getId()), "tipo_despesa");
	}

	@Override
	public List<TipoDespesa> listar(boolean carregarObjetos, String... colunaOrdenadora) throws DAOException {
		List<TipoDespesa> lista = null;
		Cursor cursor = null;
		try {
			lista = new ArrayList<TipoDespesa>();
            cursor = db.query(tabela, TipoDespesa.COLUNAS, null, null, null, null, criarOrderBy(colunaOrdenadora));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarObjetos));
			}
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(erro, e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lista;
	}

    /**
     * Same as listar except for the filter on ativo; errors are wrapped the same way and the
     * cursor is always closed.
     */
    public List<TipoDespesa> listarAtivos(boolean carregarObjetos, String... colunaOrdenadora) throws DAOException {
        List<TipoDespesa> lista = null;
        Cursor cursor = null;
        String[] args = null;
        StringBuilder where = new StringBuilder();
        try {
            lista = new ArrayList<TipoDespesa>();

            where.append("ativo").append(" = ? ");
            // The single placeholder is bound to the string "1", so only rows whose ativo equals 1
            // are returned.
            args = new String[] { String.valueOf(1) };

            cursor = db.query(tabela, TipoDespesa.COLUNAS, where.toString(), args, null, null, criarOrderBy(colunaOrdenadora));
            while (cursor.moveToNext()) {
                lista.add(criarObjeto(cursor, carregarObjetos));
            }
        } catch (Exception e) {
            String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erro, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lista;
    }

	@Override
	protected TipoDespesa criarObjeto(Cursor cursor, boolean carregarObjetos) {
		TipoDespesa object = new TipoDespesa();

		// _id has no -1 check and must be in the projection.
		object.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int idx = cursor.getColumnIndex("descricao");
		if (idx != -1) {
			object.setDescricao((cursor.getString(idx)));
		}
		
		int idx2 = cursor.getColumnIndex("cota");
		if (idx2 != -1) {
			// cota is read as a double, matching the numeric value written by salvar.
			object.setCota(cursor.getDouble(idx2));
		}

        idx = cursor.getColumnIndex("ativo");
        if (idx != -1) {
            object.setAtivo(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }

        idx = cursor.getColumnIndex("observacao");
        if (idx != -1) {
            // observacao is decoded the same way as the other flags: 0 gives FALSE and any other
            // integer gives TRUE.
            object.setObservacao((cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE));
        }

        idx = cursor.getColumnIndex("justificativa");
        if (idx != -1) {
            object.setJustificativa(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }

		return object;
	}

}
