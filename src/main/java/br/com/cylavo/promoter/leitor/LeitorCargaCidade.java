/*
 * Builds a Cidade from each record chosen by existeCarga(), reading the id, name and state id.
 * getIdCarga() returns the name column for D and AT, and column 4 otherwise.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Estado;

public class LeitorCargaCidade extends LeitorCarga {

	private static final int DESCRICAO = 2;
	private static final int ESTADO = 3;
	private static final int ID_CARGA = 4;
	
	public LeitorCargaCidade(String carga){
		super(carga, "23");
	}
	
	/**
	 * The state id must be numeric. "null" or an empty value makes the read fail with a
	 * PromoterException.
	 */
	public Cidade getCidade() throws PromoterException {
		try {
			Cidade cidade = new Cidade();
			cidade.setId(Integer.parseInt(getValor(ID)));
			cidade.setNome(getValor(DESCRICAO));
			cidade.setEstado(new Estado(Integer.parseInt(getValor(ESTADO))));
			
			return cidade;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga da Cidade. " + e);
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
