/*
 * Represents a survey taken for a client from a ModeloPesquisa on a given date, with a status,
 * stored in the pesquisa table alongside a sincronizado flag. Two toJSON variants build the
 * outgoing payload. The plain one writes the client id, date and model id. The variant taking a
 * database also loads the survey's RoteiroRotina records through RoteiroRotinaDAO and nests each
 * one's JSON. Identity rests on the id.
 */
package br.com.cylavo.promoter.model;

import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pesquisa extends Sincronizavel implements Persistente<Integer>, Serializable {

	public static final String TABELA = "pesquisa";

	public static final String COL_ID = "_id";
	public static final String COL_DATA = "data";
	public static final String COL_MODELO_PESQUISA = "id_modelo_pesquisa";
	public static final String COL_CLIENTE = "id_cliente";
	public static final String COL_STATUS = "status";

	/**
	 * Projection order for queries, with the literal sincronizado column last.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_DATA, COL_MODELO_PESQUISA, COL_CLIENTE, COL_STATUS,
			"sincronizado" };

	/**
	 * The id is generated by AUTOINCREMENT, and the table declares foreign keys from the model and
	 * client columns to modelo_pesquisa and cliente.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS " + TABELA + "(" 
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ COL_DATA + " TEXT NOT NULL, " 
			+ COL_MODELO_PESQUISA + " INTEGER NOT NULL, " 
			+ COL_CLIENTE + " INTEGER NOT NULL, "
			+ COL_STATUS + " TEXT NOT NULL, " 
			+ "sincronizado" + " TINYINT NOT NULL, " 
			+ " FOREIGN KEY( " + COL_MODELO_PESQUISA + ") REFERENCES " + "modelo_pesquisa" + "(" + "_id" + "), " 
			+ " FOREIGN KEY( " + COL_CLIENTE + ") REFERENCES " + "cliente" + "(" + "_id" + ")) ";

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Date data;
	private ModeloPesquisa modeloPesquisa;
	private Cliente cliente;
	private StatusPesquisa status;

	public Pesquisa() {
	}

	public Pesquisa(Integer id) {
		this.id = id;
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

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public ModeloPesquisa getModeloPesquisa() {
		return modeloPesquisa;
	}

	public void setModeloPesquisa(ModeloPesquisa modeloPesquisa) {
		this.modeloPesquisa = modeloPesquisa;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public StatusPesquisa getStatus() {
		return status;
	}

	public void setStatus(StatusPesquisa status) {
		this.status = status;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id contributes, and a null id hashes to 31, consistent with equals treating two
		// null ids as equal.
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
		if (!(obj instanceof Pesquisa)) {
			return false;
		}
		Pesquisa other = (Pesquisa) obj;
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
		// Embeds the toString of modeloPesquisa and cliente.
		return "Pesquisa [id=" + id + ", data=" + data + ", modeloPesquisa=" + modeloPesquisa + ", cliente=" + cliente
				+ ", status=" + status + "]";
	}

	/**
	 * @see br.com.cylavo.promoter.model.Sincronizavel#criarCargaJSON()
	 */
	@Override
	public String criarCargaJSON() {
		return null;
	}

	/**
	 * Retorna o objeto JSON (JSONObject) com dados principais
	 * @return {@link JSONObject}
	 * @throws JSONException
	 */
	public JSONObject toJSON() throws JSONException {
		// Requires cliente and modeloPesquisa to be set, since their ids are read directly. The
		// date keeps second precision.
		JSONObject pesquisaJSON = new JSONObject();
		
		pesquisaJSON.put("a", getCliente().getId());
		pesquisaJSON.put("b", Utils.formatarDate(getData(), "yyyyMMddHHmmss"));
		pesquisaJSON.put("c", getModeloPesquisa().getId());
		
		return pesquisaJSON;
		
	}
	/**
	 * Retorna o objeto JSON (JSONObject) com os dados principais e a lista
	 * de RoteiroRotina da pesquisa
	 * @return {@link JSONObject}
	 * @param db {@link SQLiteDatabase}
	 * @throws JSONException
	 * @throws DAOException
	 */	
	public JSONObject toJSON(SQLiteDatabase db) throws JSONException, DAOException {
		JSONObject pesquisaJSON = new JSONObject();

		// Writes the same a, b and c entries as toJSON() before adding the routines under d.
		pesquisaJSON.put("a", this.getCliente().getId());
		pesquisaJSON.put("b", Utils.formatarDate(this.getData(), "yyyyMMddHHmmss"));
		pesquisaJSON.put("c", this.getModeloPesquisa().getId());

		// Lista de RoteiroRotina da Pesquisa
		JSONArray rotinasJSON = new JSONArray();
		
		RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
		// The same db handle is passed to the DAO and to each RoteiroRotina.toJSON. A DAOException
		// from loading or from nested serialization propagates to the caller. An empty result
		// still puts an empty array under d.
		List<RoteiroRotina> listRotina = roteiroRotinaDAO.listar(this, false, new String[0]);
		for (RoteiroRotina rotina : listRotina) {
			rotinasJSON.put(rotina.toJSON(db));
		}

		pesquisaJSON.put("d", rotinasJSON);

		return pesquisaJSON;
	}

}
