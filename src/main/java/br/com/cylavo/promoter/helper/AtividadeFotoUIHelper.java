/*
 * Loads the photos of one activity for the photo activity screen, through `FotoDAO` on the
 * inherited connection. On failure it logs, shows an alert and returns an empty list.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.ui.AtividadeFotoUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AtividadeFotoUIHelper extends BaseUIHelper{

    private final AtividadeFotoUI atividadeFotoUI;

    public AtividadeFotoUIHelper(AtividadeFotoUI atividadeFotoUI) {
        super(atividadeFotoUI);
        this.atividadeFotoUI = atividadeFotoUI;
    }

    /**
     * Passes true as the DAO's second argument.
     */
    public List<Foto> getListaFotosAtividade(Atividade atividade) {
        List<Foto> listaFotosAtividade = new ArrayList<Foto>();
        try {
            listaFotosAtividade = new FotoDAO(this.db).listarFotoPorAtividade(atividade, true);
        } catch(Exception e) {
            // The handler catches any `Exception`, not only `DAOException`, so runtime errors from
            // the query also end in the alert and an empty list.
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeFotoUI, TipoAlerta.ERRO,
                    atividadeFotoUI.getString(R.string.erro_listar, atividadeFotoUI.getString(R.string.foto)) + ": " + e.getMessage(), null, null, null).show();
        }
        return listaFotosAtividade;
    }
}
