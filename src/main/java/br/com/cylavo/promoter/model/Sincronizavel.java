package br.com.cylavo.promoter.model;

import java.io.Serializable;

/**
 * Base of the models recorded on the device and sent to the server. Rows with sincronizado false
 * are the ones still to be sent.
 */
public abstract class Sincronizavel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * New instances start unsent, which matches the NOT NULL sincronizado columns.
	 */
	private Boolean sincronizado = Boolean.FALSE;

	/**
	 * Device-generated key (creation time in milliseconds) that identifies the row on the server.
	 * Only models whose table has an identificador column use it.
	 */
	private Long identificador;

	public Boolean getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}

	public Long getIdentificador() {
		return identificador;
	}

	public void setIdentificador(Long identificador) {
		this.identificador = identificador;
	}

	public abstract String criarCargaJSON();
}
