/*
 * Stores and reads lunch-break records in the pausa_almoco table of the SQLite database passed to
 * the constructor, using the query and save helpers of GenericoDAO. Exit and return times are kept
 * as text in yyyy-MM-dd HH:mm:ss and the day as yyyy-MM-dd. salvar and criarObjeto therefore have
 * to use the same patterns for a record to survive a round trip. The day lookups compare SQLite
 * DATE() of the stored text with a formatted day, and estaEmHorarioDeAlmoco builds on the
 * open-break lookup.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.PausaAlmoco;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PausaAlmocoDAO extends GenericoDAO<Integer, PausaAlmoco> {

    public PausaAlmocoDAO(SQLiteDatabase db) {
        super("pausa_almoco", db);
    }

    @Override
    public boolean salvar(PausaAlmoco pausaAlmoco) throws DAOException {
        ContentValues cv = new ContentValues();
        cv.put("_id", pausaAlmoco.getId());
        // A null exit or return time is stored as SQL NULL instead of being formatted, and a NULL
        // retorno_almoco is what restoreByInicioPausaAlmoco treats as a break that is still open.
        cv.put("saida_almoco", pausaAlmoco.getSaidaAlmoco() == null ? null : Utils.formatarDate(pausaAlmoco.getSaidaAlmoco(), "yyyy-MM-dd HH:mm:ss"));
        cv.put("retorno_almoco", pausaAlmoco.getRetornoAlmoco() != null ? Utils.formatarDate(pausaAlmoco.getRetornoAlmoco(), "yyyy-MM-dd HH:mm:ss") : null);
        cv.put("sincronizado", pausaAlmoco.getSincronizado());
        cv.put("data", Utils.formatarDate(pausaAlmoco.getData(), "yyyy-MM-dd"));

        // The lookup by id decides the flag: a non-null result means a row with this id already
        // exists, and the generic salvar is told so.
        return salvar(cv, this.pesquisar(pausaAlmoco.getId(), PausaAlmoco.COLUNAS, false) != null);
    }

    @Override
    public boolean apagar(PausaAlmoco pausaAlmoco) throws DAOException {
        // The row is deleted here by _id, and the value returned comes from the generic apagar
        // called for the same id and table.
        String[] where = {String.valueOf(pausaAlmoco.getId())};
        db.delete("pausa_almoco", "_id = ? ", where);
        return apagar(String.valueOf(pausaAlmoco.getId()), "pausa_almoco");
    }

    @Override
    protected PausaAlmoco criarObjeto(Cursor c, boolean carregarRelacionados) throws DAOException {
        PausaAlmoco pausaAlmoco = new PausaAlmoco();
        pausaAlmoco.setId(c.getInt(c.getColumnIndex("_id")));
        int indiceSaidaAlmoco = c.getColumnIndex("saida_almoco");
        if (indiceSaidaAlmoco != -1) {
            pausaAlmoco.setSaidaAlmoco(Utils.parseDate(c.getString(indiceSaidaAlmoco), "yyyy-MM-dd HH:mm:ss"));
        }

        int indiceRetornoAlmoco = c.getColumnIndex("retorno_almoco");
        if (indiceRetornoAlmoco != -1) {
            pausaAlmoco.setRetornoAlmoco(Utils.parseDate(c.getString(indiceRetornoAlmoco), "yyyy-MM-dd HH:mm:ss"));
        }

        int indiceData = c.getColumnIndex("data");
        if (indiceData != -1) {
            pausaAlmoco.setData(Utils.parseDate(c.getString(indiceData), "yyyy-MM-dd"));
        }

        return pausaAlmoco;
    }

    @Override
    public List<PausaAlmoco> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
        Cursor cursor = null;
        try {
            List<PausaAlmoco> pausasAlmoco = new ArrayList<PausaAlmoco>();
            String orderByString = criarOrderBy(orderBy);
            cursor = db.query(tabela, PausaAlmoco.COLUNAS, null, null, null, null, orderByString);
            while (cursor.moveToNext()) {
                pausasAlmoco.add(criarObjeto(cursor, carregarRelacionados));
            }
            return pausasAlmoco;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * DATE() cuts the stored timestamp down to its yyyy-MM-dd part, which is compared with
     * inicioAlmoco formatted the same way, and retorno_almoco IS NULL keeps only breaks without a
     * return. Only the first matching row is mapped, and null is returned when nothing matches.
     */
    public PausaAlmoco restoreByInicioPausaAlmoco(Date inicioAlmoco, boolean carregarRelacionados) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append(" DATE (").append("saida_almoco").append(") = ? ");
            where.append(" AND ").append("retorno_almoco").append(" IS NULL ");
            String[] whereArgs = {Utils.formatarDate(inicioAlmoco, "yyyy-MM-dd")};

            cursor = db.query(tabela, PausaAlmoco.COLUNAS, where.toString(), whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, carregarRelacionados);
            }

        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Uses the same day match as restoreByInicioPausaAlmoco but without the open-break condition,
     * so a break already closed that day can also be returned.
     */
    public PausaAlmoco restoreBy(Date inicioAlmoco, boolean carregarRelacionados) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append(" DATE (").append("saida_almoco").append(") = ? ");
            String[] whereArgs = {Utils.formatarDate(inicioAlmoco, "yyyy-MM-dd")};

            cursor = db.query(tabela, PausaAlmoco.COLUNAS, where.toString(), whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, carregarRelacionados);
            }

        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * The same formatted day is bound to both placeholders, so a row matches when either its exit
     * or its return falls on that day; a NULL return can still match through the exit date.
     */
    public PausaAlmoco restoreByInicioPausa(Date inicioPausa, boolean carregarRelacionados) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append(" DATE (").append("saida_almoco").append(") = ? ");
            where.append(" OR ").append(" DATE (").append("retorno_almoco").append(") = ? ");
            String[] whereArgs = {Utils.formatarDate(inicioPausa, "yyyy-MM-dd"), Utils.formatarDate(inicioPausa, "yyyy-MM-dd")};

            cursor = db.query(tabela, PausaAlmoco.COLUNAS, where.toString(), whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, carregarRelacionados);
            }

        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns true exactly when restoreByInicioPausaAlmoco finds a break that started on this day
     * and has no return time yet.
     */
    public boolean estaEmHorarioDeAlmoco(Date data, Context context) throws DAOException {
        PausaAlmoco pausaAlmoco = restoreByInicioPausaAlmoco(data, false);
        if (pausaAlmoco != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(PausaAlmoco.CREATE_TABLE);
    }

    /**
     * Selects rows whose sincronizado is 0, oldest exit first and at most ten at a time, so a
     * larger backlog takes several calls.
     */
    public List<PausaAlmoco> listarNaoEnviado(boolean carregarRelacionados) throws DAOException {
        Cursor cursor = null;
        try {
            List<PausaAlmoco> pausasAlmoco = new ArrayList<PausaAlmoco>();
            String where = "sincronizado = ? ";
            String[] whereArgs = {String.valueOf(0)};
            // the LIMIT clause rides along in the order-by argument
            cursor = db.query(tabela, PausaAlmoco.COLUNAS, where, whereArgs, null, null, "saida_almoco LIMIT 10");
            while (cursor.moveToNext()) {
                pausasAlmoco.add(criarObjeto(cursor, carregarRelacionados));
            }
            return pausasAlmoco;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
