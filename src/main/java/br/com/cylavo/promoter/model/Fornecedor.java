/*
 * Holds a supplier both as a row of the fornecedor table and as an object parsed from server JSON.
 * Equality and hashing use only the id, while the natural ordering sorts by description. Like the
 * family model, it keeps ruptura state in memory and can turn it into an unsent Atividade linked
 * to this supplier.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.StatusEnvio;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Fornecedor implements Persistente<Integer>, Serializable, Ruptura, Comparable<Fornecedor>, RelacionamentoLojaPerfeita {

	public static final String TABELA = "fornecedor";

	public static final String COL_ID = "_id";
	public static final String COL_CODIGO = "codigo";
	public static final String COL_DESCRICAO = "descricao";

	public static final String[] COLUNAS = { COL_ID, COL_CODIGO, COL_DESCRICAO };

	/**
	 * Drops and recreates the table; codigo is the only nullable column, which matches
	 * toFornecedor, since that method never sets a code.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

	COL_ID + " INTEGER PRIMARY KEY" + ", " +

	COL_CODIGO + " TEXT, " +

	COL_DESCRICAO + " TEXT NOT NULL" + ") ";

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String codigo;

	private String descricao;

	public Fornecedor() {
	}

	public Fornecedor(Integer id) {
		this.id = id;
	}

	/**
	 * Reads only the id from a and the description from b, both required; the code stays null.
	 */
	public static Fornecedor toFornecedor(JSONObject fornecedorJson) throws JSONException {

		Fornecedor fornecedor = new Fornecedor(fornecedorJson.getInt("a"));
		fornecedor.setDescricao(fornecedorJson.getString("b"));
		return fornecedor;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Unlike Familia, this compares getClass, so an instance of a subclass never equals a plain
	 * Fornecedor, even when the ids match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Fornecedor other = (Fornecedor) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}

	@Override
	public String toString() {
		return "Fornecedor [cnpj=" + codigo + ", descricao=" + descricao + "]";
	}

	private MotivoRuptura motivoRuptura;
	
	/**
	 * Caminho da foto
	 */
	private File fotoRuptura;

	/**
	 * Indica que este fornecedor tem ruptura
	 */
	private boolean estaComRuptura = false;

	@Override
	public MotivoRuptura getMotivoRuptura() {
		return motivoRuptura;
	}

	@Override
	public void setMotivoRuptura(MotivoRuptura motivoRuptura) {
		this.motivoRuptura = motivoRuptura;
	}

	@Override
	public void setEstaComRuptura(boolean estaComRuptura) {
		this.estaComRuptura = estaComRuptura;
	}

	@Override
	public boolean estaComRuptura() {
		return estaComRuptura;
	}

	/**
	 * Works like the family version, except that the activity links this supplier and uses
	 * activity type 8. The id is again the negated creation time in milliseconds.
	 */
	@Override
	public Atividade criarAtividadeDeRuptura(RoteiroRotina rotina) {

		Atividade a = new Atividade();
		a.setRoteiroRotina(rotina);
		a.setDescricaoAtividade(getDescricao());
		a.setComentarioRuptura(motivoRuptura != null ? motivoRuptura.getId() + "" : null);
		a.setDataHoraExecucao(new Date());
		a.setEstoque(false);
		a.setExecutado(true);
		a.setFornecedor(this);
		a.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
		a.setTipoAtividade(new TipoAtividade(8));
		a.setId(-a.getDataHoraExecucao().getTime());
		return a;
	}

	/**
	 * Orders by description using String.compareTo, so the ordering is case-sensitive and throws a
	 * NullPointerException if either description is null.
	 */
	@Override
	public int compareTo(Fornecedor another) {
		return this.getDescricao().compareTo(another.getDescricao());
	}

	@Override
	public File getFotoRuptura() {
		return fotoRuptura;
	}

	@Override
	public void setFotoRuptura(File fotoRuptura) {
		this.fotoRuptura = fotoRuptura;
	}
}
