/*
 * Records a data with optional inicio and fim times, stored in the desprezar_rastreamento table
 * and sent out as compact JSON by toJSON. It extends Sincronizavel, and the sincronizado column
 * appears here as a literal. Identity is id alone.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DesprezarRastreamento extends Sincronizavel implements
		Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "desprezar_rastreamento";

	public static final String COL_ID = "_id";
	public static final String COL_DATA = "data";
	public static final String COL_INICIO = "inicio";
	public static final String COL_FIM = "fim";

	/**
	 * Lists the same five columns as CREATE_TABLE but puts sincronizado last, while the DDL puts
	 * it second, so column positions differ between the two.
	 */
	public static final String[] COLUNAS = new String[] { COL_ID, COL_DATA,
			COL_INICIO, COL_FIM, "sincronizado" };

	/**
	 * Dropping first discards stored rows; only data and sincronizado are NOT NULL, so inicio and
	 * fim may be absent.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS "
			+ TABELA
			+ "; "
			+ " CREATE TABLE IF NOT EXISTS "
			+ TABELA
			+ "("
			+ COL_ID
			+ " INTEGER PRIMARY KEY, "
			+ "sincronizado"
			+ " TINYINT NOT NULL, "
			+ COL_DATA
			+ " TEXT NOT NULL, "
			+ COL_INICIO
			+ " TEXT, "
			+ COL_FIM
			+ " TEXT) ";

	private Integer id;

	private Date data;

	private Date inicio;

	private Date fim;

	public DesprezarRastreamento() {
	}

	public DesprezarRastreamento(final Integer id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getInicio() {
		return inicio;
	}

	public void setInicio(final Date inicio) {
		this.inicio = inicio;
	}

	public Date getFim() {
		return fim;
	}

	public void setFim(final Date fim) {
		this.fim = fim;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, unlike the other model classes, so a subclass
		// instance never equals a DesprezarRastreamento.
		if (getClass() != obj.getClass())
			return false;
		final DesprezarRastreamento other = (DesprezarRastreamento) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Writes data under key a as eight date digits, and inicio and fim under b and c as fourteen
	 * digits down to the second, all through Utils.formatarDate; any JSONException comes from put.
	 */
	public JSONObject toJSON() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("a", Utils.formatarDate(getData(), "yyyyMMdd"));
		json.put("b", Utils.formatarDate(getInicio(), "yyyyMMddHHmmss"));
		json.put("c", Utils.formatarDate(getFim(), "yyyyMMddHHmmss"));

		return json;

	}

	@Override
	public String criarCargaJSON() {
		return null;
	}

}
