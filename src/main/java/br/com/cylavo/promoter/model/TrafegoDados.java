/*
 * Mobile-data counter model: the constants describe the trafego_dados table, and each instance
 * holds one sample. A sample has the running totals and the amounts moved since the previous
 * sample, for the app and for the mobile network. Like Trafego, it keeps its own sincronizado
 * field instead of extending Sincronizavel. The matching column appears as a literal at the end of
 * COLUNAS and CREATE_TABLE.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Traffic counters read from TrafficStats: the accumulated totals at dataHora and the bytes moved
 * since the previous row, for the app (promoter) and for the mobile network (3g).
 */
public class TrafegoDados implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "trafego_dados";

    public static final String COL_ID = "_id";
    public static final String COL_DATA_HORA = "data_hora";
    public static final String COL_ACUMULADO_PROMOTER = "acumulado_promoter";
    public static final String COL_TRAFEGADO_PROMOTER = "trafegado_promoter";
    public static final String COL_ACUMULADO_3G = "acumulado_3g";
    public static final String COL_TRAFEGADO_3G = "trafegado_3g";

    /**
     * Seven entries in the same order as the columns in CREATE_TABLE, ending with the literal
     * "sincronizado".
     */
    public static final String[] COLUNAS = new String[]{COL_ID, COL_DATA_HORA, COL_ACUMULADO_PROMOTER, COL_TRAFEGADO_PROMOTER, COL_ACUMULADO_3G,
            COL_TRAFEGADO_3G, "sincronizado"};

    /**
     * data_hora is "yyyy-MM-dd HH:mm:ss" text; TrafegoDadosDAO compares and orders it as text.
     */
    public static final String CREATE_TABLE =
            "DROP TABLE IF EXISTS " + TABELA + "; " +
                    " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_DATA_HORA + " TEXT NOT NULL, " +
                    COL_ACUMULADO_PROMOTER + " INTEGER NOT NULL, " +
                    COL_TRAFEGADO_PROMOTER + " INTEGER NOT NULL, " +
                    COL_ACUMULADO_3G + " INTEGER NOT NULL, " +
                    COL_TRAFEGADO_3G + " INTEGER NOT NULL, " +
                    "sincronizado" + " TINYINT NOT NULL) ";

    /**
     * The AUTOINCREMENT key lets the database assign the id, so a new sample can leave it null.
     */
    private Integer id;
    /**
     * Stored to the second as text, so milliseconds in the Date are not kept.
     */
    private Date dataHora;
    /**
     * acumuladoPromoter is the running total at dataHora, and trafegadoPromoter is the gap from
     * the previous row. For example, totals of 5000 and then 7500 give trafegadoPromoter 2500 for
     * the second row.
     */
    private long acumuladoPromoter;
    private long trafegadoPromoter;
    /**
     * The 3g pair follows the same total-and-difference rule for the mobile network, apart from
     * the app counters.
     */
    private long acumulado3g;
    private long trafegado3g;
    /**
     * Starts false so a new sample counts as unsent. Boxed, it could be set to null, which the NOT
     * NULL column rejects on insert.
     */
    private Boolean sincronizado = Boolean.FALSE;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public long getAcumuladoPromoter() {
        return acumuladoPromoter;
    }

    public void setAcumuladoPromoter(long acumuladoPromoter) {
        this.acumuladoPromoter = acumuladoPromoter;
    }

    public long getTrafegadoPromoter() {
        return trafegadoPromoter;
    }

    public void setTrafegadoPromoter(long trafegadoPromoter) {
        this.trafegadoPromoter = trafegadoPromoter;
    }

    public long getAcumulado3g() {
        return acumulado3g;
    }

    public void setAcumulado3g(long acumulado3g) {
        this.acumulado3g = acumulado3g;
    }

    public long getTrafegado3g() {
        return trafegado3g;
    }

    public void setTrafegado3g(long trafegado3g) {
        this.trafegado3g = trafegado3g;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }
}
