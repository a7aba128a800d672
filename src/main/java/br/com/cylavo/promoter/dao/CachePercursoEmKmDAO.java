/*
 * Stores CachePercursoEmKm entries in the "cache_percurso" SQLite table and reads them back, both
 * for sync and to find the most recently calculated day. Each entry holds a distance travelled,
 * counts of planned and visited routes, a date, a route type and a synced flag. Dates are written
 * and matched as "yyyy-MM-dd" text, so string equality and ordering on the data column follow
 * calendar order. salvar inserts or updates through GenericoDAO depending on whether pesquisar
 * finds the id, and criarObjeto rebuilds objects from any of the cursors below, skipping columns
 * the cursor lacks.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoPercurso;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.CachePercursoEmKm;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CachePercursoEmKmDAO extends GenericoDAO<Integer, CachePercursoEmKm> {

    public CachePercursoEmKmDAO(SQLiteDatabase db) {
        super("cache_percurso", db);
    }

    @Override
    public boolean salvar(CachePercursoEmKm objeto) throws DAOException {
        ContentValues values = new ContentValues();

        values.put("_id", objeto.getId());
        values.put("distancia_percorrida", objeto.getDistanciaPercorrida());
        values.put("roteiros_programados", objeto.getRoteirosProgramados());
        values.put("roteiros_visitados", objeto.getRoteirosVisitados());
        // The time of day is dropped, so existeCacheCalculado later matches entries on the day
        // alone.
        values.put("data", Utils.formatarDate(objeto.getData(), "yyyy-MM-dd"));
        // The route type is stored as its enum constant name and read back with
        // TipoPercurso.valueOf, which throws for a name that no longer exists; getTipoPercurso
        // must not be null here.
        values.put("tipo_percurso", objeto.getTipoPercurso().name());
        // listarNaoEnviado selects the rows where this column holds 0.
        values.put("sincronizado", objeto.getSincronizado());

        return super.salvar(values, pesquisar(objeto.getId(), CachePercursoEmKm.COLUNAS, false) != null);
    }

    @Override
    public boolean apagar(CachePercursoEmKm objeto) throws DAOException {
        return super.apagar(String.valueOf(objeto.getId()), "cache_percurso");
    }

    @Override
    public List<CachePercursoEmKm> listar(boolean carregarDependencias, String... orderBy) throws DAOException {
        List<CachePercursoEmKm> objetos;
        Cursor cursor = null;

        try {
            objetos = new ArrayList<>();
            // No filter: every row is returned, ordered as criarOrderBy builds from orderBy.
            cursor = db.query(tabela, CachePercursoEmKm.COLUNAS, null, null, null, null, criarOrderBy(orderBy));

            while (cursor.moveToNext()) {
                objetos.add(criarObjeto(cursor, carregarDependencias));
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return objetos;
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(CachePercursoEmKm.CREATE_TABLE);
    }

    @Override
    protected CachePercursoEmKm criarObjeto(Cursor cursor, boolean carregarDependencias) throws DAOException {
        CachePercursoEmKm objeto = new CachePercursoEmKm();

        // _id has no index check, so the cursor must include it; the other columns are optional.
        objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int atributoCachePercursoEmKmTipoDistanciaPercorrida = cursor.getColumnIndex("distancia_percorrida");
        if (atributoCachePercursoEmKmTipoDistanciaPercorrida != -1) {
            objeto.setDistanciaPercorrida(cursor.getDouble(atributoCachePercursoEmKmTipoDistanciaPercorrida));
        }

        int atributoCachePercursoEmKmTipoRoteirosProgramados = cursor.getColumnIndex("roteiros_programados");
        if (atributoCachePercursoEmKmTipoRoteirosProgramados != -1) {
            objeto.setRoteirosProgramados(cursor.getInt(atributoCachePercursoEmKmTipoRoteirosProgramados));
        }

        int atributoCachePercursoEmKmTipoRoteirosVisitados = cursor.getColumnIndex("roteiros_visitados");
        if (atributoCachePercursoEmKmTipoRoteirosVisitados != -1) {
            objeto.setRoteirosVisitados(cursor.getInt(atributoCachePercursoEmKmTipoRoteirosVisitados));
        }

        int atributoCachePercursoEmKmTipoData = cursor.getColumnIndex("data");
        if (atributoCachePercursoEmKmTipoData != -1) {
            // Parsed with the same pattern salvar writes, so the day survives the round trip.
            objeto.setData(Utils.parseDate(cursor.getString(atributoCachePercursoEmKmTipoData), "yyyy-MM-dd"));
        }

        int atributoCachePercursoEmKmTipoTipoPercurso = cursor.getColumnIndex("tipo_percurso");
        if (atributoCachePercursoEmKmTipoTipoPercurso != -1) {
            objeto.setTipoPercurso(TipoPercurso.valueOf(cursor.getString(atributoCachePercursoEmKmTipoTipoPercurso)));
        }

        int atributoCachePercursoEmKmSincronizado = cursor.getColumnIndex("sincronizado");
        if (atributoCachePercursoEmKmSincronizado != -1) {
            objeto.setSincronizado(cursor.getInt(atributoCachePercursoEmKmSincronizado) == 0 ? false : true);
        }

        return objeto;
    }

    public List<CachePercursoEmKm> listarNaoEnviado(boolean carregarDependencias) throws DAOException {
        List<CachePercursoEmKm> objetos;
        Cursor cursor = null;

        try {
            objetos = new ArrayList<>();
            String selection = "sincronizado" + " = ? ";
            // Unsynced rows are those with sincronizado = 0, returned in ascending order of the
            // data column, oldest day first.
            String[] selectionsArgs = new String[]{String.valueOf(0)};

            cursor = db.query(tabela, CachePercursoEmKm.COLUNAS, selection, selectionsArgs, null, null, "data");
            while (cursor.moveToNext()) {
                objetos.add(criarObjeto(cursor, carregarDependencias));
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return objetos;
    }

    public boolean existeCacheCalculado(Date data) throws DAOException {
        Cursor cursor = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("_id").append(" FROM ").append("cache_percurso").append(" WHERE ");
            sql.append("data").append(" = ? ");

            // The date is formatted exactly as salvar stores it, and the method returns true as
            // soon as any row has that day.
            cursor = this.db.rawQuery(sql.toString(), new String[]{Utils.formatarDate(data, "yyyy-MM-dd")});
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Only the error message uses the "dd/MM/yyyy" form; the query itself uses
            // "yyyy-MM-dd".
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(data, "dd/MM/yyyy"));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public Date ultimoCacheCalculado() throws DAOException {
        List<CachePercursoEmKm> objetos;
        Cursor cursor = null;

        try {
            objetos = new ArrayList<>();
            // Rows with distance -1 are skipped and the newest remaining date is returned. For
            // days d1 < d2 < d3 where d3 has -1, the result is d2, and the result is null when no
            // row qualifies.
            String selection = "distancia_percorrida" + " != ?";
            String[] selectionsArgs = new String[]{String.valueOf(-1)};

            cursor = db.query(tabela, CachePercursoEmKm.COLUNAS, selection, selectionsArgs, null, null, "data" + " desc", "1");
            if (cursor.moveToNext()) {
                objetos.add(criarObjeto(cursor, false));
                return objetos.get(0).getData();
            } else {
                return null;
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public CachePercursoEmKm ultimoCalculado() throws DAOException {
        List<CachePercursoEmKm> objetos;
        Cursor cursor = null;

        try {
            objetos = new ArrayList<>();
            // Unlike ultimoCacheCalculado, this takes the newest row whatever its distance and
            // returns the full object, or null on an empty table; the limit "1" fetches only that
            // row.
            cursor = db.query(tabela, CachePercursoEmKm.COLUNAS, null, null, null, null, "data" + " desc", "1");
            if (cursor.moveToNext()) {
                objetos.add(criarObjeto(cursor, false));
                return objetos.get(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
