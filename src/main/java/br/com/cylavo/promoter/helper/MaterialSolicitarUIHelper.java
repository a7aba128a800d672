/*
 * Backs the material-request screen: it lists clients for selection and saves a
 * MovimentacaoMaterial in its own transaction. The save uses the same begin, write, mark and
 * end-in-finally sequence as MaterialMovimentoUIHelper. Failures are logged through
 * Main.handleException and shown as alerts, after which the list falls back to an empty list and
 * the save returns false.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.MovimentacaoMaterialDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.ui.MaterialSolicitarUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class MaterialSolicitarUIHelper extends BaseUIHelper {
	
	private final MaterialSolicitarUI materialSolicitarUI;
	
	public MaterialSolicitarUIHelper(MaterialSolicitarUI materialSolicitarUI) {
		super(materialSolicitarUI);
		
		this.materialSolicitarUI = materialSolicitarUI;
	}
	
	public List<Cliente> getListaCliente() {
		try {		    
			// Same razao_social ordering as LevantamentoEstoqueUIHelper.getListaCliente, but the
			// flag is passed as false there where this passes true.
			return new ClienteDAO(db).listar(false, "razao_social");
	    } catch (DAOException e) {
	    	Main.handleException(e);
	    	UIUtils.createAlertDialog(
					materialSolicitarUI, 
					TipoAlerta.ERRO, 
					materialSolicitarUI.getResources().getQuantityString(R.plurals.descricao_erro_listar_clientes, Utils.isAgencia() ? 1 : 2, e.getMessage()), 
					null, 
					null, 
					null)
	    		.show();
	    	return new ArrayList<Cliente>();
	    }
	}
	
	public boolean salvar(final MovimentacaoMaterial movimentacaoMaterial) {
		try {
			// The write counts only if setTransactionSuccessful runs before the endTransaction in
			// finally; an exception skips it and the write is rolled back.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			new MovimentacaoMaterialDAO(db).salvar(movimentacaoMaterial);
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialSolicitarUI, 
					TipoAlerta.ERRO, 
					materialSolicitarUI.getResources().getString(R.string.erro_salvar_movimentacao_material) + ": " + e.getMessage(), 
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
