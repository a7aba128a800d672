/*
 * Maps tracking-ignore intervals to rows of the desprezar_rastreamento table on the given
 * SQLiteDatabase. Each row holds a calendar day stored as "yyyy-MM-dd" text, plus a start and an
 * end stored as "yyyy-MM-dd HH:mm:ss" text. criarObjeto parses these back into dates, and the
 * queries filter by the day string, by the sync flag or by id order.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.DesprezarRastreamento;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DesprezarRastreamentoDAO extends GenericoDAO<Integer, DesprezarRastreamento> {

	public DesprezarRastreamentoDAO(SQLiteDatabase db) {
		super("desprezar_rastreamento", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(DesprezarRastreamento.CREATE_TABLE);
	}

	@Override
	public boolean salvar(DesprezarRastreamento desprezarRastreamento) throws DAOException {
		// The three dates are formatted before storage; unlike the day-only data column, inicio
		// and fim keep the time.
		ContentValues values = new ContentValues();

		values.put("_id", desprezarRastreamento.getId());
		values.put("data", Utils.formatarDate(desprezarRastreamento.getData(), "yyyy-MM-dd"));
		values.put("inicio", Utils.formatarDate(desprezarRastreamento.getInicio(), "yyyy-MM-dd HH:mm:ss"));
		values.put("fim", Utils.formatarDate(desprezarRastreamento.getFim(), "yyyy-MM-dd HH:mm:ss"));
		values.put("sincronizado", desprezarRastreamento.getSincronizado());

		// A lookup by id decides whether the inherited save updates or inserts. Its boolean result
		// is returned as is, and no id is copied back onto the entity.
		boolean existe = pesquisar(desprezarRastreamento.getId(), DesprezarRastreamento.COLUNAS, false) != null;

		return salvar(values, existe);
	}

	@Override
	public boolean apagar(DesprezarRastreamento desprezarRastreamento) throws DAOException {
		return apagar(String.valueOf(desprezarRastreamento.getId()), "desprezar_rastreamento");
	}

	@Override
	public List<DesprezarRastreamento> listar(boolean detalhes, String... orderBy) throws DAOException {
		List<DesprezarRastreamento> objects = new ArrayList<>();
		Cursor cursor = null;

		try {
			String order = criarOrderBy(orderBy);

			cursor = db.query(tabela, DesprezarRastreamento.COLUNAS, null, null, null, null, order);

			while (cursor.moveToNext())
				objects.add(criarObjeto(cursor, detalhes));
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return objects;
	}

	public List<DesprezarRastreamento> listar(Date data, boolean detalhes, String... orderBy) throws DAOException {
		List<DesprezarRastreamento> objects = new ArrayList<>();
		Cursor cursor = null;

		try {
			String order = criarOrderBy(orderBy);

			// Matches the day by exact string equality, so the date's time of day is dropped when
			// it is formatted to "yyyy-MM-dd".
			cursor = db.query(tabela, DesprezarRastreamento.COLUNAS, "data = ?", new String[] {Utils.formatarDate(data, "yyyy-MM-dd")}, null, null, order);

			while (cursor.moveToNext())
				objects.add(criarObjeto(cursor, detalhes));
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return objects;
	}

	public DesprezarRastreamento pesquisarUltimo() throws DAOException {
		DesprezarRastreamento entidade = null;
		Cursor cursor = null;

		try {
			// Limited to rows dated today by the device clock and sorted by _id descending, so the
			// first cursor row is the one with the highest id. Returns null when today has no
			// rows.
			cursor = db.query(tabela, DesprezarRastreamento.COLUNAS, "data = ?", new String[] {Utils.formatarDate(new Date(), "yyyy-MM-dd")}, null, null, "_id DESC");

			if (cursor.moveToFirst())
				entidade = criarObjeto(cursor, false);
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, tabela), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return entidade;
	}

	@Override
	protected DesprezarRastreamento criarObjeto(Cursor cursor, boolean detalhes) {
		DesprezarRastreamento dr = new DesprezarRastreamento();

		dr.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int c = cursor.getColumnIndex("data");
		if (c != -1)
			dr.setData(Utils.parseDate(cursor.getString(c), "yyyy-MM-dd"));

		c = cursor.getColumnIndex("inicio");
		if (c != -1)
			dr.setInicio(Utils.parseDate(cursor.getString(c), "yyyy-MM-dd HH:mm:ss"));

		c = cursor.getColumnIndex("fim");
		if (c != -1)
			dr.setFim(Utils.parseDate(cursor.getString(c), "yyyy-MM-dd HH:mm:ss"));

		c = cursor.getColumnIndex("sincronizado");
		if (c != -1)
			dr.setSincronizado((cursor.getInt(c) == 0) ? Boolean.FALSE : Boolean.TRUE);

		return dr;
	}

	public List<DesprezarRastreamento> listarNaoEnviado() throws DAOException {
		List<DesprezarRastreamento> objects = new ArrayList<>();
		Cursor cursor = null;

		try {
			// Only unsynchronized rows whose fim is set are returned, so an interval still missing
			// its end is held back from sending.
			cursor = db.query(tabela,
				DesprezarRastreamento.COLUNAS,
				"sincronizado = ? AND fim IS NOT NULL",
				new String[]{ String.valueOf(0) },
				null, null, null);

			while (cursor.moveToNext())
				objects.add(criarObjeto(cursor, false));
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return objects;
	}
}
