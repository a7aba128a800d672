/*
 * Represents a reason for not visiting, with the DDL for its table and for a join table linking
 * reasons to ramo_atividade rows. Instances come from the constructors or from a Gson JsonObject
 * through toMotivoNaoVisitaGson. Hashing and equality use id alone, and toString returns the bare
 * description.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MotivoNaoVisita implements Persistente<Integer>, Serializable{


	private static final long serialVersionUID = 1L;

	public static final String TABELA = "motivo_nao_visita";
	/**
	 * Not a column of this table. The nested join table uses it as its reason column.
	 */
	public static final String COL_MOTIVO_NAO_VISITA = "id_motivo_nao_visita";

	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_ATIVO = "ativo";
	public static final String COL_COMENTARIO_OBRIGATORIO = "comentario";
	
	public static final String[] COLUNAS = new String[] {
	    COL_ID,
	    COL_DESCRICAO,
	    COL_ATIVO,
	    COL_COMENTARIO_OBRIGATORIO
	};

	/**
	 * The create declares comentario before ativo, which is the reverse of COLUNAS. Code that
	 * reads by position must follow the table order, not the array.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
	    .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
	    .append(" CREATE TABLE IF NOT EXISTS ")
	    .append(TABELA)
	    .append("(").append(COL_ID).append(" INTEGER PRIMARY KEY, ")
	    .append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
	    .append(COL_COMENTARIO_OBRIGATORIO).append(" TINYINT NOT NULL, ")
	    .append(COL_ATIVO).append(" TINYINT NOT NULL) ").toString();
	
	private Integer id;
	private String descricao;
	private Boolean ativo = true;
	private Boolean comentarioObrigatorio = false;
	/**
	 * No column of TABELA backs this list. The nested join table is where the schema holds these
	 * links.
	 */
	private List<RamoAtividade> ramoAtividades = new ArrayList<>();
	
	public MotivoNaoVisita() {
	}
	
	public MotivoNaoVisita(Integer id) {
		super();
		this.id = id;
	}

	/**
	 * Reads "id" and "descricao". The flags keep their defaults: active, comment not required.
	 */
	public static MotivoNaoVisita toMotivoNaoVisitaGson(JsonObject o){
		MotivoNaoVisita motNaoVisita = new MotivoNaoVisita();
		
		// A key present with a JSON null value still passes has() and reaches getAsInt, which
		// throws for JsonNull.
		if(o.has("id"))
			motNaoVisita.setId(o.get("id").getAsInt());
		
		if(o.has("descricao"))
			motNaoVisita.setDescricao(o.get("descricao").getAsString());
		
		return motNaoVisita;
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

	public Boolean getComentarioObrigatorio() {
		return comentarioObrigatorio;
	}

	public void setComentarioObrigatorio(Boolean comentarioObrigatorio) {
		this.comentarioObrigatorio = comentarioObrigatorio;
	}

	/**
	 * Only id is hashed: id 7 gives 31+7 = 38, and null gives 31.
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
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MotivoNaoVisita)) {
			return false;
		}
		final MotivoNaoVisita other = (MotivoNaoVisita) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when no description was set, for example after parsing JSON without descricao.
	 */
	@Override
	public String toString() {
		return descricao;
	}

	public List<RamoAtividade> getRamoAtividades() {
		return ramoAtividades;
	}

	public void setRamoAtividades(List<RamoAtividade> ramoAtividades) {
		this.ramoAtividades = ramoAtividades;
	}

	/**
	 * The composite key blocks duplicate pairs. The reason foreign key is built from
	 * MotivoNaoVisita.TABELA and COL_ID, so it follows renames of those constants, while
	 * ramo_atividade is a literal.
	 */
	public static final class MotivoNaoVisitaRamoAtividade {
		
		public static final String TABELA = "motivo_nao_visita_has_ramo_atividade";
		public static final String COL_RAMO_ATIVIDADE = "id_ramo_atividade";

		public static final String[] COLUNAS = new String[] {
		    COL_MOTIVO_NAO_VISITA,
		    COL_RAMO_ATIVIDADE
		};

		public static final String CREATE_TABLE = new StringBuilder()
		    .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
		    .append(" CREATE TABLE IF NOT EXISTS ")
		    .append(TABELA).append(" (")
		    .append(COL_MOTIVO_NAO_VISITA).append(" INTEGER NOT NULL, ")
		    .append(COL_RAMO_ATIVIDADE).append(" INTEGER NOT NULL, ")
		    .append(" PRIMARY KEY( ").append(COL_MOTIVO_NAO_VISITA).append(",").append(COL_RAMO_ATIVIDADE)
		    .append("), ").append(" FOREIGN KEY( ").append(COL_MOTIVO_NAO_VISITA).append(") REFERENCES ")
		    .append(MotivoNaoVisita.TABELA).append("(").append(MotivoNaoVisita.COL_ID).append("),")
		    .append(" FOREIGN KEY( ").append(COL_RAMO_ATIVIDADE).append(") REFERENCES ").append("ramo_atividade")
		    .append("(").append("_id").append("))")
		    .toString();
		
	}
}
