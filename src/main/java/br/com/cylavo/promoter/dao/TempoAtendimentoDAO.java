/*
 * Maps TempoAtendimento records to and from the tempo_atendimento table, using the GenericoDAO
 * base for the id lookup, deletion, table recreation and the final write. Each row holds a client
 * id, a family id and an integer tempo. When a row is read, the client and family are loaded again
 * through ClienteDAO and FamiliaDAO on the same database handle, so reading one row runs further
 * queries. Saving first looks the id up to choose the flag for the inherited save, and
 * restorePorFamiliaCliente finds a record by its client and family pair instead of by id.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.TempoAtendimento;

import java.util.ArrayList;
import java.util.List;

public class TempoAtendimentoDAO extends GenericoDAO<Integer, TempoAtendimento> {

	public TempoAtendimentoDAO(SQLiteDatabase db) {
		super("tempo_atendimento", db);
	}

	@Override
	public boolean salvar(TempoAtendimento tempoAtendimento) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", tempoAtendimento.getId());
		// getCliente() and getFamilia() must both be non-null here, otherwise a
		// NullPointerException is thrown before anything is written.
		values.put("id_cliente", tempoAtendimento.getCliente().getId());
		values.put("id_familia", tempoAtendimento.getFamilia().getId());
		values.put("tempo", tempoAtendimento.getTempo());

		// The lookup passes false for carregarObjetos because only the existence of a row with
		// this id matters, not its related objects.
		TempoAtendimento obj = pesquisar(tempoAtendimento.getId(), TempoAtendimento.COLUNAS, false);

		boolean novo = true;
		if (obj != null) {
			novo = false;
		}

		// novo is true only when no row with this id was found, and that value goes unchanged to
		// the inherited salvar(values, boolean).
		return salvar(values, novo);
	}

	@Override
	public boolean apagar(TempoAtendimento tempoAtendimento) throws DAOException {
		return apagar(String.valueOf(tempoAtendimento.getId()), "tempo_atendimento");
	}

	@Override
	public List<TempoAtendimento> listar(boolean carregarObjetos, String... colunaOrdenadora) throws DAOException {
		List<TempoAtendimento> lista = null;
		Cursor cursor = null;
		try {
			lista = new ArrayList<TempoAtendimento>();
			// With a null selection every row is returned, ordered by the clause criarOrderBy
			// builds from the given columns.
			cursor = db.query(tabela, TempoAtendimento.COLUNAS, null, null, null, null, criarOrderBy(colunaOrdenadora));
			while (cursor.moveToNext()) {
				// Each row is built with carregarObjetos set to true whatever the caller passed,
				// so client and family lookups run for every row.
				lista.add(criarObjeto(cursor, true));
			}
		} catch (Exception e) {
			String erro = "Erro ao carregar tempo de atendimento ";
			// Any failure, including one from the nested client or family lookups, is rethrown as
			// a DAOException, and the finally block still closes the cursor.
			throw new DAOException(erro, e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lista;
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(TempoAtendimento.CREATE_TABLE);
	}

	@Override
	protected TempoAtendimento criarObjeto(Cursor cursor, boolean carregarObjetos) throws DAOException {
		TempoAtendimento object = new TempoAtendimento();
		// _id is read without the -1 check used for the other columns, so any projection passed in
		// must include it.
		object.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int idx = cursor.getColumnIndex("id_cliente");
		// A column left out of the projection is skipped and the field keeps its default, so a
		// partial projection gives a partially filled object.
		if (idx != -1) {
			int idCliente = cursor.getInt(idx);
			object.setCliente(new ClienteDAO(db).pesquisar(idCliente, Cliente.COLUNAS, carregarObjetos));
		}
		
		idx = cursor.getColumnIndex("id_familia");
		if (idx != -1) {
			int idFamilia = cursor.getInt(idx);
			object.setFamilia(new FamiliaDAO(db).pesquisar(idFamilia, Familia.COLUNAS, carregarObjetos));
		}

		idx = cursor.getColumnIndex("tempo");
		if (idx != -1) {
			object.setTempo(cursor.getInt(idx));
		}
		
		return object;
	}

	/**
	 * Returns the first row matching both the client id and the family id, or null when none
	 * matches; both arguments must be non-null.
	 */
	public TempoAtendimento restorePorFamiliaCliente(Cliente cliente, Familia familia) throws DAOException {
        StringBuilder where = new StringBuilder();
        String[] args = null;
        try {
            where.append("id_cliente").append(" = ?");
            where.append(" AND ").append("id_familia").append(" = ?");
            args = new String[] { String.valueOf(cliente.getId()), String.valueOf(familia.getId()) };

            Cursor cursor = db.query(tabela, TempoAtendimento.COLUNAS, where.toString(), args, null, null, null);
            try {
                // The loop returns on its first pass, so it only tests for a first row and ignores
                // any further matches; the finally block closes the cursor even on that return.
                while (cursor.moveToNext()) {
                    return criarObjeto(cursor, true);
                }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            String erro = "Erro ao carregar tempo de atendimento ";
            throw new DAOException(erro, e);
        }
        return null;
	}

}
