/*
 * Traffic-measurement model: the constants describe the trafego table, and each instance holds one
 * row. A row has bytes sent and received in three scopes (promoter, media, geral), the time the
 * measured work took and a sync flag. Unlike models extending Sincronizavel, it keeps its own
 * sincronizado field, which starts false. The matching NOT NULL column is named by the literal
 * "sincronizado" in both COLUNAS and CREATE_TABLE.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Bytes sent and received by the app (promoter), by media uploads and in total, with the time the
 * measured work took.
 */
public class Trafego implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "trafego";

    public static final String COL_ID = "_id";
    public static final String COL_DATA_HORA = "data_hora";
    public static final String COL_ENVIADO_PROMOTER = "enviado_promoter";
    public static final String COL_RECEBIDO_PROMOTER = "recebido_promoter";
    public static final String COL_ENVIADO_MEDIA = "enviado_media";
    public static final String COL_RECEBIDO_MEDIA = "recebido_media";
    public static final String COL_ENVIADO_GERAL = "enviado_geral";
    public static final String COL_RECEBIDO_GERAL = "recebido_geral";
    public static final String COL_TEMPO_EXECUCAO = "tempo_execucao";

    /**
     * Ten entries in the same order as the columns in CREATE_TABLE. The last one is the literal
     * "sincronizado", since no COL_ constant exists for it.
     */
    public static final String[] COLUNAS = new String[]{COL_ID, COL_DATA_HORA, COL_ENVIADO_PROMOTER, COL_RECEBIDO_PROMOTER, COL_ENVIADO_MEDIA,
            COL_RECEBIDO_MEDIA, COL_ENVIADO_GERAL, COL_RECEBIDO_GERAL, COL_TEMPO_EXECUCAO, "sincronizado"};

    /**
     * data_hora is "yyyy-MM-dd HH:mm:ss" text, so ordering by it is chronological.
     */
    public static final String CREATE_TABLE =
            "DROP TABLE IF EXISTS " + TABELA + "; " +
                    " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_DATA_HORA + " TEXT NOT NULL, " +
                    COL_ENVIADO_PROMOTER + " INTEGER NOT NULL, " +
                    COL_RECEBIDO_PROMOTER + " INTEGER NOT NULL, " +
                    COL_ENVIADO_MEDIA + " INTEGER NOT NULL, " +
                    COL_RECEBIDO_MEDIA + " INTEGER NOT NULL, " +
                    COL_ENVIADO_GERAL + " INTEGER NOT NULL, " +
                    COL_RECEBIDO_GERAL + " INTEGER NOT NULL, " +
                    COL_TEMPO_EXECUCAO + " INTEGER NOT NULL, " +
                    "sincronizado" + " TINYINT NOT NULL) ";

    /**
     * The AUTOINCREMENT key lets SQLite assign the id and never reuse the id of a deleted row, so
     * a new instance can leave id null.
     */
    private Integer id;
    /**
     * Written as yyyy-MM-dd HH:mm:ss text, so milliseconds are dropped. Two readings within the
     * same second store the same data_hora.
     */
    private Date dataHora;
    /**
     * Primitive longs start at 0 and can't be null, so every NOT NULL INTEGER column always gets a
     * value, even when a count was never set.
     */
    private long enviadoPromoter;
    private long recebidoPromoter;
    private long enviadoMedia;
    private long recebidoMedia;
    private long enviadoGeral;
    private long recebidoGeral;
    /**
     * Stored in an INTEGER column like the byte counts; this class sets no unit for it.
     */
    private long tempoExecucao;
    /**
     * Boxed Boolean: setSincronizado(null) is accepted here, but the column is NOT NULL, so a null
     * must not reach an insert.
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

    public long getEnviadoPromoter() {
        return enviadoPromoter;
    }

    public void setEnviadoPromoter(long enviadoPromoter) {
        this.enviadoPromoter = enviadoPromoter;
    }

    public long getRecebidoPromoter() {
        return recebidoPromoter;
    }

    public void setRecebidoPromoter(long recebidoPromoter) {
        this.recebidoPromoter = recebidoPromoter;
    }

    public long getEnviadoMedia() {
        return enviadoMedia;
    }

    public void setEnviadoMedia(long enviadoMedia) {
        this.enviadoMedia = enviadoMedia;
    }

    public long getRecebidoMedia() {
        return recebidoMedia;
    }

    public void setRecebidoMedia(long recebidoMedia) {
        this.recebidoMedia = recebidoMedia;
    }

    public long getEnviadoGeral() {
        return enviadoGeral;
    }

    public void setEnviadoGeral(long enviadoGeral) {
        this.enviadoGeral = enviadoGeral;
    }

    public long getRecebidoGeral() {
        return recebidoGeral;
    }

    public void setRecebidoGeral(long recebidoGeral) {
        this.recebidoGeral = recebidoGeral;
    }

    public long getTempoExecucao() {
        return tempoExecucao;
    }

    public void setTempoExecucao(long tempoExecucao) {
        this.tempoExecucao = tempoExecucao;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }
}
