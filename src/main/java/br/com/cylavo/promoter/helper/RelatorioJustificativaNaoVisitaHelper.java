/*
 * Looks up the Promotor tied to a device IMEI for the non-visit justification report, using a
 * PromotorDAO on the inherited db handle with the flag true and letting DAOException reach the
 * caller.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Promotor;

public class RelatorioJustificativaNaoVisitaHelper extends BaseUIHelper {

	private final Activity relatorioJustificativaNaoVisitaUI;
	
	public RelatorioJustificativaNaoVisitaHelper(
			Activity relatorioJustificativaNaoVisitaUI) {		
		super(relatorioJustificativaNaoVisitaUI);
		this.relatorioJustificativaNaoVisitaUI = relatorioJustificativaNaoVisitaUI;
	}
	
	public Promotor restaurarPromotorAparelho(String imei) 
			throws DAOException{
		
		PromotorDAO dao = new PromotorDAO(this.db);
		// A new DAO is built on each call, so nothing is cached between lookups.
		return dao.listarPromotorPorImei(imei, true);
	}
}
