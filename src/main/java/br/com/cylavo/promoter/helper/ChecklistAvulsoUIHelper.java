/*
 * Gives ChecklistAvulsoUI a query for ExecucaoModeloChecklistAvulso records by execution date,
 * using the db inherited from BaseUIHelper. Results are ordered newest first by data_hora DESC,
 * and DAO errors propagate to the caller.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAvulsoDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAvulso;
import br.com.cylavo.promoter.ui.ChecklistAvulsoUI;

import java.util.Date;
import java.util.List;

public class ChecklistAvulsoUIHelper extends BaseUIHelper{
	
	private final ChecklistAvulsoUI checklistAvulsoUI;

	public ChecklistAvulsoUIHelper(ChecklistAvulsoUI checklistAvulsoUI) {
		super(checklistAvulsoUI);
		this.checklistAvulsoUI = checklistAvulsoUI;
	}

	
	public List<ExecucaoModeloChecklistAvulso> getListaExecucaoChecklistAvulso(Date dataHoraExecucao) throws DAOException{
		return new ExecucaoModeloChecklistAvulsoDAO(db).listar(dataHoraExecucao, true, "data_hora DESC");
	}
	
}
