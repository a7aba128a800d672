/*
 * Models a routine with a description and a sequence number, stored in the rotina table, which
 * roteiro_rotina references by id. toRotina builds it from compact org.json keys, and toRotinaGson
 * builds it from named Gson fields. It compares and hashes by id alone.
 */
package br.com.cylavo.promoter.model;

import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Rotina implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "rotina";
	
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_SEQUENCIA = "sequencia";

	public static final String[] COLUNAS = new String[] {
		COL_ID,
		COL_DESCRICAO,
		COL_SEQUENCIA
	};

	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

			" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

				COL_ID + " INTEGER PRIMARY KEY, " +
				COL_DESCRICAO + " TEXT NOT NULL, " +
				COL_SEQUENCIA + " INTEGER NOT NULL) ";

	private Integer id;

	private String	descricao;
	private Integer	sequencia;
	
	public Rotina() {
	}

	public Rotina(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getDescricaoSemAtividadeExtra() {
		// String.replace removes every occurrence of the prefix, so "ATIVIDADES EXTRAS - Limpeza"
		// becomes "Limpeza". A null descricao throws a NullPointerException.
		return descricao.replace("ATIVIDADES EXTRAS - ", "");
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getSequencia() {
		return sequencia;
	}

	public void setSequencia(Integer sequencia) {
		this.sequencia = sequencia;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		if (!(obj instanceof Rotina)) {
			return false;
		}
		Rotina other = (Rotina) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Returns the bare description, which is null for an instance built without one.
		return getDescricao();
	}

	public static Rotina toRotina(JSONObject rotinaJSON) throws JSONException {
		// All three keys are required; getInt and getString throw JSONException when one is
		// absent.
		Rotina rotina = new Rotina(rotinaJSON.getInt("a"));
		rotina.setDescricao(rotinaJSON.getString("b"));
		rotina.setSequencia(rotinaJSON.getInt("c"));
		return rotina;
	}

	public static Rotina toRotinaGson(JsonObject jsonObject) {
		Rotina rotina = new Rotina();
		// Each field is set only when its key is present, so a missing key leaves id or descricao
		// null instead of failing.
		if (jsonObject.has("id"))
			rotina.setId(jsonObject.get("id").getAsInt());
		if (jsonObject.has("descricao"))
			rotina.setDescricao(jsonObject.get("descricao").getAsString());
		return rotina;
	}
	
}
