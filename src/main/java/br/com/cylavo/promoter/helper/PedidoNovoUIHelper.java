/*
 * Serves the new-order screen by reading the largest order id, the product families (all, or those
 * a client has bought before) and the products of a family, and by saving an order in a
 * transaction. Every method reports failures through Main.handleException and an error dialog,
 * then returns null, an empty list or false instead of throwing.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.PedidoDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class PedidoNovoUIHelper extends BaseUIHelper {

	private final Activity context;
	
	public PedidoNovoUIHelper(Activity context) {
		super(context);
		this.context = context;
	}

	/**
	 * Catches any exception, not only DAOException, and returns null, so callers must handle null
	 * rather than expect a number.
	 */
	public Long getMaiorId(){
		Long maiorId;
		try {
			maiorId = new PedidoDAO(db).getMaiorId();
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context, 
					TipoAlerta.ERRO, 
					context.getString(R.string.erro_pesquisar, context.getString(R.string.str_pedido))+": "+e.getMessage(), 
					null, 
					null, 
					null).show();
			return null;
		}
		return maiorId;
	}
	
	public List<Familia> getListaFamilias() {
		List<Familia> listaFamilias;
		try {
			listaFamilias = new FamiliaDAO(db).listar(true);
		} catch (DAOException e) {
			Main.handleException(e);
			// The plural form of the family label depends on Utils.isAgencia(): quantity 1 when it
			// is true, 2 otherwise.
			UIUtils.createAlertDialog(
					context, 
					TipoAlerta.ERRO, 
					context.getString(R.string.erro_listar, context.getResources().getQuantityString(R.plurals.descricao_familia, (Utils.isAgencia() ? 1 : 2)))+": "+e.getMessage(), 
					null, 
					null, 
					null).show();
			// An empty list, not null, is returned on failure, so callers can iterate without a
			// null check.
			return new ArrayList<Familia>();
		}
		return listaFamilias;
	}
	
	public List<Familia> getListaFamilias(Cliente cliente) {
		List<Familia> listaFamilias;
		try {
			// Same failure handling as the no-argument overload, but limited to families in the
			// client's purchase history.
			listaFamilias = new FamiliaDAO(db).listarComHistoricoDeCompras(cliente);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context, 
					TipoAlerta.ERRO, 
					context.getString(R.string.erro_listar, context.getResources().getQuantityString(R.plurals.descricao_familia, (Utils.isAgencia() ? 1 : 2)))+": "+e.getMessage(), 
					null, 
					null, 
					null).show();
			return new ArrayList<Familia>();
		}
		return listaFamilias;
	}

	public List<Produto> getListaProdutos(Familia familia) {
		List<Produto> listaProdutos;
		try {
			listaProdutos = new ProdutoDAO(db).listar(familia, true);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context, 
					TipoAlerta.ERRO, 
					context.getString(R.string.erro_listar, context.getString(R.string.produto))+": "+e.getMessage(), 
					null, 
					null, 
					null).show();
			return new ArrayList<Produto>();
		}
		return listaProdutos;
	}
	
	public boolean salvar(Pedido pedido){
		try {
			PedidoDAO pedidoDAO = new PedidoDAO(db);
			// The DAO is built before the transaction starts; if salvar throws,
			// setTransactionSuccessful is skipped and the finally block ends the transaction
			// without committing it.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			pedidoDAO.salvar(pedido);
			db.setTransactionSuccessful();
		} catch (Exception e){
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context, 
					TipoAlerta.ERRO, 
					context.getString(R.string.erro_salvar_pedido)+": "+e.getMessage(), 
					null, 
					null, 
					null).show();
			return false;
		} finally {
			// Runs on success and on failure alike, including after the return false in the catch,
			// so no transaction is left open.
			if (db.inTransaction()) db.endTransaction();
		}
		return true;
	}
}
