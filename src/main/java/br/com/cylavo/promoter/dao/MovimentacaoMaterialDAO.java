/*
 * Stores material movement records in the SQLite table "movimentacao_material" and keeps their
 * photo links in the join table "movimentacao_material_has_foto". Saving writes the movement row,
 * inserting or updating depending on whether its id already exists, and then adds any photo links
 * that are missing. Deleting removes the links before the row. Every read path runs a query and
 * passes each cursor row to criarObjeto, which maps the columns, can load client and material
 * through their own DAOs, and fetches photos through the join table. Dates are stored as text in
 * "yyyy-MM-dd HH:mm:ss", so any date lookup must use that same pattern.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO keyed by Integer ids. Most reads go through criarObjeto, so a schema change usually means
 * editing salvar, criarObjeto and the explicit column list in pesquisar(Foto, ...).
 */
public class MovimentacaoMaterialDAO extends GenericoDAO<Integer, MovimentacaoMaterial> {

	public MovimentacaoMaterialDAO(SQLiteDatabase db) {
		super("movimentacao_material", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		// The && short-circuits, so the photo join table is only rebuilt when rebuilding the main
		// table returned true.
		boolean apagou = recriarTabela(MovimentacaoMaterial.CREATE_TABLE);
		return apagou && recriarTabela(MovimentacaoMaterial.MovimentacaoMaterialFoto.CREATE_TABLE);
	}

	@Override
	public boolean salvar(MovimentacaoMaterial movimentacao) throws DAOException {
		ContentValues content = new ContentValues();
		content.put("_id", movimentacao.getId());
		// With no client, id_cliente is left out of the values. An update then keeps the stored
		// value, and an insert leaves the column to its default, which is what
		// listarComOuSemClientes(false, ...) looks for with IS NULL.
		if (movimentacao.getCliente() != null) {
			content.put("id_cliente", movimentacao.getCliente().getId());
		}
		// The material is dereferenced without a null check, so a movement must have a material
		// before it is saved.
		content.put("id_material_merchandising",
				movimentacao.getMaterialMerchandising().getId());
		// Same pattern that criarObjeto parses and the date lookups format, so saved and searched
		// dates compare as equal strings.
		content.put("data_movimentacao",
				Utils.formatarDate(movimentacao.getDataMovimentacao(), "yyyy-MM-dd HH:mm:ss"));
		content.put("data_envio",
				Utils.formatarDate(movimentacao.getDataEnvio(), "yyyy-MM-dd HH:mm:ss"));
		content.put("data_cancelamento",
				Utils.formatarDate(movimentacao.getDataCancelamento(), "yyyy-MM-dd HH:mm:ss"));
		content.put("data_exposicao",
				Utils.formatarDate(movimentacao.getDataExposicao(), "yyyy-MM-dd HH:mm:ss"));
		content.put("quantidade_movimentada", movimentacao.getQuantidadeMovimentada());
		content.put("quantidade_enviada", movimentacao.getQuantidadeEnviada());
		content.put("quantidade_minima_foto", movimentacao.getQuantidadeMinimaFoto());
		content.put("motivo_cancelamento", movimentacao.getMotivoCancelamento());
		content.put("sincronizado", movimentacao.getSincronizado());
		content.put("quantidade_estoque_promotor", movimentacao.getQuantidadeEstoquePromotor());

		// Insert versus update is decided by a lookup on the same id, with references off so no
		// client, material or photo loads are triggered beyond what criarObjeto itself does.
		boolean atualizar = (this.pesquisar(movimentacao.getId(), MovimentacaoMaterial.COLUNAS, false) != null);
		boolean salvou = this.salvar(content, atualizar);
		if (!salvou) {
			return false;
		}
		// The photo links below use the movement id read back from the values after the generic
		// save.
		if (content.containsKey("_id")) {
			movimentacao.setId(content.getAsLong("_id").intValue());
		}

		// Salva as fotos tiradas para a movimentação
		if ((movimentacao.getFotos() != null) && (!movimentacao.getFotos().isEmpty())) {
			for (Foto foto : movimentacao.getFotos()) {

				String[] argumentos = { String.valueOf(movimentacao.getId()), String.valueOf(foto.getId()) };

				StringBuilder where = new StringBuilder();
				where.append("id_movimentacao_material").append(" = ? ");
				where.append(" AND ");
				where.append("id_foto").append(" = ? ");

				Cursor cursor = null;
				try {
					cursor = this.db.query("movimentacao_material_has_foto",
							MovimentacaoMaterial.MovimentacaoMaterialFoto.COLUNAS,
							where.toString(), argumentos, null, null, null);
					// An existing link for this movement and photo is skipped, so saving the same
					// movement twice does not duplicate link rows.
					if (cursor.getCount() != 0) {
						continue;
					}

					ContentValues contentFoto = new ContentValues();
					contentFoto.put("id_movimentacao_material", movimentacao.getId());
					contentFoto.put("id_foto", foto.getId());

					// SQLiteDatabase.insert returns -1 on failure. Returning false then leaves the
					// movement row and any links already inserted in this call in place.
					salvou = (this.db.insert("movimentacao_material_has_foto", null, contentFoto) != -1);
					if (!salvou) {
						return false;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}

		// This is true here: either the main save succeeded and there were no new links, or the
		// last link insert succeeded.
		return salvou;
	}

	@Override
	public boolean apagar(MovimentacaoMaterial movimentacao) throws DAOException {
		String[] args = new String[1];
		args[0] = String.valueOf(movimentacao.getId());
		// Links are removed first so no link rows point at a deleted movement. The count returned
		// by this delete is not checked, so the result comes only from the generic delete below.
		this.db.delete("movimentacao_material_has_foto", "id_movimentacao_material" + " = ? ",
				args);

		return this.apagar(String.valueOf(movimentacao.getId()), "movimentacao_material");
	}

	@Override
	public List<MovimentacaoMaterial> listar(boolean trazerReferencias, String... ordenacao) throws DAOException {
		Cursor cursor = null;
		try {
			List<MovimentacaoMaterial> resultado = new ArrayList<MovimentacaoMaterial>();

			// Reads the whole table. criarOrderBy turns the optional column names into the ORDER
			// BY clause.
			cursor = this.db.query(this.tabela, MovimentacaoMaterial.COLUNAS, null, null, null, null,
					this.criarOrderBy(ordenacao));

			while (cursor.moveToNext()) {
				MovimentacaoMaterial objeto = this.criarObjeto(cursor, trazerReferencias);
				resultado.add(objeto);

			}
			return resultado;
		} catch (Exception erro) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
			throw new DAOException(mensagem, erro);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected MovimentacaoMaterial criarObjeto(Cursor cursor, boolean trazerReferencias) throws DAOException {
		MovimentacaoMaterial movimentacao = new MovimentacaoMaterial();
		// Only _id is read without an index check. Every other column is checked against -1, so
		// callers may supply a cursor with fewer columns.
		movimentacao.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int indexIdCliente = cursor.getColumnIndex("id_cliente");
		// A NULL or 0 id_cliente leaves the client null. With references off, only an id-only
		// Cliente is attached instead of a loaded one.
		if ((indexIdCliente != -1) && (cursor.getInt(indexIdCliente) != 0)) {
			if (trazerReferencias) {
				ClienteDAO clienteDAO = new ClienteDAO(this.db);
				movimentacao.setCliente(clienteDAO.pesquisar(cursor.getInt(indexIdCliente), Cliente.COLUNAS,
						trazerReferencias));
			} else {
				movimentacao.setCliente(new Cliente(Integer.valueOf(cursor.getInt(indexIdCliente))));
			}
		}
		int indexIdMaterial = cursor.getColumnIndex("id_material_merchandising");
		// Unlike the client, there is no zero check here, so a material object is always attached
		// when the column is present.
		if (indexIdMaterial != -1) {
			if (trazerReferencias) {
				MaterialMerchandisingDAO materialDAO = new MaterialMerchandisingDAO(this.db);
				movimentacao.setMaterialMerchandising(materialDAO.pesquisar(cursor.getInt(indexIdMaterial),
						MaterialMerchandising.COLUNAS, trazerReferencias));
			} else {
				movimentacao.setMaterialMerchandising(
						new MaterialMerchandising(Integer.valueOf(cursor.getInt(indexIdMaterial))));
			}
		}

		int indexDataMovimentacao = cursor.getColumnIndex("data_movimentacao");
		if (indexDataMovimentacao != -1) {
			// Parsed with the same pattern salvar writes.
			movimentacao.setDataMovimentacao(Utils.parseDate(cursor.getString(indexDataMovimentacao),
					"yyyy-MM-dd HH:mm:ss"));
		}

		int indexDataEnvio = cursor.getColumnIndex("data_envio");
		if (indexDataEnvio != -1) {
			movimentacao.setDataEnvio(Utils.parseDate(cursor.getString(indexDataEnvio), "yyyy-MM-dd HH:mm:ss"));
		}

		int indexDataCancelamento = cursor.getColumnIndex("data_cancelamento");
		if (indexDataCancelamento != -1) {
			movimentacao.setDataCancelamento(Utils.parseDate(cursor.getString(indexDataCancelamento),
					"yyyy-MM-dd HH:mm:ss"));
		}

		int indexDataExposicao = cursor.getColumnIndex("data_exposicao");
		if (indexDataExposicao != -1) {
			movimentacao.setDataExposicao(Utils.parseDate(cursor.getString(indexDataExposicao),
					"yyyy-MM-dd HH:mm:ss"));
		}

		int indexQtdMovimentada = cursor.getColumnIndex("quantidade_movimentada");
		if (indexQtdMovimentada != -1) {
			movimentacao.setQuantidadeMovimentada(cursor.getInt(indexQtdMovimentada));
		}

		int indexQtdEnviada = cursor.getColumnIndex("quantidade_enviada");
		if (indexQtdEnviada != -1) {
			movimentacao.setQuantidadeEnviada(cursor.getInt(indexQtdEnviada));
		}

		int indexQtdMinimaFoto = cursor.getColumnIndex("quantidade_minima_foto");
		if (indexQtdMinimaFoto != -1) {
			movimentacao.setQuantidadeMinimaFoto(cursor.getInt(indexQtdMinimaFoto));
		}

		int indexMotivoCancelamento = cursor.getColumnIndex("motivo_cancelamento");
		if (indexMotivoCancelamento != -1) {
			movimentacao.setMotivoCancelamento(cursor.getString(indexMotivoCancelamento));
		}

		int indexQtdEstoque = cursor.getColumnIndex("quantidade_estoque_promotor");
		if (indexQtdEstoque != -1) {
			movimentacao.setQuantidadeEstoquePromotor(cursor.getInt(indexQtdEstoque));
		}

		int indexSincronizado = cursor.getColumnIndex("sincronizado");
		if (indexSincronizado != -1) {
			// Any nonzero stored value maps to TRUE, and 0 maps to FALSE.
			movimentacao.setSincronizado(cursor.getInt(indexSincronizado) == 0 ? Boolean.FALSE : Boolean.TRUE);
		}

		// Pesquisa as fotos da movimentação pelo id na tabela de referência
		Cursor cursorFoto = null;
		// Photos are loaded even when trazerReferencias is false, costing one FotoDAO lookup per
		// linked photo for every row mapped.
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("id_movimentacao_material");
			query.append(", ");
			query.append("id_foto");
			query.append(" FROM ");
			query.append("movimentacao_material_has_foto");
			query.append(" WHERE ");
			query.append("id_movimentacao_material");
			query.append(" = ? ");

			String[] argumentos = { String.valueOf(movimentacao.getId()) };

			cursorFoto = this.db.rawQuery(query.toString(), argumentos);
			// Setting a new list first means a movement with no links gets an empty list rather
			// than null.
			movimentacao.setFotos(new ArrayList<Foto>());

			while (cursorFoto.moveToNext()) {
				// Column 1 of the SELECT is id_foto. The flag is passed on, so each photo may load
				// its own references too.
				movimentacao.getFotos().add(
						new FotoDAO(this.db).pesquisar(Integer.valueOf(cursorFoto.getInt(1)), Foto.COLUNAS,
								trazerReferencias));
			}
		} catch (Exception erro) {
			// Any failure while reading photos is reported as a lookup failure for this movement
			// id.
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, this.tabela,
					String.valueOf(movimentacao.getId()));
			throw new DAOException(mensagem, erro);
		} finally {
			if (cursorFoto != null) {
				cursorFoto.close();
			}
		}

		return movimentacao;
	}

	public List<MovimentacaoMaterial> listarNaoEnviado(boolean trazerReferencias) throws DAOException {
		Cursor cursor = null;
		try {
			List<MovimentacaoMaterial> resultado = new ArrayList<MovimentacaoMaterial>();

			// The value 0 matches movements that are not yet synchronized, which salvar stores
			// from getSincronizado.
			String where = "sincronizado" + " = ? ";
			String[] valores = { String.valueOf(0) };
			// The orderBy argument carries the LIMIT, so this returns at most 10 unsynchronized
			// rows with the lowest ids. Callers sending in batches call it again after marking
			// rows as synced.
			String limit = "_id" + " LIMIT 10";

			cursor = this.db.query(this.tabela, MovimentacaoMaterial.COLUNAS, where, valores, null, null, limit);

			while (cursor.moveToNext()) {
				MovimentacaoMaterial objeto = this.criarObjeto(cursor, trazerReferencias);
				resultado.add(objeto);

			}
			return resultado;
		} catch (Exception erro) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
			throw new DAOException(mensagem, erro);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * All three columns must match exactly, and the date is compared as formatted text. Because
	 * "id_cliente = ?" never matches NULL, movements without a client are never found here. Only
	 * the first matching row is returned, or null when none match.
	 */
	public MovimentacaoMaterial pesquisar(MaterialMerchandising material, Cliente cliente, Date dataMovimentacao,
			boolean trazerReferencias) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder where = new StringBuilder();
			where.append("id_material_merchandising").append(" = ? ");
			where.append(" AND ").append("id_cliente").append(" = ? ");
			where.append(" AND ").append("data_movimentacao").append(" = ? ");

			String[] argumentos = { String.valueOf(material.getId()), String.valueOf(cliente.getId()),
					Utils.formatarDate(dataMovimentacao, "yyyy-MM-dd HH:mm:ss") };

			cursor = this.db.query(this.tabela, MovimentacaoMaterial.COLUNAS, where.toString(), argumentos, null, null,
					null);
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, trazerReferencias);
			}
			return null;
		} catch (Exception erro) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, this.tabela,
					String.valueOf(material.getId()));
			throw new DAOException(mensagem, erro);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * No client condition is applied, so a movement for any client, or for none, can match. Only
	 * the first row the query yields is returned.
	 */
	public MovimentacaoMaterial pesquisar(MaterialMerchandising material, Date dataMovimentacao,
			boolean trazerReferencias) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder where = new StringBuilder();
			where.append("id_material_merchandising").append(" = ? ");
			where.append(" AND ").append("data_movimentacao").append(" = ? ");

