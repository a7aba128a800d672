/*
 * Maps expense entities to rows of the despesa table and back, using the SQLiteDatabase given to
 * the constructor. Writes go through salvar, which flattens the entity into ContentValues and lets
 * the inherited save choose between insert and update. Every read runs a query and turns each
 * cursor row into an entity with criarObjeto. With detalhes set, criarObjeto loads the linked
 * city, photo and expense type through their own DAOs on the same database; otherwise it fills
 * them with objects that hold only an id. Query failures are wrapped in DAOException with a
 * localized message, and each cursor is closed in a finally block.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.FormaPagamento;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.TipoDespesa;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DespesaDAO extends GenericoDAO<Integer, Despesa> {

	public DespesaDAO(SQLiteDatabase db) {
		super("despesa", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(Despesa.CREATE_TABLE);
	}

	@Override
	public boolean salvar(Despesa despesa) throws DAOException {
		// The city, payment form, photo and expense type must be non-null here, since each is
		// dereferenced. The date is stored as "yyyy-MM-dd HH:mm:ss" text so that string comparison
		// in the date-range queries below follows time order.
		ContentValues values = new ContentValues();

		values.put("_id", despesa.getId());
		values.put("adiantamento", despesa.getAdiantamento());
		values.put("id_cidade", despesa.getCidade().getId());
		values.put("data", Utils.formatarDate(despesa.getData(), "yyyy-MM-dd HH:mm:ss"));
		values.put("diarias", despesa.getDiarias());
		values.put("estabelecimento", despesa.getEstabelecimento());
		values.put("explicacao", despesa.getExplicacao());
		// The enum constant name is stored, and criarObjeto reads it back with
		// FormaPagamento.valueOf, so renaming a constant makes existing rows fail to load.
		values.put("forma_pagamento", despesa.getFormaPagamento().name());
		values.put("id_foto", despesa.getFoto().getId());
		values.put("observacao", despesa.getObservacao());
		values.put("id_tipo_despesa", despesa.getTipoDespesa().getId());
		values.put("valor", despesa.getValor());
		values.put("sincronizado", despesa.getSincronizado());

		// A lookup by id without details decides whether the inherited save updates an existing
		// row or inserts a new one.
		boolean existe = pesquisar(despesa.getId(), Despesa.COLUNAS, false) != null;

		boolean ret = salvar(values, existe);

		if (!ret)
			return false;

		// Copies the _id held in the values after the inherited save back onto the entity, so the
		// caller sees the id the row was saved under.
		if (values.containsKey("_id"))
			despesa.setId((int) values.getAsLong("_id").longValue());

		return ret;
	}

	@Override
	public boolean apagar(Despesa despesa) throws DAOException {
		return apagar(String.valueOf(despesa.getId()), "despesa");
	}

	@Override
	public List<Despesa> listar(boolean detalhes, String... orderBy) throws DAOException {
		List<Despesa> objects = new ArrayList<>();
		Cursor cursor = null;

		try {
			String order = criarOrderBy(orderBy);

			cursor = db.query(tabela, Despesa.COLUNAS, null, null, null, null, order);

			while (cursor.moveToNext())
				objects.add(criarObjeto(cursor, detalhes));
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return objects;
	}

	@Override
	protected Despesa criarObjeto(Cursor cursor, boolean detalhes) throws DAOException {
		Despesa d = new Despesa();

		d.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int tmp = cursor.getColumnIndex("adiantamento");
		// Stored integers map to booleans as 0 to false and any other value to true; sincronizado
		// below uses the same rule.
		if (tmp != -1)
			d.setAdiantamento((cursor.getInt(tmp) == 0) ? Boolean.FALSE : Boolean.TRUE);

		tmp = cursor.getColumnIndex("id_cidade");
		if (tmp != -1) {
			// With details, the city is fetched through CidadeDAO with details passed on, so
			// nested lookups also load their own links. Without details, only the city's id is
			// kept.
			if (detalhes) {
				CidadeDAO dao = new CidadeDAO(db);
				d.setCidade(dao.pesquisar(cursor.getInt(tmp), Cidade.COLUNAS, detalhes));
			} else
				d.setCidade(new Cidade(cursor.getInt(tmp)));
		}

		tmp = cursor.getColumnIndex("data");
		if (tmp != -1)
			d.setData(Utils.parseDate(cursor.getString(tmp), "yyyy-MM-dd HH:mm:ss"));

		tmp = cursor.getColumnIndex("diarias");
		if (tmp != -1)
			d.setDiarias(cursor.getInt(tmp));

		tmp = cursor.getColumnIndex("estabelecimento");
		if (tmp != -1)
			d.setEstabelecimento(cursor.getString(tmp));

		tmp = cursor.getColumnIndex("explicacao");
		if (tmp != -1)
			d.setExplicacao(cursor.getString(tmp));

		tmp = cursor.getColumnIndex("forma_pagamento");
		if (tmp != -1)
			d.setFormaPagamento(FormaPagamento.valueOf(cursor.getString(tmp)));

		tmp = cursor.getColumnIndex("id_foto");
		if (tmp != -1) {
			if (detalhes) {
				FotoDAO dao = new FotoDAO(db);
				d.setFoto(dao.pesquisar(cursor.getInt(tmp), Foto.COLUNAS, detalhes));
			} else
				d.setFoto(new Foto(cursor.getInt(tmp)));
		}

		tmp = cursor.getColumnIndex("observacao");
		if (tmp != -1)
			d.setObservacao(cursor.getString(tmp));

		tmp = cursor.getColumnIndex("id_tipo_despesa");
		if (tmp != -1) {
			if (detalhes) {
				TipoDespesaDAO dao = new TipoDespesaDAO(db);
				d.setTipoDespesa(dao.pesquisar(cursor.getInt(tmp), TipoDespesa.COLUNAS, detalhes));
			} else
				d.setTipoDespesa(new TipoDespesa(cursor.getInt(tmp)));
		}

		tmp = cursor.getColumnIndex("valor");
		if (tmp != -1)
			d.setValor(cursor.getDouble(tmp));

		tmp = cursor.getColumnIndex("sincronizado");
		if (tmp != -1)
			d.setSincronizado((cursor.getInt(tmp) == 0) ? Boolean.FALSE : Boolean.TRUE);

		return d;
	}

	/**
	 * Returns rows whose sincronizado flag equals the given value, encoded as 1 for true and 0 for
	 * false, in whatever order the database returns them.
	 */
	public List<Despesa> listar(boolean sincronizado, boolean detalhes) throws DAOException {
		List<Despesa> objects = new ArrayList<>();
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder("sincronizado").append(" = ? ");
			String[] args = new String[]{ String.valueOf((sincronizado ? 1 : 0)) };

			cursor = db.query(tabela, Despesa.COLUNAS, selection.toString(), args, null, null, null);

			while (cursor.moveToNext())
				objects.add(criarObjeto(cursor, detalhes));
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(sincronizado)), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return objects;
	}

	public List<Despesa> listar(Date data, boolean detalhes) throws DAOException {
		List<Despesa> objects = new ArrayList<>();
		Cursor cursor = null;

		try {
			// BETWEEN is inclusive at both ends. The bounds come from Utils.getInicio and
			// Utils.getFinal of the given date, formatted like the stored column, and results are
			// ordered newest first.
			StringBuilder selection = new StringBuilder("data").append(" BETWEEN ? AND ? ");
			String[] args = new String[]{
				Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
				Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss")
			};

			cursor = db.query(tabela, Despesa.COLUNAS, selection.toString(), args, null, null, criarOrderBy("data DESC "));

			while (cursor.moveToNext())
				objects.add(criarObjeto(cursor, detalhes));
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(data, "dd/MM/yyyy")), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return objects;
	}

	public List<Despesa> listarAnteriores(Date data, boolean detalhes) throws DAOException {
		List<Despesa> objects = new ArrayList<>();
		Cursor cursor = null;

		try {
			// Keeps rows strictly before the getInicio bound of the given date, compared as
			// formatted text.
			StringBuilder selection = new StringBuilder("data").append(" < ? ");
			String[] args = new String[]{ Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss") };

			cursor = db.query(tabela, Despesa.COLUNAS, selection.toString(), args, null, null, null);

			while (cursor.moveToNext())
				objects.add(criarObjeto(cursor, true));
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(data, "dd/MM/yyyy")), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return objects;
	}

	/**
	 * Returns the first row with sincronizado = 0, or null when there is none. No ordering is
	 * given, so which unsynchronized row comes first is up to the database.
	 */
	public Despesa pesquisarNaoEnviado(boolean detalhes) throws DAOException {
		Despesa obj = null;
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder("sincronizado").append(" = ? ");
			String[] args = new String[]{ String.valueOf(0) };

			cursor = db.query(tabela, Despesa.COLUNAS, selection.toString(), args, null, null, null);

			if (cursor.moveToNext())
				obj = criarObjeto(cursor, detalhes);
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, tabela), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return obj;
	}

	public Double totalDespesa(Date data, TipoDespesa tipoDespesa) throws DAOException {
		Double total = 0.;
		Cursor cursor = null;

		try {
			// Sums valor over the day's window for one expense type. The result is read from
			// column 0 of the first row, and total stays 0 if no row comes back.
			StringBuilder selection = new StringBuilder("SELECT SUM(").append("valor").append(") ")
				.append(" FROM ").append("despesa")
				.append(" WHERE ").append("data")
				.append(" BETWEEN ? AND ? ")
				.append(" AND ").append("id_tipo_despesa").append(" = ? ");

			String[] args = new String[]{
				Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
				Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss"),
				String.valueOf(tipoDespesa.getId())
			};

			cursor = db.rawQuery(selection.toString(), args);

			if (cursor.moveToNext())
				total = cursor.getDouble(0);
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(tipoDespesa.getId())), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return total;
	}

	@Deprecated
	public int numeroDiarias(Date data) throws DAOException {
		throw new RuntimeException("Deprecated");
	}

	/**
	 * Returns the first expense whose id_foto matches the photo's id, or null when no expense
	 * references it.
	 */
	public Despesa pesquisar(Foto foto, boolean detalhes) throws DAOException {
		Despesa obj = null;
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder("id_foto").append(" = ? ");
			String[] args = new String[] {
				String.valueOf(foto.getId())
			};

			cursor = db.query(tabela, Despesa.COLUNAS, selection.toString(), args, null, null, null);

			if (cursor.moveToNext())
				obj = criarObjeto(cursor, detalhes);
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(foto.getId())), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return obj;
	}

	/**
	 * Lists the given day's expenses of the fixed type id below, each built with its city, photo
	 * and type loaded.
	 */
	public List<Despesa> listarDespesasDeOnibusDoDia(Date data) throws DAOException {
		List<Despesa> objects = new ArrayList<>();
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder("data").append(" BETWEEN ? AND ? ")
				.append(" AND ").append("id_tipo_despesa").append(" = ?");

			String[] args = new String[]{
				Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
				Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss"),
				String.valueOf(11) // Id do tipo de despesa "Onibus"
			};

			cursor = db.query(tabela, Despesa.COLUNAS, selection.toString(), args, null, null, null);

			while (cursor.moveToNext())
				objects.add(criarObjeto(cursor, true));
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(data, "dd/MM/yyyy")), e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return objects;
	}
}
