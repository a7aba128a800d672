/*
 * Models one row linking a product to a client in the produto_ruptura_cliente table. CREATE_TABLE
 * drops any existing table before creating it, and both link columns are NOT NULL foreign keys,
 * the product one built from Produto's own constants.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

/**
 * Classe que representa a {@link #TABELA} no banco de dados e sua estrutura
 * 
 */
public class ProdutoRupturaCliente implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABELA = "produto_ruptura_cliente";
	public static final String COL_ID = "_id";
	public static final String COL_PRODUTO = "id_produto";
	public static final String COL_CLIENTE = "id_cliente";

	public static final String[] COLUNAS = { COL_ID, COL_PRODUTO, COL_CLIENTE };

	/**
	 * Cria a tabela ProdutoRupturaCliente no SQLite
	 */
	public static final String CREATE_TABLE =
			"DROP TABLE IF EXISTS "+TABELA+"; "
					+ " CREATE TABLE IF NOT EXISTS "
					+ TABELA + "(" 
					+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_PRODUTO + " INTEGER NOT NULL, " 
					+ COL_CLIENTE + " INTEGER NOT NULL, " 
					+ " FOREIGN KEY( " + COL_PRODUTO + ") REFERENCES " + Produto.TABELA + "(" + Produto.COL_ID + "), "
					+ " FOREIGN KEY( " + COL_CLIENTE + ") REFERENCES " + "cliente" + "(" + "_id" + "))";

	/**
	 * Unlike Produto's key, this one is declared AUTOINCREMENT, so SQLite assigns the id when a
	 * row is inserted without one.
	 */
	private Integer id;
	private Produto produto;
	private Cliente cliente;
	
	public ProdutoRupturaCliente() {
	}

	public ProdutoRupturaCliente(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	/**
	 * Hash and equality use only the id, so two unsaved links with null ids compare equal whatever
	 * product or client they hold.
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
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ProdutoRupturaCliente)) {
			return false;
		}
		ProdutoRupturaCliente other = (ProdutoRupturaCliente) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}	
}
