/*
 * Backs the material-movement screen with one lookup and two saves on the inherited db. pesquisar
 * lets DAOException reach the caller. Each salvar overload begins a transaction, writes through
 * its DAO, marks success and ends the transaction in finally, turning any exception into a logged
 * error, an alert on the screen and a false return.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.MovimentacaoMaterialDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.ui.MaterialMovimentoUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;

public class MaterialMovimentoUIHelper extends BaseUIHelper {
	
	private final MaterialMovimentoUI materialMovimentoUI;
	
	public MaterialMovimentoUIHelper(MaterialMovimentoUI materialMovimentoUI) {
		super(materialMovimentoUI);
		
		this.materialMovimentoUI = materialMovimentoUI;
	}
	
	/**
	 * No alert or logging happens here, so the caller must handle the DAOException itself.
	 */
	public MovimentacaoMaterial pesquisar(MaterialMerchandising materialMerchandising, Date dataSolicitacao) throws DAOException {
		return new MovimentacaoMaterialDAO(db).pesquisar(materialMerchandising, dataSolicitacao, true);
	}
	
	/**
	 * Returns true only when the FotoDAO write and setTransactionSuccessful both finish. If the
	 * write throws, the success mark is skipped and endTransaction rolls the write back.
	 */
	public boolean salvar(final Foto foto) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			new FotoDAO(db).salvar(foto);
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialMovimentoUI, 
					TipoAlerta.ERRO, 
					materialMovimentoUI.getResources().getString(R.string.erro_salvar_foto) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			return false;
		} finally {
			if(db != null) {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Same transaction sequence as the Foto overload, with a MovimentacaoMaterialDAO write and its
	 * own error message.
	 */
	public boolean salvar(final MovimentacaoMaterial movimentacaoMaterial) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			new MovimentacaoMaterialDAO(db).salvar(movimentacaoMaterial);
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialMovimentoUI, 
					TipoAlerta.ERRO, 
					materialMovimentoUI.getResources().getString(R.string.erro_salvar_movimentacao_material) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			return false;
		} finally {
			if(db != null) {
				db.endTransaction();
			}
		}
	}
}
