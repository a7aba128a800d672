/*
 * Represents a competitor brand, just an id and a description, with its SQL table definition and
 * two factories. toMarcaConcorrente reads a short-keyed org.json object in which both keys are
 * required, while toMarcaConcorrenteGson reads a Gson object with named keys in which each key is
 * optional. Equality and hashing use the id only.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarcaConcorrente implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String descricao;

	public static final String TABELA = "marca_concorrente";

	public static final String COL_ID = "_id";

	public static final String COL_DESCRICAO = "descricao";

	public static final String[] COLUNAS = { COL_ID, COL_DESCRICAO };

	/**
	 * Drops any existing brand table before recreating it; the id is a plain INTEGER PRIMARY KEY,
	 * so ids come from the incoming data.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
			.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
			.append("(").append(COL_ID).append(" INTEGER PRIMARY KEY, ")
			.append(COL_DESCRICAO).append(" TEXT NOT NULL) ")
			.toString();

	public MarcaConcorrente() {
		super();
	}

	public MarcaConcorrente(Integer id) {
		super();
		this.id = id;
	}

	/**
	 * Instancia uma marca concorrente a partir de um objeto do tipo JSONObject.
	 * 
	 * @param jsonMarcaConcorrente
	 *            Objeto do tipo JSONObject a ser convertido.
	 * @return marcaConcorrente.
	 */
	public static MarcaConcorrente toMarcaConcorrente(JSONObject jsonMarcaConcorrente) throws JSONException {
		// getInt and getString throw JSONException when "a" or "b" is missing.
		MarcaConcorrente marcaConcorrente = new MarcaConcorrente(jsonMarcaConcorrente.getInt("a"));
		marcaConcorrente.setDescricao(jsonMarcaConcorrente.getString("b"));
		return marcaConcorrente;
	}

	public static MarcaConcorrente toMarcaConcorrenteGson(JsonObject jsonMarcaConcorrente) {
		MarcaConcorrente marcaConcorrente = new MarcaConcorrente();

		// Gson's get returns null for an absent key, so a missing id or description leaves that
		// field null instead of failing.
		if (jsonMarcaConcorrente.get("id") != null) {
			marcaConcorrente.setId(jsonMarcaConcorrente.get("id").getAsInt());
		}

		if (jsonMarcaConcorrente.get("descricao") != null) {
			marcaConcorrente.setDescricao(jsonMarcaConcorrente.get("descricao").getAsString());
		}
		return marcaConcorrente;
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

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Based on the id alone, matching equals; every instance with a null id hashes to 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MarcaConcorrente))
			return false;
		MarcaConcorrente other = (MarcaConcorrente) obj;
		// Two brands with null ids are equal, and a differing description does not break equality.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
}
