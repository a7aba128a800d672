/*
 * Country model: id, nome and sigla map to the three columns of the pais table. CREATE_TABLE,
 * COLUNAS and the fields describe the same columns in the same order.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

public class Pais implements Persistente<Integer>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABELA = "pais";
    public static final String COL_ID = "_id";
    public static final String COL_NOME = "nome";
    public static final String COL_SIGLA = "sigla";
    public static final String[] COLUNAS = {COL_ID, COL_NOME, COL_SIGLA};
    /**
     * Holds two statements: the DROP runs first, so executing this rebuilds the table empty.
     */
    public static final String CREATE_TABLE = new StringBuilder()
            .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
            .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
                    .append(COL_ID).append(" INTEGER PRIMARY KEY, ")
                    .append(COL_NOME).append(" TEXT NOT NULL, ")
                    .append(COL_SIGLA).append(" TEXT NOT NULL)")
                    .toString();

    public Pais() {
    }

    /**
     * The id-only constructor leaves nome and sigla null. Both columns are NOT NULL, so they must
     * be set before such an instance is inserted.
     */
    public Pais(Integer id) {
        this.id = id;
    }

    private Integer id;
    private String nome;
    private String sigla;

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
}
