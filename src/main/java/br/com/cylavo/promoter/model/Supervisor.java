/*
 * Supervisor model: the constants describe the supervisor table, toSupervisorGson builds an
 * instance from a Gson JsonObject, and the fields hold one row. Only id and nome are required by
 * the schema; email and telefone may be null.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Classe que representa a {@link #TABELA} no banco de dados e sua estrutura
 */
public class Supervisor implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "supervisor";
	public static final String COL_ID = "_id";
	public static final String COL_EMAIL = "email";
	public static final String COL_NOME = "nome";
	public static final String COL_TELEFONE = "telefone";
	public static final String COL_ATIVO = "ativo";

	public static final String[] COLUNAS = { COL_ID, COL_EMAIL, COL_NOME, COL_TELEFONE, COL_ATIVO };

	/**
	 * The ativo DEFAULT applies only when an insert leaves the column out; a value written
	 * explicitly replaces it.
	 */
	public static final String CREATE_TABLE =
			"DROP TABLE IF EXISTS " + TABELA + "; "
					+ " CREATE TABLE IF NOT EXISTS "
					+ TABELA + "("
					+ COL_ID + " INTEGER PRIMARY KEY, "
					+ COL_EMAIL + " TEXT, "
					+ COL_NOME + " TEXT NOT NULL, "
					+ COL_TELEFONE + " TEXT, "
					+ COL_ATIVO + " TINYINT NOT NULL DEFAULT '1')";

	private Integer id;
	private String email;
	private String nome;
	private String telefone;
	/**
	 * Mirrors the column DEFAULT '1': a carga record without the flag is active.
	 */
	private Boolean ativo = true;

	public Supervisor() {
	}

	/**
	 * Leaves nome null, and nome is NOT NULL, so it must be set before this instance can be
	 * stored.
	 */
	public Supervisor(Integer id) {
		this.id = id;
	}

	/**
	 * Every key is optional; an absent key leaves the field at its default.
	 */
	public static Supervisor toSupervisorGson(JsonObject jsonObject) {
		Supervisor supervisor = new Supervisor();
		// get returns null only when the key is absent. A key present with a JSON null gives
		// JsonNull, and its getAs* methods throw.
		if (jsonObject.get("id") != null) {
			supervisor.setId(jsonObject.get("id").getAsInt());
		}
		if (jsonObject.get("nome") != null) {
			supervisor.setNome(jsonObject.get("nome").getAsString());
		}
		if (jsonObject.get("email") != null) {
			supervisor.setEmail(jsonObject.get("email").getAsString());
		}
		if (jsonObject.get("telefone") != null) {
			supervisor.setTelefone(jsonObject.get("telefone").getAsString());
		}
		// getAsBoolean reads a non-boolean primitive as text, so only true or "true" in any case
		// gives true. For example {"ativo": 1} sets false, and leaving the key out keeps true.
		if (jsonObject.get("ativo") != null) {
			supervisor.setAtivo(jsonObject.get("ativo").getAsBoolean());
		}
		return supervisor;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
}
