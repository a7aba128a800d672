package br.com.cylavo.promoter.model;

import java.io.Serializable;

/**
 * Classe para ser implementada para os models que 
 * podem necessitar de habilitar manualmente
 */
public abstract class Executavel implements Serializable {
	
	public static final String COL_EXECUTADO = "executado";
	
	/**
	 * Boolean wrapper, so an unset value is null, not false. Unboxing it without a check throws.
	 */
	private Boolean executado;

	public Boolean getExecutado() {
		return executado;
	}

	public void setExecutado(Boolean executado) {
		this.executado = executado;
	}
}
