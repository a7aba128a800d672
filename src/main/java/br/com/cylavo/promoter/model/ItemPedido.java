/*
 * Holds one line of an order: quantity, exchange and loss amounts, unit price, discount
 * percentage, stock, and the order, customer and product it belongs to. The table constants
 * describe its SQL table, with foreign keys to order, product and customer. recalcular derives the
 * discounted price, the discount value and the line total from price, percentage and quantity, and
 * toJSON runs it before serializing so those derived fields are always current in the short-keyed
 * payload. Equality and hashing use only the product, so an order's items are told apart by
 * product.
 */
package br.com.cylavo.promoter.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPedido extends Sincronizavel implements Persistente<Long> {

	private static final long serialVersionUID = 1L;

	private Long id;
	
	private Integer quantidade;
	
	private Double troca;
	
	private Double perda;
	
	private Double preco;
	
	private Double precoComDesconto;
	
	private Double percentualDesconto;
	
	private Double valorDesconto;
	
	private Integer estoque;
	
	private Double total;
	
	private Pedido pedido;
	
	private Cliente cliente;
	
	private Produto produto;
	
	public static final String TABELA = "item_pedido";
	
	public static final String COL_ID = "_id";
	
	public static final String COL_QUANTIDADE = "quantidade";
	
	public static final String COL_TROCA = "troca";
	
	public static final String COL_PERDA = "perda";
	
	public static final String COL_PRECO = "preco";
	
	public static final String COL_PRECO_COM_DESCONTO = "preco_com_desconto";
	
	public static final String COL_PERCENTUAL_DESCONTO = "percentual_desconto";
	
	public static final String COL_VALOR_DESCONTO = "valor_desconto";
	
	public static final String COL_ESTOQUE = "estoque";
	
	public static final String COL_TOTAL = "total";
	
	public static final String COL_PEDIDO = "id_pedido";
	
	public static final String COL_PRODUTO = "id_produto";
	
	public static final String COL_CLIENTE = "id_cliente";
	
	/**
	 * Column order used for queries; CREATE_TABLE lists the same columns in a different order, so
	 * code reading by position must follow COLUNAS.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_QUANTIDADE, COL_TROCA,
			COL_PERDA, COL_PRECO, COL_PRECO_COM_DESCONTO, COL_PERCENTUAL_DESCONTO,
			COL_VALOR_DESCONTO, COL_ESTOQUE, COL_TOTAL, COL_PEDIDO, COL_PRODUTO, COL_CLIENTE };
	
	/**
	 * Drops any existing item table before recreating it; the id is AUTOINCREMENT, unlike the id
	 * columns of the reference tables.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
	.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
	.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
	.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	.append(COL_QUANTIDADE).append(" INTEGER NOT NULL, ")
	.append(COL_TROCA).append(" INTEGER NOT NULL, ")
	.append(COL_PERDA).append(" INTEGER NOT NULL, ")
	.append(COL_CLIENTE).append(" INTEGER NOT NULL, ")
	.append(COL_PRODUTO).append(" INTEGER NOT NULL, ")
	.append(COL_PEDIDO).append(" LONG NOT NULL, ")
	.append(COL_PRECO).append(" DECIMAL(15,2) NOT NULL, ")
	.append(COL_PRECO_COM_DESCONTO).append(" DECIMAL(15,2) NOT NULL, ")
	.append(COL_PERCENTUAL_DESCONTO).append(" DECIMAL(15,2) NOT NULL, ")
	.append(COL_VALOR_DESCONTO).append(" DECIMAL(15,2) NOT NULL, ")
	.append(COL_ESTOQUE).append(" INTEGER NOT NULL, ")
	.append(COL_TOTAL).append(" DECIMAL(15,2) NOT NULL, ")
	.append("FOREIGN KEY( ").append(COL_PEDIDO).append(") REFERENCES ")
	.append("pedido").append("(").append("_id").append("), ")
	.append("FOREIGN KEY( ").append(COL_PRODUTO).append(") REFERENCES ")
	.append("produto").append("(").append("_id").append("), ")
	.append("FOREIGN KEY( ").append(COL_CLIENTE).append(") REFERENCES ")
	.append("cliente").append("(").append("_id").append("))")
	.toString();
		
	/**
	 * Every numeric field starts at zero rather than null because recalcular unboxes them; a null
	 * price, percentage or quantity would throw NullPointerException there.
	 */
	public ItemPedido(Pedido pedido) {
		super();
		this.quantidade = 0;
		this.troca = 0d;
		this.perda = 0d;
		this.preco = 0d;
		this.precoComDesconto = 0d;
		this.percentualDesconto = 0d;
		this.valorDesconto = 0d;
		this.estoque = 0;
		this.total = 0d;
		this.pedido = pedido;
	}
	
	/**
	 * Same zero defaults as the order constructor, but no order is attached; the order must be set
	 * before toJSON reads its id.
	 */
	public ItemPedido(Long id) {
		super();
		this.quantidade = 0;
		this.troca = 0d;
		this.perda = 0d;
		this.preco = 0d;
		this.precoComDesconto = 0d;
		this.percentualDesconto = 0d;
		this.valorDesconto = 0d;
		this.estoque = 0;
		this.total = 0d;
		this.id = id;
	}
	
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}

	public Double getTroca() {
		return troca;
	}

	public void setTroca(Double troca) {
		this.troca = troca;
	}

	public Double getPerda() {
		return perda;
	}

	public void setPerda(Double perda) {
		this.perda = perda;
	}

	public Double getPreco() {
		return preco;
	}

	public void setPreco(Double preco) {
		this.preco = preco;
	}

	public Double getPrecoComDesconto() {
		return precoComDesconto;
	}

	public void setPrecoComDesconto(Double precoComDesconto) {
		this.precoComDesconto = precoComDesconto;
	}

	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public Integer getEstoque() {
		return estoque;
	}

	public void setEstoque(Integer estoque) {
		this.estoque = estoque;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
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

	public Pedido getPedido() {
		return pedido;
	}
	
	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof ItemPedido)) {
			return false;
		}
		
		ItemPedido itemPedido = (ItemPedido) obj;
		// Only the product decides equality, so two lines for the same product compare equal
		// whatever their quantities or ids.
		return this.getProduto().equals(itemPedido.getProduto());
	}
	
	@Override
	public int hashCode() {
		// Agrees with equals by hashing the product alone.
		return this.getProduto().hashCode();
	}
	
	/**
	 * Example: preco 10, percentualDesconto 15, quantidade 3 gives precoComDesconto 10 - 1.5 =
	 * 8.5, valorDesconto 3 * 1.5 = 4.5 and total 3 * 8.5 = 25.5.
	 */
	public void recalcular() {
		this.precoComDesconto = this.preco - ((this.preco) * (this.percentualDesconto / 100d));
		// The discount value is per unit times quantity, so it always equals quantidade times
		// (preco - precoComDesconto).
		this.valorDesconto = (this.quantidade * (this.preco * (this.percentualDesconto / 100d)));
		this.total = this.quantidade * this.precoComDesconto;
	}
	
	/**
	 * Cria um JSON a partir do ItemPedido.
	 */
	public JSONObject toJSON() throws JSONException {
		// Recalculates first so f, h and j reflect the current price, percentage and quantity even
		// if a setter changed them after the last calculation.
		recalcular();
		JSONObject jsonItemPedido = new JSONObject();
		jsonItemPedido.put("a", getId());
		jsonItemPedido.put("b", getQuantidade());
		jsonItemPedido.put("c", getTroca());
		jsonItemPedido.put("d", getPerda());
		jsonItemPedido.put("e", getPreco());
		jsonItemPedido.put("f", getPrecoComDesconto());
		jsonItemPedido.put("g", getPercentualDesconto());
		jsonItemPedido.put("h", getValorDesconto());
		jsonItemPedido.put("i", getEstoque());
		jsonItemPedido.put("j", getTotal());
		// Requires pedido, produto and cliente to be set, since their ids are read directly.
		jsonItemPedido.put("k", getPedido().getId());
		jsonItemPedido.put("l", getProduto().getId());
		jsonItemPedido.put("m", getCliente().getId());
		return jsonItemPedido;
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}
}
