/*
 * Maps rows of the "estoque_ideal" table to EstoqueIdeal objects; each row links a client and a
 * product to an ideal stock quantity. Writes build ContentValues from the model and check the id
 * first, so that the inherited salvar knows whether the row exists. Every read opens a cursor on
 * the shared database, converts rows through criarObjeto and closes the cursor in a finally block,
 * wrapping any failure in a DAOException with a localized message. Besides listing the whole
 * table, it lists the rows of one client and finds or tests the row for a client–product pair.
 * With completo true, client and product are loaded through their own DAOs on the same database.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.EstoqueIdeal;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class EstoqueIdealDAO extends GenericoDAO<Integer, EstoqueIdeal> {

    public EstoqueIdealDAO(SQLiteDatabase db) {
        super("estoque_ideal", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(EstoqueIdeal.CREATE_TABLE);
    }

    @Override
    public boolean salvar(EstoqueIdeal model) throws DAOException {
        ContentValues cv = new ContentValues();
        cv.put("_id",  model.getId());
        // Both getCliente() and getProduto() must be non-null, because their ids are read
        // directly.
        cv.put("id_cliente", model.getCliente().getId());
        cv.put("id_produto", model.getProduto().getId());
        cv.put("estoque_ideal", model.getEstoqueIdeal());

        // Existence is decided by _id alone, and the client–product pair is not consulted here;
        // existe(Cliente, Produto) checks the pair separately.
        boolean existe = pesquisar(model.getId(), EstoqueIdeal.COLUNAS, false) != null;
        return salvar(cv, existe);
    }

    @Override
    public boolean apagar(EstoqueIdeal model) throws DAOException {
        return apagar(String.valueOf(model.getId()), tabela);
    }

    @Override
    public List<EstoqueIdeal> listar(boolean completo, String... campos) throws DAOException {
        List<EstoqueIdeal> lista = null;
        Cursor c = null;
        try {
            lista = new ArrayList<>();
            String orderBy = criarOrderBy(campos);
            // No selection, so the whole table is read, sorted by whatever criarOrderBy builds
            // from campos.
            c = db.query(tabela, EstoqueIdeal.COLUNAS, null, null, null, null, orderBy);
            while (c.moveToNext()) {
                EstoqueIdeal estoqueIdeal = criarObjeto(c, completo);
                lista.add(estoqueIdeal);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return lista;
    }

    @Override
    protected EstoqueIdeal criarObjeto(Cursor c, boolean completo) throws DAOException {
        EstoqueIdeal estoqueIdeal = new EstoqueIdeal();
        // _id is read without the -1 check, so callers' projections must always contain it.
        estoqueIdeal.setId(c.getInt(c.getColumnIndex("_id")));

        int idx = c.getColumnIndex("id_cliente");
        if (idx != -1) {
            // With completo, each row triggers a ClienteDAO lookup and a ProdutoDAO lookup, both
            // passing completo on; otherwise placeholder objects carry only the ids.
            if (completo) {
                ClienteDAO dao = new ClienteDAO(db);
                Cliente cliente = dao.pesquisar(c.getInt(idx), Cliente.COLUNAS, completo);
                estoqueIdeal.setCliente(cliente);
            } else {
                estoqueIdeal.setCliente(new Cliente(c.getInt(idx)));
            }
        }

        idx = c.getColumnIndex("id_produto");
        if (idx != -1) {
            if (completo) {
                ProdutoDAO dao = new ProdutoDAO(db);
                Produto produto = dao.pesquisar(c.getInt(idx), Produto.COLUNAS, completo);
                estoqueIdeal.setProduto(produto);
            } else {
                estoqueIdeal.setProduto(new Produto(c.getInt(idx)));
            }
        }

        idx = c.getColumnIndex("estoque_ideal");
        if (idx != -1) {
            // When the column is absent, the quantity is left at whatever EstoqueIdeal holds by
            // default.
            estoqueIdeal.setEstoqueIdeal(c.getInt(idx));
        }

        return estoqueIdeal;
    }

    public List<EstoqueIdeal> listar(Cliente cliente, boolean completo, String... campos) throws DAOException {
        List<EstoqueIdeal> lista = null;
        Cursor c = null;
        try {
            lista = new ArrayList<>();
            String orderBy = criarOrderBy(campos);

            // The client id is bound as a ? argument rather than concatenated into the SQL; for
            // client id 7, whereArgs is {"7"} and only rows with id_cliente = 7 come back.
            StringBuilder where = new StringBuilder("id_cliente").append(" = ? ");
            String[] whereArgs = new String[]{String.valueOf(cliente.getId())};

            c = db.query(tabela, EstoqueIdeal.COLUNAS, where.toString(), whereArgs, null, null, orderBy);
            while (c.moveToNext()) {
                EstoqueIdeal estoqueIdeal = criarObjeto(c, completo);
                lista.add(estoqueIdeal);
            }
        } catch (Exception e) {
            // The error message includes the client id, so a failed per-client listing can be told
            // apart from a full listing.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(cliente.getId())), e);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return lista;
    }

    public boolean existe(Cliente cliente, Produto produto) throws DAOException {
        boolean existe = false;
        Cursor c = null;
        try {
            String[] whereArgs = new String[]{String.valueOf(cliente.getId()), String.valueOf(produto.getId())};

            // moveToNext returns true when at least one row matches the pair; the column values
            // themselves are never read.
            c = db.query(tabela, EstoqueIdeal.COLUNAS, "id_cliente = ? AND id_produto = ? ", whereArgs, null, null, null);
            existe = c.moveToNext();
        } catch (Exception e) {
            // The reported key joins both ids with a space; client 3 and product 12 give "3 12".
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, cliente.getId() + " " + produto.getId()), e);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return existe;
    }

    public EstoqueIdeal pesquisar(Cliente cliente, Produto produto, boolean completo) throws DAOException {
        EstoqueIdeal estoqueIdeal = null;
        Cursor c = null;
        try {
            String[] whereArgs = new String[]{String.valueOf(cliente.getId()), String.valueOf(produto.getId())};
            c = db.query(tabela, EstoqueIdeal.COLUNAS, "id_cliente = ? AND id_produto = ? ", whereArgs, null, null, null);
            // Only the first matching row is converted, so further rows for the same pair are
            // ignored, and null is returned when none match.
            if (c.moveToNext()) {
                estoqueIdeal = criarObjeto(c, completo);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, cliente.getId() + " " + produto.getId()), e);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return estoqueIdeal;
    }
}
