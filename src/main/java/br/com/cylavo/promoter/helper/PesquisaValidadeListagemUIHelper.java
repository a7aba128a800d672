/*
 * Loads the expiry surveys (PesquisaValidade) recorded for one route routine and product, for the
 * listing screen that owns this helper. The query runs through a PesquisaValidadeDAO built on the
 * database handle inherited from BaseUIHelper. A DAOException does not reach the caller: it is
 * handed to Main.handleException and shown as an error alert.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.ui.PesquisaValidadeListagemUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class PesquisaValidadeListagemUIHelper extends BaseUIHelper {

    private final PesquisaValidadeListagemUI pesquisaValidadeListagemUI;

    public PesquisaValidadeListagemUIHelper(PesquisaValidadeListagemUI pesquisaValidadeListagemUI) {
        super(pesquisaValidadeListagemUI);
        this.pesquisaValidadeListagemUI = pesquisaValidadeListagemUI;
    }

    /**
     * Returns null rather than an empty list when the DAO fails, so callers must check for null
     * before iterating.
     */
    public List<PesquisaValidade> getListaPesquisaValidade(RoteiroRotina roteiroRotina, Produto produto) {
        try {
            PesquisaValidadeDAO dao = new PesquisaValidadeDAO(db);
            return dao.listar(roteiroRotina, produto);
        } catch (DAOException e) {
            Main.handleException(e);
            // The alert text fills the generic list-error template with the survey label, then
            // appends ": " and the exception's own message.
            UIUtils.createAlertDialog(pesquisaValidadeListagemUI, TipoAlerta.ERRO,
                pesquisaValidadeListagemUI.getString(R.string.erro_listar, pesquisaValidadeListagemUI.getString(R.string.str_pesquisa_validade))+": "+e.getMessage(), null, null, null).show();
            return null;
        }
    }

}
