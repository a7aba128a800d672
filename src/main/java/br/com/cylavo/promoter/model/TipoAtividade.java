/*
 * A tipo_atividade row with id, descricao and two flags, obrigatorio and foto. Three static
 * parsers build it: two read the compact keys "a" to "d" from org.json objects with 1/0 flags, and
 * the third reads named keys from a Gson JsonObject with "SIM" text flags. Equality and hashing
 * depend on the id alone and accept a null id.
 */
package br.com.cylavo.promoter.model;

import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TipoAtividade implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "tipo_atividade";

    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_DESCRICAO = "descricao";
    public static final String COL_FOTO = "foto";
    public static final String COL_OBRIGATORIO = "obrigatorio";

    /**
     * Puts obrigatorio before foto, matching the table, while the compact JSON gives foto under
     * "c" and obrigatorio under "d".
     */
    public static final String[] COLUNAS = new String[]{COL_ID, COL_DESCRICAO,
            COL_OBRIGATORIO, COL_FOTO};

    /**
     * Both flags are TINYINT NOT NULL, so obrigatorio and foto must hold a value when a row is
     * written. The script drops the table before recreating it.
     */
    public static final String CREATE_TABLE = new StringBuilder()
                                          .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                                          .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
                                          .append("(")
                                          .append(COL_ID).append(" INTEGER PRIMARY KEY, ")
                                          .append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
                                          .append(COL_OBRIGATORIO).append(" TINYINT NOT NULL, ")
                                          .append(COL_FOTO).append(" TINYINT NOT NULL) ")
                                          .toString();

    private Integer id;
    private String descricao;
    /**
     * Boxed Booleans stay null until a parser or setter fills them; toTipoAtividadeGson leaves
     * them null when their keys are absent.
     */
    private Boolean obrigatorio;
    private Boolean foto;

    public TipoAtividade() {
        super();
    }

    public TipoAtividade(final Integer id) {
        super();
        this.id = id;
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

    public Boolean getObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(Boolean obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public Boolean getFoto() {
        return foto;
    }

    public void setFoto(Boolean foto) {
        this.foto = foto;
    }

    /**
     * The hash is 31 plus the id's hash. For example, id 5 gives 31*1+5 = 36, and a null id gives
     * 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Compares ids with null handling. Two instances with null ids are equal, and a null id never
     * equals a set one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof TipoAtividade))
            return false;
        TipoAtividade other = (TipoAtividade) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * All four keys are required. "c" and "d" are integer flags: only 1 gives true, and any other
     * value, such as 0 or 2, gives false.
     */
    public static TipoAtividade toTipoAtividade(JSONObject json) throws JSONException {
        final TipoAtividade tipoAtividade = new TipoAtividade();
        tipoAtividade.setId(json.getInt("a"));
        tipoAtividade.setDescricao(json.getString("b"));
        tipoAtividade.setFoto(json.getInt("c") == 1 ? true : false);
        tipoAtividade.setObrigatorio(json.getInt("d") == 1 ? true : false);
        return tipoAtividade;
    }

    /**
     * Reads the same keys with the same rules as toTipoAtividade, so the two give identical
     * results for the same input.
     */
    public static TipoAtividade toTipoAtividadeRoteiroPadrao(JSONObject json)
            throws JSONException {
        final TipoAtividade tipoAtividade = new TipoAtividade();
        tipoAtividade.setId(json.getInt("a"));
        tipoAtividade.setDescricao(json.getString("b"));
        tipoAtividade.setFoto(json.getInt("c") == 1 ? true : false);
        tipoAtividade.setObrigatorio(json.getInt("d") == 1 ? true : false);
        return tipoAtividade;
    }

    /**
     * Every key is optional, and an absent one leaves the field unset. A flag is true only for the
     * exact text "SIM", so "sim" or "NAO" give false. This parser declares no JSONException; a
     * value Gson cannot convert fails with an unchecked exception.
     */
    public static TipoAtividade toTipoAtividadeGson(JsonObject json) {
        final TipoAtividade tp = new TipoAtividade();

        if (json.has("id")) {
            tp.setId(json.get("id").getAsInt());
        }

        if (json.has("descricao")) {
            tp.setDescricao(json.get("descricao").getAsString());
        }

        if (json.has("obrigatorio") ) {
            tp.setObrigatorio(json.get("obrigatorio").getAsString().equals("SIM"));
        }

        if (json.has("foto")) {
            tp.setFoto(json.get("foto").getAsString().equals("SIM"));
        }

        return tp;
    }

    @Override
    public String toString() {
        return "TipoAtividade [id=" + id + ", descricao=" + descricao
                + ", obrigatorio=" + obrigatorio + ", foto=" + foto + "]";
    }

}
