/*
 * Holds an expense with its city, photo, place, date, amount, notes, payment method, type, advance
 * flag and diarias count, and maps it to the despesa table. It extends Sincronizavel, and the
 * sincronizado column appears here as a literal. Identity rests on id, which the table assigns
 * through AUTOINCREMENT, so an expense built in memory carries a null id unless one is set.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.FormaPagamento;

import java.util.Date;

public class Despesa extends Sincronizavel implements Persistente<Integer>{

	private static final Long serialVersionUID = 1L;

	public static final String TABELA = "despesa";
	
	
	public static final String COL_ID = "_id";
	public static final String COL_TIPO_DESPESA = "id_tipo_despesa";
	public static final String COL_CIDADE = "id_cidade";
	public static final String COL_FOTO = "id_foto";
	public static final String COL_ESTABELECIMENTO = "estabelecimento";
	public static final String COL_DATA = "data";
	public static final String COL_VALOR = "valor";
	public static final String COL_OBSERVACAO = "observacao";
	public static final String COL_EXPLICACAO = "explicacao";
	public static final String COL_FORMA_PAGAMENTO = "forma_pagamento";
	public static final String COL_ADIANTAMENTO = "adiantamento";
	public static final String COL_DIARIAS = "diarias";
	
	
	/**
	 * Lists all thirteen columns in the same order as CREATE_TABLE.
	 */
	public static final String[] COLUNAS = new String[] { COL_ID, COL_CIDADE, COL_FOTO, COL_ESTABELECIMENTO, COL_DATA, COL_VALOR, COL_OBSERVACAO, COL_EXPLICACAO, COL_FORMA_PAGAMENTO, COL_TIPO_DESPESA, COL_ADIANTAMENTO, COL_DIARIAS, "sincronizado"};
	
	/**
	 * Running it drops any existing expense table first. data and forma_pagamento are TEXT
	 * columns, so the Date and FormaPagamento fields need conversion when rows are read or
	 * written. The foreign keys point at cidade through Cidade's constants and at tipo_despesa and
	 * foto by literal.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS " + TABELA + "("
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_CIDADE+ " INTEGER NOT NULL, "
			+ COL_FOTO+ " DECIMAL(15,3), "
			+ COL_ESTABELECIMENTO+ " TEXT NOT NULL, "
			+ COL_DATA+ " TEXT NOT NULL, "
			+ COL_VALOR+ " DECIMAL(15,3) NOT NULL, "
			+ COL_OBSERVACAO+ " TEXT, "
			+ COL_EXPLICACAO+ " TEXT, "
			+ COL_FORMA_PAGAMENTO+ " TEXT NOT NULL, "
			+ COL_TIPO_DESPESA+ " INTEGER NOT NULL, "
			+ COL_ADIANTAMENTO+ " TINTINT, "
			+ COL_DIARIAS+ " INTEGER, "
			+ "sincronizado" + " TINYINT NOT NULL, "
			+ " FOREIGN KEY( " + COL_CIDADE + ") REFERENCES "+Cidade.TABELA+"("+Cidade.COL_ID+"),"
			+ " FOREIGN KEY( " + COL_TIPO_DESPESA + ") REFERENCES "+"tipo_despesa"+"("+"_id"+"),"
			+ " FOREIGN KEY( " + COL_FOTO + ") REFERENCES "+"foto"+"("+"_id"+"))";

	private Integer id;

	private Cidade cidade;
	
	private Foto foto;
	
	private String estabelecimento;
	
	private Date data;
	
	/**
	 * valor, like cidade, estabelecimento, data, formaPagamento and tipoDespesa, maps to a NOT
	 * NULL column and must be set before a row is written; foto, observacao, explicacao,
	 * adiantamento and diarias may stay null.
	 */
	private Double valor;
	
	private String observacao;

	private String explicacao;
	
	private FormaPagamento formaPagamento;
	
	private TipoDespesa tipoDespesa;
	
	private Boolean adiantamento;
	
	private Integer diarias;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Cidade getCidade() {
		return cidade;
	}

	public void setCidade(Cidade cidade) {
		this.cidade = cidade;
	}

	public Foto getFoto() {
		return foto;
	}

	public void setFoto(Foto foto) {
		this.foto = foto;
	}

	public String getEstabelecimento() {
		return estabelecimento;
	}

	public void setEstabelecimento(String estabelecimento) {
		this.estabelecimento = estabelecimento;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getExplicacao() {
		return explicacao;
	}

	public void setExplicacao(String explicacao) {
		this.explicacao = explicacao;
	}

	public FormaPagamento getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamento formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public TipoDespesa getTipoDespesa() {
		return tipoDespesa;
	}

	public void setTipoDespesa(TipoDespesa tipoDespesa) {
		this.tipoDespesa = tipoDespesa;
	}

	public Boolean getAdiantamento() {
		return adiantamento;
	}

	public void setAdiantamento(Boolean adiantamento) {
		this.adiantamento = adiantamento;
	}

	public Integer getDiarias() {
		return diarias;
	}

	public void setDiarias(Integer diarias) {
		this.diarias = diarias;
	}

	/**
	 * A null id, as on an expense not yet inserted, contributes zero, matching equals, which treats
	 * null ids as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : (id.intValue() ^ (id.intValue() >>> 32)));
		return result;
	}

	/**
	 * Treats two expenses with null ids as equal, so unsaved expenses collapse to a single entry
	 * in a HashSet; instanceof lets subclass instances match.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Despesa))
			return false;
		final Despesa other = (Despesa) obj;
		if (this.id == null ? other.id != null : !this.id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}
	
	
}
