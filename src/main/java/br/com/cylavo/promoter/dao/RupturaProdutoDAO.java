/*
 * Stores and queries per-product stock-out records for a route in the SQLite table
 * "ruptura_produto", relying on the inherited GenericoDAO helpers. Dates are written and read as
 * text in the "yyyy-MM-dd" format, and the synchronization flag is stored as 1 or 0. criarObjeto
 * maps each row and, when carregar is true, loads the Roteiro, MotivoRuptura and Produto through
 * their own DAOs; otherwise it fills objects that hold only the id. The listing methods differ
 * only in their filter and order.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RupturaProduto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RupturaProdutoDAO extends GenericoDAO<Integer, RupturaProduto> {

	public RupturaProdutoDAO(SQLiteDatabase db) {
		super("ruptura_produto", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(RupturaProduto.CREATE_TABLE);
	}

	@Override
	public boolean salvar(RupturaProduto rupturaProduto) throws DAOException {
		ContentValues dados = new ContentValues();
		dados.put("_id", rupturaProduto.getId());
		dados.put("id_roteiro", rupturaProduto.getRoteiro().getId());
		dados.put("data" , Utils.formatarDate(rupturaProduto.getData(), "yyyy-MM-dd"));
		dados.put("id_motivo_ruptura", rupturaProduto.getMotivoRuptura().getId());
		dados.put("id_produto", rupturaProduto.getProduto().getId());
		dados.put("sincronizado", rupturaProduto.getSincronizado() ? 1 : 0);
	
		// The update flag is true when a row with this id already exists.
		if (salvar(dados, pesquisar(rupturaProduto.getId(), RupturaProduto.COLUNAS, false) != null)) {
			// Copies whatever _id the values hold after the save back onto the object, so any
			// change the inherited salvar makes to it reaches the caller.
			if (dados.containsKey("_id")) {
				rupturaProduto.setId(dados.getAsLong("_id").intValue());
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean apagar(RupturaProduto rupturaProduto) throws DAOException {
		return apagar(String.valueOf(rupturaProduto.getId()), "ruptura_produto");
	}

	/**
	 * Removes every record of the route at once.
	 */
	public boolean apagar(Roteiro roteiro) throws DAOException {
		try {
			String[] parametros = new String[] { String.valueOf(roteiro.getId()) };

			long retorno = db.delete(tabela, "id_roteiro = ? ", parametros);

			// SQLiteDatabase.delete returns the number of rows removed, so zero matching rows
			// still yields true.
			return retorno != -1;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_apagar_id
					, tabela
					, String.valueOf(roteiro.getId())), e);
		}
	}

	@Override
	public List<RupturaProduto> listar(boolean carregar, String... campos) throws DAOException {
		Cursor cursor = null;
		
		List<RupturaProduto> produtos = null; 

		try {
			produtos = new ArrayList<RupturaProduto>();
			
			cursor = db
					.query(tabela, RupturaProduto.COLUNAS, null, null, null, null, criarOrderBy(campos));

			while (cursor.moveToNext()) {
				produtos.add(criarObjeto(cursor, carregar));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return produtos;
	}

	@Override
	protected RupturaProduto criarObjeto(Cursor cursor, boolean carregar) throws DAOException {
		RupturaProduto rupturaProduto = new RupturaProduto();
		
		int indice = cursor.getColumnIndex("_id");
		rupturaProduto.setId(cursor.getInt(indice));
		
		indice = cursor.getColumnIndex("id_roteiro");

		if (indice != -1) {
			if (carregar) {
				rupturaProduto.setRoteiro(new RoteiroDAO(db).pesquisar(cursor.getInt(indice)
						, Roteiro.COLUNAS
						, carregar));
			} else {
				rupturaProduto.setRoteiro(new Roteiro(cursor.getInt(indice)));
			}
		}

		indice = cursor.getColumnIndex("data");

		if (indice != -1) {
			// Parses the text stored by salvar back into a date with the same pattern.
			rupturaProduto.setData(Utils.parseDate(cursor.getString(indice)
					, "yyyy-MM-dd"));
		}

		indice = cursor.getColumnIndex("id_motivo_ruptura");

		if (indice != -1) {
			if (carregar) {
				rupturaProduto.setMotivoRuptura(new MotivoRupturaDAO(db).pesquisar(cursor.getInt(indice)
						, MotivoRuptura.COLUNAS
						, carregar));
			} else {
				rupturaProduto.setMotivoRuptura(new MotivoRuptura(cursor.getInt(indice)));
			}
		}
		
		indice = cursor.getColumnIndex("id_produto");

		if (indice != -1) {
			if (carregar) {
				rupturaProduto.setProduto(new ProdutoDAO(db).pesquisar(cursor.getInt(indice)
						, Produto.COLUNAS
						, carregar));
			} else {
				rupturaProduto.setProduto(new Produto(cursor.getInt(indice)));
			}
		}
		
		indice = cursor.getColumnIndex("sincronizado");

		if (indice != -1) {
			rupturaProduto.setSincronizado(cursor.getInt(indice) == 0 ? Boolean.FALSE : Boolean.TRUE);
		}

		return rupturaProduto;
	}

	/**
	 * Returns the records whose sincronizado column is 0, ordered by ascending _id.
	 */
	public List<RupturaProduto> listarNaoEnviado(boolean carregar) throws DAOException {
		Cursor cursor = null;

		List<RupturaProduto> rupturasProduto = null;

		try {
			rupturasProduto = new ArrayList<RupturaProduto>();

			cursor = db.query(tabela, RupturaProduto.COLUNAS
					, "sincronizado = ? "
					, new String[] { String.valueOf(0) }
					, null, null, "_id");

			while (cursor.moveToNext()) {
				rupturasProduto.add(criarObjeto(cursor, carregar));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rupturasProduto;
	}

	/**
	 * Returns all records of one route, in no set order.
	 */
	public List<RupturaProduto> listar(Roteiro roteiro
			, boolean carregar) throws DAOException {
		
		Cursor cursor = null;

		List<RupturaProduto> rupturasProduto = null;

		try {
			rupturasProduto = new ArrayList<RupturaProduto>();

			cursor = db.query(tabela, RupturaProduto.COLUNAS
					, "id_roteiro = ? "
					, new String[] { String.valueOf(roteiro.getId()) }, null, null, null);

			while (cursor.moveToNext()) {
				rupturasProduto.add(criarObjeto(cursor, carregar));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id
					, tabela
					, String.valueOf(roteiro.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return rupturasProduto;
	}
}
