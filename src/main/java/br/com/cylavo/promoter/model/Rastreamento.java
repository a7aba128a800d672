package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Rastreamento extends Sincronizavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABELA = "rastreamento";
	public static final String COL_ID = "_id";
	public static final String COL_DATA_HORA = "data_hora";
	public static final String COL_LATITUDE = "latitude";
	public static final String COL_LONGITUDE = "longitude";
	public static final String COL_ROTEIRO = "id_roteiro";
	public static final String COL_PRECISAO = "precisao";
	public static final String COL_ORIGEM = "origem";
	public static final String COL_DESPREZADA = "desprezada";
	public static final String COL_GRUPO = "grupo";
	public static final String COL_ABERTURA = "abertura";
	
	/**
	 * "sincronizado" is written literally here and in CREATE_TABLE rather than through a constant,
	 * so a rename must change both places.
	 */
	public static final String[] COLUNAS = {
		COL_ID,
		COL_DATA_HORA,
		COL_LATITUDE,
		COL_LONGITUDE,
		COL_ROTEIRO,
		"sincronizado",
		COL_PRECISAO,
		COL_ORIGEM,
		COL_DESPREZADA,
		COL_GRUPO,
		COL_ABERTURA,
	};
	/**
	 * data_hora is UNIQUE, so SQLite rejects a second row whose timestamp text is the same. The
	 * script also drops the table before creating it.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
		.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
		.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
		.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		.append(COL_DATA_HORA).append(" TEXT NOT NULL UNIQUE, ")
		.append(COL_LATITUDE).append(" DOUBLE NOT NULL, ")
		.append(COL_LONGITUDE).append(" DOUBLE NOT NULL, ")
		.append(COL_ROTEIRO).append(" INTEGER, ")
		.append(COL_PRECISAO).append(" DOUBLE, ")
		.append(COL_ORIGEM).append(" TEXT, ")
		.append(COL_DESPREZADA).append(" TINYINT NOT NULL, ")
		.append(COL_GRUPO).append(" BIGINT, ")
		.append(COL_ABERTURA).append(" TINYINT, ")
		.append("sincronizado").append(" TINYINT NOT NULL) ")
		.toString();
	
	private Integer id;
	private Date dataHora;
	private Double latitude;
	private Double longitude;
	private Integer idRoteiro;
	private Double precisao;
	private String origem;
	/**
	 * Defaults to false because toJSON unboxes it; the value must never be set to null before
	 * serializing.
	 */
	private Boolean desprezada = false;
	private Long grupo;
	private Integer abertura;
	
	public Rastreamento() {
	}
	

	/**
	 * Keys "a", "b", "c", "e" and "g" are required, and any missing one surfaces as a
	 * RuntimeException that wraps the JSONException. "d" and "i" are set only when present. "f"
	 * falls back to the empty string, and "h" falls back to -1. In "g", 1 means true and any other
	 * integer means false. Every parsed point is marked as already synchronized.
	 */
	public static Rastreamento toRastreamento(JSONObject json) {
		try {
			Rastreamento rastreamento = new Rastreamento();
			rastreamento.setDataHora(Utils.parseDate(json.getString("a"), "yyyyMMddHHmmss"));
			rastreamento.setLatitude(json.getDouble("b"));
			rastreamento.setLongitude(json.getDouble("c"));
			if (json.has("d")) rastreamento.setIdRoteiro(json.getInt("d"));
			rastreamento.setPrecisao(json.getDouble("e"));
			rastreamento.setOrigem(json.optString("f"));
			rastreamento.setDesprezada(json.getInt("g") == 1 ? true : false);
			rastreamento.setGrupo(json.optLong("h", -1));
			rastreamento.setSincronizado(true);
			if (json.has("i")) rastreamento.setAbertura(json.getInt("i"));
			return rastreamento;
		} catch (JSONException e) {
			throw new RuntimeException("erro ao ler rastreamento", e);
		}
	}	
	
	
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public Double getLatitude() {
		return latitude;
	}

	/**
	 * Rounds through text. For example, 23.23232323 is formatted as "23.232323" and parsed back as
	 * 23.232323. Locale.US forces a dot separator; with a locale that uses a comma, parseDouble
	 * would throw NumberFormatException.
	 */
	public void setLatitude(Double latitude) {
		if (latitude != null) {
			this.latitude = Double.parseDouble(String.format(Locale.US, "%.6f", latitude)); 
		} else {
			this.latitude = latitude;
		}
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		// Same six-decimal rounding as latitude. Null is stored as is.
		if (longitude != null) {
			this.longitude = Double.parseDouble(String.format(Locale.US, "%.6f", longitude));
		} else {
			this.longitude = longitude;
		}
	}

	public Integer getIdRoteiro() {
		return idRoteiro;
	}

	public void setIdRoteiro(Integer idRoteiro) {
		this.idRoteiro = idRoteiro;
	}

	public Double getPrecisao() {
		return precisao;
	}

	public void setPrecisao(Double precisao) {
		this.precisao = precisao;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public Boolean getDesprezada() {
		return desprezada;
	}

	public void setDesprezada(Boolean desprezada) {
		this.desprezada = desprezada;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id feeds the hash, to match equals, which compares ids alone.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Rastreamento))
			return false;
		Rastreamento other = (Rastreamento) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "Rastreamento [id=" + id + ", dataHora=" + dataHora
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", idRoteiro=" + idRoteiro + ", precisao=" + precisao
				+ ", origem=" + origem + "]";
	}
	

	/**
	 * {"a": "yyyyMMddHHmmss" (data_hora),
	 *  "b": 23.23232323 (latitude),
	 *  "c": 23.23232323 (longitude),
	 *  "d": 4545 (id_roteiro),
	 *  "e": 23.23 (precisao),
	 *  "f": (origem)
	 *  "g": 1=true,0=false (desprezada)
	 *  "h": 123123123123 (grupo)
	 *  "i": (abertura)
	 *  }
	 */
	public JSONObject toJSON() throws JSONException {
		// Writes the same letter keys that toRastreamento reads, so the output can be parsed back.
		// "h" is written as the raw group, whereas a missing "h" is read back as -1.
		JSONObject obj = new JSONObject();
		obj.put("a", Utils.formatarDate(getDataHora(), "yyyyMMddHHmmss"));
		obj.put("b", getLatitude());
		obj.put("c", getLongitude());
		obj.put("d", getIdRoteiro());
		obj.put("e", getPrecisao());
		obj.put("f", getOrigem());
		// Unboxes desprezada, so the field has to be non-null here or the call throws
		// NullPointerException.
		obj.put("g", getDesprezada() ? 1 : 0);
		obj.put("h", getGrupo());
		obj.put("i", getAbertura());
		return obj;
	}


	/**
	 * Gives no payload; this class supplies its JSON through toJSON instead.
	 */
	@Override
	public String criarCargaJSON() {
		return null;
	}


	public Long getGrupo() {
		return grupo;
	}


	public void setGrupo(Long grupo) {
		this.grupo = grupo;
	}


	public Integer getAbertura() {
		return abertura;
	}


	public void setAbertura(Integer abertura) {
		this.abertura = abertura;
	}
}
