/*
 * Supplies the lists behind a stock-survey flow: clients, the families a client has purchase
 * history in, that client's history entries per family, and the unsent PesquisaValidade records
 * for a date, plus a lookup of one history entry by description. Each method wraps one DAO call on
 * the inherited db. On DAOException it reports through Main.handleException and shows an error
 * alert on the activity. The list methods then return an empty list that screens can bind
 * directly, while pesquisar returns null.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LevantamentoEstoqueUIHelper extends BaseUIHelper {
	
	private final Activity activity;
	
	public LevantamentoEstoqueUIHelper(Activity activity) {
		super(activity);
		
		this.activity = activity;
	}
	
	public List<Cliente> getListaCliente() {
		try {		    
			return new ClienteDAO(db).listar(true, "razao_social");
	    } catch (DAOException e) {
	    	Main.handleException(e);
	    	UIUtils.createAlertDialog(
	    			activity, 
	    			TipoAlerta.ERRO, 
	    			"Erro ao listar clientes: " + e.getMessage(), 
	    			null, 
	    			null, 
	    			null)
	    		.show();
	    	return new ArrayList<Cliente>();
	    }
	}
	
	public List<Familia> getListaFamilias(Cliente cliente) {
		try {		    
			return new FamiliaDAO(db).listarComHistoricoDeCompras(cliente);
	    } catch (DAOException e) {
	    	Main.handleException(e);
	    	UIUtils.createAlertDialog(
	    			activity, 
	    			TipoAlerta.ERRO, 
	    			activity.getString(
	    					R.string.erro_listar, 
	    					activity.getResources().getQuantityString(R.plurals.descricao_familia, Utils.isAgencia() ? 1 : 2))
	    				+ ": " + e.getMessage(), 
	    			null, 
	    			null, 
	    			null)
	    		.show();
	    	return new ArrayList<Familia>();
	    }
	}
	
	public List<HistoricoCliente> getListaHistorico(Cliente cliente, Familia familia) {
		try {		    
			// Ordered by data_ultima_compra, the value LevantamentoEstoqueNovoUIHelper.exibirDados
			// shows as the last purchase date.
			return new HistoricoClienteDAO(db).listar(cliente, familia, true, "data_ultima_compra");
	    } catch (DAOException e) {
	    	Main.handleException(e);
	    	UIUtils.createAlertDialog(
	    			activity, 
	    			TipoAlerta.ERRO, 
	    			activity.getString(
	    					R.string.erro_listar, 
	    					activity.getResources().getQuantityString(R.plurals.descricao_str_historico_cliente, Utils.isAgencia() ? 1 : 2))
	    				+ ": " + e.getMessage(), 
	    			null, 
	    			null, 
	    			null)
	    		.show();
	    	return new ArrayList<HistoricoCliente>();
	    }
	}
	
	public List<PesquisaValidade> getListaPesquisaValidade(Cliente cliente, Date dataPesquisa) {
		try {		    
			// Uses dataPesquisa as given. LevantamentoEstoqueNovoUIHelper.carregar, by contrast,
			// always looks up with the current time.
			return new PesquisaValidadeDAO(db).listarNaoEnviado(cliente, dataPesquisa, true);
	    } catch (DAOException e) {
	    	Main.handleException(e);
	    	UIUtils.createAlertDialog(
	    			activity, 
	    			TipoAlerta.ERRO, 
	    			activity.getString(
	    					R.string.erro_listar, 
	    					activity.getString(R.string.str_pesquisa_validade))
	    				+ ": " + e.getMessage(), 
	    			null, 
	    			null, 
	    			null)
	    		.show();
	    	return new ArrayList<PesquisaValidade>();
	    }
	}
	
	/**
	 * Unlike the list methods, a failure here yields null, so callers must check the result before
	 * using it.
	 */
	public HistoricoCliente pesquisar(Cliente cliente, String descricao) {
		try {
			return new HistoricoClienteDAO(db).pesquisar(cliente, descricao, true);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					activity, 
					TipoAlerta.ERRO, 
					activity.getResources().getQuantityString(R.plurals.descricao_erro_pesquisar_historico_cliente, Utils.isAgencia() ? 1 : 2, e.getMessage()), 
					null, 
					null, 
					null)
				.show();
		}
		
		return null;
	}
}
