/*
 * Stores and reads links between a client and a product in the mix_cliente table through the
 * GenericoDAO base, which holds the table name and database handle and supplies the generic save,
 * delete, lookup, ordering and recreate helpers. salvar looks the row up by id first to choose
 * between insert and update. listar and the base lookup both build each object through
 * criarObjeto, which either loads the full client and product through their own DAOs or fills in
 * only their ids. existe reports whether any row references a given client.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.MixCliente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO que faz o gerenciamento de acesso a ClienteHasProduto, para verificacao da existencia de mix ou nao.
 */
public class MixClienteDAO extends GenericoDAO<Integer, MixCliente> {

	public MixClienteDAO(SQLiteDatabase db) {
		super("mix_cliente", db);
	}

	@Override
	public boolean salvar(MixCliente mixCliente) throws DAOException {
		ContentValues cv = new ContentValues();

		cv.put("_id", mixCliente.getId());
		cv.put("id_cliente", mixCliente.getCliente().getId());
		cv.put("id_produto", mixCliente.getProduto().getId());

		// A row with the same id makes the base salvar update instead of insert; foreign objects
		// are not loaded because only the row's existence matters here.
		MixCliente existente = pesquisar(mixCliente.getId(), MixCliente.COLUNAS, false);

		boolean isAtualizar = existente != null;

		return salvar(cv, isAtualizar);
	}

	@Override
	public boolean apagar(MixCliente mixCliente) throws DAOException {
		return apagar(String.valueOf(mixCliente.getId()), "mix_cliente");
	}

	@Override
	public List<MixCliente> listar(boolean isCarregarObjetosEstrangeiros, String... camposOrdenar) throws DAOException {
		List<MixCliente> entidades = null;

		Cursor cursor = null;

		try {
			entidades = new ArrayList<MixCliente>();

			// No selection is given, so every row is read; criarOrderBy turns the given field
			// names into the ORDER BY clause.
			cursor = db.query(tabela, MixCliente.COLUNAS, null, null, null, null, criarOrderBy(camposOrdenar));

			while (cursor.moveToNext()) {
				entidades.add(criarObjeto(cursor, isCarregarObjetosEstrangeiros));
			}

		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entidades;
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(MixCliente.CREATE_TABLE);
	}

	@Override
	protected MixCliente criarObjeto(Cursor cursor, boolean isCarregarObjetosEstrangeiros) throws DAOException {
		MixCliente mixCliente = new MixCliente();

		mixCliente.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int indexCol = cursor.getColumnIndex("id_cliente");

		// getColumnIndex returns -1 when the query did not select the column, so the client is set
		// only when its id column is present.
		if (indexCol != -1) {
			if (isCarregarObjetosEstrangeiros) {
				mixCliente.setCliente(new ClienteDAO(db).pesquisar(cursor.getInt(indexCol), Cliente.COLUNAS, isCarregarObjetosEstrangeiros));
			} else {
				// Without foreign loading, a Cliente holding only its id is set, which avoids one
				// extra query per row.
				mixCliente.setCliente(new Cliente(Integer.valueOf(cursor.getInt(indexCol))));
			}
		}

		indexCol = cursor.getColumnIndex("id_produto");

		if (indexCol != -1) {
			if (isCarregarObjetosEstrangeiros) {
				mixCliente.setProduto(new ProdutoDAO(db).pesquisar(cursor.getInt(indexCol), Produto.COLUNAS, isCarregarObjetosEstrangeiros));
			} else {
				mixCliente.setProduto(new Produto(Integer.valueOf(cursor.getInt(indexCol))));
			}
		}

		return mixCliente;
	}

	/**
	 * Verifica a existencia de mix para um cliente
	 * 
	 * @throws DAOException
	 */
	public boolean existe(Cliente cliente) throws DAOException {
		Cursor cursor = null;
		boolean res = false;

		try {
			String selection = "id_cliente" + " = ? ";
			String[] args = new String[] { String.valueOf(cliente.getId()) };

			cursor = db.query(tabela, MixCliente.COLUNAS, selection, args, null, null, null);

			// moveToNext is true only if at least one row matched, so a single mix row for the
			// client gives true; no column values are read.
			res = cursor.moveToNext();

		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(cliente.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return res;
	}
}
