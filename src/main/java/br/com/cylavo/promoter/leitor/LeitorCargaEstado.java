/*
 * Builds an Estado from each record chosen by existeCarga(), reading the id, name, abbreviation
 * and country id. getIdCarga() returns the name column for D and AT, and column 5 otherwise.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.Pais;

public class LeitorCargaEstado extends LeitorCarga {

	private static final int DESCRICAO = 2;
	private static final int SIGLA = 3;
	private static final int PAIS = 4;
	private static final int ID_CARGA = 5;
	
	public LeitorCargaEstado(String carga) {
		super(carga, "22");
	}
	
	/**
	 * The id and country columns must be numeric. Any failure is rethrown as a PromoterException
	 * with the cause's text.
	 */
	public Estado getEstado() throws PromoterException {
		try {
			Estado estado = new Estado();
			estado.setId(Integer.parseInt(getValor(ID)));
			estado.setNome(getValor(DESCRICAO));
			estado.setSigla(getValor(SIGLA));
			estado.setPais(new Pais(Integer.parseInt(getValor(PAIS))));
			
			return estado;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga do Estado. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(DESCRICAO);
		}
		return getValor(ID_CARGA);
	}

	
}
