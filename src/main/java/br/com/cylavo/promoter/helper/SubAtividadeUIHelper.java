/*
 * Loads the sub-activities of an activity for SubAtividadeUI through SubAtividadeDAO. Failures are
 * logged through Main and shown as an error dialog on that screen.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.SubAtividadeDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.SubAtividade;
import br.com.cylavo.promoter.ui.SubAtividadeUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SubAtividadeUIHelper extends BaseUIHelper {

	private final SubAtividadeUI subAtividadeUI;
	
	public SubAtividadeUIHelper(SubAtividadeUI subAtividadeUI) {
		super(subAtividadeUI);
		
		this.subAtividadeUI = subAtividadeUI;
	}
	
	/**
	 * On any exception the list stays null, so the caller receives null rather than an empty list
	 * and must check for it before use.
	 */
	public List<SubAtividade> getListaSubAtividade(Atividade atividade) {
		List<SubAtividade> lista = null;
		try {
			SubAtividadeDAO dao = new SubAtividadeDAO(db);
			lista = dao.listar(atividade);
		} catch (Exception ex) {
			Main.handleException(ex);

			UIUtils.createAlertDialog(subAtividadeUI, TipoAlerta.ERRO,
					subAtividadeUI.getString(R.string.erro_listar,subAtividadeUI.getString(R.string.str_subatividade)) + ": " + ex.getMessage(),
					null, null, null).show();
		}
		return lista;
	}
}
