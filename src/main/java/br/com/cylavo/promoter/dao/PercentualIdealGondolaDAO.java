/*
 * Stores, per client and product family, an ideal shelf percentage in the percentual_ideal_gondola
 * table and rebuilds those records from cursors. Each read method runs a query, turns every row
 * into an object through criarObjeto and closes the cursor in a finally block. Any failure,
 * including one raised while building an object, is wrapped in a DAOException with a localized
 * message naming the table. criarObjeto either loads the client and family in full through their
 * own DAOs on the same database or leaves stubs holding only their ids.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.PercentualIdealGondola;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class PercentualIdealGondolaDAO
        extends GenericoDAO<Integer, PercentualIdealGondola> {

    public PercentualIdealGondolaDAO(SQLiteDatabase db) {
        super("percentual_ideal_gondola", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(PercentualIdealGondola.CREATE_TABLE);
    }

    @Override
    public boolean salvar(PercentualIdealGondola percentualIdealGondola) throws DAOException {
        ContentValues values = new ContentValues();
        values.put("_id", percentualIdealGondola.getId());
        values.put("id_cliente", percentualIdealGondola.getCliente().getId());
        values.put("id_familia", percentualIdealGondola.getFamilia().getId());
        values.put("percentual", percentualIdealGondola.getPercentual());
        // The lookup by the same _id decides the second argument of the generic save: true when a
        // row with this id is already stored, false otherwise.
        PercentualIdealGondola objetoNoBanco = pesquisar(percentualIdealGondola.getId(), PercentualIdealGondola.COLUNAS, false);
        return salvar(values, objetoNoBanco != null);
    }


    @Override
    public boolean apagar(PercentualIdealGondola percentualIdealGondola) throws DAOException {
        // Deletes by primary key, passing the id as text together with the table name.
        return apagar(String.valueOf(percentualIdealGondola.getId()), "percentual_ideal_gondola");
    }

    @Override
    public List<PercentualIdealGondola> listar(boolean carregarObjetosRelacionados, String... ordernarPor)
            throws DAOException {
        Cursor c = null;
        try {
            List<PercentualIdealGondola> retorno = new ArrayList<PercentualIdealGondola>();
            // No selection, so every row is returned, in the order built by criarOrderBy from the
            // given column names.
            c = db.query(tabela, PercentualIdealGondola.COLUNAS, null, null, null, null, criarOrderBy(ordernarPor));
            while (c.moveToNext()) {
                PercentualIdealGondola percentualIdealGondola = criarObjeto(c, carregarObjetosRelacionados);
                retorno.add(percentualIdealGondola);
            }
            return retorno;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected PercentualIdealGondola criarObjeto(Cursor c, boolean carregarObjetosRelacionados) throws DAOException {
        PercentualIdealGondola percentualIdealGondola = new PercentualIdealGondola();
        // _id is read without a presence check, so the cursor must always select it.
        percentualIdealGondola.setId(c.getInt(c.getColumnIndex("_id")));

        int idCliente = c.getColumnIndex("id_cliente");
        if (idCliente != -1) {
            // Full loading passes the flag on, so the client's own related objects are loaded too;
            // a projection without id_cliente leaves the client unset.
            if (carregarObjetosRelacionados) {
                ClienteDAO dao = new ClienteDAO(db);
                percentualIdealGondola.setCliente(dao.pesquisar(c.getInt(idCliente), Cliente.COLUNAS, carregarObjetosRelacionados));
            } else {
                percentualIdealGondola.setCliente(new Cliente(c.getInt(idCliente)));
            }
        }

        int idFamilia = c.getColumnIndex("id_familia");
        if (idFamilia != -1) {
            if (carregarObjetosRelacionados) {
                FamiliaDAO dao = new FamiliaDAO(db);
                percentualIdealGondola.setFamilia(dao.pesquisar(c.getInt(idFamilia), Familia.COLUNAS, carregarObjetosRelacionados));
            } else {
                percentualIdealGondola.setFamilia(new Familia(c.getInt(idFamilia)));
            }
        }

        int percentual = c.getColumnIndex("percentual");
        if (percentual != -1) {
            // Stored and read as an integer, so a saved 35 comes back as 35.
            percentualIdealGondola.setPercentual(c.getInt(percentual));
        }

        return percentualIdealGondola;
    }

    public List<PercentualIdealGondola> listar(Cliente cliente, boolean carregarObjetosRelacionados, String... ordernarPor) throws DAOException {
        Cursor c = null;
        try {
            List<PercentualIdealGondola> retorno = new ArrayList<PercentualIdealGondola>();
            // Filters by the client's id bound as a parameter, e.g. client 7 gives "id_cliente =
            // ?" with argument "7".
            StringBuilder where = new StringBuilder("id_cliente").append(" = ? ");
            String[] whereArgs = {String.valueOf(cliente.getId())};
            c = db.query(tabela, PercentualIdealGondola.COLUNAS, where.toString(), whereArgs, null, null, criarOrderBy(ordernarPor));
            while (c.moveToNext()) {
                PercentualIdealGondola percentualIdealGondola = criarObjeto(c, carregarObjetosRelacionados);
                retorno.add(percentualIdealGondola);
            }
            return retorno;
        } catch (Exception e) {
            // The message carries the table and the client id.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id,
                    tabela, String.valueOf(cliente.getId())), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean existe(Cliente cliente, Familia familia) throws DAOException {
        Cursor c = null;
        try {
            boolean retorno = false;
            String[] whereArgs = {String.valueOf(cliente.getId()), String.valueOf(familia.getId())};
            StringBuilder where = new StringBuilder();
            where.append("id_cliente").append(" = ? ");
            where.append("AND ").append("id_familia").append(" = ? ");
            // Matches on the client and family pair; the loop exits at the first row, so true
            // means at least one row exists.
            c = db.query(tabela, PercentualIdealGondola.COLUNAS, where.toString(), whereArgs, null, null, null);
            while (c.moveToNext()) {
                retorno = true;
                break;
            }
            return retorno;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id,
                    tabela, cliente.getId() + " " + familia.getId()), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public PercentualIdealGondola pesquisar(Cliente cliente, Familia familia, boolean carregarObjetosRelacionados) throws DAOException {
        Cursor c = null;
        try {
            String[] whereArgs = {String.valueOf(cliente.getId()), String.valueOf(familia.getId())};
            StringBuilder where = new StringBuilder();
            where.append("id_cliente").append(" = ? ");
            where.append("AND ").append("id_familia").append(" = ? ");
            c = db.query(tabela, PercentualIdealGondola.COLUNAS, where.toString(), whereArgs, null, null, null);
            // Only the first matching row is turned into an object; with no ORDER BY, which row
            // comes first is not fixed when the pair repeats. The finally block still closes the
            // cursor after this return.
            while (c.moveToNext()) {
                return criarObjeto(c, carregarObjetosRelacionados);
            }
            // No matching row gives null rather than an exception.
            return null;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id,
                    tabela, cliente.getId() + " " + familia.getId()), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
