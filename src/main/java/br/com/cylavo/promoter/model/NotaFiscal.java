/*
 * Represents an invoice record with a description, number and access key, along with its table
 * schema and a factory that builds one from a JSON object. toNotaFiscal fills the fields through
 * the setters, and equals and hashCode compare only id.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotaFiscal implements Persistente<Integer>, Serializable{

    public static final String TABELA = "nota_fiscal";
    public static final String COL_ID = "_id";
    public static final String COL_DESCRICAO = "descricao";
    public static final String COL_NUMERO = "numero";
    public static final String COL_CHAVE_ACCESSO = "chave_acesso";

    private static final long serialVersionUID = 1L;

    public static final String[] COLUNAS = new String[]{
            COL_ID,
            COL_DESCRICAO,
            COL_NUMERO,
            COL_CHAVE_ACCESSO,
    };

    /**
     * Drops and recreates the table. The key is INTEGER PRIMARY KEY without AUTOINCREMENT, so ids
     * come with the data, as toNotaFiscal reads them from JSON. Every text column is NOT NULL.
     */
    public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
            " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
            COL_ID + " INTEGER PRIMARY KEY, " +
            COL_DESCRICAO + " TEXT NOT NULL, " +
            COL_NUMERO + " TEXT NOT NULL, " +
            COL_CHAVE_ACCESSO + " TEXT NOT NULL)";

    private Integer id;
    private String descricao;
    private String numero;
    private String chaveAcesso;

    public NotaFiscal() {
    }

    public NotaFiscal(Integer id) {
        this.id = id;
    }

    /**
     * Reads keys a, b, c and d into id, descricao, numero and chaveAcesso. org.json's getInt and
     * getString throw JSONException when a key is missing or its value cannot be converted, so no
     * partly filled object is returned.
     */
    public static NotaFiscal toNotaFiscal(JSONObject json) throws JSONException {
        NotaFiscal notaFiscal = new NotaFiscal();
        notaFiscal.setId(Integer.valueOf(json.getInt("a")));
        notaFiscal.setDescricao(json.getString("b"));
        notaFiscal.setNumero(json.getString("c"));
        notaFiscal.setChaveAcesso(json.getString("d"));
        return notaFiscal;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true; // Mesmo Objeto
        if (obj == null) return false; // Sem objeto pra comparar
        // An exact class match is required, so a subclass instance never equals a NotaFiscal.
        if (this.getClass() != obj.getClass()) return false; // Classes diferentes...

        NotaFiscal other = (NotaFiscal) obj;
        // With a null id, equals holds only when the other id is null too.
        if (this.id != null) {
            return this.id.equals(other.id); // Objetos com determinado valor
        }else{
            return other.id == null;
        }
    }

    @Override
    public int hashCode() {
        // Returns the id's own hash, so id 12 hashes to 12 and a null id hashes to 0, which
        // matches equals.
        return this.id != null ? this.id.hashCode() : 0;
    }
}
