/*
 * Records that one product belongs to one client's mix, both as a table with two foreign keys and
 * as an object holding the Cliente and Produto themselves. toMixCliente builds an instance from a
 * JSON object and hands the nested objects to Cliente and Produto for their own conversion.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MixCliente implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "mix_cliente";
    
    public static final String COL_ID = "_id";
    public static final String COL_CLIENTE = "id_cliente";
    public static final String COL_PRODUTO = "id_produto";
    
    public static final String[] COLUNAS = { COL_ID, COL_CLIENTE, COL_PRODUTO };
    
    /**
     * The DROP runs before the CREATE, so rebuilding discards existing rows. No unique constraint
     * covers id_cliente with id_produto, so the same pair can be stored twice under different ids.
     */
    public static final String CREATE_TABLE = 
	"DROP TABLE IF EXISTS " + TABELA + "; " +
	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
	COL_ID + " INTEGER PRIMARY KEY, " +
	COL_CLIENTE + " INTEGER NOT NULL, " +
	COL_PRODUTO + " INTEGER NOT NULL, " +
	" FOREIGN KEY( " + COL_CLIENTE + ") REFERENCES " + "cliente" + "(" + "_id" + ")," +
	" FOREIGN KEY( " + COL_PRODUTO + ") REFERENCES " + "produto" + "(" + "_id" + ")" +
	")";
    
    //==========================
    // Atributos
    //==========================
    
    private Cliente cliente;
    private Integer id;
    private Produto produto;
    
    public MixCliente() {
	super();
    }
    
    public MixCliente(Integer id) {
	this();
	this.id = id;
    }
    
    //==========================
    // Métodos
    //==========================
    
    public static MixCliente toMixCliente(JSONObject jsonMix_cliente) throws JSONException {

	// Reads the id from key a and the nested client and product objects from b and c. getInt and
	// getJSONObject throw JSONException when a key is missing or holds the wrong type, so a
	// partial object fails instead of yielding a half-filled MixCliente.
	MixCliente mixCliente = new MixCliente();
	mixCliente.setId(jsonMix_cliente.getInt("a"));
	mixCliente.setCliente(Cliente.toCliente(jsonMix_cliente.getJSONObject("b")));
	mixCliente.setProduto(Produto.toProduto(jsonMix_cliente.getJSONObject("c")));
	return mixCliente;
    }
    
    //==========================
    // Getter's e Setter's
    //==========================
    
    @Override
    public Integer getId() {
        return id;
    }
    
    public void setId(Integer id) {
        this.id = id;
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

}
