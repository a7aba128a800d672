/*
 * Links one question to a checklist at a position, sequencia, and maps that link to its database
 * table. Instances are parsed either from compact org.json keys by toChecklistPergunta or from
 * descriptive Gson keys by toCheckListPerguntaGson. Neither factory sets the owning checklist,
 * which the caller attaches. Equality and hashing use id, while compareTo orders by sequencia, and
 * duplicarChecklistPergunta builds a copy with the id negated.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistPergunta implements Persistente<Integer>, Serializable, Comparable<ChecklistPergunta> {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "pergunta_has_check_list";
	
	public static final String COL_ID = "_id";
	public static final String COL_PERGUNTA = "id_pergunta";
	public static final String COL_CHECKLIST = "id_checklist";
	public static final String COL_SEQUENCIA = "sequencia";
	
	public static final String[] COLUNAS = new String[] { COL_ID, COL_PERGUNTA, COL_CHECKLIST, COL_SEQUENCIA};
	
	/**
	 * Dropping the table first discards the stored links; the second foreign key is built from
	 * Checklist's constants, so renaming them there changes this DDL too.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS " + TABELA + "("
			+ COL_ID + " INTEGER PRIMARY KEY, "
			+ COL_PERGUNTA + " INTEGER NOT NULL, "
			+ COL_CHECKLIST + " INTEGER NOT NULL, "
			+ COL_SEQUENCIA+ " INTEGER NOT NULL, "
			+ " FOREIGN KEY( " + COL_PERGUNTA + ") REFERENCES "+"pergunta"+ "(" + "_id"+ "), "
			+ " FOREIGN KEY( " + COL_CHECKLIST + ") REFERENCES "+Checklist.TABELA+ "(" + Checklist.COL_ID+ ")"+ ")";

	private Integer id;

	private Pergunta pergunta;
	
	private Checklist checklist;
	
	private Integer sequencia;
	
	public ChecklistPergunta() {
	}
	
	public ChecklistPergunta(Integer id) {
		this.id = id;
	}

	/**
	 * Keys a and c are required and throw JSONException when missing; b is optional and, when
	 * absent, leaves pergunta null.
	 */
	public static ChecklistPergunta toChecklistPergunta(JSONObject json) throws JSONException {
		final ChecklistPergunta checklistPergunta = new ChecklistPergunta();

		checklistPergunta.setId(json.getInt("a"));
		
		if(json.has("b")) {
			checklistPergunta.setPergunta(Pergunta.toPergunta(json.getJSONObject("b")));
		}
		
		checklistPergunta.setSequencia(json.getInt("c"));
			
		return checklistPergunta;
	}
	@Override
	public Integer getId() {
		return id;

	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSequencia() {
		return sequencia;
	}

	public void setSequencia(Integer sequencia) {
		this.sequencia = sequencia;
	}

	public Pergunta getPergunta() {
		return pergunta;
	}

	public void setPergunta(Pergunta pergunta) {
		this.pergunta = pergunta;
	}

	public Checklist getChecklist() {
		return checklist;
	}

	public void setChecklist(Checklist checklist) {
		this.checklist = checklist;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id contributes zero, matching equals, which treats two null ids as equal.
		result = prime * result + (id == null ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ChecklistPergunta))
			return false;
		ChecklistPergunta other = (ChecklistPergunta) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Compares sequencia values, e.g. 2 against 5 gives a negative result. If either sequencia is
	 * null the result is 0. Two entries with equal sequencia also give 0 even when their ids
	 * differ, so this order does not match equals.
	 */
	public int compareTo(ChecklistPergunta another) {
		if(getSequencia() != null && another.getSequencia() != null) {
			return getSequencia().compareTo(another.getSequencia());
		}else{
			return 0;
		}
	}

	/**
	 * Copies with the id negated, e.g. 4 becomes -4, sharing the same checklist and pergunta
	 * references rather than copying them; a null id throws NullPointerException on unboxing.
	 */
	public ChecklistPergunta duplicarChecklistPergunta() {
		final ChecklistPergunta checklistPergunta = new ChecklistPergunta();
		checklistPergunta.setId(-getId());
		checklistPergunta.setChecklist(getChecklist());
		checklistPergunta.setPergunta(getPergunta());
		checklistPergunta.setSequencia(getSequencia());
		
		return checklistPergunta;
	}

	/**
	 * Every key is optional because get returns null when it is absent. A missing sequencia stays
	 * null, and compareTo then ties the entry with any other.
	 */
	public static ChecklistPergunta toCheckListPerguntaGson(JsonObject jsonArrayPg) {
		ChecklistPergunta perguntaChecklist = new ChecklistPergunta();
		if (jsonArrayPg.get("id") != null) {
			perguntaChecklist.setId(jsonArrayPg.get("id").getAsInt());
		}
		
		if (jsonArrayPg.get(COL_SEQUENCIA) != null) {
			perguntaChecklist.setSequencia(jsonArrayPg.get(COL_SEQUENCIA).getAsInt());
		}
		
		if (jsonArrayPg.get("pergunta") != null) {
			perguntaChecklist.setPergunta(Pergunta.toPerguntaGson(jsonArrayPg.get("pergunta").getAsJsonObject()));
		}
		
		return perguntaChecklist;
	}
}
