/*
 * Lists checklist models for the ModeloChecklistAvulsoUI screen by building a ModeloChecklistDAO
 * on the inherited db handle.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.dao.ModeloChecklistDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.ui.ModeloChecklistAvulsoUI;

import java.util.List;

public class ModeloChecklistAvulsoUIHelper extends BaseUIHelper {

    private final ModeloChecklistAvulsoUI modeloChecklistAvulsoUI;

    public ModeloChecklistAvulsoUIHelper(ModeloChecklistAvulsoUI modeloChecklistAvulsoUI) {
        super(modeloChecklistAvulsoUI);
        this.modeloChecklistAvulsoUI = modeloChecklistAvulsoUI;
    }

    public List<ModeloChecklist> getListaModeloChecklistAvulso(Boolean ativo, Boolean apenasIdAndDescricao) throws DAOException {
        // Rows come back ordered by descricao ascending, and ativo and apenasIdAndDescricao go to
        // the DAO unchanged. A DAOException is not caught.
        return new ModeloChecklistDAO(db).listar(ativo, apenasIdAndDescricao, true, "descricao ASC");
    }
}
