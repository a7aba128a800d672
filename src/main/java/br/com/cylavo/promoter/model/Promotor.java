/*
 * Models a promoter row in the local SQLite table, with COLUNAS and CREATE_TABLE built from the
 * same column constants; CREATE_TABLE drops any existing table before creating it. Field defaults
 * mirror the column defaults: type 1, coordinates 0.0 and mural notification off. toPromotorGSon
 * builds a partial instance from Gson data, nesting the supervisor through Supervisor's own
 * converter, and possuiCoordenada treats a 0.0 coordinate as no position.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Classe que representa a {@link #TABELA} no banco de dados e sua estrutura
 * 
 */
public class Promotor implements Persistente<Long>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABELA = "promotor";
	public static final String COL_ID = "_id";
	public static final String COL_EMAIL = "email";
	public static final String COL_NOME = "nome";
	public static final String COL_IMEI = "imei";
	public static final String COL_TELEFONE = "telefone";
	public static final String COL_SUPERVISOR = "id_supervisor";
	public static final String COL_ATIVO = "ativo";
	public static final String COL_TIPO_PROMOTOR = "tipo_promotor";
	public static final String COL_LATITUDE = "latitude";
	public static final String COL_LONGITUDE = "longitude";
	public static final String COL_NOTIFICACAO_MURAL = "notificacao_mural";

	public static final String[] COLUNAS = { COL_ID, COL_EMAIL, COL_NOME, COL_IMEI, COL_TELEFONE, COL_SUPERVISOR, COL_ATIVO, COL_TIPO_PROMOTOR, COL_LATITUDE, COL_LONGITUDE, COL_NOTIFICACAO_MURAL };

	/**
	 * Cria uma tabela Promotor no SQLite
	 */
	public static final String CREATE_TABLE =
			"DROP TABLE IF EXISTS "+TABELA+"; "
					+ " CREATE TABLE IF NOT EXISTS "
					+ TABELA + "(" 
					+ COL_ID + " INTEGER PRIMARY KEY, " 
					+ COL_EMAIL + " TEXT, " 
					+ COL_NOME + " TEXT NOT NULL, " 
					+ COL_IMEI + " TEXT, " 
					+ COL_TELEFONE + " TEXT NOT NULL, "
					+ COL_SUPERVISOR + " INTEGER NOT NULL, "
					+ COL_ATIVO + " TINYINT NOT NULL, "
					+ COL_TIPO_PROMOTOR + " INTEGER NOT NULL DEFAULT '1', "
					+ COL_LATITUDE + " DOUBLE NOT NULL DEFAULT '0.0', "
					+ COL_LONGITUDE + " DOUBLE NOT NULL DEFAULT '0.0', "
					+ COL_NOTIFICACAO_MURAL + " TINYINT NOT NULL DEFAULT '0', "
					+ " FOREIGN KEY( " + COL_TIPO_PROMOTOR + ") REFERENCES " + "tipo_promotor" + "(" + "_id" + ")," 
					+ " FOREIGN KEY( " + COL_SUPERVISOR + ") REFERENCES " + "supervisor" + "(" + "_id" + "))";

	private Long id;
	private String email;
	private String nome;
	private String imei;
	private String telefone;
	private Supervisor supervisor;
	/**
	 * Has no column in COLUNAS and starts null, so unboxing it before it is set throws
	 * NullPointerException.
	 */
	private Boolean mensagemPendente;
	private Boolean ativo = true;
	/**
	 * Starts as type 1, the same value as the column's DEFAULT '1', so the field and a row
	 * inserted without that column agree.
	 */
	private TipoPromotor tipoPromotor = new TipoPromotor(1L);
	/**
	 * Coordinates start at 0.0, which possuiCoordenada reads as no position.
	 */
	private Double latitude = 0D;
	private Double longitude = 0D;
	private boolean notificaMural = false;
	
	public Promotor() {
	}

	public Promotor(Long id) {
		this.id = id;
	}

	/**
	 * Sets only id, nome and supervisor, each only when its key is present; every other field
	 * keeps its default, so the result always has ativo true and type 1.
	 */
	public static Promotor toPromotorGSon(JsonObject jsonObject) {
		Promotor promotor = new Promotor();
		if (jsonObject.get("id") != null) {
			promotor.setId(jsonObject.get("id").getAsLong());
		}
		if (jsonObject.get("nome") != null) {
			promotor.setNome(jsonObject.get("nome").getAsString());
		}
		if (jsonObject.get("supervisor") != null) {
			promotor.setSupervisor(Supervisor.toSupervisorGson(jsonObject.get("supervisor").getAsJsonObject()));
		}
		return promotor;
	}
	
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	
	public Supervisor getSupervisor() {
		return supervisor;
	}

	public void setSupervisor(Supervisor supervisor) {
		this.supervisor = supervisor;
	}
	
	public Boolean getMensagemPendente() {
		return mensagemPendente;
	}

	public void setMensagemPendente(Boolean mensagemPendente) {
		this.mensagemPendente = mensagemPendente;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public TipoPromotor getTipoPromotor() {
		return tipoPromotor;
	}

	public void setTipoPromotor(TipoPromotor tipoPromotor) {
		this.tipoPromotor = tipoPromotor;
	}
	
	
	public boolean getNotificaMural() {
		return notificaMural;
	}

	public void setNotificaMural(boolean notificaMural) {
		this.notificaMural = notificaMural;
	}

	/**
	 * Hash and equality use only the id; promoters with null ids are all equal and all hash to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		if (!(obj instanceof Promotor)) {
			return false;
		}
		Promotor other = (Promotor) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * True only when both coordinates are non-null and neither equals 0D; a point at latitude 0.0
	 * and longitude -46.6 counts as no position.
	 */
	public boolean possuiCoordenada() {
		return getLatitude() != null && getLongitude() != null && !getLatitude().equals(0D) && !getLongitude().equals(0D);
	}

}
