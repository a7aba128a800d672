/*
 * Change-log entry model: the constants give the novidade table name, its column names and the SQL
 * that rebuilds it, and each instance holds one row, with tipo held as a TipoNovidade constant.
 * COLUNAS lists the same four columns in the same order as CREATE_TABLE, so adding a column means
 * changing both.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

/**
 * A change-log entry of an app version, stored in {@link #TABELA}.
 */
public class Novidade implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "novidade";

	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_VERSAO = "versao";
	public static final String COL_TIPO = "tipo";

	public static final String[] COLUNAS = { COL_ID, COL_DESCRICAO, COL_VERSAO, COL_TIPO };

	/**
	 * tipo holds the TipoNovidade name.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

	COL_ID + " INTEGER PRIMARY KEY" + ", " +

	COL_DESCRICAO + " TEXT NOT NULL" + ", " +

	COL_VERSAO + " TEXT NOT NULL" + ", " +

	COL_TIPO + " TEXT NOT NULL" + ")";

	/**
	 * The tipo column keeps the constant's name, not descricao. Renaming a constant therefore
	 * stops it matching names already stored, while descricao can change without touching stored
	 * rows.
	 */
	public enum TipoNovidade {
		CORRECAO("Correção"),
		NOVO("Novo"),
		APRIMORADO("Aprimorado");

		private final String descricao;

		TipoNovidade(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}
	}

	private Integer id;

	private String descricao;

	private String versao;

	private TipoNovidade tipo;

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public TipoNovidade getTipo() {
		return tipo;
	}

	public void setTipo(TipoNovidade tipo) {
		this.tipo = tipo;
	}
}
