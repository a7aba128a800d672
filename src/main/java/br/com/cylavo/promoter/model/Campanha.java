/*
 * Persisted campaign holding a start date and a draw date, with SQLite schema constants and a sync
 * flag inherited from Sincronizavel. Identity in equals and hashCode rests on id alone.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;

public class Campanha extends Sincronizavel implements Persistente<Integer>, Serializable {
    public static final String TABELA = "campanha";
    public static final String COL_ID = "_id";
    public static final String COL_DATA_INICIO = "datainicio";
    public static final String COL_DATA_SORTEIO = "datasorteio";
    /**
     * sincronizado is the column for the flag from Sincronizavel.
     */
    public static final String[] COLUNAS = new String[]{COL_ID, COL_DATA_INICIO, COL_DATA_SORTEIO, "sincronizado"};
    /**
     * The id is AUTOINCREMENT, so a new row can be inserted without an id; both dates are stored
     * as TEXT and are required. The leading DROP TABLE discards existing rows.
     */
    public final static String CREATE_TABLE =
            "DROP TABLE IF EXISTS " + TABELA + "; " +
                    " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_DATA_INICIO + " TEXT NOT NULL, " +
                    COL_DATA_SORTEIO + " TEXT NOT NULL, " +
                    "sincronizado" + " TINYINT NOT NULL) ";

    private static final long serialVersionUID = 1L;
    private Date dataInicio;
    private Date dataSorteio;
    /**
     * Null until assigned; all instances with null ids compare equal.
     */
    private Integer id;

    public Campanha() {
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public Date getDataInicio() {
        return this.dataInicio;
    }

    public void setDataInicio(final Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataSorteio() {
        return this.dataSorteio;
    }

    public void setDataSorteio(final Date dataSorteio) {
        this.dataSorteio = dataSorteio;
    }

    /**
     * For id 7 the hash is 31 * 1 + 7 = 38; a null id gives 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Campanha)) {
            return false;
        }
        final Campanha other = (Campanha) obj;
        if (this.id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public String criarCargaJSON() {
        return null;
    }
}
