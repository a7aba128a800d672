/*
 * Holds a checklist attached to a roteiro and a modelo_checklist, with its questions and recorded
 * executions, and maps it to a database table through TABELA, COLUNAS and CREATE_TABLE. Two
 * factories build instances from JSON. toChecklist reads a compact org.json payload with
 * single-letter keys and links each parsed ChecklistPergunta back to the new checklist.
 * toChecklistGson reads a Gson object with descriptive keys and nested roteiro, model and
 * executions. Identity rests on id alone, and duplicarChecklist derives a copy with the id
 * negated.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checklist extends Executavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "checklist";
	
	public static final String COL_ID = "_id";
	public static final String COL_INICIO = "inicio";
	public static final String COL_ROTEIRO = "id_roteiro";
	public static final String COL_MODELO_CHECKLIST = "id_modelo_checklist";
	
	/**
	 * Lists the five columns in the same order as CREATE_TABLE; executado, written as a literal,
	 * holds the flag set through the inherited setExecutado.
	 */
	public static final String[] COLUNAS = new String[] { COL_ID, COL_INICIO, COL_ROTEIRO, "executado", COL_MODELO_CHECKLIST};
	
	/**
	 * Starts with DROP TABLE IF EXISTS, so running it discards any existing checklist rows; the
	 * string carries two statements separated by a semicolon, and the foreign keys name the
	 * roteiro and modelo_checklist tables by literal.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS " + TABELA + "("
			+ COL_ID + " INTEGER PRIMARY KEY, "
			+ COL_INICIO+ " TINYINT NOT NULL, "
			+ COL_ROTEIRO+ " INTEGER NOT NULL, "
			+ "executado" + " TINYINT NOT NULL, "
			+ COL_MODELO_CHECKLIST+ " INTEGER NOT NULL, "
			+ " FOREIGN KEY( " + COL_ROTEIRO + ") REFERENCES "+"roteiro"+ "(" + "_id"+ "), "
			+ " FOREIGN KEY( " + COL_MODELO_CHECKLIST + ") REFERENCES "+"modelo_checklist"+ "(" + "_id"+ ")"+ ")";

	private Integer id;
	
	private Boolean inicio;

	private Roteiro roteiro;
	
	/**
	 * Filled only by toChecklist when key c is present; otherwise it stays null, so callers check
	 * before iterating.
	 */
	private List<ChecklistPergunta> checklistPerguntas;
	
	private List<ExecucaoChecklist> execucoesChecklist;
	
	private ModeloChecklist modeloChecklist;

	public Checklist() {
		
	}

	public Checklist(final Integer id) {
		this.id = id;
	}
	
	/**
	 * Keys a and b are required, and getInt throws JSONException when either is missing. b is read
	 * as an int and only 1 gives inicio true, so 0 or 2 both give false. The roteiro and the
	 * executions are never set here.
	 */
	public static Checklist toChecklist(JSONObject json) throws JSONException {
        Checklist checklist = new Checklist();
        checklist.setId(json.getInt("a"));
        checklist.setInicio(json.getInt("b") == 1);
        
        if(json.has("c")) {
        	JSONArray jsonArray = json.getJSONArray("c");
        	checklist.setChecklistPerguntas(new ArrayList<ChecklistPergunta>());
        	for (int i = 0; i < jsonArray.length(); i++) {
        		ChecklistPergunta checklistPergunta = ChecklistPergunta.toChecklistPergunta(jsonArray.getJSONObject(i));
        		// Sets the back-reference before adding, so every question parsed here points to
        		// this same checklist instance.
        		checklistPergunta.setChecklist(checklist);
        		checklist.getChecklistPerguntas().add(checklistPergunta);
			}
		}
        
        if(json.has("d")) {
        	// Only the model's id is known from key d, so the new ModeloChecklist carries nothing
        	// else.
        	checklist.setModeloChecklist(new ModeloChecklist(json.getInt("d")));
        }
        
        return checklist;
    }
	
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public Boolean getInicio() {
		return inicio;
	}

	public void setInicio(final Boolean inicio) {
		this.inicio = inicio;
	}

	public Roteiro getRoteiro() {
		return roteiro;
	}

	public void setRoteiro(final Roteiro roteiro) {
		this.roteiro = roteiro;
	}

	public List<ChecklistPergunta> getChecklistPerguntas() {
		return checklistPerguntas;
	}

	public void setChecklistPerguntas(final List<ChecklistPergunta> checklistPerguntas) {
		this.checklistPerguntas = checklistPerguntas;
	}

	public List<ExecucaoChecklist> getExecucoesChecklist() {
		return execucoesChecklist;
	}

	public void setExecucoesChecklist(final List<ExecucaoChecklist> execucoesChecklist) {
		this.execucoesChecklist = execucoesChecklist;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Equality uses id only, matching hashCode; two checklists with null ids count as equal, and
	 * instanceof lets subclass instances match too.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Checklist))
			return false;
		Checklist other = (Checklist) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Builds a copy with the id negated, e.g. 12 becomes -12, executado reset to false, and the
	 * same inicio and roteiro reference; questions, executions and the model are not carried over.
	 * A null id makes the unary minus throw NullPointerException on unboxing.
	 */
	public Checklist duplicarChecklist() {
		final Checklist checklist = new Checklist();

		checklist.setId(-getId());
		checklist.setExecutado(Boolean.FALSE);
		checklist.setInicio(getInicio());
		checklist.setRoteiro(getRoteiro());

		return checklist;
	}

	public ModeloChecklist getModeloChecklist() {
		return modeloChecklist;
	}

	public void setModeloChecklist(final ModeloChecklist modeloChecklist) {
		this.modeloChecklist = modeloChecklist;
	}

	/**
	 * Each key is optional, since get returns null when it is absent. Unlike toChecklist, inicio
	 * arrives as a string here and only the exact text SIM yields true; a non-primitive value,
	 * such as a JSON null or a nested object, yields false.
	 */
	public static  Checklist toChecklistGson(JsonObject jsonArray) {
		Checklist checklist = new Checklist();
		
		if(jsonArray.get("id") != null) {
			checklist.setId(jsonArray.get("id").getAsInt());
		}
		
		if(jsonArray.get(COL_INICIO) != null) {
			checklist.setInicio(jsonArray.get(COL_INICIO).isJsonPrimitive()
					&& "SIM".equals(jsonArray.get(COL_INICIO).getAsString()));
		}

		if(jsonArray.get("roteiro")!=null){
			checklist.setRoteiro(Roteiro.toRoteiroGSon(jsonArray.get("roteiro").getAsJsonObject()));
		}
		
		if(jsonArray.get("modeloChecklist") != null) {
			checklist.setModeloChecklist(ModeloChecklist.toModeloChecklistGson(jsonArray.get("modeloChecklist").getAsJsonObject()));
		}
		
		if (jsonArray.get("execucaoChecklists") != null) {
			JsonArray jsonArrayPs = jsonArray.get("execucaoChecklists").getAsJsonArray();
			if(jsonArrayPs != null){
				// The executions list is created only when execucaoChecklists is present, so its
				// absence leaves the field null rather than empty.
				checklist.setExecucoesChecklist(new ArrayList<ExecucaoChecklist>());
				for (int i = 0; i < jsonArrayPs.size(); i++) { 
					ExecucaoChecklist execucaoChecklist = ExecucaoChecklist.toExecucaoChecklistGson(jsonArrayPs.get(i).getAsJsonObject());
					checklist.getExecucoesChecklist().add(execucaoChecklist);
				}
			}
		}
		
		return checklist;
	}	
}
