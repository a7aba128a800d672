/*
 * Describes the resumo_troca SQLite table and maps one of its rows. A row holds a customer's
 * average sales, average exchanges and percentual for a date, together with the customer's razao
 * social and fantasia. The constants give the table and column names plus the creation script,
 * while the object carries the values, with equality keyed on the id.
 */
package br.com.cylavo.promoter.model;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Date;

public class ResumoTroca implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "resumo_troca";

    /**
     * Uses Android's standard _id column name, the same name the foreign key in CREATE_TABLE
     * points at on the cliente table.
     */
    public static final String COL_ID = BaseColumns._ID;

    public static final String COL_DATA = "data";

    public static final String COL_CLIENTE = "id_cliente";

    public static final String COL_MEDIA_VENDA = "media_venda";

    public static final String COL_MEDIA_TROCA = "media_troca";

    public static final String COL_PERCENTUAL = "percentual";

    public static final String COL_RAZAO_SOCIAL = "razao_social";

    public static final String COL_FANTASIA = "fantasia";

    /**
     * Lists the columns in the same order CREATE_TABLE defines them, so a cursor from a query with
     * this projection has _id at index 0 and fantasia at index 7.
     */
    public static final String COLUNAS[] = {COL_ID, COL_DATA, COL_CLIENTE, COL_MEDIA_VENDA, COL_MEDIA_TROCA, COL_PERCENTUAL, COL_RAZAO_SOCIAL, COL_FANTASIA};

    /**
     * Holds two statements, a drop of resumo_troca followed by its creation, so running both
     * leaves an empty table. Every column except fantasia is NOT NULL, and id_cliente is a foreign
     * key to cliente(_id). SQLite gives DECIMAL(15,2) numeric affinity rather than a fixed scale.
     */
    public static final String CREATE_TABLE = "DROP TABLE IF EXISTS "+TABELA+"; "+" CREATE TABLE IF NOT EXISTS "+TABELA+"("
            +COL_ID+" INTEGER PRIMARY KEY, "
            +COL_DATA+" TEXT NOT NULL, "
            +COL_CLIENTE+" INTEGER NOT NULL, "
            +COL_MEDIA_VENDA+" DECIMAL(15,2) NOT NULL, "
            +COL_MEDIA_TROCA+" DECIMAL(15,2) NOT NULL, "
            +COL_PERCENTUAL+" DECIMAL(15,2) NOT NULL, "
            +COL_RAZAO_SOCIAL+" TEXT NOT NULL, "
            +COL_FANTASIA+" TEXT , "
            +" FOREIGN KEY( "+COL_CLIENTE+") REFERENCES "+"cliente"+"("+"_id"+"))";

    private Integer id;

    private Date data;

    private Cliente cliente;

    private Double mediaVenda;

    private Double mediaTroca;

    private Double percentual;

    private String razaoSociial;

    private String fantasia;


    public ResumoTroca() {}

    /**
     * Builds an instance holding only the id, which is enough for equals and hashCode.
     */
    public ResumoTroca(Integer id){ this.id = id; }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Double getMediaVenda() {
        return mediaVenda;
    }

    public void setMediaVenda(Double mediaVenda) {
        this.mediaVenda = mediaVenda;
    }

    public Double getMediaTroca() {
        return mediaTroca;
    }

    public void setMediaTroca(Double mediaTroca) {
        this.mediaTroca = mediaTroca;
    }

    public Double getPercentual() {
        return percentual;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
    }

    public String getRazaoSociial() {
        return razaoSociial;
    }

    public void setRazaoSociial(String razaoSociial) {
        this.razaoSociial = razaoSociial;
    }

    public String getFantasia() {
        return fantasia;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    /**
     * Equality and the hash use only the id, so two objects for the same row match even if other
     * fields differ. The id must be set first because both methods call getId() directly, and the
     * no-argument constructor leaves it null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ResumoTroca)) {
            return false;
        } else {
            ResumoTroca resumoTroca = (ResumoTroca) obj;
            return getId().equals(resumoTroca.getId());
        }
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
