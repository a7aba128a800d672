package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Classe que representa a {@link #TABELA} no banco de dados e sua estrutura
 */
public class Usuario implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "usuario";
	public static final String COL_ID = "_id";
	public static final String COL_EMAIL = "email";
	public static final String COL_NOME = "nome";
	public static final String COL_ATIVO = "ativo";

	/**
	 * mensagemPendente has no column.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_EMAIL, COL_NOME, COL_ATIVO };

	public static final String CREATE_TABLE =
			"DROP TABLE IF EXISTS " + TABELA + "; "
					+ " CREATE TABLE IF NOT EXISTS "
					+ TABELA + "("
					+ COL_ID + " INTEGER PRIMARY KEY, "
					+ COL_EMAIL + " TEXT, "
					+ COL_NOME + " TEXT NOT NULL, "
					+ COL_ATIVO + " TINYINT NOT NULL DEFAULT '1')";

	private Integer id;
	private String email;
	private String nome;
	/**
	 * Mirrors the column DEFAULT '1': a carga record without the flag is active.
	 */
	private Boolean ativo = true;
	/**
	 * Stays null unless set, since it has no column.
	 */
	private Boolean mensagemPendente;

	public Usuario() {
	}

	/**
	 * Every key is optional; an absent key leaves the field null.
	 */
	public static Usuario toUsuarioGson(JsonObject jsonObject) {
		Usuario usuario = new Usuario();
		if (jsonObject.get("id") != null) {
			usuario.setId(jsonObject.get("id").getAsInt());
		}
		if (jsonObject.get("nome") != null) {
			usuario.setNome(jsonObject.get("nome").getAsString());
		}
		if (jsonObject.get("email") != null && !jsonObject.get("email").isJsonNull()) {
			usuario.setEmail(jsonObject.get("email").getAsString());
		}
		return usuario;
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

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Boolean getMensagemPendente() {
		return mensagemPendente;
	}

	public void setMensagemPendente(Boolean mensagemPendente) {
		this.mensagemPendente = mensagemPendente;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Identity is the id alone (SelecionaContatoUI merges reloaded lists with contains). Usuarios
	 * with a null id are all equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Usuario)) {
			return false;
		}
		Usuario other = (Usuario) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
}
