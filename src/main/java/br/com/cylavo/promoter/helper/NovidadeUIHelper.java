/*
 * Fetches Novidade records from NovidadeDAO for the Novidade screen, either all entries for a
 * given version string or the latest one. Any failure is logged and shown in an error dialog, and
 * a non-null fallback is returned.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.NovidadeDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Novidade;
import br.com.cylavo.promoter.ui.NovidadeUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class NovidadeUIHelper extends BaseUIHelper {

    private final NovidadeUI novidadeUI;

    public NovidadeUIHelper(NovidadeUI novidadeUI) {
        super(novidadeUI);
        this.novidadeUI = novidadeUI;
    }

    /**
     * Any exception is logged and shown, and an empty list is returned so the caller can still
     * iterate.
     */
    public List<Novidade> listAllPorVersao(String versao) {
        try {
            NovidadeDAO novidadeDAO = new NovidadeDAO(db);
            return novidadeDAO.listAllPorVersao(versao, true);
        }catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(novidadeUI, TipoAlerta.ERRO, novidadeUI.getString(R.string.erro_listar) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<>();
        }
    }

    /**
     * On failure this returns a new, empty Novidade instead of null; otherwise it returns whatever
     * pegaUltimaVersao gives.
     */
    public Novidade pegarUltimaNovidade() {
        try {
            NovidadeDAO novidadeDAO = new NovidadeDAO(db);
            return novidadeDAO.pegaUltimaVersao();
        }catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(novidadeUI, TipoAlerta.ERRO, novidadeUI.getString(R.string.erro_listar) + ": " + e.getMessage(), null, null, null).show();
            return new Novidade();
        }
    }
}
