/*
 * Maps one customer's last purchase of one product: the date, quantity and optional value of that
 * purchase, plus the references to the customer and the product. toHistoricoCliente builds an
 * instance from a short-keyed org.json object, filling the customer by id only and parsing the
 * product in full through Produto.toProduto. The table constants describe the matching SQL table,
 * whose cliente and produto columns hold foreign keys to those tables. Equality and hashing depend
 * only on the customer and product pair, so one history entry stands for each such pair in
 * hash-based collections.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoricoCliente implements Persistente<Integer>, Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	
	private Cliente cliente;
	
	private Produto produto;
	
	private Date dataUltimaCompra;
	
	private Integer qtdUltimaCompra;
	
	private Double valorUltimaCompra;
	
	public static final String TABELA = "historico_cliente";
	
	public static final String COL_ID = "_id";
	
	public static final String COL_DATA_ULTIMA_COMPRA = "data_ultima_compra";
	
	public static final String COL_QTD_ULTIMA_COMPRA = "qtd_ultima_compra";
	
	public static final String COL_CLIENTE = "id_cliente";
	
	public static final String COL_PRODUTO = "id_produto";
	
	public static final String COL_VALOR_ULT_COMPRA = "valor_ult_compra";
	
	/**
	 * Column order used for queries; keep it in step with CREATE_TABLE when adding a column.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_DATA_ULTIMA_COMPRA,
			COL_QTD_ULTIMA_COMPRA, COL_CLIENTE, COL_PRODUTO, COL_VALOR_ULT_COMPRA };

	/**
	 * Two statements separated by a semicolon: any existing table is dropped before it is created
	 * again, so running it discards stored history rows.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
			.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
			.append("(")
			.append(COL_ID).append(" INTEGER PRIMARY KEY, ")
			.append(COL_DATA_ULTIMA_COMPRA).append(" TEXT NOT NULL, ")
			.append(COL_QTD_ULTIMA_COMPRA).append(" INTEGER NOT NULL, ")
			.append(COL_CLIENTE).append(" INTEGER NOT NULL, ")
			.append(COL_PRODUTO).append(" INTEGER NOT NULL, ")
			.append(COL_VALOR_ULT_COMPRA).append(" DECIMAL(15,3), ")
			.append(" FOREIGN KEY( ").append(COL_CLIENTE).append(") REFERENCES ")
				.append("cliente").append("(").append("_id").append("), ")
			.append(" FOREIGN KEY( ").append(COL_PRODUTO).append(") REFERENCES ")
					.append("produto").append("(").append("_id").append("))" ).toString();
	
	public HistoricoCliente() {
		
	}
	
	public HistoricoCliente(Integer id) {
		this.id = id;
	}
	
	/**
	 * Instancia um HistoricoCliente.
	 * 
	 * @param jsonHistoricoCliente Objeto Json a ser convertido.
	 * @return HistoricoCliente.
	 * @throws JSONException
	 */
	public static HistoricoCliente toHistoricoCliente(JSONObject jsonHistoricoCliente) throws JSONException {
		HistoricoCliente historicoCliente = new HistoricoCliente();
		// Keys "a" through "d" are read with getInt/getString, which throw JSONException when the
		// key is absent, so all four are required; the customer gets only its id, not its other
		// data.
		historicoCliente.setCliente(new Cliente(jsonHistoricoCliente.getInt("a")));
		historicoCliente.setProduto(Produto.toProduto(jsonHistoricoCliente.getJSONObject("b")));
		// The date arrives as eight digits in year-month-day order, for example "20240315" for 15
		// March of that year.
		historicoCliente.setDataUltimaCompra(Utils.parseDate(jsonHistoricoCliente.getString("c"), "yyyyMMdd"));
		historicoCliente.setQtdUltimaCompra(jsonHistoricoCliente.getInt("d"));
		// "e" is optional; when absent the value stays null, matching the nullable DECIMAL column.
		if (jsonHistoricoCliente.has("e")) {
			historicoCliente.setValorUltimaCompra(jsonHistoricoCliente.getDouble("e"));
		}
		return historicoCliente;
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getDataUltimaCompra() {
		return dataUltimaCompra;
	}

	public void setDataUltimaCompra(Date dataUltimaCompra) {
		this.dataUltimaCompra = dataUltimaCompra;
	}

	public Integer getQtdUltimaCompra() {
		return qtdUltimaCompra;
	}

	public void setQtdUltimaCompra(Integer qtdUltimaCompra) {
		this.qtdUltimaCompra = qtdUltimaCompra;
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

	public Double getValorUltimaCompra() {
		return valorUltimaCompra;
	}

	public void setValorUltimaCompra(Double valorUltimaCompra) {
		this.valorUltimaCompra = valorUltimaCompra;
	}

	
	/**
	 * Built from cliente and produto only, to agree with equals; id and purchase data do not
	 * affect it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cliente == null) ? 0 : cliente.hashCode());
		result = prime * result + ((produto == null) ? 0 : produto.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof HistoricoCliente))
			return false;
		HistoricoCliente other = (HistoricoCliente) obj;
		// Two entries with the same customer and product are equal even if their dates, quantities
		// or ids differ.
		if (cliente == null) {
			if (other.cliente != null)
				return false;
		} else if (!cliente.equals(other.cliente))
			return false;
		if (produto == null) {
			if (other.produto != null)
				return false;
		} else if (!produto.equals(other.produto))
			return false;
		return true;
	}

}
