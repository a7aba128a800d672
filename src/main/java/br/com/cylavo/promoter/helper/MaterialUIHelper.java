/*
 * Feeds the materials screen with read-only lookups on the inherited db: suppliers and families
 * that have merchandising material, materials filtered by supplier, by family or by recent
 * registration, and movement histories. Each method makes one DAO call. A DAOException is logged
 * through Main.handleException and shown as an alert on materialUI, after which the method returns
 * null rather than an empty list, so every caller must check for null before iterating. Saves are
 * done in MaterialMovimentoUIHelper and MaterialSolicitarUIHelper.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.MaterialMerchandisingDAO;
import br.com.cylavo.promoter.dao.MovimentacaoMaterialDAO;
import br.com.cylavo.promoter.dao.MovimentacaoMaterialMerchandisingDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.model.MovimentacaoMaterialMerchandising;
import br.com.cylavo.promoter.ui.MaterialUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class MaterialUIHelper extends BaseUIHelper {
	
	private final MaterialUI materialUI;
	
	public MaterialUIHelper(MaterialUI materialUI) {
		super(materialUI);
		this.materialUI = materialUI;
	}
	
	public List<Fornecedor> getListaFornecedor() {
		try {
			return new FornecedorDAO(db).listarComMaterialMerchandising();
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialUI, 
					TipoAlerta.ERRO, 
					materialUI.getResources().getString(R.string.erro_listar_fornecedores) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			// Null on failure, unlike the empty lists in LevantamentoEstoqueUIHelper, so an
			// adapter built straight on this result would fail.
			return null;
		}
	}
	
	public List<Familia> getListaFamilia() {
		try {		    
			return new FamiliaDAO(db).listarComMaterialMerchandising();
	    } catch (DAOException e) {
	    	Main.handleException(e);
	    	UIUtils.createAlertDialog(
					materialUI, 
					TipoAlerta.ERRO, 
					materialUI.getResources().getString(R.string.erro_listar_familias) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
	    	return null;
	    }
	}

	/**
	 * The two getListaMateriais overloads differ only in the filter object. Both order by
	 * descricao and share one error message.
	 */
	public List<MaterialMerchandising> getListaMateriais(Fornecedor fornecedor) {
		try {
			return new MaterialMerchandisingDAO(db).listar(fornecedor, true, "descricao");
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialUI, 
					TipoAlerta.ERRO, 
					materialUI.getResources().getString(R.string.erro_listar_materiais_merchandising) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			return null;
		}
	}
	
	public List<MaterialMerchandising> getListaMateriais(Familia familia) {
		try {
			return new MaterialMerchandisingDAO(db).listar(familia, true, "descricao");
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialUI, 
					TipoAlerta.ERRO, 
					materialUI.getResources().getString(R.string.erro_listar_materiais_merchandising) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			return null;
		}
	}
	
	/**
	 * Takes no filter argument. The date window is applied inside the DAO query, so changing the
	 * window means changing the DAO.
	 */
	public List<MaterialMerchandising> getListaMateriaisRecentes() {
		try {
			return new MaterialMerchandisingDAO(db).listarCadastradosUltimo60Dias(true);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialUI, 
					TipoAlerta.ERRO, 
					materialUI.getResources().getString(R.string.erro_listar_materiais_merchandising) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			return null;
		}
	}
	
	/**
	 * Reads MovimentacaoMaterialMerchandising records through their own DAO, newest
	 * data_solicitacao first. getListaMovimentacoes is the MovimentacaoMaterial counterpart,
	 * sorted by data_movimentacao.
	 */
	@Deprecated
	public List<MovimentacaoMaterialMerchandising> getListaMovimentacoesDeprecated(){
		try {
			return new MovimentacaoMaterialMerchandisingDAO(db).listar(true, "data_solicitacao DESC");
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialUI, 
					TipoAlerta.ERRO, 
					materialUI.getResources().getString(R.string.erro_listar_movimentacoes_material) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			return null;
		}
	}
	
	public List<MovimentacaoMaterial> getListaMovimentacoes(){
		try {
			// The order string carries the direction itself, so DESC puts the most recent movement
			// first.
			return new MovimentacaoMaterialDAO(db).listar(true, "data_movimentacao DESC");
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialUI, 
					TipoAlerta.ERRO, 
					materialUI.getResources().getString(R.string.erro_listar_movimentacoes_material) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			return null;
		}
	}
	
	public List<MovimentacaoMaterial> getListaMovimentacoesComOuSemCliente(boolean comCliente){
		try {
			// comCliente goes straight to listarComOuSemClientes, and the ordering matches
			// getListaMovimentacoes, so both lists sort newest first.
			return new MovimentacaoMaterialDAO(db).listarComOuSemClientes(comCliente, true, "data_movimentacao DESC");
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					materialUI, 
					TipoAlerta.ERRO, 
					materialUI.getResources().getString(R.string.erro_listar_movimentacoes_material) + ": " + e.getMessage(), 
					null, 
					null, 
					null)
				.show();
			return null;
		}
	}
}
