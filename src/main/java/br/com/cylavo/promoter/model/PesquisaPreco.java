/*
 * Models one price survey record stored in the pesquisa_preco table and exchanged in two JSON
 * forms. Inbound data comes as a Gson JsonObject with readable keys, and toPesquisaPrecoGson turns
 * it into an instance, nested sub-price list included. Outbound data comes from toJSON, which
 * needs an open SQLiteDatabase because it reloads this record's sub-prices through
 * PrecoPesquisaPrecoDAO and writes everything under single-letter keys. Equality and hashing rest
 * only on id.
 */
package br.com.cylavo.promoter.model;

import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.dao.PrecoPesquisaPrecoDAO;
import br.com.cylavo.promoter.enuns.TipoPreco;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaPreco extends Sincronizavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "pesquisa_preco";

	public static final String COL_ID = "_id";
	public static final String COL_CLIENTE = "id_cliente";
	public static final String COL_FAMILIA = "id_familia";
	public static final String COL_PRODUTO = "id_produto";
	public static final String COL_DATA = "data";
	public static final String COL_PRECO_NOSSO = "preco_nosso";
	public static final String COL_ATIVIDADE = "id_atividade";
	public static final String COL_QUANTIDADE = "id_quantidade";
	public static final String COL_SUGESTAO_PEDIDO = "sugestao_pedido";
	public static final String COL_ESPACO_COLETADO = "espaco_coletado";
	public static final String COL_QUANTIDADE_FRENTES = "col_quantidade_frentes";
	public static final String COL_TIPO_PRECO = "col_tipo_preco";

	/**
	 * Projection list holding every column that CREATE_TABLE creates; the sync flag "sincronizado"
	 * is spelled out literally both here and in the DDL, so renaming it means touching both
	 * places.
	 */
	public static final String[] COLUNAS = new String[]{COL_ID, 
			COL_CLIENTE, COL_FAMILIA, COL_PRODUTO, 
			COL_DATA, COL_PRECO_NOSSO, COL_ATIVIDADE, COL_QUANTIDADE,
			"sincronizado", COL_SUGESTAO_PEDIDO, 
			COL_ESPACO_COLETADO, COL_QUANTIDADE_FRENTES, COL_TIPO_PRECO};

	/**
	 * A drop followed by a create, joined by a semicolon, so applying it discards existing rows.
	 * col_tipo_preco defaults to 'NORMAL' to match the field default below, and the foreign keys
	 * tie each row to cliente, familia, produto and atividade by _id.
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
	.append(COL_FAMILIA).append(" INTEGER NOT NULL, ")
	.append(COL_PRODUTO).append(" INTEGER NOT NULL, ")
	.append(COL_DATA).append(" TEXT NOT NULL, ")
	.append(COL_PRECO_NOSSO).append(" DECIMAL(15,3) NOT NULL, ")
	.append(COL_ATIVIDADE).append(" INTEGER NOT NULL, ")
	.append(COL_QUANTIDADE).append(" INTEGER, ")
	.append(COL_SUGESTAO_PEDIDO).append(" INTEGER, ")
	.append("sincronizado").append(" TINYINT NOT NULL, ")
	.append(COL_ESPACO_COLETADO).append(" INTEGER, ")
	.append(COL_QUANTIDADE_FRENTES).append(" INTEGER, ")
	.append(COL_TIPO_PRECO).append(" TEXT NOT NULL DEFAULT 'NORMAL', ")
	.append(" FOREIGN KEY( ")
	.append(COL_CLIENTE)
	.append(") REFERENCES ")
	.append("cliente")
	.append("(")
	.append("_id")
	.append("), ")
	.append(" FOREIGN KEY( ")
	.append(COL_FAMILIA)
	.append(") REFERENCES ")
	.append("familia")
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
	private Cliente cliente;
	private Familia familia;
	private Produto produto;
	private Date data;
	private Double precoNosso;
	private Atividade atividade;
	/**
	 * Starts at -1 rather than null, so a record never given a quantity still sends a number under
	 * toJSON key "g".
	 */
	private Integer quantidade = -1;
	private Integer sugestaoPedido;
	private Integer espacoColetado;
	private List<PrecoPesquisaPreco> precosPesquisaPrecos;
	private Integer quantidadeFrentes;
	/**
	 * Defaults to NORMAL, matching the column default; toJSON sends its ordinal, so reordering
	 * TipoPreco constants changes the values sent.
	 */
	private TipoPreco tipoPreco = TipoPreco.NORMAL;

	public PesquisaPreco() {
	}

	public PesquisaPreco(Integer id) {
		this.id = id;
	}

	/**
	 * Copies only keys present in the object; an absent key leaves the field at its default, so
	 * quantidade stays -1 and tipoPreco stays NORMAL. Cliente, familia and the counters are never
	 * read here.
	 */
	public static PesquisaPreco toPesquisaPrecoGson(JsonObject jsonPesquisaPreco) {

		PesquisaPreco pesquisaPreco = new PesquisaPreco();

		if (jsonPesquisaPreco.get("id") != null)
			pesquisaPreco.setId(jsonPesquisaPreco.get("id").getAsInt());

		if (jsonPesquisaPreco.get("atividade") != null)
			pesquisaPreco
			.setAtividade(Atividade
					.toAtividadeGson(jsonPesquisaPreco
							.get("atividade")
							.getAsJsonObject()));

		if (jsonPesquisaPreco.get("produto") != null)
			pesquisaPreco
			.setProduto(Produto
					.toProdutoGson(jsonPesquisaPreco
							.get("produto")
							.getAsJsonObject()));

		// Inbound dates use yyyy-MM-dd HH:mm, unlike the yyyyMMddHHmmss pattern toJSON writes, so
		// the two forms are not interchangeable.
		if (jsonPesquisaPreco.get("data") != null)
			pesquisaPreco.setData(Utils
					.parseDate(jsonPesquisaPreco.get("data").getAsString(),
							"yyyy-MM-dd HH:mm"));

		if (jsonPesquisaPreco.get("precoNosso") != null)
			pesquisaPreco
			.setPrecoNosso(jsonPesquisaPreco.get("precoNosso").getAsDouble());

		// The sub-price list is replaced with a fresh ArrayList only when this key is present;
		// otherwise it stays null.
		if (jsonPesquisaPreco.get("precosPesquisasPrecos") != null) {
			JsonArray arrayCortesias = jsonPesquisaPreco.get("precosPesquisasPrecos").getAsJsonArray();
			if (arrayCortesias != null) {
				pesquisaPreco.setPrecosPesquisaPrecos(new ArrayList<PrecoPesquisaPreco>());
				for (int i = 0; i < arrayCortesias.size(); i++) {
					pesquisaPreco.getPrecosPesquisaPrecos().add(PrecoPesquisaPreco.toPrecoPesquisaPrecoToGson(arrayCortesias.get(i).getAsJsonObject()));
				}
			}
		}

		return pesquisaPreco;

	}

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

	public Familia getFamilia() {
		return familia;
	}

	public void setFamilia(Familia familia) {
		this.familia = familia;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Double getPrecoNosso() {
		return precoNosso;
	}

	public void setPrecoNosso(Double precoNosso) {
		this.precoNosso = precoNosso;
	}

	public Atividade getAtividade() {
		return atividade;
	}

	public void setAtividade(Atividade atividade) {
		this.atividade = atividade;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}

	public Integer getSugestaoPedido() {
		return sugestaoPedido;
	}

	public void setSugestaoPedido(Integer sugestaoPedido) {
		this.sugestaoPedido = sugestaoPedido;
	}

	public Integer getEspacoColetado() {
		return espacoColetado;
	}

	public void setEspacoColetado(Integer espacoColetado) {
		this.espacoColetado = espacoColetado;
	}

	public List<PrecoPesquisaPreco> getPrecosPesquisaPrecos() {
		return precosPesquisaPrecos;
	}

	public void setPrecosPesquisaPrecos(
			List<PrecoPesquisaPreco> precosPesquisaPrecos) {
		this.precosPesquisaPrecos = precosPesquisaPrecos;
	}

	public Integer getQuantidadeFrentes() {
		return quantidadeFrentes;
	}

	public void setQuantidadeFrentes(Integer quantidadeFrentes) {
		this.quantidadeFrentes = quantidadeFrentes;
	}

	public TipoPreco getTipoPreco() {
		return tipoPreco;
	}

	public void setTipoPreco(TipoPreco tipoPreco) {
		this.tipoPreco = tipoPreco;
	}

	/**
	 * Hash of id alone: id 7 gives 31 * 1 + 7 = 38 and a null id gives 31, consistent with equals.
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
		PesquisaPreco other = (PesquisaPreco) obj;
		// Two instances with null ids compare equal, so unsaved records collapse into one entry in
		// hash-based collections.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Requires cliente and atividade to be set, since their ids are read without null checks;
	 * familia, produto and the optional counters are added only when present.
	 */
	public JSONObject toJSON(SQLiteDatabase db) throws JSONException,
	DAOException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("a", getCliente().getId());

		if (getFamilia() != null)
			jsonObject.put("b", getFamilia().getId());

		if (getProduto() != null)
			jsonObject.put("c", getProduto().getId());

		jsonObject.put("d", Utils.formatarDate(getData(), "yyyyMMddHHmmss"));
		// A null precoNosso leaves key "e" out, because Android's org.json removes a key whose put
		// value is null; the same holds for "k" when id is null.
		jsonObject.put("e", getPrecoNosso());

		JSONArray precos = new JSONArray();
		PrecoPesquisaPrecoDAO precoPesquisaPrecoDAO = new PrecoPesquisaPrecoDAO(
				db);
		// Sub-prices come fresh from the database rather than from precosPesquisaPrecos, so an
		// in-memory list that was never persisted is not sent.
		List<PrecoPesquisaPreco> lstPrecos = precoPesquisaPrecoDAO
				.listar(this, false);
		for (PrecoPesquisaPreco precoPesquisaPreco : lstPrecos) {
			precos.put(precoPesquisaPreco.toJSON());
		}

		jsonObject.put("f", precos);

		/* QUANTIDADE */
		Object object = JSONObject.NULL;
		// Starting from JSONObject.NULL keeps key "g" present with an explicit null when
		// quantidade is null, where a plain null would remove the key.
		Integer quantidade = getQuantidade();
		if (quantidade != null) {
			object = quantidade;
		}

		jsonObject.put("g", object);

		jsonObject.put("h", getAtividade().getId());

		if(getSugestaoPedido() != null) {
			jsonObject.put("i", getSugestaoPedido());
		}
		if(getEspacoColetado() != null) {
			jsonObject.put("j", getEspacoColetado());
		}

		jsonObject.put("k", getId());

		// Key "l" carries the roteiro rotina id only for a negative atividade id, and such an
		// activity must have getRoteiroRotina() set or this throws.
		if(getAtividade().getId() < 0) {
			jsonObject.put("l", getAtividade().getRoteiroRotina().getId());
		}

		if(getAtividade().getModeloPesquisaPreco() != null) {
			jsonObject.put("m", getAtividade().getModeloPesquisaPreco().getId());
		}

		if(getQuantidadeFrentes() != null) {
			jsonObject.put("n", getQuantidadeFrentes());
		}

		if(getTipoPreco() != null) {
			// Sends the enum position, e.g. the third TipoPreco constant goes out as 2; the
			// receiver must share the same constant order.
			jsonObject.put("o", getTipoPreco().ordinal());
		}

		return jsonObject;
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}

}
