/*
 * Holds one product survey entry with its product, expiry date and quantity, built from a Gson
 * JsonObject by toPesquisaProdutoGson.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Date;

public class PesquisaProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so an entry whose JSON has no id reads 0 rather than null.
	 */
	private long id;
	private Produto produto;
	private Date validade;
	private Integer quantidade;

	/**
	 * An absent key leaves its field untouched, so id stays 0 and produto, validade and quantidade
	 * stay null; validade is parsed with the pattern yyyy-MM-dd HH:mm.
	 */
	public static PesquisaProduto toPesquisaProdutoGson(
			JsonObject jsonPesquisaProduto) {

		PesquisaProduto pesquisaProduto = new PesquisaProduto();

		if (jsonPesquisaProduto.get("id") != null)
			pesquisaProduto.setId(jsonPesquisaProduto.get("id").getAsLong());

		if (jsonPesquisaProduto.get("produto") != null)
			pesquisaProduto.setProduto(Produto.toProdutoGson(jsonPesquisaProduto.get("produto").getAsJsonObject()));

		if (jsonPesquisaProduto.get("validade") != null)
			pesquisaProduto.setValidade(Utils.parseDate(jsonPesquisaProduto.get("validade").getAsString(),
					"yyyy-MM-dd HH:mm"));

		if (jsonPesquisaProduto.get("quantidade") != null)
			pesquisaProduto.setQuantidade(jsonPesquisaProduto.get("quantidade").getAsInt());

		return pesquisaProduto;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Date getValidade() {
		return validade;
	}

	public void setValidade(Date validade) {
		this.validade = validade;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}

}
