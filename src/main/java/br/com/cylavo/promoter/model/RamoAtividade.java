/*
 * Models a business-line record with an integer id, a description and a code, and carries the
 * SQLite table name, column list and schema script used to store it. Instances are built from one
 * of two JSON shapes: org.json objects with single-letter keys, or Gson objects keyed by field
 * name. Equality and hashing depend on the id alone, and the text form is just the description.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RamoAtividade implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABELA = "ramo_atividade";
	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_CODIGO = "codigo";

	public static final String[] COLUNAS = {
		COL_ID,
		COL_DESCRICAO,
		COL_CODIGO,
	};
	/**
	 * The script holds a DROP followed by a CREATE, so running both statements recreates the table
	 * empty and loses existing rows.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
		.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
		.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
		.append(COL_ID).append(" INTEGER PRIMARY KEY, ")
		.append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
		.append(COL_CODIGO).append(" TEXT NOT NULL) ")
		.toString();
	
	private Integer id;
	private String descricao;
	private String codigo;
	
	public RamoAtividade() {
	}

	public RamoAtividade(Integer id) {
		this.id = id;
	}
	

	/**
	 * Short-key form: "a" is the id, "b" the code and "c" the description, so the letters do not
	 * follow the column order. An absent key leaves its field null, and a value of the wrong type
	 * throws JSONException.
	 */
	public static RamoAtividade toRamoAtividade(JSONObject json) throws JSONException {
		RamoAtividade ramo = new RamoAtividade();
		if (json.has("a")) ramo.setId(json.getInt("a"));
		if (json.has("b")) ramo.setCodigo(json.getString("b"));
		if (json.has("c")) ramo.setDescricao(json.getString("c"));
		return ramo;
	}	
	
	/**
	 * Same mapping as the short-key reader, but keyed by field name. An absent key leaves the
	 * field null.
	 */
	public static RamoAtividade toRamoAtividadeGson(JsonObject json) {
		RamoAtividade ramo = new RamoAtividade();
		if (json.has("id")) ramo.setId(json.get("id").getAsInt());
		if (json.has("codigo")) ramo.setCodigo(json.get("codigo").getAsString());
		if (json.has("descricao")) ramo.setDescricao(json.get("descricao").getAsString());
		return ramo;		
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

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * Only the id feeds the hash, which keeps it consistent with equals; two unsaved instances
	 * with null ids are equal and hash alike.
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
		if (!(obj instanceof RamoAtividade))
			return false;
		RamoAtividade other = (RamoAtividade) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}	
	
	@Override
	public String toString() {
		return descricao;
	}
}
