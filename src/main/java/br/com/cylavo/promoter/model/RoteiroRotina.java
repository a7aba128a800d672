/*
 * Models one routine slot of a route or route template, stored in roteiro_rotina with a required
 * rotina and optional links to roteiro, modelo_pesquisa, pesquisa and roteiro_padrao.
 * toRoteiroRotina and toRoteiroRotinaRoteiroPadrao read compact org.json keys and attach each
 * parsed Atividade back to the new instance. The two differ in the executado flag and in which
 * Atividade factory they call. toRoteiroRotinaGson reads only id and rotina. toJSON goes the other
 * way, reading the stored activities through AtividadeDAO, and duplicarRoteiroRotina makes an
 * unexecuted copy with a negated id.
 */
package br.com.cylavo.promoter.model;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.exception.DAOException;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoteiroRotina extends Executavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "roteiro_rotina";
	
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_ROTEIRO = "id_roteiro";
	public static final String COL_ROTINA = "id_rotina";
	public static final String COL_DATA_REALIZADO = "data_realizado";
	public static final String COL_MODELO_PESQUISA = "id_modelo_pesquisa";
	public static final String COL_PESQUISA = "id_pesquisa";
	public static final String COL_ROTEIRO_PADRAO = "id_roteiro_padrao";

	/**
	 * Listed in the same order as the columns of CREATE_TABLE, including the "executado" column,
	 * which has no constant of its own.
	 */
	public static final String[] COLUNAS = new String[] {
		COL_ID,
		COL_ROTEIRO,
		COL_ROTINA,
		COL_DATA_REALIZADO,
		"executado",
		COL_MODELO_PESQUISA,
		COL_PESQUISA,
		COL_ROTEIRO_PADRAO
	};
	
	/**
	 * Drops and recreates the table. Only id_rotina and executado are NOT NULL, so a row may point
	 * to a route, a template, or neither.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

			" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

				COL_ID + " INTEGER PRIMARY KEY, " +
				COL_ROTEIRO + " INTEGER, " +
				COL_ROTINA + " INTEGER NOT NULL, " +
				COL_DATA_REALIZADO + " TEXT, " +
				"executado" + " TINYINT NOT NULL, " +
				COL_MODELO_PESQUISA + " INTEGER, " +
				COL_PESQUISA + " INTEGER, " +
				COL_ROTEIRO_PADRAO + " INTEGER, " +
				
				" FOREIGN KEY( " + COL_ROTEIRO + ") REFERENCES " + "roteiro" + "(" + "_id" + "), " +
				" FOREIGN KEY( " + COL_ROTINA + ") REFERENCES " + Rotina.TABELA + "(" + Rotina.COL_ID + "), " +
				" FOREIGN KEY( " + COL_MODELO_PESQUISA + ") REFERENCES " + "modelo_pesquisa" + "(" + "_id" + "), " +
				" FOREIGN KEY( " + COL_PESQUISA + ") REFERENCES " + "pesquisa" + "(" + "_id" + "), " +
				" FOREIGN KEY( " + COL_ROTEIRO_PADRAO + ") REFERENCES " + RoteiroPadrao.TABELA + "(" + RoteiroPadrao.COL_ID + "))";

	private Integer id;

	private Roteiro roteiro;
	private Rotina 	rotina;
	private Date	realizado;
	private ModeloPesquisa modeloPesquisa;
	private Pesquisa pesquisa;
	/**
	 * Starts as an empty list. toRoteiroRotinaRoteiroPadrao appends to it directly, and
	 * duplicarRoteiroRotina leaves the copy's list empty.
	 */
	private List<Atividade> atividades = new ArrayList<Atividade>();
	private RoteiroPadrao roteiroPadrao;

	public RoteiroRotina() {
	}

	public RoteiroRotina(Integer id) {
		this.id = id;
	}

	public static RoteiroRotina toRoteiroRotina(JSONObject roteiroRotinaJSON) throws JSONException {
		RoteiroRotina roteiroRotina = new RoteiroRotina();
		// Marked executed, unlike toRoteiroRotinaRoteiroPadrao, which marks its result not
		// executed.
		roteiroRotina.setExecutado(true);
		roteiroRotina.setId(roteiroRotinaJSON.getInt("a"));
		
		JSONObject rotinaJSON = roteiroRotinaJSON.getJSONObject("b");
		roteiroRotina.setRotina(Rotina.toRotina(rotinaJSON));
		
		// getJSONArray throws JSONException when "c" is absent, so this parser requires an
		// activities array, even an empty one.
		JSONArray atividadesJSON = roteiroRotinaJSON.getJSONArray("c");
		
		// A fresh list replaces the default, so the activities come only from this payload.
		roteiroRotina.setAtividades(new ArrayList<Atividade>());
		for (int i = 0; i < atividadesJSON.length(); i++) {
			JSONObject atividadeJSON = atividadesJSON.getJSONObject(i);
			Atividade atividade = Atividade.toAtividade(atividadeJSON);
			atividade.setRoteiroRotina(roteiroRotina);
			roteiroRotina.getAtividades().add(atividade);
		}
		
		return roteiroRotina;
	}

	public static RoteiroRotina toRoteiroRotinaGson(JsonObject jsonObject) {
		RoteiroRotina roteiroRotina = new RoteiroRotina();
		// Only id and rotina are read, each only when present; the activities and the other links
		// stay at their defaults.
		roteiroRotina.setExecutado(true);
		if (jsonObject.has("id"))
			roteiroRotina.setId(jsonObject.get("id").getAsInt());
		if (jsonObject.has("rotina"))
			roteiroRotina.setRotina(Rotina.toRotinaGson(jsonObject.getAsJsonObject("rotina")));
		return roteiroRotina;
	}

	public static RoteiroRotina toRoteiroRotinaRoteiroPadrao(JSONObject roteiroRotinaJSON) throws JSONException {
		RoteiroRotina roteiroRotina = new RoteiroRotina();
		roteiroRotina.setExecutado(false);
		roteiroRotina.setId(roteiroRotinaJSON.getInt("a"));
		
		JSONObject rotinaJSON = roteiroRotinaJSON.getJSONObject("b");
		roteiroRotina.setRotina(Rotina.toRotina(rotinaJSON));
		
		// A missing activities key fails with a RuntimeException naming the entry id, instead of
		// the JSONException that getJSONArray would throw.
		if (!roteiroRotinaJSON.has("c"))
			throw new RuntimeException("RoteiroRotina " + roteiroRotina.getId() + " não tem atividades");
		JSONArray atividadesJSON = roteiroRotinaJSON.getJSONArray("c");
		// Appends to the field's initial empty list, attaching each Atividade to this entry before
		// adding it.
		for (int i = 0; i < atividadesJSON.length(); i++) {
			JSONObject atividadeJSON = atividadesJSON.getJSONObject(i);
			Atividade atividade = Atividade.toAtividadeRoteiroPadrao(atividadeJSON);
			atividade.setRoteiroRotina(roteiroRotina);
			roteiroRotina.getAtividades().add(atividade);
		}
		
		return roteiroRotina;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Roteiro getRoteiro() {
		return roteiro;
	}

	public void setRoteiro(Roteiro roteiro) {
		this.roteiro = roteiro;
	}

	public Rotina getRotina() {
		return rotina;
	}

	public void setRotina(Rotina rotina) {
		this.rotina = rotina;
	}

	public Date getRealizado() {
		return realizado;
	}

	public void setRealizado(Date realizado) {
		this.realizado = realizado;
	}

	public ModeloPesquisa getModeloPesquisa() {
		return modeloPesquisa;
	}

	public void setModeloPesquisa(ModeloPesquisa modeloPesquisa) {
		this.modeloPesquisa = modeloPesquisa;
	}

	public Pesquisa getPesquisa() {
		return pesquisa;
	}

	public void setPesquisa(Pesquisa pesquisa) {
		this.pesquisa = pesquisa;
	}

	public List<Atividade> getAtividades() {
		return atividades;
	}

	public void setAtividades(List<Atividade> atividades) {
		this.atividades = atividades;
	}

	public RoteiroPadrao getRoteiroPadrao() {
		return roteiroPadrao;
	}

	public void setRoteiroPadrao(RoteiroPadrao roteiroPadrao) {
		this.roteiroPadrao = roteiroPadrao;
	}

	@Override
	public int hashCode() {
		// Hash and equality use only id: with id 12 the hash is 31 + 12 = 43, and two entries that
		// both lack an id are equal.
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
		if (!(obj instanceof RoteiroRotina)) {
			return false;
		}
		RoteiroRotina other = (RoteiroRotina) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("RoteiroRotina [id=").append(id)
			.append(", roteiro=").append(roteiro != null ? roteiro.getId() : roteiro)
			.append(", rotina=").append(rotina != null ? rotina.getId() : rotina)
			.append(", realizado=").append(realizado)
			.append(", modeloPesquisa=").append(modeloPesquisa != null ? modeloPesquisa.getId() : modeloPesquisa)
			.append(", pesquisa=").append(pesquisa != null ? pesquisa.getId() : pesquisa)
			.append(", roterioPadrao=").append(roteiroPadrao != null ? roteiroPadrao.getId() : roteiroPadrao)
			.append("]");
		return stringBuilder.toString();
	}
	
	public JSONObject toJSON(SQLiteDatabase db) throws JSONException, DAOException {
		JSONObject jsonObject = new JSONObject();
		// The rotina id goes under "a" and the activities under "b". In the input payloads "a" is
		// this entry's own id and "b" the rotina object. The rotina must be non-null here.
		jsonObject.put("a", getRotina().getId());
		JSONArray atividadesJSON = new JSONArray();
		AtividadeDAO atividadeDAO = new AtividadeDAO(db);
		// Activities are read from the database through AtividadeDAO, not taken from the in-memory
		// atividades list, and each one serializes itself with the same db.
		for (Atividade atividade : atividadeDAO.listar(this, false)) {
			atividadesJSON.put(atividade.toJSON(db));
		}
		jsonObject.put("b", atividadesJSON);
		return jsonObject;
	}

	public RoteiroRotina duplicarRoteiroRotina() {
		RoteiroRotina roteiroRotinaDuplicado = new RoteiroRotina();
		// Negating the id keeps the copy distinct in equals and hashCode: id 12 gives -12. The id
		// must be set, because unboxing a null id throws a NullPointerException.
		roteiroRotinaDuplicado.setId(-getId());
		// The copy shares the same roteiro, rotina, modeloPesquisa, pesquisa and roteiroPadrao
		// objects. realizado and the activities are not carried over.
		roteiroRotinaDuplicado.setRoteiro(getRoteiro());
		roteiroRotinaDuplicado.setRotina(getRotina());
		roteiroRotinaDuplicado.setModeloPesquisa(getModeloPesquisa());
		roteiroRotinaDuplicado.setPesquisa(getPesquisa());
		roteiroRotinaDuplicado.setRoteiroPadrao(getRoteiroPadrao());
		roteiroRotinaDuplicado.setExecutado(false);
		return roteiroRotinaDuplicado;
	}

}
