/*
 * Represents a rupture reason, with the DDL for its table and for a join table linking reasons to
 * ramo_atividade rows. toMotivoRupturaGson builds one from a Gson JsonObject. It sets only id and
 * description and leaves the flags at their field defaults. Hashing and equality depend on id
 * alone, and toString gives the description.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MotivoRuptura implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "motivo_ruptura";
	/**
	 * Not a column of this table. The nested join table uses it as its reason column.
	 */
	public static final String COL_MOTIVO_RUPTURA = "id_motivo_ruptura";
	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_ATIVO = "ativo";
	public static final String COL_COMENTARIO_OBRIGATORIO = "comentario";
	public static final String COL_RUPTURA = "ruptura";
	
	public static final String[] COLUNAS = new String[] {
	    COL_ID,
	    COL_DESCRICAO,
	    COL_ATIVO,
	    COL_COMENTARIO_OBRIGATORIO,
	    COL_RUPTURA
	};

	/**
	 * Only comentario has a column default, so an insert may omit it and get 0, while ativo and
	 * ruptura must be supplied. COLUNAS follows this column order.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
	    .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
	    .append(" CREATE TABLE IF NOT EXISTS ")
	    .append(TABELA)
	    .append("(").append(COL_ID).append(" INTEGER PRIMARY KEY, ")
	    .append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
	    .append(COL_ATIVO).append(" TINYINT NOT NULL, ")
	    .append(COL_COMENTARIO_OBRIGATORIO).append(" TINYINT NOT NULL DEFAULT '0', ")
	    .append(COL_RUPTURA).append(" TINYINT NOT NULL) ").toString();
	
	private Integer id;
	private String descricao;
	private Boolean ativo = true;
	private Boolean comentarioObrigatorio = false;
	private List<RamoAtividade> ramoAtividades = new ArrayList<>();
	/**
	 * This is a primitive, so it is never null, and it starts true. The JSON factory does not
	 * touch it, so each parsed reason counts as a rupture until setRuptura(false) is called.
	 */
	private boolean ruptura = true;
	
	public MotivoRuptura() {
	}
	
	public MotivoRuptura(Integer id) {
		super();
		this.id = id;
	}

	public static MotivoRuptura toMotivoRupturaGson(JsonObject o){
		MotivoRuptura motRuptura = new MotivoRuptura();

		// get returns Java null only for a missing key. An explicit JSON null comes back as
		// JsonNull, and getAsInt then throws.
		if(o.get("id") != null)
			motRuptura.setId(o.get("id").getAsInt());
		if(o.get("descricao") != null)
			motRuptura.setDescricao(o.get("descricao").getAsString());

		return motRuptura;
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
	 * Only id is hashed: id 2 gives 31+2 = 33, and null gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Compares id only, so two reasons that both have null ids are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MotivoRuptura)) {
			return false;
		}
		final MotivoRuptura other = (MotivoRuptura) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return descricao;
	}

	public boolean isRuptura() {
		return ruptura;
	}

	public void setRuptura(boolean ruptura) {
		this.ruptura = ruptura;
	}

	public List<RamoAtividade> getRamoAtividades() {
		return ramoAtividades;
	}

	public void setRamoAtividades(List<RamoAtividade> ramoAtividades) {
		this.ramoAtividades = ramoAtividades;
	}

	/**
	 * Join table of reason and ramo_atividade ids. The composite primary key rejects a repeated
	 * pair, and the reason reference is built from MotivoRuptura's own constants.
	 */
	public static final class MotivoRupturaRamoAtividade {

		public static final String TABELA = "motivo_ruptura_has_ramo_atividade";
		public static final String COL_RAMO_ATIVIDADE = "id_ramo_atividade";

		public static final String[] COLUNAS = new String[] {
		    COL_MOTIVO_RUPTURA,
		    COL_RAMO_ATIVIDADE
		};

		public static final String CREATE_TABLE = new StringBuilder()
		    .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
		    .append(" CREATE TABLE IF NOT EXISTS ")
		    .append(TABELA).append(" (")
		    .append(COL_MOTIVO_RUPTURA).append(" INTEGER NOT NULL, ")
		    .append(COL_RAMO_ATIVIDADE).append(" INTEGER NOT NULL, ")
		    .append(" PRIMARY KEY( ").append(COL_MOTIVO_RUPTURA).append(",").append(COL_RAMO_ATIVIDADE)
		    .append("), ").append(" FOREIGN KEY( ").append(COL_MOTIVO_RUPTURA).append(") REFERENCES ")
		    .append(MotivoRuptura.TABELA).append("(").append(MotivoRuptura.COL_ID).append("),")
		    .append(" FOREIGN KEY( ").append(COL_RAMO_ATIVIDADE).append(") REFERENCES ").append("ramo_atividade")
		    .append("(").append("_id").append("))")
		    .toString();

	}
}
