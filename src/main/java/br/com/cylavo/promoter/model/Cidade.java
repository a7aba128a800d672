/*
 * Holds a city with its name and state and maps it to the cidade table, whose foreign key points
 * at the estado table. toCidadeGson builds one from a Gson object. Equals and hashCode use only
 * id.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Cidade implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "cidade";

    public static final String COL_ID = "_id";
    public static final String COL_NOME = "nome";
    public static final String COL_ESTADO = "id_estado";

    public static final String[] COLUNAS = {COL_ID, COL_NOME, COL_ESTADO};

    /**
     * Dropping the table first discards stored cities; nome and id_estado are NOT NULL, so both
     * must be set before a row is written.
     */
    public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
            + " CREATE TABLE IF NOT EXISTS " + TABELA + "("
            + COL_ID + " INTEGER PRIMARY KEY, "
            + COL_NOME + " TEXT NOT NULL, "
            + COL_ESTADO + " INTEGER NOT NULL, "
            + " FOREIGN KEY( " + COL_ESTADO + ") REFERENCES "
            + "estado" + "(" + "_id" + ")" + ")";

    private Integer id;

    private String nome;

    private Estado estado;

    public Cidade() {
    }

    public Cidade(final Integer id) {
        super();
        this.id = id;
    }

    /**
     * Keys id and nome are required: get returns null when either is absent, and calling getAsInt
     * or getAsString on that null throws NullPointerException. estado is optional and checked with
     * has; getAsJsonObject then expects a nested object there.
     */
    public static Cidade toCidadeGson(JsonObject json) {
        Cidade cidade = new Cidade();
        cidade.setId(json.get("id").getAsInt());
        cidade.setNome(json.get("nome").getAsString());
        if (json.has("estado")) {
            cidade.setEstado(Estado.toEstadoGson(json.getAsJsonObject("estado")));
        }

        return cidade;
    }


    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(final String nome) {
        this.nome = nome;
    }


    public Estado getEstado() {
        return estado;
    }

    public void setEstado(Estado estado) {
        this.estado = estado;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two cities with null ids are equal, and instanceof lets subclass instances match.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Cidade))
            return false;
        Cidade other = (Cidade) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * Leaves estado out, so printing a city shows only its id and name.
     */
    @Override
    public String toString() {
        return "Cidade [id=" + id + ", nome=" + nome + "]";
    }

}
