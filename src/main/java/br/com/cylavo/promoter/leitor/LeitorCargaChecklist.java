/*
 * Builds a Checklist from each record of the load. Before each read, existeCarga() must have
 * selected a record. Columns 1 to 4 hold the id, roteiro, inicio flag and checklist model, and
 * getIdCarga() returns either the roteiro or column 5.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.Roteiro;

public class LeitorCargaChecklist extends LeitorCarga {

	private static final int ROTEIRO = 2;
	private static final int INICIO = 3;
	private static final int MODELO_CHECK_LIST = 4;
	private static final int ID_CARGA = 5;

	
	public LeitorCargaChecklist(String carga) {
		super(carga, "31");
	}
	
	/**
	 * Every checklist is created with executado FALSE. Any parse failure is rethrown as a
	 * PromoterException.
	 */
	public Checklist getChecklist() throws PromoterException {
		try {
			Checklist checklist = new Checklist();
			checklist.setId(Integer.parseInt(getValor(ID)));
			checklist.setRoteiro(new Roteiro( Integer.parseInt(getValor(ROTEIRO)) ) );
			String s = getValor(INICIO);
			// Only "0" gives FALSE, and any other text gives TRUE. A "null" value becomes null,
			// the equals call fails, and the record is rejected.
			checklist.setInicio(s.equals("0") ? Boolean.FALSE : Boolean.TRUE);
			checklist.setModeloChecklist(new ModeloChecklist(Integer.parseInt(getValor(MODELO_CHECK_LIST))));
			
			checklist.setExecutado(Boolean.FALSE);
			
			return checklist;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga de Checklist. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For D and AT, the roteiro column is returned as the key.
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(ROTEIRO);
		}
		return getValor(ID_CARGA);
	}
}
