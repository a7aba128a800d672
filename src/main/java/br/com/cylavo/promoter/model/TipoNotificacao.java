package br.com.cylavo.promoter.model;

import java.io.Serializable;

/**
 * Classe que representa a {@link #TABELA} no banco de dados e sua estrutura. The optional
 * ModeloChecklist is kept in {@link TipoNotificacaoModeloChecklist#TABELA}.
 */
public class TipoNotificacao implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "tipo_notificacao";

	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_ATIVO = "ativo";
	public static final String COL_COMENTARIO = "comentario";

	public static final String[] COLUNAS = { COL_ID, COL_DESCRICAO, COL_ATIVO, COL_COMENTARIO };

	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

	COL_ID + " INTEGER PRIMARY KEY" + ", " +

	COL_DESCRICAO + " TEXT NOT NULL" + ", " +

	COL_ATIVO + " TINYINT NOT NULL DEFAULT '1'" + ", " +

	COL_COMENTARIO + " TEXT" + ")";

	private Integer id;

	private String descricao;

	/**
	 * Mirrors the column DEFAULT '1': a carga record without the flag is active.
	 */
	private Boolean ativo = true;

	/**
	 * Label of the comment field of notifications of this type; null keeps the default label.
	 */
	private String comentario;

	private ModeloChecklist modeloChecklist;

	public TipoNotificacao() {
	}

	public TipoNotificacao(Integer id) {
		this.id = id;
	}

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

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public ModeloChecklist getModeloChecklist() {
		return modeloChecklist;
	}

	public void setModeloChecklist(ModeloChecklist modeloChecklist) {
		this.modeloChecklist = modeloChecklist;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Equality uses id only (NotificacaoNovaUI removes and looks up types by a new instance holding
	 * the id). All instances with a null id are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof TipoNotificacao)) return false;
		TipoNotificacao other = (TipoNotificacao) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}

	@Override
	public String toString() {
		return descricao;
	}

	/**
	 * Link table between a tipo and its ModeloChecklist. TipoNotificacaoDAO keeps at most one link
	 * per tipo.
	 */
	public static final class TipoNotificacaoModeloChecklist {

		public static final String TABELA = "tipo_notificacao_has_modelo_checklist";

		public static final String COL_TIPO_NOTIFICACAO = "id_tipo_notificacao";
		public static final String COL_MODELO_CHECKLIST = "id_modelo_checklist";

		public static final String[] COLUNAS = { COL_TIPO_NOTIFICACAO, COL_MODELO_CHECKLIST };

		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

		" CREATE TABLE IF NOT EXISTS " + TABELA + " (" +

		COL_TIPO_NOTIFICACAO + " INTEGER NOT NULL" + ", " +

		COL_MODELO_CHECKLIST + " INTEGER NOT NULL" + ", " +

		" PRIMARY KEY( " + COL_TIPO_NOTIFICACAO + "," + COL_MODELO_CHECKLIST + "), " +

		" FOREIGN KEY( " + COL_TIPO_NOTIFICACAO + ") REFERENCES " + TipoNotificacao.TABELA + "(" + "_id" + ")" + "," +

		" FOREIGN KEY( " + COL_MODELO_CHECKLIST + ") REFERENCES " + "modelo_checklist" + "(" + "_id" + "))";
	}
}
