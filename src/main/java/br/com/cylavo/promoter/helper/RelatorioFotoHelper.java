/*
 * Gives the photo report one lookup: the Promotor tied to a device IMEI, read through the
 * inherited db handle with the flag true, with DAOException passed on to the caller.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;

import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Promotor;

public class RelatorioFotoHelper extends BaseUIHelper {

	public RelatorioFotoHelper(Context context) {
		super(context);
	}
	
	public Promotor restaurarPromotorAparelho(String imei) 
			throws DAOException{
		
		PromotorDAO dao = new PromotorDAO(this.db);
		return dao.listarPromotorPorImei(imei, true);
	}
}
