/*
 * Reads records that place a question in a checklist at a given sequence. Each field of the record
 * chosen by existeCarga() is parsed as an int into a ChecklistPergunta, and getIdCarga() selects
 * the checklist column or column 5.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.Pergunta;

public class LeitorCargaChecklistPergunta extends LeitorCarga {

	private static final int CHECKLIST = 2;
	private static final int PERGUNTA = 3;
	private static final int SEQUENCIA = 4;
	private static final int ID_CARGA = 5;
	
	public LeitorCargaChecklistPergunta(String carga) {
		super(carga, "35");
	}
	
	/**
	 * All four numeric columns are required. A "null" or empty value fails parsing and is rethrown
	 * as a PromoterException.
	 */
	public ChecklistPergunta getChecklistPergunta() throws PromoterException {
		try {
			ChecklistPergunta checklist= new ChecklistPergunta();
			checklist.setId(Integer.parseInt(getValor(ID)));
			checklist.setChecklist(new Checklist(Integer.parseInt(getValor(CHECKLIST))));		
			checklist.setPergunta(new Pergunta(Integer.parseInt(getValor(PERGUNTA))));
			checklist.setSequencia(Integer.parseInt(getValor(SEQUENCIA)));
	
			return checklist;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga de Checklist Pergunta. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For D and AT, the checklist id at position 2 is the key.
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(CHECKLIST);
		}
		return getValor(ID_CARGA);
	}
}
