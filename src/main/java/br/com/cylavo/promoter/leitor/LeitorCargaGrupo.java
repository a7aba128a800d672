/*
 * Builds a Grupo from each record chosen by existeCarga(), reading the id, code, description and
 * the id of its Fornecedor. getIdCarga() returns the code for D and AT, and column 5 otherwise.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;

public class LeitorCargaGrupo extends LeitorCarga {

	private static final int CODIGO = 2;
	private static final int DESCRICAO = 3;
	private static final int FORNECEDOR = 4;
	private static final int ID_CARGA = 5;
	
	public LeitorCargaGrupo(String carga) {
		super(carga, "04");
	}
	
	public Grupo getGrupo() throws PromoterException {
		try {
			Grupo grupo= new Grupo();
			grupo.setId(Integer.parseInt(getValor(ID)));
			grupo.setCodigo(getValor(CODIGO));
			grupo.setDescricao(getValor(DESCRICAO));
			
			Fornecedor f = new Fornecedor();
			// The fornecedor id is required. "null" or an empty value rejects the record.
			f.setId(Integer.parseInt(getValor(FORNECEDOR)));
			grupo.setFornecedor(f);
			return grupo;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga da Grupo. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For D and AT, the code column at position 2 is the key.
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(CODIGO); 
		}
		return getValor(ID_CARGA);
	}
}