			String[] argumentos = { String.valueOf(material.getId()),
					Utils.formatarDate(dataMovimentacao, "yyyy-MM-dd HH:mm:ss") };

			cursor = this.db.query(this.tabela, MovimentacaoMaterial.COLUNAS, where.toString(), argumentos, null, null,
					null);
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, trazerReferencias);
			}
			return null;
		} catch (Exception erro) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, this.tabela,
					String.valueOf(material.getId()));
			throw new DAOException(mensagem, erro);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * comCliente chooses between IS NOT NULL and IS NULL on id_cliente, so no bound arguments are
	 * needed.
	 */
	public List<MovimentacaoMaterial> listarComOuSemClientes(boolean comCliente, boolean trazerReferencias,
			String... ordenacao) throws DAOException {
		Cursor cursor = null;
		try {
			List<MovimentacaoMaterial> resultado = new ArrayList<MovimentacaoMaterial>();

			StringBuilder where = null;
			if (comCliente) {
				where = new StringBuilder("id_cliente").append(" IS NOT NULL");
			} else {
				where = new StringBuilder("id_cliente").append(" IS NULL");
			}

			cursor = this.db.query(this.tabela, MovimentacaoMaterial.COLUNAS, where.toString(), null, null, null,
					this.criarOrderBy(ordenacao));

			while (cursor.moveToNext()) {
				MovimentacaoMaterial objeto = this.criarObjeto(cursor, trazerReferencias);
				resultado.add(objeto);

			}
			return resultado;
		} catch (Exception erro) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, this.tabela, "Movimentação");
			throw new DAOException(mensagem, erro);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public MovimentacaoMaterial pesquisar(Foto foto, boolean trazerReferencias) throws DAOException {
		Cursor cursor = null;
		try {
			// Columns are listed by name so that criarObjeto finds them with getColumnIndex. Only
			// movement columns are selected, not the join columns.
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append("_id").append(", ");
			sql.append("id_cliente").append(", ");
			sql.append("id_material_merchandising").append(", ");
			sql.append("data_movimentacao").append(", ");
			sql.append("data_envio").append(", ");
			sql.append("data_cancelamento").append(", ");
			sql.append("data_exposicao").append(", ");
			sql.append("quantidade_movimentada").append(", ");
			sql.append("quantidade_enviada").append(", ");
			sql.append("quantidade_minima_foto").append(", ");
			sql.append("motivo_cancelamento").append(", ");
			sql.append("quantidade_estoque_promotor").append(", ");
			sql.append("sincronizado");
			sql.append(" FROM ");
			sql.append("movimentacao_material").append(" m ");
			sql.append(" INNER JOIN ").append("movimentacao_material_has_foto").append(" mf ");
			// Join da tabela movimentacaoMaterial com a movimentacaoMaterialFoto
			sql.append(" ON ").append("m." + "_id").append(" = ");
			sql.append(" mf.").append("id_movimentacao_material");

			sql.append(" WHERE ");
			// The link table restricts the result to movements tied to this photo. Only the first
			// one is returned, or null when the photo has no link.
			sql.append("id_foto").append(" = ? ");

			String[] argumentos = { String.valueOf(foto.getId()) };

			// criarObjeto runs its own photo query for the movement it builds, which happens while
			// this cursor is still open.
			cursor = this.db.rawQuery(sql.toString(), argumentos);
			if (cursor.moveToNext()) {
				return this.criarObjeto(cursor, trazerReferencias);
			}
			return null;
		} catch (Exception erro) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, this.tabela,
					String.valueOf(foto.getId()));
			throw new DAOException(mensagem, erro);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
