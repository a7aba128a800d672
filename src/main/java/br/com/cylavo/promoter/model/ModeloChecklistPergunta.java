/*
 * Links one question to a checklist template, with its position in the sequence and a flag for
 * whether it is conditional. It maps to its own table and is built from Gson JSON. Equality rests
 * on the id, while sorting follows the sequence number. A transient tag lets screens attach an
 * object without it being persisted or serialized.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class ModeloChecklistPergunta implements Persistente<Integer>, Serializable, Comparable<ModeloChecklistPergunta> {
	private static final long serialVersionUID = 1L;

	public static final String TABELA = "modelo_check_list_has_pergunta";

	public static final String COL_SEQUENCIA = "sequencia";
	
	public static final String COL_CONDICIONADA = "condicionada";
	
	public static final String COL_ID = "_id";
	
	public static final String COL_PERGUNTA = "id_pergunta";
	
	public static final String COL_MODELO_CHECKLIST = "id_modelo_checklist";
	
	public static final String[] COLUNAS = { COL_ID, COL_PERGUNTA, COL_MODELO_CHECKLIST, COL_SEQUENCIA, COL_CONDICIONADA };
	
	/**
	 * Each link row has its own `_id` and points at both `pergunta` and `modelo_checklist`;
	 * nothing in the table stops the same question from being linked to one template twice. The
	 * DROP clears existing links.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA + "("+ COL_ID + " INTEGER PRIMARY KEY, "
		+ COL_PERGUNTA + " INTEGER NOT NULL, " + COL_MODELO_CHECKLIST + " INTEGER NOT NULL, "
		+ COL_SEQUENCIA + " INTEGER NOT NULL, " + COL_CONDICIONADA + " TINYINT NOT NULL, "
			
		+ " FOREIGN KEY( " + COL_PERGUNTA + ") REFERENCES " + "pergunta" + "(" + "_id" + "), "
		+ " FOREIGN KEY( " + COL_MODELO_CHECKLIST + ") REFERENCES " + ModeloChecklist.TABELA + "(" + ModeloChecklist.COL_ID + "))";
	
	private Integer id;

	private Integer sequencia;
	
	private Pergunta pergunta;

	private ModeloChecklist modeloChecklist;

	private Boolean condicionada = Boolean.FALSE;
	
	/**
	 * Because it is transient, Java serialization skips it, so a deserialized copy has a null tag.
	 */
	private transient Object tag = null;			
	
	public ModeloChecklistPergunta() {
		
	}
	
	public ModeloChecklistPergunta(Integer id) {
		this.id = id;
	}
	
	/**
	 * Fills only the id and, through Pergunta.toPerguntaGson, the nested question. Sequence,
	 * template and the conditional flag keep their defaults, with sequencia left null.
	 */
	public static ModeloChecklistPergunta toModeloChecklistPerguntaGson(JsonObject objectJson) {
		
		ModeloChecklistPergunta modeloChecklistPergunta = new ModeloChecklistPergunta();
		
		if (objectJson.get("id") != null) {
			modeloChecklistPergunta.setId(objectJson.get("id").getAsInt());
		}
		
		if (objectJson.get("pergunta") != null) {
			Pergunta pergunta = Pergunta.toPerguntaGson(objectJson.get("pergunta").getAsJsonObject());
			modeloChecklistPergunta.setPergunta(pergunta);
		}
		
		return modeloChecklistPergunta;
	}
	
	@Override
	public Integer getId() {
		return this.id;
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

	public ModeloChecklist getModeloChecklist() {
		return modeloChecklist;
	}

	public void setModeloChecklist(ModeloChecklist modeloChecklist) {
		this.modeloChecklist = modeloChecklist;
	}

	public Boolean getCondicionada() {
		return condicionada;
	}

	public void setCondicionada(Boolean condicionada) {
		this.condicionada = condicionada;
	}
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only the id, so links with equal ids match in hash-based collections whatever their
		// sequence or question.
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
		if (!(obj instanceof ModeloChecklistPergunta)) {
			return false;
		}
		ModeloChecklistPergunta other = (ModeloChecklistPergunta) obj;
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
	 * Orders by sequence number: sequence 2 against 5 gives a negative result, so 2 sorts first.
	 * If either side has a null sequence the two are treated as equal, and their order is not
	 * defined by this method.
	 */
	@Override
	public int compareTo(ModeloChecklistPergunta modeloChecklistPergunta) {
		if(this.getSequencia() != null && modeloChecklistPergunta.getSequencia() != null) {
			return this.getSequencia().compareTo(modeloChecklistPergunta.getSequencia());
		}
		return 0;
	}
	
}
