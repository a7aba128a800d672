/*
 * Records a check-in and check-out pair: a start time, an optional end time and a count stored in
 * numero_pessoas, with SQLite schema constants and a sync flag from Sincronizavel. Identity in
 * equals and hashCode rests on id alone.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;

public class CheckinCheckout extends Sincronizavel implements Persistente<Integer>, Serializable {
    public static final String TABELA = "checkincheckout";
    public static final String COL_ID = "_id";
    public static final String COL_DATA_HORA_INICIO = "data_hora_inicio";
    public static final String COL_DATA_HORA_FINAL = "data_hora_final";
    public static final String COL_NUMERO_PESSOAS_DIAGNOSTICADAS = "numero_pessoas";
    /**
     * Order differs from CREATE_TABLE, where sincronizado precedes numero_pessoas; positional
     * reads follow this array.
     */
    public final static String[] COLUNAS = new String[]{COL_ID, COL_DATA_HORA_INICIO, COL_DATA_HORA_FINAL, COL_NUMERO_PESSOAS_DIAGNOSTICADAS, "sincronizado"};
    /**
     * Only the start time and sync flag are required, so a row may hold no end time or count;
     * AUTOINCREMENT lets inserts omit the id. The leading DROP TABLE discards existing rows.
     */
    public final static String CREATE_TABLE =
            "DROP TABLE IF EXISTS " + TABELA + "; " +
                    " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_DATA_HORA_INICIO + " TEXT NOT NULL, " +
                    COL_DATA_HORA_FINAL + " TEXT, " +
                    "sincronizado" + " TINYINT NOT NULL, " +
                    COL_NUMERO_PESSOAS_DIAGNOSTICADAS + " INTEGER) ";

    private static final long serialVersionUID = 1L;
    private Integer id;
    private Date dataHoraInicio;
    /**
     * May be null, matching the nullable data_hora_final column.
     */
    private Date dataHoraFinal;
    private Integer numeroPessoasDiagnosticadas;

    public CheckinCheckout() {
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public Date getDataHoraInicio() {
        return this.dataHoraInicio;
    }

    public void setDataHoraInicio(final Date dataHoraInicio) {
        this.dataHoraInicio = dataHoraInicio;
    }

    public Date getDataHoraFinal() {
        return this.dataHoraFinal;
    }

    public void setDataHoraFinal(final Date dataHoraFinal) {
        this.dataHoraFinal = dataHoraFinal;
    }

    public Integer getNumeroPessoasDiagnosticadas() {
        return numeroPessoasDiagnosticadas;
    }

    public void setNumeroPessoasDiagnosticadas(Integer numeroPessoasDiagnosticadas) {
        this.numeroPessoasDiagnosticadas = numeroPessoasDiagnosticadas;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For id 9 the hash is 31 * 1 + 9 = 40; a null id gives 31.
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    /**
     * Two instances with null ids compare equal; instanceof also accepts subclasses.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CheckinCheckout)) {
            return false;
        }
        final CheckinCheckout other = (CheckinCheckout) obj;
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
