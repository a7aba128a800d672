/*
 * Maps rows of the "planograma" table to Planograma objects and back, on top of the generic DAO
 * base. Writes go through ContentValues, with the date stored as yyyy-MM-dd text and the linked
 * supplier and family stored only by id. Every read path passes cursor rows to criarObjeto, where
 * the completo flag decides whether the linked Fornecedor and Familia are loaded through their own
 * DAOs or kept as id-only objects. Supplier and family queries can be narrowed to one client by
 * matching the clientes column, and the tem... methods run the same queries to answer yes or no.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Planograma;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys are Integer ids; the table name given to the base is the tabela used in the queries and
 * error messages below.
 */
public class PlanogramaDAO extends GenericoDAO<Integer, Planograma> {

    public PlanogramaDAO(SQLiteDatabase db) {
        super("planograma", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        // The table is rebuilt from the DDL held in Planograma.CREATE_TABLE.
        return super.recriarTabela(Planograma.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Planograma planograma) throws DAOException {
        // Supplier, family and clientes are put only when set, so an unset link leaves its key out
        // of the values instead of writing it.
        ContentValues cv = new ContentValues();

        cv.put("_id", planograma.getId());
        cv.put("descricao", planograma.getDescricao());
        cv.put("caminho_arquivo", planograma.getCaminhoArquivo());
        // Stored as yyyy-MM-dd text, the same pattern criarObjeto uses to parse it back.
        cv.put("data", Utils.formatarDate(planograma.getData(), "yyyy-MM-dd"));
        cv.put("tamanho", planograma.getTamanho());
        cv.put("mime_type", planograma.getMimeType());

        if (planograma.getFornecedor() != null) {
            cv.put("id_fornecedor", planograma.getFornecedor().getId());
        }

        if (planograma.getFamilia() != null) {
            cv.put("id_familia", planograma.getFamilia().getId());
        }

        if (planograma.getClientes() != null) {
            cv.put("clientes", planograma.getClientes());
        }

        // The flag is true when pesquisar finds a row with this id; that lookup passes completo
        // false, so no linked objects are loaded just to check for the row.
        return super.salvar(cv, pesquisar(planograma.getId(), Planograma.COLUNAS, false) != null);
    }

    /**
     * Writes only the planogram's own columns, leaving supplier, family and clientes out, and
     * passes false without first looking the id up.
     */
    public boolean salvarCargaInicial(Planograma planograma) throws DAOException {
        ContentValues cv = new ContentValues();

        cv.put("_id", planograma.getId());
        cv.put("descricao", planograma.getDescricao());
        cv.put("caminho_arquivo", planograma.getCaminhoArquivo());
        cv.put("data", Utils.formatarDate(planograma.getData(), "yyyy-MM-dd"));
        cv.put("tamanho", planograma.getTamanho());
        cv.put("mime_type", planograma.getMimeType());

        return super.salvar(cv, false);
    }

    @Override
    public boolean apagar(Planograma planograma) throws DAOException {
        // Deletes by the id as text, passing the table name along.
        return super.apagar(String.valueOf(planograma.getId()), "planograma");
    }

    @Override
    public List<Planograma> listar(boolean completo, String... ordenacao) throws DAOException {
        Cursor cursor = null;
        try {
            List<Planograma> list = new ArrayList<>();
            // No filter: every row, with the Planograma.COLUNAS columns and the order built from
            // ordenacao.
            cursor = db.query(tabela, Planograma.COLUNAS, null, null, null, null, this.criarOrderBy(ordenacao));

            while (cursor.moveToNext()) {
                list.add(criarObjeto(cursor, completo));
            }
            return list;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected Planograma criarObjeto(Cursor cursor, boolean completo) throws DAOException {
        Planograma planograma = new Planograma();

        // The _id index is not checked, so every cursor passed in must include _id; the other
        // columns are optional and skipped when getColumnIndex returns -1.
        int idx = cursor.getColumnIndex("_id");
        planograma.setId(cursor.getInt(idx));

        idx = cursor.getColumnIndex("descricao");
        if (idx != -1) {
            planograma.setDescricao(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("caminho_arquivo");
        if (idx != -1) {
            planograma.setCaminhoArquivo(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("data");
        if (idx != -1) {
            planograma.setData(Utils.parseDate(cursor.getString(idx), "yyyy-MM-dd"));
        }

        idx = cursor.getColumnIndex("tamanho");
        if(idx != -1) {
            planograma.setTamanho(cursor.getLong(idx));
        }

        idx = cursor.getColumnIndex("mime_type");
        if(idx != -1) {
            planograma.setMimeType(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("id_fornecedor");
        // The isNull check means a planogram with no supplier keeps a null Fornecedor.
        if (idx != -1 && !cursor.isNull(idx)) {
            // With completo the full supplier is read through FornecedorDAO on the same database,
            // one extra query per row; otherwise an id-only Fornecedor is built.
            if (completo) {
                planograma.setFornecedor(new FornecedorDAO(db).pesquisar(cursor.getInt(idx), null, true));
            } else {
                planograma.setFornecedor(new Fornecedor(cursor.getInt(idx)));
            }
        }

        idx = cursor.getColumnIndex("id_familia");
        if (idx != -1 && !cursor.isNull(idx)) {
            if (completo) {
                planograma.setFamilia(new FamiliaDAO(db).pesquisar(cursor.getInt(idx), null, true));
            } else {
                planograma.setFamilia(new Familia(cursor.getInt(idx)));
            }
        }

        idx = cursor.getColumnIndex("clientes");
        if (idx != -1) {
            // Kept as the raw text that the client filters in this class search with LIKE.
            planograma.setClientes(cursor.getString(idx));
        }

        return planograma;
    }

    public List<Planograma> listarPorFornecedor(Fornecedor fornecedor, Cliente cliente, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            List<Planograma> planogramas = new ArrayList<>();

            StringBuilder sql = new StringBuilder();

            // Rows are filtered by supplier id, bound as the only query argument.
            sql.append("SELECT * ")
                    .append(" FROM ")
                    .append("planograma")
                    .append(" p ")
                    .append(" WHERE p.").append("id_fornecedor").append(" = ? ");

            // With client 12 the pattern is '%;12;%', so a clientes value of ";3;12;" matches
            // while ";112;" does not; rows whose clientes is null are kept for every client.
            if(cliente != null){
                sql.append(" AND (p.").append("clientes").append(" like '%;").append(cliente.getId()).append(";%' ")
                    .append(" OR p.").append("clientes").append(" IS NULL) ");


            }

            // Ordered by description.
            sql.append(" ORDER BY p.").append("descricao");

            String args[] = new String[] { String.valueOf(fornecedor.getId()) };

            cursor = db.rawQuery(sql.toString(), args);

            while (cursor.moveToNext()) {
                planogramas.add(criarObjeto(cursor, completo));
            }

            return planogramas;
        } catch (Exception ex) {
            // The error message carries the supplier id.
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(fornecedor.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same query as listarPorFornecedor, keyed on id_familia instead of id_fornecedor.
     */
    public List<Planograma> listarPorFamilia(Familia familia, Cliente cliente, boolean completo) throws DAOException {
        Cursor cursor = null;

        try {
            List<Planograma> planogramas = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * ")
                    .append(" FROM ")
                    .append("planograma")
                    .append(" p ")
                    .append(" WHERE p.").append("id_familia").append(" = ? ");

            // Same client filter: a ";id;" entry in clientes, or clientes null.
            if(cliente != null){
                sql.append(" AND (p.").append("clientes").append(" like '%;").append(cliente.getId()).append(";%' ")
                    .append(" OR p.").append("clientes").append(" IS NULL) ");
            }

            sql.append(" ORDER BY p.").append("descricao");

            String args[] = new String[] { String.valueOf(familia.getId()) };

            cursor = db.rawQuery(sql.toString(), args);

            while (cursor.moveToNext()) {
                planogramas.add(criarObjeto(cursor, completo));
            }

            return planogramas;
        } catch (Exception ex) {
            // The error message carries the family id.
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(familia.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the family query with LIMIT 1 and no ordering; only whether a first row exists matters,
     * so nothing is mapped into objects.
     */
    public boolean temPlanogramaPorFamilia(Familia familia, Cliente cliente) throws DAOException {
        Cursor cursor = null;
        try {
            List<Planograma> planogramas = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * ")
                    .append(" FROM ")
                    .append("planograma")
                    .append(" p ")
                    .append(" WHERE p.").append("id_familia").append(" = ? ");

            if(cliente != null){
                sql.append(" AND (p.").append("clientes").append(" like '%;").append(cliente.getId()).append(";%' ")
                        .append(" OR p.").append("clientes").append(" IS NULL) ");
            }
            sql.append(" LIMIT 1");

            String args[] = new String[] { String.valueOf(familia.getId()) };

            cursor = db.rawQuery(sql.toString(), args);

            // moveToNext is true only when the query returned at least one row.
            return cursor.moveToNext();
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(familia.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Supplier counterpart of temPlanogramaPorFamilia, using the same client filter and LIMIT 1.
     */
    public boolean temPlanogramaPorFornecedor(Fornecedor fornecedor, Cliente cliente) throws DAOException {
        Cursor cursor = null;
        try {
            List<Planograma> planogramas = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * ")
                    .append(" FROM ")
                    .append("planograma")
                    .append(" p ")
                    .append(" WHERE p.").append("id_fornecedor").append(" = ? ");

            if(cliente != null){
                sql.append(" AND (p.").append("clientes").append(" like '%;").append(cliente.getId()).append(";%' ")
                        .append(" OR p.").append("clientes").append(" IS NULL) ");
            }
            sql.append(" LIMIT 1");

            String args[] = new String[] { String.valueOf(fornecedor.getId()) };

            cursor = db.rawQuery(sql.toString(), args);

            return cursor.moveToNext();
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(fornecedor.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
