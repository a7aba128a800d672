/*
 * Models a position captured with a time-clock punch: the punch timestamp and a latitude and
 * longitude rounded to six decimals. New instances start unsynchronized. toJSON writes them as
 * keys "a", "b" and "c", and the constants describe the matching SQLite table.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistroPontoRastreamento extends Sincronizavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABELA = "registro_ponto_has_rastreamento";
	public static final String COL_ID = "_id";
	public static final String COL_DATA_HORA_REGISTRO = "data_hora_registro";
	public static final String COL_LATITUDE = "latitude";
	public static final String COL_LONGITUDE = "longitude";
	
	public static final String[] COLUNAS = {
		COL_ID,
		"sincronizado",
		COL_DATA_HORA_REGISTRO,
		COL_LATITUDE,
		COL_LONGITUDE,
	};
	/**
	 * Ids autoincrement, and latitude and longitude are TEXT columns even though the fields are
	 * Double. The script drops the table before recreating it.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
		.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
		.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
		.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		.append("sincronizado").append(" TINYINT NOT NULL, ")
		.append(COL_DATA_HORA_REGISTRO).append(" TEXT NOT NULL, ")
		.append(COL_LATITUDE).append(" TEXT, ")
		.append(COL_LONGITUDE).append(" TEXT) ")
		.toString();
	
	private Integer id;
	private Date dataHoraRegistro;
	private Double latitude;
	private Double longitude;
	
	
	/**
	 * Marks every new instance as pending synchronization before any field is set.
	 */
	public RegistroPontoRastreamento() {
		this.setSincronizado(false);
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getDataHoraRegistro() {
		return dataHoraRegistro;
	}

	public void setDataHoraRegistro(Date dataHoraRegistro) {
		this.dataHoraRegistro = dataHoraRegistro;
	}

	public Double getLatitude() {
		return latitude;
	}

	/**
	 * Rounds through text: 23.23232323 becomes "23.232323" and then 23.232323. Locale.US keeps the
	 * dot separator that parseDouble requires, and null is stored unchanged.
	 */
	public void setLatitude(Double latitude) {
		if (latitude != null) {
			this.latitude = Double.parseDouble(String.format(Locale.US,"%.6f", latitude));
		} else {
			this.latitude = latitude;
		}
	}

	public Double getLongitude() {
		return longitude;
	}

	/**
	 * Same six-decimal rounding as latitude.
	 */
	public void setLongitude(Double longitude) {
		if (longitude != null) {
			this.longitude = Double.parseDouble(String.format(Locale.US,"%.6f", longitude));
		} else {
			this.longitude = longitude;
		}
	}

	/**
	 * "a" carries the punch time as yyyyMMddHHmmss, and "b" and "c" carry the rounded coordinates.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("a", Utils.formatarDate(getDataHoraRegistro(), "yyyyMMddHHmmss"));
		obj.put("b", getLatitude());
		obj.put("c", getLongitude());
		return obj;
	}
	
	@Override
	public int hashCode() {
		// The hash comes from the id alone, consistent with equals.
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
		if (!(obj instanceof RegistroPontoRastreamento))
			return false;
		RegistroPontoRastreamento other = (RegistroPontoRastreamento) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RegistroPontoRastreamento{" +
				"id=" + id +
				", dataHoraRegistro=" + dataHoraRegistro +
				", latitude=" + latitude +
				", longitude=" + longitude +
				'}';
	}

	/**
	 * Gives no payload; serialization goes through toJSON.
	 */
	@Override
	public String criarCargaJSON() {
		return null;
	}

}
