/*
 * Holds one integer percentage tying a Cliente to a Familia, persisted in the
 * percentual_ideal_gondola table and built from a synchronization JSON object by
 * toPercentualIdealGondola. Equality and hashing rest on the id alone.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PercentualIdealGondola implements Persistente<Integer>,
		Serializable {

	public static final String TABELA = "percentual_ideal_gondola";

	// ATRIBUTOS
	public static final String COL_ID = "_id";
	public static final String COL_CLIENTE = "id_cliente";
	public static final String COL_FAMILIA = "id_familia";
	public static final String COL_PERCENTUAL = "percentual";

	public static final String[] COLUNAS = { PercentualIdealGondola.COL_ID,
			PercentualIdealGondola.COL_CLIENTE,
			PercentualIdealGondola.COL_FAMILIA,
			PercentualIdealGondola.COL_PERCENTUAL };

	// SCRIPT
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS "
			+ PercentualIdealGondola.TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS " + PercentualIdealGondola.TABELA
			+ "(" + PercentualIdealGondola.COL_ID + " INTEGER PRIMARY KEY, "
			+ PercentualIdealGondola.COL_CLIENTE + " INTEGER NOT NULL, "
			+ PercentualIdealGondola.COL_FAMILIA + " INTEGER NOT NULL, "
			+ PercentualIdealGondola.COL_PERCENTUAL + " INTEGER NOT NULL, "
			+ " FOREIGN KEY( " + PercentualIdealGondola.COL_CLIENTE
			+ ") REFERENCES " + "cliente" + "(" + "_id" + "), "
			+ " FOREIGN KEY( " + PercentualIdealGondola.COL_FAMILIA
			+ ") REFERENCES " + "familia" + "(" + "_id" + "))";

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer percentual;
	private Cliente cliente;
	private Familia familia;

	public PercentualIdealGondola() {
	}

	public PercentualIdealGondola(Integer id) {
		this.id = id;
	}

	/**
	 * Reads keys a to d with getInt, so a missing or non-numeric value throws JSONException. The
	 * client and family are created from their ids through their Integer constructors. The id is
	 * taken as given, which matches the primary key having no AUTOINCREMENT.
	 */
	public static PercentualIdealGondola toPercentualIdealGondola(JSONObject obj)
			throws JSONException {
		PercentualIdealGondola percentualIdealGondola = new PercentualIdealGondola();

		percentualIdealGondola.setId(obj.getInt("a"));
		percentualIdealGondola.setCliente(new Cliente(Integer.valueOf(obj.getInt("b"))));
		percentualIdealGondola.setFamilia(new Familia(Integer.valueOf(obj.getInt("c"))));
		percentualIdealGondola.setPercentual(obj.getInt("d"));
		return percentualIdealGondola;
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

	public Integer getPercentual() {
		return percentual;
	}

	public void setPercentual(Integer percentual) {
		this.percentual = percentual;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public Familia getFamilia() {
		return familia;
	}

	public void setFamilia(Familia familia) {
		this.familia = familia;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass, so an instance of a subclass is never equal to this class. Two records
		// whose ids are both null count as equal.
		if (obj == null || getClass() != obj.getClass())
			return false;

		PercentualIdealGondola that = (PercentualIdealGondola) obj;

		return !(id != null ? !id.equals(that.id) : that.id != null);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, in line with equals treating two null ids as equal.
		return id != null ? id.hashCode() : 0;
	}
}
