/*
 * A tipo_despesa row with id, descricao, a numeric cota and three flags: ativo, observacao and
 * justificativa. toTipoDespesa fills every field from the compact JSON keys "a" to "f". Equality
 * and hashing rely only on the id, and a null id is allowed.
 */
package br.com.cylavo.promoter.model;

import android.provider.BaseColumns;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TipoDespesa implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "tipo_despesa";

    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_DESCRICAO = "descricao";
    public static final String COL_COTA = "cota";
    public static final String COL_ATIVO = "ativo";
    public static final String COL_OBSERVACAO = "observacao";
    public static final String COL_JUSTIFICATIVA = "justificativa";

    public static final String[] COLUNAS = new String[]{COL_ID, COL_DESCRICAO,
            COL_COTA, COL_ATIVO, COL_OBSERVACAO, COL_JUSTIFICATIVA};

    /**
     * cota is DECIMAL(15,3) and the three flags are TINYINT NOT NULL, so every field must hold a
     * value when a row is written. The script drops any existing table first.
     */
    public final static String CREATE_TABLE = new StringBuilder()
                                          .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                                          .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
                                          .append("(")
                                          .append(COL_ID).append(" INTEGER PRIMARY KEY, ")
                                          .append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
                                          .append(COL_COTA).append(" DECIMAL(15,3) NOT NULL, ")
                                          .append(COL_ATIVO).append(" TINYINT NOT NULL, ")
                                          .append(COL_OBSERVACAO).append(" TINYINT NOT NULL, ")
                                          .append(COL_JUSTIFICATIVA).append(" TINYINT NOT NULL)")
                                          .toString();

    private Integer id;
    private String descricao;
    private Double cota;
    /**
     * Boxed flags stay null until set. toTipoDespesa always sets all three, but the no-argument
     * and id constructors leave them null.
     */
    private Boolean ativo;
    private Boolean observacao;
    private Boolean justificativa;

    public TipoDespesa() {
        super();
    }

    public TipoDespesa(final Integer id) {
        super();
        this.id = id;
    }

    /**
     * Every key is required, and a missing or wrong-typed one throws JSONException. "a" is the id,
     * "b" descricao and "c" cota, read as a double. "d", "e" and "f" are the flags ativo,
     * observacao and justificativa, where only 1 gives true, so 0 or 2 both give false.
     */
    public static TipoDespesa toTipoDespesa(JSONObject json)
            throws JSONException {
        final TipoDespesa tipoDespesa = new TipoDespesa();
        tipoDespesa.setId(json.getInt("a"));
        tipoDespesa.setDescricao(json.getString("b"));
        tipoDespesa.setCota(json.getDouble("c"));
        tipoDespesa.setAtivo(json.getInt("d") == 1 ? true : false);
        tipoDespesa.setObservacao(json.getInt("e") == 1 ? true : false);
        tipoDespesa.setJustificativa(json.getInt("f") == 1 ? true : false);
        return tipoDespesa;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Double getCota() {
        return cota;
    }

    public void setCota(Double cota) {
        this.cota = cota;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Boolean getObservacao() {
        return observacao;
    }

    public void setObservacao(Boolean observacao) {
        this.observacao = observacao;
    }

    public Boolean getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(Boolean justificativa) {
        this.justificativa = justificativa;
    }

    /**
     * Hashes the id alone. For example, id 7 gives 31*1+7 = 38, and a null id gives 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Compares ids with null handling, consistent with hashCode. Two instances with null ids count
     * as equal, and a null id never equals a set one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof TipoDespesa))
            return false;
        TipoDespesa other = (TipoDespesa) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * Prints every field, showing null for any that were never set.
     */
    @Override
    public String toString() {
        return "TipoDespesa [id=" + id + ", descricao=" + descricao + ", cota="
                + cota + ", ativo=" + ativo + ", observacao=" + observacao
                + ", justificativa=" + justificativa + "]";
    }

}
