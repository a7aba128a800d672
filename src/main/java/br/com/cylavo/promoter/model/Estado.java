/*
 * Models a state that belongs to a country (Pais). It holds the SQL that rebuilds its table and a
 * factory that fills an instance from a Gson object. Identity rests on the id alone: equals and
 * hashCode ignore nome, sigla and pais, so two instances with the same id compare equal whatever
 * else they hold.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Estado implements Persistente<Integer>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABELA = "estado";
    public static final String COL_ID = "_id";
    public static final String COL_NOME = "nome";
    public static final String COL_SIGLA = "sigla";
    public static final String COL_PAIS = "id_pais";
    public static final String[] COLUNAS = {COL_ID, COL_NOME, COL_SIGLA, COL_PAIS};
    /**
     * Run as written, the script first drops any existing table, so its rows are lost. It declares
     * id_pais as a foreign key to pais._id.
     */
    public static final String CREATE_TABLE = new StringBuilder()
            .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
            .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
                    .append(COL_ID).append(" INTEGER PRIMARY KEY, ")
                    .append(COL_NOME).append(" TEXT NOT NULL, ")
                    .append(COL_SIGLA).append(" TEXT NOT NULL, ")
                    .append(COL_PAIS).append(" INTEGER NOT NULL, ")
                    .append(" FOREIGN KEY( ").append(COL_PAIS).append(") REFERENCES ")
                    .append("pais").append("(").append("_id").append("))")
                    .toString();

    public Estado() {
    }

    public Estado(Integer id) {
        this.id = id;
    }

    private Integer id;
    private String nome;
    private String sigla;
    private Pais pais;

    /**
     * Copies only the id, nome and sigla keys that are present; an absent key leaves its field
     * null. The country is never set here, so callers that need pais must assign it afterwards.
     */
    public static Estado toEstadoGson(JsonObject cidade) {
        Estado e = new Estado();
        if (cidade.has("id")) {
            e.setId(cidade.get("id").getAsInt());
        }
        if (cidade.has("nome")) {
            e.setNome(cidade.get("nome").getAsString());
        }
        if (cidade.has("sigla")) {
            e.setSigla(cidade.get("sigla").getAsString());
        }
        return e;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public Pais getPais() {
        return pais;
    }

    public void setPais(Pais pais) {
        this.pais = pais;
    }

    /**
     * Hashes the id only, to match equals: id 5 gives 31 * 1 + 5 = 36, and a null id gives 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof, so an instance of a subclass with the same id also compares equal.
        if (!(obj instanceof Estado))
            return false;
        Estado other = (Estado) obj;
        // Two instances whose ids are both null compare equal.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Estado [id=" + id + ", nome=" + nome + "]";
    }

}
