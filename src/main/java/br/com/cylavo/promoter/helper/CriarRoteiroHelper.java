/*
 * Supplies the route-creation screen with two lookups on the inherited db handle: the promoter
 * registered for a device IMEI, and the checklist models ordered by descricao. Both pass
 * DAOException to the caller.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.dao.ModeloChecklistDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.Promotor;

import java.util.List;

public class CriarRoteiroHelper extends BaseUIHelper {

	private final Activity criarRoteiroUi;
	
	public CriarRoteiroHelper(Activity criarRoteiroUi) {
		super(criarRoteiroUi);
		this.criarRoteiroUi = criarRoteiroUi;
	}
	
	public Promotor restaurarPromotorAparelho(String imei) throws DAOException{
		// A new DAO is made on each call, so nothing is cached between lookups.
		return new PromotorDAO(db).listarPromotorPorImei(imei, true);
	}
	
	public List<ModeloChecklist> listarModeloChecklistsAtivos() throws DAOException{
		return new ModeloChecklistDAO(db).listar(Boolean.FALSE, Boolean.TRUE, false,"descricao");
	}

}
