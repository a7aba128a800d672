/*
 * Saves a comment on a photo and reopens it. It loads the photo by id or, failing that, by the
 * second lookup key, then sets the comment, clears the synced flag and sets status ABERTA, all in
 * one transaction.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.ui.FotoViewUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

public  class FotoViewHelper extends BaseUIHelper {

    /**
     * Package-private screen reference used as the context for the error dialog.
     */
    FotoViewUI fotoViewUI;

    public FotoViewHelper(FotoViewUI context) {
        super(context);
        fotoViewUI = context;
    }

    public void salvarObservacao(Integer id, String comentario, String path) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            FotoDAO dao = new FotoDAO(db);
            Foto foto = dao.pesquisar(id, Foto.COLUNAS, false);
            // Sem registro pelo id: procura a foto pelo segundo parâmetro
            if(foto == null){
                foto = dao.pesquisar(path, true);
            }
            // If neither lookup finds a photo, this call throws, the catch shows the error, and
            // nothing is committed.
            foto.setComentario(comentario);
            // Clearing the synced flag and setting ABERTA mean the edited photo is no longer
            // treated as synced.
            foto.setSincronizado(false);
            foto.setStatus(Foto.StatusFoto.ABERTA);
            dao.salvar(foto);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(fotoViewUI, TipoAlerta.ERRO, fotoViewUI.getString(R.string.erro_listar, fotoViewUI.getString(R.string.foto)) + ": " + e.getMessage(), null, null, null).show();
        } finally {
            // Checking inTransaction calls endTransaction only when a transaction is open, for
            // example not when beginTransactionWithListener itself threw.
            if(db.inTransaction())
                db.endTransaction();
        }
    }
}
