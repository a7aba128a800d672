/*
 * Records why a scheduled customer visit did not happen: when, for which route entry, under which
 * reason, with an optional comment, a file path and a reviewer's comment and name. It builds from
 * a Gson JsonObject with named keys and is serialized back through toJSON with short keys,
 * optionally carrying a Base64 photo. The table constants describe its SQL table, with foreign
 * keys to the route and to the reason table, plus a sincronizado flag column. Equality and hashing
 * use the id alone.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Justificativa de não visita do cliente.
 * 
 */
public class JustificativaNaoVisita extends Sincronizavel implements Persistente<Long> {

	private static final long serialVersionUID = 1L;

	private Long id;
	
	private Date dataHora;
	
	private Roteiro roteiro;
	
	private MotivoNaoVisita motivoNaoVisita;
	
	private String comentario;
	
	private String pathFile;
	
	private String comentarioRevisor;
	
	private String nomeRevisor;
	
	public static final String TABELA = "justificativa_nao_visita";
	
	public static final String COL_ID = "_id";
	
	public static final String COL_DATA_HORA = "data_hora";
	
	public static final String COL_ROTEIRO = "id_roteiro";
	
	public static final String COL_MOTIVO_NAO_VISITA = "id_motivo_nao_visita";
	
	public static final String COL_COMENTARIO = "comentario";
	
	public static final String COL_PATH_FILE = "path_file";
	
	public static final String COL_COMENTARIO_REVISOR = "comentario_revisor";
	
	public static final String COL_NOME_REVISOR = "nome_revisor";
	
	/**
	 * The literal "sincronizado" column sits between comentario and path_file; reads by position
	 * must follow this order.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_DATA_HORA, COL_ROTEIRO, 
			COL_MOTIVO_NAO_VISITA, COL_COMENTARIO, "sincronizado", COL_PATH_FILE,
			COL_COMENTARIO_REVISOR, COL_NOME_REVISOR };
	
	/**
	 * Drops any existing justification table before recreating it; sincronizado is TINYINT NOT
	 * NULL, so every insert must supply it.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
	.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
	.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
	.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	.append(COL_DATA_HORA).append(" TEXT NOT NULL, ")
	.append(COL_COMENTARIO).append(" TEXT, ")
	.append(COL_ROTEIRO).append(" INTEGER NOT NULL, ")
	.append(COL_MOTIVO_NAO_VISITA).append(" INTEGER NOT NULL, ")
	.append("sincronizado").append(" TINYINT NOT NULL, ")
	.append(COL_PATH_FILE).append(" TEXT, ")
	.append(COL_COMENTARIO_REVISOR).append(" TEXT, ")
	.append(COL_NOME_REVISOR).append(" TEXT, ")
	.append("FOREIGN KEY( ").append(COL_ROTEIRO).append(") REFERENCES ")
	.append("roteiro").append("(").append("_id").append("), ")
	.append("FOREIGN KEY( ").append(COL_MOTIVO_NAO_VISITA).append(") REFERENCES ")
	.append("motivo_nao_visita").append("(").append("_id").append("))")
	.toString();
	
	public JustificativaNaoVisita() {
		super();
	}
	
	public JustificativaNaoVisita(Long id) {
		super();
		this.id = id;
	}
	
	/**
	 * Instancia uma justificativa de não visita a partir de um objeto do tipo JsonObject.
	 * 
	 * @param jsonJustificativaNaoVisita Objeto do tipo JsonObject a ser convertido.
	 * @return justificativaNaoVisita.
	 */
	public static JustificativaNaoVisita toJustificativaNaoVisitaGson(JsonObject jsonJustificativaNaoVisita) {
		// Each key is optional except motivoNaoVisita, which is read unconditionally; if that key
		// is absent, get returns null and getAsJsonObject throws.
		JustificativaNaoVisita justificativaNaoVisita = new JustificativaNaoVisita();
		if (jsonJustificativaNaoVisita.has("id")) {
			justificativaNaoVisita.setId(jsonJustificativaNaoVisita.get("id").getAsLong());
		}
		if (jsonJustificativaNaoVisita.has("dataHora")) {
			// Parsed with a day/month/year pattern, for example "15/03/2024".
			justificativaNaoVisita.setDataHora(Utils.parseDate(jsonJustificativaNaoVisita.get("dataHora").getAsString(), "dd/MM/yyyy"));
		}
		
		justificativaNaoVisita.setMotivoNaoVisita(MotivoNaoVisita.toMotivoNaoVisitaGson(jsonJustificativaNaoVisita.get("motivoNaoVisita").getAsJsonObject()));
		
		if (jsonJustificativaNaoVisita.has("roteiro")) {
			justificativaNaoVisita.setRoteiro(Roteiro.toRoteiroGSon(jsonJustificativaNaoVisita.get("roteiro").getAsJsonObject()));
		}
		if (jsonJustificativaNaoVisita.has("comentario")) {
			justificativaNaoVisita.setComentario(jsonJustificativaNaoVisita.get("comentario").getAsString());
		}
		if (jsonJustificativaNaoVisita.has("comentarioUsuario")) {
			// The incoming key is "comentarioUsuario" but it fills the reviewer comment field.
			justificativaNaoVisita.setComentarioRevisor(jsonJustificativaNaoVisita.get("comentarioUsuario").getAsString());
		}
		if (jsonJustificativaNaoVisita.has("usuario")) {
			// Only the reviewer's name is kept, not the whole user object.
			justificativaNaoVisita.setNomeRevisor(Usuario.toUsuarioGson(jsonJustificativaNaoVisita.get("usuario").getAsJsonObject()).getNome());
		}
		// Checked after "usuario", so when both keys are present the supervisor's name overwrites
		// the user's.
		if (jsonJustificativaNaoVisita.has("supervisor")) {
			justificativaNaoVisita.setNomeRevisor(Supervisor.toSupervisorGson(jsonJustificativaNaoVisita.get("supervisor").getAsJsonObject()).getNome());
		}
		return justificativaNaoVisita;
	}
	
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public Roteiro getRoteiro() {
		return roteiro;
	}

