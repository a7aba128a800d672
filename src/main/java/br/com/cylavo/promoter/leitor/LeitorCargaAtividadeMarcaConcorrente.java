/*
 * Reads records that link an activity to a competitor brand. getAtividadeMarcaConcorrente() builds
 * the pair from columns 1 and 2 of the record chosen by existeCarga(), and getIdCarga() picks the
 * identifying column.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;

public class LeitorCargaAtividadeMarcaConcorrente extends LeitorCarga {

	/**
	 * This layout puts the activity id at position 1, the same position the base class reads as
	 * ID.
	 */
	private static final int ATIVIDADE = 1;
	private static final int MARCA_CONCORRENTE = 2;
	private static final int ID_CARGA = 3;

	public LeitorCargaAtividadeMarcaConcorrente(String carga){
		super(carga, "19");
	}
	
	public Atividade.AtividadeMarcaConcorrente getAtividadeMarcaConcorrente() throws PromoterException {
		try {
			Atividade.AtividadeMarcaConcorrente relacao = new Atividade.AtividadeMarcaConcorrente();
			relacao.setAtividade(Long.parseLong(getValor(ATIVIDADE)));
			relacao.setMarcaConcorrente(Integer.parseInt(getValor(MARCA_CONCORRENTE)));
			return relacao;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga da Atividade Concorrente. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For D and AT, the key is the brand column, not position 3.
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(MARCA_CONCORRENTE); 
		}
		return getValor(ID_CARGA);
	}

	
}
