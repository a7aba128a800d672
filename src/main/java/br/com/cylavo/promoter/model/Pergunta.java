/*
 * Defines a question: its text, the kind of answer field, a required flag, a foto flag, an
 * optional mask and file path, and a list of OpcaoPergunta choices. Instances come from two
 * factories. toPerguntaGson reads full-name keys from a Gson object, and toPergunta reads
 * single-letter keys from an org.json object. Equality, hashing and ordering all depend on the id.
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

public class Pergunta implements Persistente<Integer>, Serializable,
		Comparable<Pergunta> {

	public static final String TABELA = "pergunta";

	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_TIPO_CAMPO_RESPOSTA = "tipo_campo_resposta";
	public static final String COL_OBRIGATORIO = "obrigatorio";
	public static final String COL_MASCARA = "mascara";
	public static final String COL_FOTO = "foto";
	public static final String COL_CAMINHO_ARQUIVO = "caminho_arquivo";

	public static final String[] COLUNAS = { COL_ID, COL_DESCRICAO,
			COL_TIPO_CAMPO_RESPOSTA, COL_OBRIGATORIO, COL_MASCARA, COL_FOTO,
			COL_CAMINHO_ARQUIVO };

	/**
	 * The id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT and takes the value supplied
	 * through key a. The two flags are stored as TINYINT.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS "
			+ TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS " + TABELA + "("
			+ COL_ID + " INTEGER PRIMARY KEY, "
			+ COL_DESCRICAO + " TEXT NOT NULL, "
			+ COL_TIPO_CAMPO_RESPOSTA + " TEXT NOT NULL, "
			+ COL_MASCARA + " TEXT, "
			+ COL_CAMINHO_ARQUIVO + " TEXT, "
			+ COL_FOTO + " TINYINT NOT NULL, "
			+ COL_OBRIGATORIO + " TINYINT NOT NULL) ";

	private String descricao;
	private Pergunta.TipoCampoResposta tipoCampoResposta;
	/**
	 * Has no default, so obrigatorio is null until set. toPerguntaGson never sets it, unlike foto,
	 * which starts FALSE.
	 */
	private Boolean obrigatorio;
	private Boolean foto = Boolean.FALSE;
	private String mascara;
	private String caminhoArquivo;

	private static final long serialVersionUID = 1L;

	private Integer id;

	/**
	 * toString returns the label, but both factories rebuild values with valueOf. Stored and
	 * incoming strings must therefore be constant names such as TRUE_FALSE, not labels, and an
	 * unknown name throws IllegalArgumentException.
	 */
	public enum TipoCampoResposta {
		INTEGER("Número Inteiro"),
		DOUBLE("Número Fracionário"),
		STRING("Alfanumérico"),
		CHECKBOX("Múltipla Escolha"),
		RADIOBUTTON("Única Escolha"),
		DATE("Data"),
		DATA_TIME("Data com Hora"),
		TIME("Hora"),
		TRUE_FALSE("Sim/Não"),
		EMAIL("Email"),
		CIDADE("Cidade"),
		PRODUTO("Produto"),
		CLIENTE("Cliente"),
		FAMILIA("Família"),
		GRUPO("Grupo"),
		FORNECEDOR("Fornecedor"),
		PROMOTOR("Promotor");

		private final String descricao;

		TipoCampoResposta(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}

		@Override
		public String toString() {
			return descricao;
		}
	}
	
	/**
	 * Null until a factory or setter fills it. toPergunta always sets a list, while toPerguntaGson
	 * sets one only when opcoesPergunta is present.
	 */
	private List<OpcaoPergunta> opcaoPerguntas;
	
	public Pergunta() {
	}

	public Pergunta(Integer id) {
		this.id = id;
	}

	/**
	 * Fills only descricao, tipoCampoResposta and the options, each only if its key exists. The id
	 * stays null, so all questions built here are equal to one another under equals.
	 */
	public static Pergunta toPerguntaGson(JsonObject json) {
		Pergunta pergunta = new Pergunta();
		if (json.get("descricao") != null)
			pergunta.setDescricao(json.get("descricao").getAsString());
		if (json.get("tipoCampoResposta") != null)
			pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta
					.valueOf(json.get("tipoCampoResposta").getAsString()));
		if (json.get("opcoesPergunta") != null) {
			JsonArray jsonArr = json.get("opcoesPergunta").getAsJsonArray();
			if (jsonArr != null) {
				pergunta.setOpcaoPerguntas(new ArrayList<OpcaoPergunta>());
				for (int i = 0; i < jsonArr.size(); i++) {
					OpcaoPergunta opcaoPergunta = OpcaoPergunta
							.toOpcaoPerguntaGson(jsonArr.get(i)
									.getAsJsonObject());
					pergunta.getOpcaoPerguntas().add(opcaoPergunta);
				}
			}
		}
		return pergunta;
	}
	
	/**
	 * Keys a, b, c, d and f are required and throw JSONException when missing. e and g are
	 * optional, and a missing e still leaves an empty option list.
	 */
	public static Pergunta toPergunta(JSONObject obj) throws JSONException {
		Pergunta pergunta = new Pergunta(obj.getInt("a"));
		pergunta.setDescricao(obj.getString("b"));
		// Any value other than 1 reads as false, and the same rule applies to f below.
		pergunta.setObrigatorio(obj.getInt("c") == 1);
		pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta
				.valueOf(obj.getString("d")));

		pergunta.setOpcaoPerguntas(new ArrayList<OpcaoPergunta>());
		if (obj.has("e")) {
			JSONArray opcoesPergunta = obj.getJSONArray("e");
			for (int j = 0; j < opcoesPergunta.length(); j++) {
				OpcaoPergunta opcaoPergunta = OpcaoPergunta
						.toOpcaoPergunta(opcoesPergunta.getJSONObject(j));
				// Links each option back to this question.
				opcaoPergunta.setPergunta(pergunta);
				pergunta.getOpcaoPerguntas().add(opcaoPergunta);
			}
		}
		
		pergunta.setFoto(obj.getInt("f") == 1);
		
		if (obj.has("g")) {
			pergunta.setCaminhoArquivo(obj.getString("g"));
		}
		
		return pergunta;
	}

	/**
	 * @see br.com.cylavo.promoter.model.Persistente#getId()
	 */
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

	public Pergunta.TipoCampoResposta getTipoCampoResposta() {
		return tipoCampoResposta;
	}

	public void setTipoCampoResposta(Pergunta.TipoCampoResposta tipoCampoResposta) {
		this.tipoCampoResposta = tipoCampoResposta;
	}

	public Boolean getObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(Boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public Boolean getFoto() {
		return foto;
	}

	public void setFoto(Boolean foto) {
		this.foto = foto;
	}

	public String getMascara() {
		return mascara;
	}

	public void setMascara(String mascara) {
		this.mascara = mascara;
	}

	public List<OpcaoPergunta> getOpcaoPerguntas() {
		return opcaoPerguntas;
	}

	public void setOpcaoPerguntas(List<OpcaoPergunta> opcaoPerguntas) {
		this.opcaoPerguntas = opcaoPerguntas;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id contributes, and a null id gives 31.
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
		// instanceof lets a subclass compare equal when the ids match. Two questions with null ids
		// are equal.
		if (!(obj instanceof Pergunta)) {
			return false;
		}
		Pergunta other = (Pergunta) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Leaves out foto, caminhoArquivo and the options.
		return "Pergunta [id=" + id + ", descricao=" + descricao
				+ ", tipoCampoResposta=" + tipoCampoResposta + ", obrigatorio="
				+ obrigatorio + ", mascara=" + mascara + "]";
	}

	@Override
	public int compareTo(Pergunta another) {
		// Orders ascending by id. Both ids must be non-null, or this throws NullPointerException.
		return this.getId().compareTo(another.getId());
	}

	public String getCaminhoArquivo() {
		return caminhoArquivo;
	}

	public void setCaminhoArquivo(String caminhoArquivo) {
		this.caminhoArquivo = caminhoArquivo;
	}

}
