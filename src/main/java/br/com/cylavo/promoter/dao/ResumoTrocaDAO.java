/*
 * Maps ResumoTroca records to and from the resumo_troca SQLite table, using GenericoDAO's save,
 * delete and table-rebuild helpers. salvar flattens the object into ContentValues and first looks
 * the id up, so the parent save knows whether the row already exists. The three listing methods
 * query ResumoTroca.COLUNAS, ordered by the given column names, and build each row through
 * criarObjeto, skipping rows whose client can't be resolved. Every cursor is closed in a finally
 * block, and any failure surfaces as a DAOException with a localized message.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ResumoTroca;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ResumoTrocaDAO extends GenericoDAO<Integer, ResumoTroca> {
    public ResumoTrocaDAO(SQLiteDatabase db) {
        super("resumo_troca", db);
    }

    @Override
    public boolean salvar(ResumoTroca objeto) throws DAOException {
        ContentValues values = new ContentValues();

        values.put("_id", objeto.getId());
        // Dates are stored as yyyy-MM-dd text, the same pattern criarObjeto parses, so a saved
        // value reads back as the same day with any time of day dropped.
        values.put("data", Utils.formatarDate(objeto.getData(), "yyyy-MM-dd"));
        // getCliente() must be non-null here; only the client's id is stored, with razão social
        // and fantasia copied into this row alongside it.
        values.put("id_cliente", objeto.getCliente().getId());
        values.put("media_venda", objeto.getMediaVenda());
        values.put("media_troca", objeto.getMediaTroca());
        values.put("percentual", objeto.getPercentual());
        values.put("razao_social", objeto.getRazaoSociial());
        values.put("fantasia", objeto.getFantasia());

        // The flag passed to the parent salvar is true when pesquisar finds a row with this id, so
        // the parent can tell an existing record from a new one.
        return salvar(values, pesquisar(objeto.getId(), ResumoTroca.COLUNAS, false) != null);
    }

    @Override
    public boolean apagar(ResumoTroca objeto) throws DAOException {
        return apagar(String.valueOf(objeto.getId()), "resumo_troca");
    }

    @Override
    public List<ResumoTroca> listar(boolean completo, String... colunas) throws DAOException {
        Cursor cursor = null;

        try {
            final List<ResumoTroca> objetos = new ArrayList<>();
            cursor = db.query(tabela, ResumoTroca.COLUNAS, null, null, null, null, criarOrderBy(colunas));

            while (cursor.moveToNext()) {
                // criarObjeto returns null when a complete lookup finds no client, so such rows
                // are left out and the list can be shorter than the cursor.
                ResumoTroca resumoTroca = criarObjeto(cursor, completo);

                if(resumoTroca != null){
                    objetos.add(resumoTroca);
                }
            }

            return objetos;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists one client's summaries whose media_troca is above zero, using the same ordering and
     * null-skipping as listar.
     */
    public List<ResumoTroca> listarMediaTrocaMaiorZero(Cliente cliente, boolean completo, String... colunas) throws DAOException {
        Cursor cursor = null;

        try {
            final List<ResumoTroca> objetos = new ArrayList<>();
            StringBuilder selection = new StringBuilder();
            selection.append("id_cliente").append(" = ? ");
            selection.append(" AND ").append("media_troca").append(" > ? ");
            // The zero bound is passed as the string "0.0"; a null client id throws inside the try
            // and surfaces as a DAOException.
            String[] selectionArgs = {cliente.getId().toString(), String.valueOf(0d)};

            cursor = db.query(tabela, ResumoTroca.COLUNAS, selection.toString(), selectionArgs, null, null, criarOrderBy(colunas));

            while (cursor.moveToNext()) {
                ResumoTroca resumoTroca = criarObjeto(cursor, completo);

                if(resumoTroca != null){
                    objetos.add(resumoTroca);
                }
            }

            return objetos;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * limit goes into the query's LIMIT clause, e.g. "5" returns at most five rows, and null
     * applies no limit, as SQLiteDatabase.query defines.
     */
    public List<ResumoTroca> listar(Cliente cliente,boolean completo, String limit, String... colunas) throws DAOException {
        Cursor cursor = null;

        try {
            final List<ResumoTroca> objetos = new ArrayList<>();
            cursor = db.query(tabela, ResumoTroca.COLUNAS, "id_cliente = ?", new String[]{cliente.getId().toString()}, null, null, criarOrderBy(colunas), limit);

            while (cursor.moveToNext()) {
                ResumoTroca resumoTroca = criarObjeto(cursor, completo);

                if(resumoTroca != null){
                    objetos.add(resumoTroca);
                }
            }

            return objetos;
        } catch (Exception ex) {
            // Unlike the other listings, this error message also names the client by its razão
            // social.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, cliente.getRazaoSocial()), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(ResumoTroca.CREATE_TABLE);
    }

    @Override
    protected ResumoTroca criarObjeto(Cursor cursor, boolean completo) throws DAOException {
        ResumoTroca objeto = new ResumoTroca();

        // _id is read without checking its index, so every projection used with this method must
        // include that column.
        objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int indiceColuna = cursor.getColumnIndex("data");

        if (indiceColuna != -1) {
            objeto.setData(Utils.parseDate(cursor.getString(indiceColuna), "yyyy-MM-dd"));
        }

        indiceColuna = cursor.getColumnIndex("id_cliente");

        if (indiceColuna != -1) {
            // With completo, the full client is loaded through ClienteDAO and may come back null;
            // otherwise a Cliente holding only the id is built, so the discard below can only
            // happen in complete mode.
            if (completo) {
                objeto.setCliente(new ClienteDAO(db).pesquisar(cursor.getInt(indiceColuna), Cliente.COLUNAS, completo));
            } else {
                objeto.setCliente(new Cliente(cursor.getInt(indiceColuna)));
            }

            // Cliente não encontrado: o resumo é descartado
            if (objeto.getCliente() == null) {
                return null;
            }
        }

        // The remaining columns are optional: one missing from the cursor leaves the matching
        // field at its default.
        indiceColuna = cursor.getColumnIndex("media_venda");

        if (indiceColuna != -1) {
            objeto.setMediaVenda(cursor.getDouble(indiceColuna));
        }

        indiceColuna = cursor.getColumnIndex("media_troca");

        if (indiceColuna != -1) {
            objeto.setMediaTroca(cursor.getDouble(indiceColuna));
        }

        indiceColuna = cursor.getColumnIndex("percentual");

        if (indiceColuna != -1) {
            objeto.setPercentual(cursor.getDouble(indiceColuna));
        }

        indiceColuna = cursor.getColumnIndex("razao_social");

        if (indiceColuna != -1) {
            objeto.setRazaoSociial(cursor.getString(indiceColuna));
        }

        indiceColuna = cursor.getColumnIndex("fantasia");

        if (indiceColuna != -1) {
            objeto.setFantasia(cursor.getString(indiceColuna));
        }

        return objeto;
    }
}
