/*
 * Records a travelled distance for a date, together with counts of scheduled and visited routes
 * and a route type, for local storage and sync. toCachePercurso and toJSON convert to and from the
 * same single-letter JSON layout, with the date as yyyyMMdd text and the type as its enum ordinal,
 * so a value written by toJSON reads back through toCachePercurso. The synced flag comes from
 * Sincronizavel and is mirrored by the sincronizado column listed here.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.TipoPercurso;
import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CachePercursoEmKm extends Sincronizavel implements Persistente<Integer>, Serializable {
    public static final String TABELA = "cache_percurso";
    public static final String COL_ID = "_id";
    public static final String COL_DISTANCIA_PERCORRIDA = "distancia_percorrida";
    public static final String COL_ROTEIROS_PROGRAMADOS = "roteiros_programados";
    public static final String COL_DATA = "data";
    public static final String COL_ROTEIROS_VISITADOS = "roteiros_visitados";
    public static final String COL_TIPO_PERCURSO = "tipo_percurso";
    /**
     * Order differs from CREATE_TABLE, which places roteiros_visitados before data; positional
     * reads follow this array.
     */
    public static final String[] COLUNAS = new String[]{COL_ID, COL_DISTANCIA_PERCORRIDA, COL_ROTEIROS_PROGRAMADOS, COL_DATA, COL_ROTEIROS_VISITADOS, COL_TIPO_PERCURSO, "sincronizado"};
    /**
     * DROP TABLE runs first, so executing this string discards stored cache rows; tipo_percurso is
     * the only nullable column.
     */
    public final static String CREATE_TABLE =
            "DROP TABLE IF EXISTS " + TABELA + "; " +
                    " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
                    COL_ID + " INTEGER PRIMARY KEY, " +
                    COL_DISTANCIA_PERCORRIDA + " DOUBLE NOT NULL, " +
                    COL_ROTEIROS_PROGRAMADOS + " INTEGER NOT NULL, " +
                    COL_ROTEIROS_VISITADOS + " INTEGER NOT NULL, " +
                    COL_DATA + " TEXT NOT NULL, " +
                    COL_TIPO_PERCURSO + " INTEGER, " +
                    "sincronizado" + " TINYINT NOT NULL) ";

    private static final long serialVersionUID = 1L;
    private Integer id;
    private Double distanciaPercorrida;
    private Integer roteirosProgramados;
    private Date data;
    private Integer roteirosVisitados;
    private TipoPercurso tipoPercurso;

    /**
     * A missing b or c defaults to 0 through optInt, while a missing or mistyped a, d or e raises
     * JSONException, which is rethrown as an unchecked RuntimeException so callers need no throws
     * clause.
     */
    public static CachePercursoEmKm toCachePercurso(final JSONObject jsonObject) {
        try {
            CachePercursoEmKm cachePercursoEmKm = new CachePercursoEmKm();
            cachePercursoEmKm.setDistanciaPercorrida(jsonObject.getDouble("a"));
            cachePercursoEmKm.setRoteirosProgramados((jsonObject.optInt("b")));
            cachePercursoEmKm.setRoteirosVisitados(jsonObject.optInt("c"));
            cachePercursoEmKm.setData(Utils.parseDate(jsonObject.getString("d"), "yyyyMMdd"));
            // The integer is used as an index into TipoPercurso.values(); a value outside the
            // enum's range throws ArrayIndexOutOfBoundsException, which the JSONException handler
            // does not catch.
            cachePercursoEmKm.setTipoPercurso(TipoPercurso.values()[jsonObject.getInt("e")]);
            // Freshly parsed entries start unsynced.
            cachePercursoEmKm.setSincronizado(false);

            return cachePercursoEmKm;
        } catch (JSONException e) {
            throw new RuntimeException("erro ao ler cache de percurso", e);
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getDistanciaPercorrida() {
        return distanciaPercorrida;
    }

    public void setDistanciaPercorrida(Double distanciaPercorrida) {
        this.distanciaPercorrida = distanciaPercorrida;
    }

    public Integer getRoteirosProgramados() {
        return roteirosProgramados;
    }

    public void setRoteirosProgramados(Integer roteirosProgramados) {
        this.roteirosProgramados = roteirosProgramados;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Integer getRoteirosVisitados() {
        return roteirosVisitados;
    }

    public void setRoteirosVisitados(Integer roteirosVisitados) {
        this.roteirosVisitados = roteirosVisitados;
    }

    public TipoPercurso getTipoPercurso() {
        return tipoPercurso;
    }

    public void setTipoPercurso(TipoPercurso tipoPercurso) {
        this.tipoPercurso = tipoPercurso;
    }

    /**
     * Compares by id only; two instances with null ids are equal, and instanceof rejects null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CachePercursoEmKm)) return false;

        CachePercursoEmKm that = (CachePercursoEmKm) o;

        return (this.getId() != null) ? this.getId().equals(that.getId()) : (that.getId() == null);
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }

    @Override
    public String criarCargaJSON() {
        return null;
    }

    /**
     * Mirrors toCachePercurso key by key; e carries the ordinal, so the first TipoPercurso
     * constant is written as 0. getTipoPercurso() must be set, since ordinal() is called on it.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("a", this.getDistanciaPercorrida());
        jsonObject.put("b", this.getRoteirosProgramados());
        jsonObject.put("c", this.getRoteirosVisitados());
        jsonObject.put("d", Utils.formatarDate(this.getData(), "yyyyMMdd"));
        jsonObject.put("e", this.getTipoPercurso().ordinal());

        return jsonObject;
    }
}
