/*
 * Gives the routes report the same IMEI lookup as the other report helpers: a fresh PromotorDAO on
 * the inherited db handle, called with the flag true, with DAOException declared rather than
 * handled.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Promotor;

public class RelatorioRoteirosHelper extends BaseUIHelper {
	
	private final Activity relatorioRoteirosUI;

	public RelatorioRoteirosHelper(Activity relatorioRoteirosUI) {
		super(relatorioRoteirosUI);
		this.relatorioRoteirosUI = relatorioRoteirosUI;
	}

	/**
	 * Restaura o promotor associado ao aparelho
	 */
	public Promotor restaurarPromotorAparelho(String imei) 
			throws DAOException{
		
		PromotorDAO dao = new PromotorDAO(this.db);
		return dao.listarPromotorPorImei(imei, true);
	}

}
