package br.com.cylavo.promoter.model;

import java.io.Serializable;

/**
 * A purchasing centre (rede) as listed by the server (v1/central-compra/listar), read by Gson: its
 * own id and the central cliente whose id filters the reports.
 */
public class CentralCompra implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Cliente central;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Cliente getCentral() {
		return central;
	}

	public void setCentral(Cliente central) {
		this.central = central;
	}
}
