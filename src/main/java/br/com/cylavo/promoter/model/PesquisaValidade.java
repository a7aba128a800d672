/*
 * Models one expiry-date survey record kept in the pesquisa_validade table and exchanged as JSON
 * with single-letter keys. toPesquisaValidade rebuilds an instance from that JSON, creating
 * Cliente and Produto from bare ids, while toJSON writes the same keys back plus the product code.
 * toJSONRoteiro adds the activity, its roteiro rotina and roteiro, the local id and the
 * last-purchase quantity. Equality and hashing depend only on id.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.TipoUnitario;
import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaValidade extends Sincronizavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "pesquisa_validade";

	public static final String COL_ID = "_id";
	public static final String COL_CLIENTE = "id_cliente";
	public static final String COL_PRODUTO = "id_produto";
	public static final String COL_DATA_VALIDADE = "data_validade";
	public static final String COL_DATA_REALIZADO = "data_realizado";
	public static final String COL_QUANTIDADE = "quantidade";
	public static final String COL_ATIVIDADE = "id_atividade";
	public static final String COL_TIPO_UNITARIO = "tipo_unitario";
	public static final String COL_LEVANTAMENTO_ESTOQUE = "levantamento_estoque";
	public static final String COL_VERIFICADA = "verificada";
	public static final String COL_NUMERO_LOTE = "numero_lote";
	public static final String COL_DATA_ALERTA = "data_alerta";
	public static final String COL_QUANTIDADE_ULTIMA_COMPRA = "quantidade_ultima_compra";

	public static final String FREQUENCIA_ALERTA_SEMANAL = "semanal";
	public static final String FREQUENCIA_ALERTA_QUINZENAL = "quinzenal";
	public static final String FREQUENCIA_ALERTA_POR_VISITA = "porVisita";

	/**
	 * Lists every column of CREATE_TABLE, with the sync flag "sincronizado" spelled out literally
	 * in both.
	 */
	public static final String[] COLUNAS = new String[]{
		COL_ID, COL_CLIENTE, COL_PRODUTO, COL_DATA_VALIDADE,
		COL_DATA_REALIZADO, COL_QUANTIDADE, COL_ATIVIDADE, COL_TIPO_UNITARIO,
		COL_LEVANTAMENTO_ESTOQUE, "sincronizado", COL_VERIFICADA,
		COL_NUMERO_LOTE, COL_DATA_ALERTA, COL_QUANTIDADE_ULTIMA_COMPRA};

	/**
	 * A drop followed by a create, joined by a semicolon, so applying it discards existing rows.
	 * Booleans are stored as TINYINT and dates as TEXT; numero_lote, data_alerta and
	 * quantidade_ultima_compra are the only columns besides _id without NOT NULL.
	 */
	public static final String CREATE_TABLE = 
			new StringBuilder("DROP TABLE IF EXISTS ")
	.append(TABELA)
	.append("; ")
	.append(" CREATE TABLE IF NOT EXISTS ")
	.append(TABELA)
	.append("(")
	.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	.append(COL_CLIENTE).append(" INTEGER NOT NULL, ")
	.append(COL_PRODUTO).append(" INTEGER NOT NULL, ")
	.append(COL_DATA_VALIDADE).append(" TEXT NOT NULL, ")
	.append(COL_DATA_REALIZADO).append(" TEXT NOT NULL, ")
	.append(COL_QUANTIDADE).append(" INTEGER NOT NULL, ")
	.append(COL_ATIVIDADE).append(" INTEGER NOT NULL, ")
	.append(COL_TIPO_UNITARIO).append(" TEXT NOT NULL, ")
	.append(COL_LEVANTAMENTO_ESTOQUE).append(" TINYINT NOT NULL, ")
	.append("sincronizado").append(" TINYINT NOT NULL, ")
	.append(COL_VERIFICADA).append(" TINYINT NOT NULL, ")
	.append(COL_NUMERO_LOTE).append(" TEXT, ")
	.append(COL_DATA_ALERTA).append(" TEXT, ")
	.append(COL_QUANTIDADE_ULTIMA_COMPRA).append(" INTEGER, ")
	.append(" FOREIGN KEY( ")
	.append(COL_CLIENTE)
	.append(") REFERENCES ")
	.append("cliente")
	.append("(")
	.append("_id")
	.append("), ")
	.append(" FOREIGN KEY( ")
	.append(COL_PRODUTO)
	.append(") REFERENCES ")
	.append("produto")
	.append("(")
	.append("_id")
	.append("), ")
	.append(" FOREIGN KEY( ")
	.append(COL_ATIVIDADE)
	.append(") REFERENCES ")
	.append("atividade")
	.append("(")
	.append("_id")
	.append("))")
	.toString();

	private Integer id;
	private Produto produto;
	private Cliente cliente;
	private Date validade;
	private Date realizado;
	private Integer quantidade;
	private Atividade atividade;
	/**
	 * Defaults to UNIDADE, so parsed JSON without key "i" keeps this value.
	 */
	private TipoUnitario tipoUnitario = TipoUnitario.UNIDADE;
	private boolean levantamentoEstoque = false;
	private boolean verificada = false;
	private String numeroLote;
	private Date dataAlerta;
	/**
	 * Starts at 0, so toJSONRoteiro sends 0 under key "n" unless a count was set.
	 */
	private Integer qntdUltimaCompra = 0;

	/**
	 * Keys a to e are read with getInt/getString, which throw JSONException when missing, so they
	 * are mandatory; i, j and l are checked with has first. Atividade, id, verificada, dataAlerta
	 * and qntdUltimaCompra are never read, and key "k" written by toJSON is ignored.
	 */
	public static PesquisaValidade toPesquisaValidade(JSONObject jsonPesquisaValidade) throws JSONException {

		PesquisaValidade pesquisaValidade = new PesquisaValidade();

		Cliente cliente = new Cliente(jsonPesquisaValidade.getInt("a"));
		Produto produto = new Produto(jsonPesquisaValidade.getInt("b"));
		pesquisaValidade.setCliente(cliente);
		pesquisaValidade.setProduto(produto);
		pesquisaValidade.setQuantidade(jsonPesquisaValidade.getInt("c"));
		// Realization time uses yyyyMMddHHmmss and validity yyyyMMdd, the same patterns toJSON
		// writes, so both values round-trip at those precisions.
		pesquisaValidade.setRealizado(Utils.parseDate(jsonPesquisaValidade.getString("d"), "yyyyMMddHHmmss"));
		pesquisaValidade.setValidade(Utils.parseDate(jsonPesquisaValidade.getString("e"), "yyyyMMdd"));

		if(jsonPesquisaValidade.has("i")) {
			// Index into TipoUnitario.values(): 0 selects the first constant, and a number outside
			// the enum's range throws ArrayIndexOutOfBoundsException rather than JSONException.
			pesquisaValidade.setTipoUnitario(TipoUnitario.values()[jsonPesquisaValidade.getInt("i")]);
		}
		if(jsonPesquisaValidade.has("j")) {
			// Only 1 means true; 0 or any other number gives false, matching the 1/0 that toJSON
			// writes.
			pesquisaValidade.setLevantamentoEstoque((jsonPesquisaValidade.getInt("j") == 1));
		}
		if(jsonPesquisaValidade.has("l")) {
			pesquisaValidade.setNumeroLote(jsonPesquisaValidade.getString("l"));
		}


		return pesquisaValidade;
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

	public Atividade getAtividade() {
		return atividade;
	}

	public void setAtividade(Atividade atividade) {
		this.atividade = atividade;
	}

	public Date getValidade() {
		return validade;
	}

	public void setValidade(Date validade) {
		this.validade = validade;
	}

	public Date getRealizado() {
		return realizado;
	}

	public void setRealizado(Date realizado) {
		this.realizado = realizado;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}

	public boolean isLevantamentoEstoque() {
		return levantamentoEstoque;
	}

	public void setLevantamentoEstoque(boolean levantamentoEstoque) {
		this.levantamentoEstoque = levantamentoEstoque;
	}

	public Integer getQntdUltimaCompra() {
		return qntdUltimaCompra;
	}

	public void setQntdUltimaCompra(Integer qntdUltimaCompra) {
		this.qntdUltimaCompra = qntdUltimaCompra;
	}

	/**
	 * Hash of id alone: id 7 gives 31 + 7 = 38 and a null id gives 31; instances with null ids are
	 * equal to each other.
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
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PesquisaValidade other = (PesquisaValidade) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Needs cliente, produto and tipoUnitario set, since their members are read without null
	 * checks. A null numeroLote leaves key "l" out, because Android's org.json removes a key put
	 * with a null value, and toPesquisaValidade allows for that through has("l").
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("a", getCliente().getId());
		jsonObject.put("b", getProduto().getId());
		jsonObject.put("c", getQuantidade());
		jsonObject.put("d", Utils.formatarDate(getRealizado(), "yyyyMMddHHmmss"));
		jsonObject.put("e", Utils.formatarDate(getValidade(), "yyyyMMdd"));
		jsonObject.put("i", getTipoUnitario().ordinal());
		jsonObject.put("j", isLevantamentoEstoque() ? 1 : 0);
		jsonObject.put("k", getProduto().getCodigo());
		jsonObject.put("l", getNumeroLote());

		return jsonObject;
	}

	/**
	 * Same keys as toJSON plus f, g and h for the activity chain, m for the local id and n for the
	 * last-purchase quantity. When atividade is set, its roteiro rotina and that rotina's roteiro
	 * must also be set or the chained getters throw; a null id drops key "m".
	 */
	public JSONObject toJSONRoteiro() throws JSONException {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("a", getCliente().getId());
		jsonObject.put("b", getProduto().getId());
		jsonObject.put("c", getQuantidade());
		jsonObject.put("d", Utils.formatarDate(getRealizado(), "yyyyMMddHHmmss"));
		jsonObject.put("e", Utils.formatarDate(getValidade(), "yyyyMMdd"));
		if(getAtividade() != null) {
			jsonObject.put("f", getAtividade().getId());
			jsonObject.put("g", getAtividade().getRoteiroRotina().getId());
			jsonObject.put("h", getAtividade().getRoteiroRotina().getRoteiro().getId());
		}
		jsonObject.put("i", getTipoUnitario().ordinal());
		jsonObject.put("j", isLevantamentoEstoque() ? 1 : 0);
		jsonObject.put("k", getProduto().getCodigo());
		jsonObject.put("l", getNumeroLote());
		jsonObject.put("m", getId());
		jsonObject.put("n", getQntdUltimaCompra());

		return jsonObject;
	}

	public TipoUnitario getTipoUnitario() {
		return tipoUnitario;
	}

	public void setTipoUnitario(TipoUnitario tipoUnitario) {
		this.tipoUnitario = tipoUnitario;
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}

	public boolean isVerificada() {
		return verificada;
	}

	public void setVerificada(boolean verificada) {
		this.verificada = verificada;
	}

	public String getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public Date getDataAlerta() {
		return dataAlerta;
	}

	public void setDataAlerta(Date dataAlerta) {
		this.dataAlerta = dataAlerta;
	}
}
