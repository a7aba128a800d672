/*
 * Sub-activity model tied to one Atividade. In the table the link is id_atividade, a NOT NULL
 * foreign key, while the object holds the whole Atividade.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

public class SubAtividade implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "sub_atividade";

	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_ATIVIDADE = "id_atividade";

	public static final String[] COLUNAS = { COL_ID, COL_DESCRICAO, COL_ATIVIDADE };

	/**
	 * The foreign key names atividade's key through this class's own COL_ID, so it relies on that
	 * table's key column also being "_id".
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

	COL_ID + " INTEGER PRIMARY KEY" + ", " +

	COL_DESCRICAO + " TEXT NOT NULL" + ", " +

	COL_ATIVIDADE + " INTEGER NOT NULL" + ", " +

	" FOREIGN KEY( " + COL_ATIVIDADE + ") REFERENCES " + "atividade" + "(" + COL_ID + ")" + ")";

	private Integer id;

	private String descricao;

	/**
	 * Only its id goes into id_atividade. That column is NOT NULL, so a SubAtividade with no
	 * atividade can't be inserted.
	 */
	private Atividade atividade;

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

	public Atividade getAtividade() {
		return atividade;
	}

	public void setAtividade(Atividade atividade) {
		this.atividade = atividade;
	}
}
