/*
 * Models the ideal stock level that one client should hold of one product. It carries the SQL for
 * its table and a parser for the compact JSON keys a to d. Client and product are held as objects,
 * but the parser fills only their ids. equals and hashCode compare the id alone.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EstoqueIdeal implements Persistente<Integer>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABELA = "estoque_ideal";
    public static final String COL_ID = "_id",
            COL_CLIENTE = "id_cliente",
            COL_PRODUTO = "id_produto",
            COL_ESTOQUE_IDEAL = "estoque_ideal";
    public static final String[] COLUNAS = {COL_ID, COL_CLIENTE, COL_PRODUTO, COL_ESTOQUE_IDEAL};
    /**
     * The script drops any existing table before recreating it. It declares id_cliente and
     * id_produto as foreign keys to cliente._id and produto._id.
     */
    public static final String CREATE_TABLE = new StringBuilder()
            .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
            .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
            .append(COL_ID).append(" INTEGER PRIMARY KEY, ")
            .append(COL_CLIENTE).append(" INTEGER NOT NULL, ")
            .append(COL_PRODUTO).append(" INTEGER NOT NULL, ")
            .append(COL_ESTOQUE_IDEAL).append(" INTEGER NOT NULL, ")
            .append(" FOREIGN KEY( ").append(COL_CLIENTE).append(") REFERENCES ")
            .append("cliente").append("(").append("_id").append("), ")
            .append(" FOREIGN KEY( ").append(COL_PRODUTO).append(") REFERENCES ")
            .append("produto").append("(").append("_id").append("))")
            .toString();

    private Integer id;
    private Integer estoqueIdeal;
    private Cliente cliente;
    private Produto produto;

    public EstoqueIdeal() {
    }

    public EstoqueIdeal(Integer id) {
        this.id = id;
    }

    /**
     * Expects all four keys: getInt throws JSONException when one is missing or not numeric, so no
     * partial object is returned. For example, {a:1,b:20,c:300,d:12} yields id 1, client 20,
     * product 300 and ideal stock 12.
     */
    public static EstoqueIdeal toEstoqueIdeal(JSONObject estoque) throws JSONException {
        EstoqueIdeal e = new EstoqueIdeal();
        e.setId(estoque.getInt("a"));
        e.setCliente(new Cliente(estoque.getInt("b")));
        e.setProduto(new Produto(estoque.getInt("c")));
        e.setEstoqueIdeal(estoque.getInt("d"));
        return e;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEstoqueIdeal() {
        return estoqueIdeal;
    }

    public void setEstoqueIdeal(Integer estoque) {
        this.estoqueIdeal = estoque;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals an EstoqueIdeal, even
        // with the same id. Two null ids count as equal.
        if (o == null || getClass() != o.getClass()) return false;

        EstoqueIdeal that = (EstoqueIdeal) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    /**
     * Returns 0 for a null id, consistent with equals treating all null-id instances as equal.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
