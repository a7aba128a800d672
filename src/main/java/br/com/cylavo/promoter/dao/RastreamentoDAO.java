/*
 * Persists GPS tracking points ("rastreamento" rows) in a local SQLite table and answers the
 * queries the rest of the app asks about them: unsent points, the newest point overall, per day or
 * per route, per-group averages, and duplicate checks. Every timestamp is written and compared as
 * a "yyyy-MM-dd HH:mm:ss" string, so range filters and "data_hora desc" ordering rely on that
 * zero-padded, largest-unit-first text sorting the same as time. Route links live both in the
 * id_roteiro column and in the roteiro_has_rastreamento table, and apagar(Roteiro) clears both.
 * SQL failures are wrapped in DAOException with a localized message naming the table.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RastreamentoDAO extends GenericoDAO<Integer, Rastreamento> {

    /**
     * Hands the table name "rastreamento" to GenericoDAO; the inherited tabela field used by the
     * queries below carries it.
     */
    public RastreamentoDAO(SQLiteDatabase db) {
        super("rastreamento", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        // Rebuilds the table from the DDL held in Rastreamento.CREATE_TABLE.
        return super.recriarTabela(Rastreamento.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Rastreamento objeto) throws DAOException {

        // Maps every persisted field to its column; the boolean getters are stored through
        // ContentValues, and criarObjeto later reads any nonzero integer back as TRUE.
        ContentValues cv = new ContentValues();
        cv.put("_id", objeto.getId());
        // Formatting to whole seconds drops milliseconds, so two points taken within the same
        // second store identical data_hora text (see existeIgual).
        cv.put("data_hora", Utils.formatarDate(objeto.getDataHora(), "yyyy-MM-dd HH:mm:ss"));
        cv.put("latitude", objeto.getLatitude());
        cv.put("longitude", objeto.getLongitude());
        cv.put("sincronizado", objeto.getSincronizado());
        cv.put("id_roteiro", objeto.getIdRoteiro());
        cv.put("precisao", objeto.getPrecisao());
        cv.put("origem", objeto.getOrigem());
        cv.put("desprezada", objeto.getDesprezada());
        cv.put("grupo", objeto.getGrupo());
        cv.put("abertura", objeto.getAbertura());

        // Looks the id up first so the base save is told whether a row with this id already
        // exists, which it uses to pick between updating and inserting.
        Rastreamento encontrado = pesquisar(objeto.getId(), Rastreamento.COLUNAS, false);
        if (super.salvar(cv, encontrado != null)) {
            // Reads _id back from cv after the save, so any id the base save leaves in cv is
            // copied onto the object.
            if (cv.containsKey("_id")) {
                objeto.setId(Long.valueOf(cv.getAsLong("_id")).intValue());
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean apagar(Rastreamento objeto) throws DAOException {
        // Deletes by primary key only; the id is passed as text to the inherited delete.
        return apagar(String.valueOf(objeto.getId()), "rastreamento");
    }

    public boolean apagarSincronizadosComMaisDeDuasSemanas() throws DAOException {
        int i = -1;
        try {
            // The cutoff is now minus two weeks; only rows already sent (sincronizado = 1) and
            // strictly older than it are deleted, so unsent points are kept however old they are.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.WEEK_OF_MONTH, -2);

            StringBuilder sql = new StringBuilder();
            sql.append("data_hora")
                    .append(" < ? ")
                    .append(" AND ")
                    .append("sincronizado")
                    .append(" = ? ");

            // The string comparison "data_hora < ?" is chronological because both sides use the
            // same zero-padded format, e.g. "…08:59:59" sorts before "…09:00:00". The delete count
            // is compared against -1.
            return db.delete(tabela, sql.toString(), new String[]{Utils.formatarDate(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"), String.valueOf(1)}) != i;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_apagar, tabela), e);
        }
    }

    public boolean apagar(Roteiro roteiro) throws DAOException {
        int i = -1;
        try {
            // A route in any of the three finalized statuses is left untouched and reported as
            // success, so its points keep their link.
            if (Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR.equals(roteiro.getStatus()) || Roteiro.StatusRoteiro.FINALIZADO_ENVIADO.equals(roteiro.getStatus()) || Roteiro.StatusRoteiro.FINALIZADO_SUPERVISOR.equals(roteiro.getStatus())) {
                return true;
            } else {
                ContentValues cv = new ContentValues();
                // Points of an unfinished route are detached rather than deleted: id_roteiro is
                // set to NULL and the points stay in the table.
                cv.putNull("id_roteiro");
                int r1 = db.update(tabela, cv, "id_roteiro = ?", new String[]{String.valueOf(roteiro.getId())});

                StringBuilder sb = new StringBuilder();
                sb.append("id_roteiro")
                        .append(" = ?");
                // Also removes the route's rows from the roteiro_has_rastreamento link table, so
                // the two places that record the link are cleared together.
                int r2 = db.delete("roteiro_has_rastreamento", sb.toString(), new String[]{String.valueOf(roteiro.getId())});

                // Both counts are compared against -1, and the result is true if either comparison
                // holds.
                return (r1 != i || r2 != i);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_apagar_id, tabela, String.valueOf(roteiro.getId())), e);
        }
    }

    public void apagarRastreamentoDeRoteirosEmAberto() throws DAOException {
        try {
            RoteiroDAO roteiroDAO = new RoteiroDAO(db);
            // Fetches the open routes dated up to now through RoteiroDAO on the same database
            // handle, so this runs on the same connection as the updates below.
            List<Roteiro> roteirosEmAberto = roteiroDAO.listarAnterioresOuIgualSomenteID(new Date(), false, Roteiro.StatusRoteiro.ABERTO);
            for (Roteiro roteiroEmAberto : roteirosEmAberto) {
                // Each listed route goes through apagar(Roteiro), so its status check still
                // applies per route.
                apagar(roteiroEmAberto);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_apagar, tabela), e);
        }
    }

    public void apagarRastreamentoDeRoteirosEmAbertoExceto(Roteiro roteiroDesconsiderar) throws DAOException {
        try {
            RoteiroDAO roteiroDAO = new RoteiroDAO(db);
            List<Roteiro> roteirosEmAberto = roteiroDAO.listarAnterioresOuIgualSomenteID(new Date(), false, Roteiro.StatusRoteiro.ABERTO);
            for (Roteiro roteiroEmAberto : roteirosEmAberto) {
                // Skipping relies on Roteiro.equals to recognise the route to keep; every other
                // open route is detached as above.
                if (roteiroEmAberto.equals(roteiroDesconsiderar)) {
                    continue;
                }
                apagar(roteiroEmAberto);
            }
        } catch (Exception e) {
            // The error message quotes the id of the route that was skipped, not the one that
            // failed.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_apagar_id, tabela, String.valueOf(roteiroDesconsiderar.getId())), e);
        }
    }

    @Override
    public List<Rastreamento> listar(boolean todosOsDados, String... orderBy) throws DAOException {
        Cursor cursor = null;
        try {
            List<Rastreamento> registros = new ArrayList<>();
            // Reads every column of every row; the sort clause comes from the inherited
            // criarOrderBy applied to the given column names.
            cursor = db.query(tabela, Rastreamento.COLUNAS, null, null, null, null, criarOrderBy(orderBy));

            while (cursor.moveToNext()) {
                registros.add(criarObjeto(cursor, todosOsDados));
            }
            return registros;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected Rastreamento criarObjeto(Cursor cursor, boolean todosOsDados) {
        Rastreamento objeto = new Rastreamento();

        int i = cursor.getColumnIndex("_id");
        if (i != -1) {
            objeto.setId(cursor.getInt(i));
        }

        i = cursor.getColumnIndex("data_hora");
        if (i != -1) {
            objeto.setDataHora(Utils.parseDate(cursor.getString(i), "yyyy-MM-dd HH:mm:ss"));
        }

        i = cursor.getColumnIndex("latitude");
        if (i != -1) {
            objeto.setLatitude(cursor.getDouble(i));
        }

        i = cursor.getColumnIndex("longitude");
        if (i != -1) {
            objeto.setLongitude(cursor.getDouble(i));
        }

        i = cursor.getColumnIndex("id_roteiro");
        if (i != -1) {
            // A NULL id_roteiro reads as 0 through getInt, so 0 is treated as "no route" and
            // idRoteiro is left unset.
            int id = cursor.getInt(i);
            if (id != 0) {
                objeto.setIdRoteiro(id);
            }
        }

        i = cursor.getColumnIndex("precisao");
        if (i != -1) {
            try {
                // Failures reading precisao are swallowed, leaving the field at its default
                // instead of aborting the whole mapping.
                objeto.setPrecisao(cursor.getDouble(i));
            } catch (Exception e) {
            }
        }

        i = cursor.getColumnIndex("origem");
        if (i != -1) {
            try {
                objeto.setOrigem(cursor.getString(i));
            } catch (Exception e) {
            }
        }
        i = cursor.getColumnIndex("desprezada");
        if (i != -1) {
            // Stored as an integer flag: 0 becomes FALSE and any other value TRUE.
            objeto.setDesprezada(cursor.getInt(i) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }

        i = cursor.getColumnIndex("sincronizado");
        if (i != -1) {
            objeto.setSincronizado(cursor.getInt(i) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }

        i = cursor.getColumnIndex("grupo");
        if (i != -1) {
            // grupo is read as a long, matching the key listarAgrupado groups on.
            objeto.setGrupo(cursor.getLong(i));
        }

        i = cursor.getColumnIndex("abertura");
        if (i != -1) {
            objeto.setAbertura(cursor.getInt(i));
        }

        return objeto;
    }

    public List<Rastreamento> listarNaoEnviado(boolean todosOsDados) throws DAOException {
        Cursor cursor = null;
        try {
            List<Rastreamento> registros = new ArrayList<>();
            // Only unsent rows (sincronizado = 0), oldest first, so callers get the points in the
            // order they were taken.
            cursor = db.query(tabela, Rastreamento.COLUNAS, "sincronizado = ? ", new String[]{String.valueOf(0)}, null, null, "data_hora");

            while (cursor.moveToNext()) {
                registros.add(criarObjeto(cursor, todosOsDados));
            }
            return registros;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reports whether an already-sent row exists with exactly these coordinates inside the window
     * Utils.getInicio and Utils.getFinal compute for the date.
     */
    public boolean jaFoiSincronizado(Double latitude, Double longitude, Date date) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ")
                    .append("_id")
                    .append(" FROM ")
                    .append("rastreamento")
                    .append(" WHERE ")
                    .append("latitude")
                    .append(" = ? ")
                    .append(" AND ")
                    .append("longitude")
                    .append(" = ? ")
                    .append(" AND ")
                    .append("sincronizado")
                    .append(" = ? ")
                    .append(" AND ")
                    .append("data_hora")
                    .append(" BETWEEN ? AND ? ");

            // Coordinates are bound as the text produced by String.valueOf(Double), and the sent
            // flag as "1".
            String[] parametros = new String[]{
                    String.valueOf(latitude),
                    String.valueOf(longitude),
                    String.valueOf(1),
                    Utils.formatarDate(Utils.getInicio(date), "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(Utils.getFinal(date), "yyyy-MM-dd HH:mm:ss")};

            cursor = db.rawQuery(sql.toString(), parametros);

            // The answer is just whether the first row exists; the _id itself is never read.
            return cursor.moveToNext();
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collapses the points in the given date's window into one point per grupo by averaging its
     * coordinates; e.g. a group holding latitudes -23.0 and -23.2 yields one entry at -23.1.
     */
    public List<Rastreamento> listarAgrupado(Date data) throws DAOException {
        Cursor cursor = null;
        try {
            List<Rastreamento> registros = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            // The aliases keep the averaged values under the column names criarObjeto looks for,
            // so only grupo, latitude and longitude are filled on each returned object.
            sql.append("SELECT ")
                    .append("grupo")
                    .append(", ")
                    .append("AVG(")
                    .append("latitude")
                    .append(") as ")
                    .append("latitude")
                    .append(", ")
                    .append("AVG(")
                    .append("longitude")
                    .append(") as ")
                    .append("longitude")
                    .append(" FROM ")
                    .append("rastreamento")
                    .append(" WHERE ")
                    .append("data_hora")
                    .append(" BETWEEN ? AND ? ")
                    .append(" GROUP BY ")
                    .append("grupo")
                    .append(" ORDER BY ")
                    .append("data_hora");

            String[] parametros = new String[]{
                    Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss")};

            cursor = db.rawQuery(sql.toString(), parametros);

            while (cursor.moveToNext()) {
                registros.add(criarObjeto(cursor, false));
            }
            return registros;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when at least one unsent point is strictly older than dataHora; the comparison is at
     * whole-second precision because of the shared format.
     */
    public boolean existeNaoEnviadoMenor(Date dataHora) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("sincronizado")
                    .append(" = ? ")
                    .append(" AND ")
                    .append("data_hora")
                    .append(" < ?");

            cursor = db.query(tabela, Rastreamento.COLUNAS, where.toString(), new String[]{String.valueOf(0), Utils.formatarDate(dataHora, "yyyy-MM-dd HH:mm:ss")}, null, null, "data_hora");

            // Only the presence of a first row matters; ordering and columns do not affect the
            // result.
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean ultimoRastreamentoPertenceAoRoteiro(Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            String orderBy = "data_hora desc";
            // Scans the whole table newest first, with no route or date filter, and inspects only
            // the first row.
            cursor = db.query(tabela, Rastreamento.COLUNAS, null, null, null, null, orderBy);
            if (cursor.moveToNext()) {
                Rastreamento ultimoRastreamento = criarObjeto(cursor, false);
                // A newest point with no route (NULL or 0) leaves idRoteiro unset, so this
                // compares the route id against that unset value.
                return roteiro.getId().equals(ultimoRastreamento.getIdRoteiro());
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Looks for any point flagged abertura = 1 at or after the route's execution start time; the
     * filter does not restrict id_roteiro, so a flagged point from any route after that time
     * counts.
     */
    public boolean existeRastreamentoDeAbertura(Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            String orderBy = "data_hora desc";
            StringBuilder where = new StringBuilder();
            where.append("data_hora")
                    .append(" >= ? ")
                    .append(" AND ")
                    .append("abertura")
                    .append(" = ? ");

            // horaInicioExecucao is formatted with the shared pattern so the ">=" text comparison
            // is chronological.
            String[] parametros = {Utils.formatarDate(roteiro.getHoraInicioExecucao(), "yyyy-MM-dd HH:mm:ss"), String.valueOf(1)};

            cursor = db.query(tabela, Rastreamento.COLUNAS, where.toString(), parametros, null, null, orderBy);
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the route's newest point by data_hora, or null when the route has none.
     */
    public Rastreamento pesquisarUltimo(Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("id_roteiro")
                    .append(" = ? ");

            String orderBy = "data_hora desc";

            cursor = db.query(tabela, Rastreamento.COLUNAS, where.toString(), new String[]{String.valueOf(roteiro.getId())}, null, null, orderBy);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, false);
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Newest point in the date's window that is linked to some route; rows detached by
     * apagar(Roteiro) have NULL id_roteiro and are skipped.
     */
    public Rastreamento ultimoRastreamentoDeRoteiro(Date date) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("id_roteiro IS NOT NULL ")
                    .append(" AND ")
                    .append("data_hora BETWEEN ")
                    .append(" ? AND ? ");

            String[] whereArgs = {Utils.formatarDate(Utils.getInicio(date), "yyyy-MM-dd HH:mm:ss"), Utils.formatarDate(Utils.getFinal(date), "yyyy-MM-dd HH:mm:ss")};

            String orderBy = "data_hora desc";
            cursor = db.query(tabela, Rastreamento.COLUNAS, where.toString(), whereArgs, null, null, orderBy);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, false);
            } else {
                return null;
            }
        } catch (Exception e) {
            // This failure message is a fixed string instead of a localized resource.
            throw new DAOException("Erro ao pesquisar Rastreamentos n\u00e3o sincronizadas.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Newest point in the date's window regardless of route; returns null when the window is
     * empty.
     */
    public Rastreamento pesquisarUltimo(Date date) throws DAOException {
        Cursor cursor = null;
        try {
            String where = "data_hora BETWEEN ? AND ?";

            String[] whereArgs = {Utils.formatarDate(Utils.getInicio(date), "yyyy-MM-dd HH:mm:ss"), Utils.formatarDate(Utils.getFinal(date), "yyyy-MM-dd HH:mm:ss")};

            String orderBy = "data_hora DESC";
            cursor = db.query("rastreamento", Rastreamento.COLUNAS, where, whereArgs, null, null, orderBy);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, false);
            } else {
                return null;
            }
        } catch (Exception e) {
            // The message formats the same date twice with the same pattern.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, Utils.formatarDate(date, "dd/MM/yyyy") + " " + Utils.formatarDate(date, "dd/MM/yyyy")), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean ultimoRastreamentoEhFused() throws DAOException {
        Cursor cursor = null;
        try {
            // Picks the row with the highest _id, which is the last one saved only as far as ids
            // grow with each insert; it is not ordered by data_hora like the other "last" queries.
            String orderBy = "_id DESC";
            String limit = "1";
            cursor = db.query("rastreamento", Rastreamento.COLUNAS, null, null, null, null, orderBy, limit);
            if (cursor.moveToNext()) {
                Rastreamento ultimoRastreamento = criarObjeto(cursor, false);
                // Compared against the literal "fused", so a null or differently cased origem
                // yields false.
                return "fused".equals(ultimoRastreamento.getOrigem());
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches at whole-second precision: instants such as 10:15:30.200 and 10:15:30.900 both
     * format to "…10:15:30", so either finds a point saved at the other.
     */
    public boolean existeIgual(Date date) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("data_hora")
                    .append(" = ?");
            String orderBy = "data_hora";
            cursor = db.query(tabela, Rastreamento.COLUNAS, where.toString(), new String[]{Utils.formatarDate(date, "yyyy-MM-dd HH:mm:ss")}, null, null, orderBy);
            return cursor.moveToNext();
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
