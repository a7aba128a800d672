package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.SimNao;

import java.io.Serializable;

/**
 * Classe que representa a {@link #TABELA} no banco de dados e sua estrutura
 */
public class TipoPromotor implements Persistente<Long>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "tipo_promotor";
	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_MODULO_SUPERVISOR = "modulo_supervisor";

	public static final String[] COLUNAS = { COL_ID, COL_DESCRICAO, COL_MODULO_SUPERVISOR };

	/**
	 * modulo_supervisor holds the SimNao ordinal (0 = SIM).
	 */
	public static final String CREATE_TABLE =
			"DROP TABLE IF EXISTS " + TABELA + "; "
					+ " CREATE TABLE IF NOT EXISTS "
					+ TABELA + "("
					+ COL_ID + " INTEGER PRIMARY KEY, "
					+ COL_DESCRICAO + " TEXT NOT NULL, "
					+ COL_MODULO_SUPERVISOR + " TINYINT NOT NULL)";

	/**
	 * Id 2 is the supervisor type (LeitorCargaTipoPromotor, PromotorDAO.ehSupervisorPorImei).
	 * Screens compare a promotor's stored descricao with these descriptions, ignoring case.
	 */
	public static final TipoPromotor SUPERVISOR = new TipoPromotor(2L, "Supervisor");
	public static final TipoPromotor GERENTE = new TipoPromotor(3L, "Gerente");

	private Long id;
	private String descricao;
	/**
	 * Stays null when the carga record has no such field (and id is not 2); TipoPromotorDAO.salvar
	 * then throws.
	 */
	private SimNao moduloSupervisao;

	public TipoPromotor(long id) {
		this.id = id;
	}

	private TipoPromotor(long id, String descricao) {
		this.id = id;
		this.descricao = descricao;
	}

	@Override
	public Long getId() {
		return id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public SimNao getModuloSupervisao() {
		return moduloSupervisao;
	}

	public void setModuloSupervisao(SimNao moduloSupervisao) {
		this.moduloSupervisao = moduloSupervisao;
	}
}
