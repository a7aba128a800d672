/*
 * Builds a Fornecedor from the id and description of each record chosen by existeCarga().
 * getIdCarga() returns the description for D and AT, and column 3 otherwise.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Fornecedor;

public class LeitorCargaFornecedor extends LeitorCarga {
	
	private static final int DESCRICAO = 2;
	private static final int ID_CARGA = 3;

	public LeitorCargaFornecedor(String carga){
		super(carga, "03");
	}
	
	public Fornecedor getFornecedor() throws PromoterException {
		try {
			Fornecedor fornecedor = new Fornecedor();
			fornecedor.setId(Integer.parseInt(getValor(ID)));
			fornecedor.setDescricao(getValor(DESCRICAO));
			return fornecedor;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga do Fornecedor. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For D and AT, the description column doubles as the key.
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(DESCRICAO); 
		}
		return getValor(ID_CARGA);
	}
}
