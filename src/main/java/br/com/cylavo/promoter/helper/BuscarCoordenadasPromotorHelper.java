/*
 * Looks up the promoter registered for a device IMEI, through `PromotorDAO` on the inherited
 * connection.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Promotor;

public class BuscarCoordenadasPromotorHelper extends BaseUIHelper {

	private final Activity buscarCoordenadasPromotor;

	public BuscarCoordenadasPromotorHelper(Activity buscarCoordenadasPromotor) {
		super(buscarCoordenadasPromotor);
		this.buscarCoordenadasPromotor = buscarCoordenadasPromotor;
	}

	/**
	 * No handling here: a `DAOException` goes to the caller, and no alert is shown.
	 */
	public Promotor restaurarPromotorAparelho(String imei) throws DAOException {
		return new PromotorDAO(db).listarPromotorPorImei(imei, true);
	}
}
