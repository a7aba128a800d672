/*
 * Models a route template with a description and an active flag, stored in the roteiro_padrao
 * table, holding a list of RoteiroRotina entries. toRoteiroPadrao builds the whole tree from a
 * compact org.json payload. It hands each nested entry to
 * RoteiroRotina.toRoteiroRotinaRoteiroPadrao and points that entry back at its parent.
 * toRoteiroPadraoGson builds only the header. Identity rests on the id alone, so templates compare
 * and hash by id.
 */
package br.com.cylavo.promoter.model;

import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoteiroPadrao implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "roteiro_padrao";
	
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_STATUS_ATIVO = "status_ativo";

	public static final String[] COLUNAS = new String[] {
		COL_ID,
		COL_DESCRICAO,
		COL_STATUS_ATIVO
	};

	/**
	 * The script drops any existing table before creating it, so running it discards stored rows.
	 * status_ativo is declared TEXT although the field is a Boolean.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

			" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

				COL_ID + " INTEGER PRIMARY KEY, " +
				COL_DESCRICAO + " TEXT NOT NULL, " +
				COL_STATUS_ATIVO + " TEXT NOT NULL) ";

	private Integer id;

	private String	descricao;
	/**
	 * Defaults to true, so a payload without key "c" leaves the template active.
	 */
	private Boolean	statusAtivo = true;
	/**
	 * Starts as an empty list rather than null, so toString can iterate it without a null check.
	 */
	private List<RoteiroRotina> roteirosRotina = new ArrayList<RoteiroRotina>();
	
	public RoteiroPadrao() {
	}

	public RoteiroPadrao(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 4 this gives 31 * 1 + 4 = 35. A null id gives 31, which matches equals, where
		// two null ids count as equal.
		result = prime * result
				+ ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RoteiroPadrao)) {
			return false;
		}
		RoteiroPadrao other = (RoteiroPadrao) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("RoteiroPadrao [id=").append(id)
		.append(", descricao=").append(descricao)
		.append(", statusAtivo=").append(statusAtivo)
		.append(", RoteiroRotinas=").append("[");
		for (RoteiroRotina roteiroRotina : roteirosRotina) {
			// The separator is added only when the last character is not the opening bracket, so
			// entries with ids 5 and 7 print as [id=5, id=7]].
			if (str.charAt(str.length() - 1) != '[')
				str.append(", ");
			str.append("id=").append(roteiroRotina.getId());
		}
		str.append("]]");
		return str.toString();
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Boolean getStatusAtivo() {
		return statusAtivo;
	}

	public void setStatusAtivo(Boolean statusAtivo) {
		this.statusAtivo = statusAtivo;
	}

	public List<RoteiroRotina> getRoteirosRotina() {
		return roteirosRotina;
	}

	public void setRoteirosRotina(List<RoteiroRotina> roteirosRotina) {
		this.roteirosRotina = roteirosRotina;
	}

	public static RoteiroPadrao toRoteiroPadrao(JSONObject roteiroPadraoJSON) throws JSONException {
		RoteiroPadrao roteiroPadrao = new RoteiroPadrao();
		roteiroPadrao.setId(roteiroPadraoJSON.getInt("a"));
		roteiroPadrao.setDescricao(roteiroPadraoJSON.getString("b"));
		if (roteiroPadraoJSON.has("c"))
			roteiroPadrao.setStatusAtivo(roteiroPadraoJSON.getInt("c") == 1 ? true : false);
		
		// Replaces the list, so the result holds only entries from this payload; a missing "d"
		// leaves it empty.
		roteiroPadrao.setRoteirosRotina(new ArrayList<RoteiroRotina>());
		if (roteiroPadraoJSON.has("d")) {
			JSONArray roteirosRotinaJSON = roteiroPadraoJSON.getJSONArray("d");
			for (int i = 0; i < roteirosRotinaJSON.length(); i++) {
				JSONObject roteiroRotinaJSON = roteirosRotinaJSON.getJSONObject(i);
				RoteiroRotina roteiroRotina = RoteiroRotina.toRoteiroRotinaRoteiroPadrao(roteiroRotinaJSON);
				// The back-reference is set before the entry is added, so each entry points to its
				// template.
				roteiroRotina.setRoteiroPadrao(roteiroPadrao);
				roteiroPadrao.getRoteirosRotina().add(roteiroRotina);
			}
		}
		return roteiroPadrao;
	}

	public static RoteiroPadrao toRoteiroPadraoGson(JsonObject jsonObject) {
		RoteiroPadrao roteiroPadrao = new RoteiroPadrao();
		// Gson's get returns null for an absent key, so a payload missing id or descricao fails
		// here with a NullPointerException. The status and the rotina list keep their defaults.
		roteiroPadrao.setId(jsonObject.get("id").getAsInt());
		roteiroPadrao.setDescricao(jsonObject.get("descricao").getAsString());
		return roteiroPadrao;
	}

}
