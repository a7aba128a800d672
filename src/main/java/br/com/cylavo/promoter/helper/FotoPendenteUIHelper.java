/*
 * Lists the photos still pending for the pending photos screen, reading them through FotoDAO over
 * the inherited db field.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.ui.FotoPendenteUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class FotoPendenteUIHelper extends BaseUIHelper {

    private final FotoPendenteUI fotoPendenteUI;

    public FotoPendenteUIHelper(FotoPendenteUI context) {
        super(context);
        this.fotoPendenteUI = context;
    }

    /**
     * On any exception the error is reported and shown, and an empty list is returned, so the
     * screen never receives null.
     */
    public List<Foto> getListaFotosPendentes() {
        try {
            FotoDAO fotoDAO = new FotoDAO(db);
            return fotoDAO.listarFotosPendentes(true);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(fotoPendenteUI, TipoAlerta.ERRO, fotoPendenteUI.getString(R.string.erro_listar, fotoPendenteUI.getString(R.string.foto)) + ": " + e.getMessage(), null, null, null).show();
        }

        return new ArrayList<Foto>();
    }
}
