/*
 * Keeps the links between products and clients in "produto_ruptura_cliente", each row holding one
 * product id and one client id. salvar and criarObjeto convert between rows and
 * ProdutoRupturaCliente objects, with completo choosing between a full Produto and Cliente read
 * through their DAOs and id-only objects. Besides the generic list, rows can be listed or deleted
 * per client, and existe checks whether a given product and client pair is already stored.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.ProdutoRupturaCliente;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ProdutoRupturaClienteDAO extends GenericoDAO<Integer, ProdutoRupturaCliente> {

    public ProdutoRupturaClienteDAO(SQLiteDatabase db) {
        super("produto_ruptura_cliente", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return super.recriarTabela(ProdutoRupturaCliente.CREATE_TABLE);
    }

    @Override
    public boolean salvar(ProdutoRupturaCliente produtoRupturaCliente) throws DAOException {
        // Both product and client must be set; their ids are read without a null check.
        ContentValues cv = new ContentValues();

        cv.put("_id", produtoRupturaCliente.getId());
        cv.put("id_produto", produtoRupturaCliente.getProduto().getId());
        cv.put("id_cliente", produtoRupturaCliente.getCliente().getId());

        // The flag is true when pesquisar finds a row with this id, looked up without loading
        // links.
        return super.salvar(cv, pesquisar(produtoRupturaCliente.getId(), ProdutoRupturaCliente.COLUNAS, false) != null);
    }

    @Override
    public boolean apagar(ProdutoRupturaCliente produtoRupturaCliente) throws DAOException {
        // Deletes by the id as text, passing the table name along.
        return super.apagar(String.valueOf(produtoRupturaCliente.getId()), "produto_ruptura_cliente");
    }

    /**
     * Deletes every row of the given client in one statement, binding the client id; any failure
     * becomes a DAOException with the localized delete message.
     */
    public boolean apagar(Cliente cliente) throws DAOException{
        try {
            StringBuilder where = new StringBuilder();
            where.append("id_cliente").append(" = ? ");

            String[] whereArgs = new String[]{
                    String.valueOf(cliente.getId())
            };

            long result = db.delete(tabela, where.toString(), whereArgs);
            return result != -1;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_apagar_id, tabela, String.valueOf(cliente.getId()));
            throw new DAOException(msg, ex);
        }
    }

    @Override
    public List<ProdutoRupturaCliente> listar(boolean completo, String... ordenacao) throws DAOException {
        Cursor cursor = null;
        try {
            List<ProdutoRupturaCliente> list = new ArrayList<>();
            // No filter: every row, ordered by what criarOrderBy builds from ordenacao.
            cursor = db.query(tabela, ProdutoRupturaCliente.COLUNAS, null, null, null, null, this.criarOrderBy(ordenacao));

            while (cursor.moveToNext()) {
                list.add(criarObjeto(cursor, completo));
            }
            return list;
        } catch (Exception ex) {
            // Errors surface as a DAOException with the localized list message; the cursor is
            // closed in finally.
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected ProdutoRupturaCliente criarObjeto(Cursor cursor, boolean completo) throws DAOException {
        ProdutoRupturaCliente rupturaCliente = new ProdutoRupturaCliente();

        // The _id index is not checked, so every cursor passed in must include _id.
        int idx = cursor.getColumnIndex("_id");
        rupturaCliente.setId(cursor.getInt(idx));

        idx = cursor.getColumnIndex("id_produto");
        if (idx != -1) {
            // With completo the full product is read through ProdutoDAO with the flag passed on,
            // one extra query per row; otherwise an id-only Produto is built.
            if (completo) {
                rupturaCliente.setProduto(new ProdutoDAO(db).pesquisar(cursor.getInt(idx), Produto.COLUNAS, completo));
            } else {
                rupturaCliente.setProduto(new Produto(cursor.getInt(idx)));
            }
        }

        idx = cursor.getColumnIndex("id_cliente");
        if (idx != -1) {
            if (completo) {
                // Same for the client: a full load through ClienteDAO or an id-only Cliente.
                rupturaCliente.setCliente(new ClienteDAO(db).pesquisar(cursor.getInt(idx), Cliente.COLUNAS, completo));
            } else {
                rupturaCliente.setCliente(new Cliente(cursor.getInt(idx)));
            }
        }

        return rupturaCliente;
    }

    /**
     * Only the rows of the given client, ordered by criarOrderBy(ordenacao); isCompleto works as
     * completo does in criarObjeto.
     */
    public List<ProdutoRupturaCliente> listar(Cliente cliente, boolean isCompleto, String... ordenacao) throws DAOException {
        Cursor cursor = null;
        try {
            List<ProdutoRupturaCliente> list = new ArrayList<>();

            StringBuilder condicao = new StringBuilder();
            condicao.append("id_cliente").append(" = ? ");

            String[] strings = new String[]{
                    String.valueOf(cliente.getId())
            };

            cursor = db.query(tabela, ProdutoRupturaCliente.COLUNAS, condicao.toString(),
                    strings, null, null, this.criarOrderBy(ordenacao));

            while (cursor.moveToNext()) {
                list.add(criarObjeto(cursor, isCompleto));
            }
            return list;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(cliente.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Selects only _id for the client and product pair and returns true as soon as one row exists;
     * nothing is mapped into objects.
     */
    public boolean existe(Produto produto, Cliente cliente) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ")
                    .append("_id")
                    .append(" FROM ")
                    .append("produto_ruptura_cliente")
                    .append(" WHERE ")
                    .append("id_cliente")
                    .append(" = ? ")
                    .append(" AND ")
                    .append("id_produto")
                    .append(" = ? ");

            // Argument order matches the placeholders: client id first, then product id.
            String[] strings = new String[]{
                    String.valueOf(cliente.getId()),
                    String.valueOf(produto.getId())
            };

            cursor = db.rawQuery(sql.toString(), strings);

            if(cursor.moveToNext()){
                return true;
            }

            return false;
        } catch (Exception ex) {
            // This error uses the generic list message, without the ids involved.
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