	public void setRoteiro(Roteiro roteiro) {
		this.roteiro = roteiro;
	}

	public MotivoNaoVisita getMotivoNaoVisita() {
		return motivoNaoVisita;
	}

	public void setMotivoNaoVisita(MotivoNaoVisita motivoNaoVisita) {
		this.motivoNaoVisita = motivoNaoVisita;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public String getPathFile() {
		return pathFile;
	}

	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}
	
	public String getComentarioRevisor() {
		return comentarioRevisor;
	}

	public void setComentarioRevisor(String comentarioRevisor) {
		this.comentarioRevisor = comentarioRevisor;
	}

	public String getNomeRevisor() {
		return nomeRevisor;
	}

	public void setNomeRevisor(String nomeRevisor) {
		this.nomeRevisor = nomeRevisor;
	}

	@Override
	public int hashCode() {
		// For a null id this yields 31, the same for every unsaved instance, consistent with
		// equals treating them as equal.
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
		if (!(obj instanceof JustificativaNaoVisita))
			return false;
		JustificativaNaoVisita other = (JustificativaNaoVisita) obj;
		// Two instances whose ids are both null compare equal, whatever their other fields.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Cria um JSON a partir da justificativa de não visita. 
	 */
	public JSONObject toJSON(String base64Foto) {
		JSONObject json = new JSONObject();
		try {
			// Requires both the reason and the route to be set, since their ids are read directly.
			json.put("a", this.getMotivoNaoVisita().getId());
			json.put("b", this.getRoteiro().getId());
			// JSONObject.NULL keeps key "c" present with a JSON null; putting a plain null would
			// remove the key instead. The date is written as fourteen digits, year down to second.
			json.put("c", (this.getDataHora() == null)
					? JSONObject.NULL : Utils.formatarDate(this.getDataHora(), "yyyyMMddHHmmss"));
			// org.json's put removes the key when the value is null, so a missing comment leaves
			// "d" out rather than sending null.
			json.put("d", this.getComentario());
			
			// The photo is added only when supplied, so "e" is absent otherwise.
			if (base64Foto != null)
				json.put("e", base64Foto);
		} catch (JSONException ex) {
			// The checked JSONException becomes an unchecked exception so callers need no throws
			// clause.
			throw new RuntimeException("Erro ao criar JSON de Justificativa de n\u00e3o Visita", ex);
		}
		return json;
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}
	
	
}
