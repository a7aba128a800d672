/*
 * Lists expenses for a chosen date for the expense screen: either all of them, or only that day's
 * bus expenses. Both methods read through a DespesaDAO on the inherited db handle. On DAOException
 * they log it, show an error alert on the screen and return null.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.DespesaDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.ui.DespesaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

/**
 * Classe helper para a tela {@link DespesaUI}.
 * 
 */
public class DespesaUIHelper extends BaseUIHelper {

	private final DespesaUI despesaUI;

	public DespesaUIHelper(DespesaUI despesaUI) {
		super(despesaUI);
		this.despesaUI = despesaUI;
	}

	public List<Despesa> getListaDespesa(Date data) {
		List<Despesa> despesas = null;
		try {
			DespesaDAO dao = new DespesaDAO(db);
			despesas = dao.listar(data, true);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(despesaUI, TipoAlerta.ERRO,
					despesaUI.getString(R.string.erro_listar,
							despesaUI.getString(R.string.str_despesa)) + ": "
							+ e.getMessage(), null, null, null).show();
			despesas = null;
		}

		return despesas;
	}
	
	/**
	 * Uses the same alert text as getListaDespesa, so a failure here appears to the user as a
	 * general expense listing error.
	 */
	public List<Despesa> getListaDespesasOnibusDoDia(Date data) {
		List<Despesa> despesas = null;
		try {
			DespesaDAO dao = new DespesaDAO(db);
			despesas = dao.listarDespesasDeOnibusDoDia(data);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(despesaUI, TipoAlerta.ERRO,
					despesaUI.getString(R.string.erro_listar,
							despesaUI.getString(R.string.str_despesa)) + ": "
							+ e.getMessage(), null, null, null).show();
			despesas = null;
		}

		return despesas;
	}

}
