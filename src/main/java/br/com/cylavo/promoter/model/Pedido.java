/*
 * Represents a sales order stored in the pedido table and sent for synchronization as a compact
 * JSON payload. Items live in an in-memory list, and the four totals are derived from them by
 * recalcular. adicionarItemPedido, removerItemPedido and criarCargaJSON each run recalcular, so
 * the totals match the list at those moments. Identity rests on the id, and an order without an id
 * is equal only to itself.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pedido extends Sincronizavel implements Persistente<Long> {


	public static final String TABELA = "pedido";

	// ATRIBUTOS
	public static final String COL_ID = "_id";
	public static final String COL_CODIGO = "codigo";
	public static final String COL_CLIENTE = "id_cliente";
	public static final String COL_DATA_ENTREGA = "data_entrega";
	public static final String COL_HORA_INICIO = "hora_inicio";
	public static final String COL_HORA_FIM = "hora_fim";
	public static final String COL_TOTAL_DESCONTO = "total_desconto";
	public static final String COL_TOTAL_TROCA = "total_troca";
	public static final String COL_TOTAL_PERDA = "total_perda";
	public static final String COL_TOTAL_PEDIDO = "total_pedido";
	public static final String COL_OBSERVACOES = "observacoes";

	/**
	 * Query projection. A cursor built from it returns columns in this order, with the client id
	 * and the literal sincronizado column last, not in the table's declaration order.
	 */
	public static final String[] COLUNAS = { Pedido.COL_ID, Pedido.COL_CODIGO,
			Pedido.COL_DATA_ENTREGA, Pedido.COL_HORA_INICIO,
			Pedido.COL_HORA_FIM, Pedido.COL_TOTAL_DESCONTO,
			Pedido.COL_TOTAL_TROCA, Pedido.COL_TOTAL_PERDA,
			Pedido.COL_TOTAL_PEDIDO, Pedido.COL_OBSERVACOES,
			Pedido.COL_CLIENTE, "sincronizado" };

	// SCRIPT
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS "
			+ Pedido.TABELA + "; " + " CREATE TABLE IF NOT EXISTS "
			+ Pedido.TABELA + "(" + Pedido.COL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Pedido.COL_CODIGO
			+ " INTEGER NOT NULL, " + Pedido.COL_CLIENTE
			+ " INTEGER NOT NULL, " + Pedido.COL_DATA_ENTREGA
			+ " TEXT NOT NULL, " + Pedido.COL_HORA_INICIO + " TEXT NOT NULL, "
			+ Pedido.COL_HORA_FIM + " TEXT NOT NULL, "
			+ Pedido.COL_TOTAL_DESCONTO + " DECIMAL(15,2) NOT NULL, "
			+ Pedido.COL_TOTAL_TROCA + " DECIMAL(15,2) NOT NULL, "
			+ Pedido.COL_TOTAL_PERDA + " DECIMAL(15,2) NOT NULL, "
			+ Pedido.COL_TOTAL_PEDIDO + " DECIMAL(15,2) NOT NULL, "
			+ Pedido.COL_OBSERVACOES + " TEXT, "
			+ "sincronizado" + " TINYINT NOT NULL, "
			+ "FOREIGN KEY( " + Pedido.COL_CLIENTE + ") REFERENCES "
			+ "cliente" + "(" + "_id" + "))";

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long codigo;
	private Date dataEntrega;
	private Date horaInicio;
	private Date horaFim;
	/**
	 * Totals start at 0.0 rather than null, matching the NOT NULL total columns, so an order with
	 * no items still has zero totals.
	 */
	private Double totalDesconto = 0.0;
	private Double totalTroca = 0.0;
	private Double totalPerda = 0.0;
	private Double totalPedido = 0.0;
	private String observacoes;

	/**
	 * This is the live list returned by getItensPedido. Edits made through that reference or via
	 * setItensPedido do not update the totals until recalcular runs.
	 */
	private List<ItemPedido> itensPedido = new ArrayList<ItemPedido>();

	private Cliente cliente;

	// CONSTRUTORES
	public Pedido(Cliente cliente) {
		this.cliente = cliente;
	}

	/**
	 * Builds an order known only by id. cliente stays null, so criarCargaJSON would throw when it
	 * reads the client id unless setCliente is called first.
	 */
	public Pedido(Long id) {
		this.id = id;
	}

	// FUNCOES PARA SINCRONIZAR
	@Override
	public String criarCargaJSON() {
		JSONObject pedido = new JSONObject();
		try {
			// Recalculates first so the totals written under f to i match the current items rather
			// than values last set through a setter.
			recalcular();
			pedido.put("a", getId());
			pedido.put("b", getCodigo());
			pedido.put("c", Utils.formatarDate(getDataEntrega(), "yyyyMMdd"));
			pedido.put("d",
					Utils.formatarDate(getHoraInicio(), "yyyyMMddHHmmss"));
			pedido.put("e",
					Utils.formatarDate(getHoraFim(), "yyyyMMddHHmmss"));
			pedido.put("f", getTotalDesconto());
			pedido.put("g", getTotalTroca());
			pedido.put("h", getTotalPerda());
			pedido.put("i", getTotalPedido());
			// org.json removes a key whose value is null, so an order without observations has no
			// j entry.
			pedido.put("j", getObservacoes());
			pedido.put("k", getCliente().getId());

			JSONArray arrayItens = new JSONArray();
			for (ItemPedido item : this.itensPedido) {
				arrayItens.put(item.toJSON());
			}
			pedido.put("l", arrayItens);
		} catch (JSONException e) {
			// Wraps the checked JSONException so callers of criarCargaJSON need not handle it.
			throw new RuntimeException("Erro ao criar JSON de Pedido", e);
		}
		return pedido.toString();
	}	

	// GETTERS E SETTERS
	/**
	 * @see br.com.cylavo.promoter.model.Persistente#getId()
	 */

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public Date getDataEntrega() {
		return dataEntrega;
	}

	public void setDataEntrega(Date dataEntrega) {
		this.dataEntrega = dataEntrega;
	}

	public Date getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(Date horaInicio) {
		this.horaInicio = horaInicio;
	}

	public Date getHoraFim() {
		return horaFim;
	}

	public void setHoraFim(Date horaFim) {
		this.horaFim = horaFim;
	}

	public Double getTotalDesconto() {
		return totalDesconto;
	}

	public void setTotalDesconto(Double totalDesconto) {
		this.totalDesconto = totalDesconto;
	}

	public Double getTotalTroca() {
		return totalTroca;
	}

	public void setTotalTroca(Double totalTroca) {
		this.totalTroca = totalTroca;
	}

	public Double getTotalPerda() {
		return totalPerda;
	}

	public void setTotalPerda(Double totalPerda) {
		this.totalPerda = totalPerda;
	}

	public Double getTotalPedido() {
		return totalPedido;
	}

	public void setTotalPedido(Double totalPedido) {
		this.totalPedido = totalPedido;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public List<ItemPedido> getItensPedido() {
		return itensPedido;
	}

	public void setItensPedido(List<ItemPedido> itensPedido) {
		this.itensPedido = itensPedido;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pedido)) {
			return false;
		}
		Pedido that = (Pedido) obj;
		// Equality rests on id, matching hashCode; an order without id equals only itself.
		return this.getId() != null && this.getId().equals(that.getId());
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash when id is null, consistent with equals. Assigning an id
		// afterwards changes the hash, so set it before using the order in a hash-based set or as
		// a map key.
		return getId() == null ? System.identityHashCode(this) : getId().hashCode();
	}

	/**
	 * Resets the four totals, then adds each item's getValorDesconto, getTroca, getPerda and
	 * getTotal into the matching field. For two items totalling 10.0 and 5.5, totalPedido becomes
	 * 15.5, and an empty list leaves all four at zero.
	 */
	public void recalcular() {
		this.totalDesconto = 0.0;
		this.totalTroca = 0.0;
		this.totalPerda = 0.0;
		this.totalPedido = 0.0;

		for (ItemPedido itemPedido : this.itensPedido) {
			this.totalDesconto += itemPedido.getValorDesconto();
			this.totalTroca += itemPedido.getTroca();
			this.totalPerda += itemPedido.getPerda();
			this.totalPedido += itemPedido.getTotal();
		}
	}

	public void adicionarItemPedido(ItemPedido itemPedido) {
		// Skips an item already present under ItemPedido.equals, but still recalculates, so totals
		// pick up changes made to an existing item.
		if (!this.itensPedido.contains(itemPedido)) {
			this.itensPedido.add(itemPedido);
		}
		recalcular();
	}

	public void removerItemPedido(ItemPedido itemPedido) {
		// Removes only the first equal occurrence, and totals are recalculated even when nothing
		// was removed.
		this.itensPedido.remove(itemPedido);
		recalcular();
	}

	/**
	 * Linear search on product id that returns the first matching item, or null when none matches.
	 * produto must be non-null, and each item's product and its id must be set, since equals is
	 * called on the item's product id.
	 */
	public ItemPedido getItemPedidoByProduto(Produto produto) {
		ItemPedido item;
		for (ItemPedido itemPedido : this.itensPedido) {
			if (itemPedido.getProduto().getId().equals(produto.getId())) {
				item = itemPedido;
				return item;
			}
		}
		return null;
	}
}
