/*
 * Records a deleted object as its id, a type label and a description, and turns that record into a
 * JSON object under the short keys "a", "b" and "c". The description is expected to hold the text
 * of a JSON object, because toJSON parses it instead of copying it as a string.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjetoExcluido implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "objeto_excluido";
	
	public static final String COL_ID = "_id";
	
	public static final String COL_TIPO_OBJETO = "tipo_objeto";
	
	public static final String COL_DESCRICAO_OBJETO = "descricao_objeto";

	public static final String[] COLUNAS = new String[] {COL_ID, COL_TIPO_OBJETO, COL_DESCRICAO_OBJETO};
	
	public static final String CREATE_TABLE = new StringBuilder()
		.append("DROP TABLE IF EXISTS ").append(ObjetoExcluido.TABELA).append("; ")
		.append(" CREATE TABLE IF NOT EXISTS ").append(ObjetoExcluido.TABELA).append("(")
		.append(COL_ID).append(" INTEGER PRIMARY KEY, ")
		.append(COL_TIPO_OBJETO).append(" TEXT, ")
		.append(COL_DESCRICAO_OBJETO).append(" TEXT ")
		.append(")").toString();
	
	private Integer id;
	
	private String tipoObjeto;
	
	private String descricaoObjeto;

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTipoObjeto() {
		return tipoObjeto;
	}

	public void setTipoObjeto(String tipoObjeto) {
		this.tipoObjeto = tipoObjeto;
	}

	public String getDescricaoObjeto() {
		return descricaoObjeto;
	}

	public void setDescricaoObjeto(String descricaoObjeto) {
		this.descricaoObjeto = descricaoObjeto;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "a", getId() );
		json.put( "b", getTipoObjeto() );
		// The description is parsed into a nested object; text that is not a JSON object makes
		// this line throw JSONException.
		json.put( "c", new JSONObject( getDescricaoObjeto() ) );
		return json;
	}

}
